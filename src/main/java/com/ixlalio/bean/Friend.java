/*
 * Holds one person in a friend list, a pending application or a search result. It keeps a record
 * id and a user id as separate values, the time the record was added, name, sex, photo, level,
 * achievement text and gold. The record id and insert time can only be set, so readers identify
 * the person through getUser_Id.
 */
package com.ixlalio.bean;

/**
 * A friend, or a user who applied to be one, or a user found by a search.
 */
public class Friend {
    private long id;
    private long user_Id;
    private String insertTime;
    private String userName;
    private String sex;
    private String photo;
    /**
     * The level is a bare int with no range check.
     */
    private int lv;
    private String achievement;
    private int gold;

    public void setId(long id) {
        this.id = id;
    }

    public long getUser_Id() {
        return user_Id;
    }

    public void setUser_Id(long user_Id) {
        this.user_Id = user_Id;
    }

    public void setInsertTime(String insertTime) {
        this.insertTime = insertTime;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public int getLv() {
        return lv;
    }

    public void setLv(int lv) {
        this.lv = lv;
    }

    public String getAchievement() {
        return achievement;
    }

    public void setAchievement(String achievement) {
        this.achievement = achievement;
    }

    public int getGold() {
        return gold;
    }

    public void setGold(int gold) {
        this.gold = gold;
    }
}
