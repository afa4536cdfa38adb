package com.ixlalio.bean;

/**
 * One question the user contributed, with its list-selection state.
 */
public class ContributionBean {
    private long id;
    private long classifyId;
    private long childClassifyId;
    private String contributor;
    private String insertTime;
    private String title;
    private int type;
    private String img;
    private boolean show;
    private boolean checked;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setClassifyId(long classifyId) {
        this.classifyId = classifyId;
    }

    public void setChildClassifyId(long childClassifyId) {
        this.childClassifyId = childClassifyId;
    }

    public String getContributor() {
        return contributor;
    }

    public void setContributor(String contributor) {
        this.contributor = contributor;
    }

    public String getInsertTime() {
        return insertTime;
    }

    public void setInsertTime(String insertTime) {
        this.insertTime = insertTime;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
