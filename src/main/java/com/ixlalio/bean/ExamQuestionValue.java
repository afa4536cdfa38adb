/*
 * Holds one row for an exam question option. The row carries the question's id, name, answer type
 * and tip, and also the option's own id, text and value, the user's answer, the standard answer
 * and a right-or-wrong flag. A caller that needs whole questions has to group rows by the question
 * id. answerCode, context and isAni can be set but not read here.
 */
package com.ixlalio.bean;

/**
 * One option of an online exam question; the question's own fields are repeated on each option.
 */
public class ExamQuestionValue {
    private long id;
    private String answerCode;
    private int answerType;
    private String context;
    private boolean isAni;
    private String name;
    private long optionId;
    private String optionText;
    /**
     * The option value is an int here, while PracticeBean keeps its option value as a String.
     */
    private int optionValue;
    private String myAns;
    private String staAns;
    /**
     * Nothing here compares myAns with staAns, so whoever fills the object has to set isRight.
     */
    private boolean isRight;
    private String tip;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setAnswerCode(String answerCode) {
        this.answerCode = answerCode;
    }

    public int getAnswerType() {
        return answerType;
    }

    public void setAnswerType(int answerType) {
        this.answerType = answerType;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public void setIsAni(boolean isAni) {
        this.isAni = isAni;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getOptionId() {
        return optionId;
    }

    public void setOptionId(long optionId) {
        this.optionId = optionId;
    }

    public String getOptionText() {
        return optionText;
    }

    public void setOptionText(String optionText) {
        this.optionText = optionText;
    }

    public int getOptionValue() {
        return optionValue;
    }

    public void setOptionValue(int optionValue) {
        this.optionValue = optionValue;
    }

    public String getMyAns() {
        return myAns;
    }

    public void setMyAns(String myAns) {
        this.myAns = myAns;
    }

    public String getStaAns() {
        return staAns;
    }

    public void setStaAns(String staAns) {
        this.staAns = staAns;
    }

    public boolean isRight() {
        return isRight;
    }

    public void setIsRight(boolean isRight) {
        this.isRight = isRight;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }
}
