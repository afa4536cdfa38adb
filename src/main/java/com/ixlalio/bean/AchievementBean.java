/*
 * Holds one achievement: its name and description, its progress as a completed amount against a
 * total, whether it is finished and whether it is the one in use. The gold value can be set but
 * has no getter here.
 */
package com.ixlalio.bean;

/**
 * One achievement: its name, description, progress and whether it is finished and in use as the title.
 */
public class AchievementBean {
    private long id;
    private int gold;
    private String name;
    private String description;
    /**
     * True for the achievement in use; nothing here keeps only one item true across a list.
     */
    private boolean use;
    /**
     * The completed amount, read with totalRate. No check keeps it at or below totalRate.
     */
    private int complateRate;
    private int totalRate;
    private boolean isfinish;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setGold(int gold) {
        this.gold = gold;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isUse() {
        return use;
    }

    public void setUse(boolean use) {
        this.use = use;
    }

    public int getComplateRate() {
        return complateRate;
    }

    public void setComplateRate(int complateRate) {
        this.complateRate = complateRate;
    }

    public int getTotalRate() {
        return totalRate;
    }

    public void setTotalRate(int totalRate) {
        this.totalRate = totalRate;
    }

    public boolean isfinish() {
        return isfinish;
    }

    public void setIsfinish(boolean isfinish) {
        this.isfinish = isfinish;
    }
}
