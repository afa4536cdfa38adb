/*
 * Holds one option row of a practice result: the score earned, the user's answer and the right
 * answer, the question text, and the option's id and title. type, questionId and optionValue can
 * be set but have no getter, so a reader cannot group the rows by question id through this class.
 */
package com.ixlalio.bean;

/**
 * One option of a question in a practice result; the question's fields are repeated on each option.
 */
public class PracticeBean {
    /**
     * The score is an int, so it cannot hold a fraction of a point.
     */
    private int myScore;
    private int type;
    /**
     * Both answers are plain strings, and this class never compares them.
     */
    private String myAnswer;
    private String rightAnswer;
    private String question;
    private long questionId;
    private long optionId;
    private String optionTitle;
    private String optionValue;

    public int getMyScore() {
        return myScore;
    }

    public void setMyScore(int myScore) {
        this.myScore = myScore;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getMyAnswer() {
        return myAnswer;
    }

    public void setMyAnswer(String myAnswer) {
        this.myAnswer = myAnswer;
    }

    public String getRightAnswer() {
        return rightAnswer;
    }

    public void setRightAnswer(String rightAnswer) {
        this.rightAnswer = rightAnswer;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public void setQuestionId(long questionId) {
        this.questionId = questionId;
    }

    public long getOptionId() {
        return optionId;
    }

    public void setOptionId(long optionId) {
        this.optionId = optionId;
    }

    public String getOptionTitle() {
        return optionTitle;
    }

    public void setOptionTitle(String optionTitle) {
        this.optionTitle = optionTitle;
    }

    public void setOptionValue(String optionValue) {
        this.optionValue = optionValue;
    }
}
