/*
 * Holds one player as the match server sends it: id, name, photo, sex, current level, current
 * experience and total experience. birthday can be set but not read.
 */
package com.ixlalio.bean;

/**
 * A player of a match, as the match server sends it.
 */
public class User {
    private long id;
    private String name;
    private String birthday;
    private String photo;
    private String sex;
    private int nowLv;
    /**
     * No check keeps cur_exp at or below total_exp.
     */
    private int cur_exp;
    private int total_exp;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public int getNowLv() {
        return nowLv;
    }

    public void setNowLv(int nowLv) {
        this.nowLv = nowLv;
    }

    public int getCur_exp() {
        return cur_exp;
    }

    public void setCur_exp(int cur_exp) {
        this.cur_exp = cur_exp;
    }

    public int getTotal_exp() {
        return total_exp;
    }

    public void setTotal_exp(int total_exp) {
        this.total_exp = total_exp;
    }
}
