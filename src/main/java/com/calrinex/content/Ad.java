/*
 * Gson maps the JSON keys url, showSeconds and image onto these fields, and other code reads them
 * only through the three getters, as there are no setters.
 */
package com.calrinex.content;

import com.google.gson.annotations.SerializedName;

public class Ad {

    @SerializedName("url")
    private String url;
    @SerializedName("showSeconds")
    private int showSeconds;
    @SerializedName("image")
    private String image;

    public String getImage() {
        return image;
    }

    public int getShowSeconds() {
        return showSeconds;
    }

    public String getUrl() {
        return url;
    }

}
