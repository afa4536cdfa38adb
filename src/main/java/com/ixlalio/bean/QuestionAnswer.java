package com.ixlalio.bean;

public class QuestionAnswer {

    /**
     * Holds a single option string, which stays null until set.
     */
    String option;

    public String getOption() {
        return option;
    }

    public void setOption(String option) {
        this.option = option;
    }
}
