/*
 * Holds one practice or exam session for a records list: its id, the date and time as separate
 * strings, the difficulty, the score and the accuracy. Because accuracy is a String, it is shown
 * as given and must be parsed before it can be compared numerically.
 */
package com.ixlalio.bean;

/**
 * One practice or exam session in the records.
 */
public class PracticeHistoryBean {
    private long id;
    private String date;
    private String time;
    /**
     * The difficulty is a bare int with no range defined here.
     */
    private int difficulty;
    private int score;
    private String accuracy;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getDifficulty() {
        return difficulty;
    }

    public void setDifficulty(int difficulty) {
        this.difficulty = difficulty;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(String accuracy) {
        this.accuracy = accuracy;
    }
}
