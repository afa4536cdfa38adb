/*
 * Holds one user's row in a ranking: id, name, photo, sex, level, gold and win count. sex can be
 * set but not read, so this class gives a ranking view no getter for it. Nothing here orders rows.
 */
package com.ixlalio.bean;

/**
 * One user in a ranking.
 */
public class Rank {
    private long id;
    private int gold;
    private int level;
    private String name;
    private String photo;
    private String sex;
    /**
     * The win count is kept with the underscore name, which its getter and setter also use.
     */
    private int win_num;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getGold() {
        return gold;
    }

    public void setGold(int gold) {
        this.gold = gold;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public int getWin_num() {
        return win_num;
    }

    public void setWin_num(int win_num) {
        this.win_num = win_num;
    }
}
