package com.ixlalio.bean;

/**
 * One option of a question: its id, its text, the question it belongs to and its value.
 */
public class Option {

    long id;
    /**
     * Holds a single option string, which stays null until set.
     */
    String option;
    long questionId;
    String value;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getOption() {
        return option;
    }

    public void setOption(String option) {
        this.option = option;
    }

    public long getQuestionId() {
        return questionId;
    }

    public void setQuestionId(long questionId) {
        this.questionId = questionId;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
