/*
 * Holds one question category and its sub-categories as a tree, since each Type keeps child Types
 * in childdata. has_next and exam_has_next are separate flags, and checked holds selection state.
 * The class is Serializable and childdata is an ArrayList, so serializing one category also writes
 * its whole subtree.
 */
package com.ixlalio.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One category of questions. Serializable so a list of them can travel in an intent.
 */
public class Type implements Serializable {
    private static final long serialVersionUID = 1L;

    private long id;
    private String name;
    private String img;
    private boolean has_next;
    private boolean exam_has_next;
    private int questionNum;
    private int type;
    private boolean checked;
    /**
     * Initialised here, so getchilddata never returns null for a newly built object.
     */
    private List<Type> childdata = new ArrayList<Type>();

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public boolean isHas_next() {
        return has_next;
    }

    public void setHas_next(boolean has_next) {
        this.has_next = has_next;
    }

    public boolean isExam_has_next() {
        return exam_has_next;
    }

    public void setExam_has_next(boolean exam_has_next) {
        this.exam_has_next = exam_has_next;
    }

    public int getQuestionNum() {
        return questionNum;
    }

    public void setQuestionNum(int questionNum) {
        this.questionNum = questionNum;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * Returns the live list, so adding to or removing from it changes this category.
     */
    public List<Type> getchilddata() {
        return childdata;
    }

    /**
     * Appends rather than replaces, so calling it twice with the same list duplicates the
     * children. A null argument makes addAll throw NullPointerException.
     */
    public void addchilddata(List<Type> children) {
        childdata.addAll(children);
    }
}
