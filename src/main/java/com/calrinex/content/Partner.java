package com.calrinex.content;

/**
 * Gson-mapped partner: a logo URL, the partner's URL and its level (1 is the highest).
 */
public class Partner {

    private String img;
    private String url;
    private int level;

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
