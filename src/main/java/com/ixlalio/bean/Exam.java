/*
 * Carries one exam's settings and, for an entry of the user, its result. The settings are the
 * start and end times, length in minutes, pass and total scores, question count, and whether a
 * password is needed together with the password. The result is the result id, state, score and
 * retake score. The class implements Serializable, so a whole instance can be put into an Intent
 * or Bundle. The score, retake score and result-visibility flag can only be set here, not read.
 */
package com.ixlalio.bean;

import java.io.Serializable;

/**
 * One online exam, or one of my exam entries (then resultId, state and the scores are set).
 */
public class Exam implements Serializable {
    /**
     * The fixed value keeps serialized instances readable after compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    private long id;
    private int allNum;
    private long endTime;
    private boolean isautoreexma;
    private boolean ispwd;
    private String pwd;
    private boolean isseeresult;
    private int minutes;
    private String name;
    private int passScore;
    private long startTime;
    private int totalScore;
    /**
     * type and state are bare int codes; this class defines no values for them and checks no
     * range.
     */
    private int type;
    private long resultId;
    private int state;
    private double score;
    private double retakeScore;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getAllNum() {
        return allNum;
    }

    public void setAllNum(int allNum) {
        this.allNum = allNum;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public boolean isautoreexma() {
        return isautoreexma;
    }

    public void setIsautoreexma(boolean isautoreexma) {
        this.isautoreexma = isautoreexma;
    }

    public boolean ispwd() {
        return ispwd;
    }

    public void setIspwd(boolean ispwd) {
        this.ispwd = ispwd;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public void setIsseeresult(boolean isseeresult) {
        this.isseeresult = isseeresult;
    }

    public int getMinutes() {
        return minutes;
    }

    public void setMinutes(int minutes) {
        this.minutes = minutes;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPassScore() {
        return passScore;
    }

    public void setPassScore(int passScore) {
        this.passScore = passScore;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public int getTotalScore() {
        return totalScore;
    }

    public void setTotalScore(int totalScore) {
        this.totalScore = totalScore;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getResultId() {
        return resultId;
    }

    public void setResultId(long resultId) {
        this.resultId = resultId;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public void setRetakeScore(double retakeScore) {
        this.retakeScore = retakeScore;
    }
}
