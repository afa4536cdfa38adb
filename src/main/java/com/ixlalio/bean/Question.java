/*
 * Holds one question: its id, category and sub-category ids, contributor, insert time, title,
 * image URL, type code, owning user id and answer. ContributionBean extends it to add a picture
 * and list state. classifyId, childClassifyId and userId can only be set here, so readers have no
 * getter for them.
 */
package com.ixlalio.bean;

/**
 * One question of a practice, an exam or a match.
 */
public class Question {
    private long id;
    private long classifyId;
    private long childClassifyId;
    private String contributor;
    private String insertTime;
    private String title;
    private String imgUrl;
    /**
     * The type is an int code; this class defines no constants for it and does no checks.
     */
    private int type;
    private long userId;
    private String answer;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setClassifyId(long classifyId) {
        this.classifyId = classifyId;
    }

    public void setChildClassifyId(long childClassifyId) {
        this.childClassifyId = childClassifyId;
    }

    public String getContributor() {
        return contributor;
    }

    public void setContributor(String contributor) {
        this.contributor = contributor;
    }

    public String getInsertTime() {
        return insertTime;
    }

    public void setInsertTime(String insertTime) {
        this.insertTime = insertTime;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }
}
