/*
 * Carries an evaluation id and title, a parent title, a parent context and a question text. Each
 * is set and read through getters and setters that do no checks.
 */
package com.ixlalio.bean;

public class HldExam {
    /**
     * The id is a boxed Long, so it is null until set. Unboxing it into a long before then throws
     * NullPointerException.
     */
    private Long evaId;
    private String evaTitle;
    private String parentTitle;
    private String question;
    private String parentContext;

    public Long getEvaId() {
        return evaId;
    }

    public void setEvaId(Long evaId) {
        this.evaId = evaId;
    }

    public String getEvaTitle() {
        return evaTitle;
    }

    public void setEvaTitle(String evaTitle) {
        this.evaTitle = evaTitle;
    }

    public String getParentTitle() {
        return parentTitle;
    }

    public void setParentTitle(String parentTitle) {
        this.parentTitle = parentTitle;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getParentContext() {
        return parentContext;
    }

    public void setParentContext(String parentContext) {
        this.parentContext = parentContext;
    }
}
