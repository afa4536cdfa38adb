package com.ixlalio.bean;

/**
 * A tile of the all-apps grid, kept by FinalDb; resources is the tile's drawable id.
 */
public class AllAppBean {
    private int id;
    private String name;
    private int resources;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getResources() {
        return resources;
    }

    public void setResources(int resources) {
        this.resources = resources;
    }
}
