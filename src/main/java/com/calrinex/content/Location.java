/*
 * Read-only holder of one place from the locations JSON. Gson fills the private fields by
 * reflection, so no setters are needed. A JSON object without latitude or longitude leaves that
 * field at 0.0.
 */
package com.calrinex.content;

/**
 * Gson-mapped place of the locations list; type picks the marker colour on the map.
 */
public class Location {

    private String type;
    private String name;
    private String description;
    private String url;
    private String thumbnail;
    private double latitude;
    private double longitude;

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
