package com.ixlalio.bean;

/**
 * One day signed in: the running count and the time.
 */
public class SignBean {
    private long id;
    private String content;
    private String time;

    public void setId(long id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
