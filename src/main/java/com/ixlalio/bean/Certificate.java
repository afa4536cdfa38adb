package com.ixlalio.bean;

/**
 * One certificate earned: its name, when it was issued and the server path of its image.
 */
public class Certificate {
    private long id;
    private String time;
    private String name;
    private String path;

    public void setId(long id) {
        this.id = id;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
