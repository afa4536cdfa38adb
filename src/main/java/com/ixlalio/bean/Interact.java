package com.ixlalio.bean;

/**
 * One question and answer of an interaction, with its time.
 */
public class Interact {
    private String question;
    private String god_answer;
    private String time;

    public String getQuestion() {
        return question;
    }

    public String getGod_answer() {
        return god_answer;
    }

    public String getTime() {
        return time;
    }
}
