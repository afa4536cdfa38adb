/*
 * Holds one past match record: the player's own name, the opponent's name, photo and id, a result
 * string, a room id, a score, an insert time, a classify id and a level. Each value is set and
 * read through a plain getter and setter pair that does no checks.
 */
package com.ixlalio.bean;

public class History {
    /**
     * Fields have package access, so code in this package can read and write them directly without
     * the setters. Unset numbers stay 0 and unset strings stay null.
     */
    long id;
    String myName;
    String oppName;
    String oppPhoto;
    String resule;
    long   oppId;
    String  roomId;
    int score;
    /**
     * Stored as text. Nothing here parses or checks its format, so the getter returns exactly the
     * string the setter received.
     */
    String insert_time;
    long classifyId;
    int level;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getOppId() {
        return oppId;
    }

    public void setOppId(long oppId) {
        this.oppId = oppId;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String getResule() {
        return resule;
    }

    public void setResule(String resule) {
        this.resule = resule;
    }

    public String getMyName() {
        return myName;
    }

    public void setMyName(String myName) {
        this.myName = myName;
    }

    public String getInsert_time() {
        return insert_time;
    }

    public void setInsert_time(String insert_time) {
        this.insert_time = insert_time;
    }

    public String getOppName() {
        return oppName;
    }

    public void setOppName(String oppName) {
        this.oppName = oppName;
    }

    public String getOppPhoto() {
        return oppPhoto;
    }

    public void setOppPhoto(String oppPhoto) {
        this.oppPhoto = oppPhoto;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public long getClassifyId() {
        return classifyId;
    }

    public void setClassifyId(long classifyId) {
        this.classifyId = classifyId;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
