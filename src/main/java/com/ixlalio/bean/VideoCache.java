package com.ixlalio.bean;

/**
 * A video kept for offline viewing: its name, its address and whether it is downloaded.
 */
public class VideoCache {
    private String name;
    private String path;
    private boolean complete;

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

    public boolean isComplete() {
        return complete;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }
}
