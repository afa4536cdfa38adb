package com.ixlalio.bean;

/**
 * One question the user contributed, with its picture and its list-selection state.
 */
public class ContributionBean extends Question {
    private String img;
    private boolean show;
    private boolean checked;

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
