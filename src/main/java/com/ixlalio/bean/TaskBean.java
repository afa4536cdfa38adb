/*
 * Holds one task: its id, name, gold reward, progress as num against totalnum, and whether the
 * reward was received. The boolean getter is named getReceive, not isReceive.
 */
package com.ixlalio.bean;

/**
 * One task, with its gold reward, progress and whether the reward was claimed.
 */
public class TaskBean {
    private long id;
    private String name;
    private int coin;
    /**
     * No check keeps num at or below totalnum, or either value at or above zero.
     */
    private int num;
    private int totalnum;
    private boolean receive;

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

    public int getCoin() {
        return coin;
    }

    public void setCoin(int coin) {
        this.coin = coin;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public int getTotalnum() {
        return totalnum;
    }

    public void setTotalnum(int totalnum) {
        this.totalnum = totalnum;
    }

    public boolean getReceive() {
        return receive;
    }

    public void setReceive(boolean receive) {
        this.receive = receive;
    }
}
