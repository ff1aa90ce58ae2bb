/*
 * Gson model of the remote version response. Syncer compares its version against the stored one
 * and, after a successful sync, copies each field into its preferences.
 */
package com.calrinex.content;

import com.google.gson.annotations.SerializedName;

public class Version {

    private String version;

    /**
     * Primitive, so an absent JSON key leaves it false, the same default isPreSchedule falls back
     * to in Syncer.
     */
    private boolean preSchedule;

    private String onlineRegistrationUrl;

    private String header1Url;

    private String header2Url;

    /**
     * Gson reads these two fields from the keys named in the annotations rather than from the
     * field names.
     */
    @SerializedName("satelitesCuadranteLink")
    private String satellitesQuadrantLink;

    @SerializedName("satelitesCuadranteText")
    private String satellitesQuadrantText;

    public String getHeader1Url() {
        return header1Url;
    }

    public String getHeader2Url() {
        return header2Url;
    }

    public String getVersion() {
        return version;
    }

    public boolean isPreSchedule() {
        return preSchedule;
    }

    public String getOnlineRegistrationUrl() {
        return onlineRegistrationUrl;
    }

    public String getSatellitesQuadrantLink() {
        return satellitesQuadrantLink;
    }

    public String getSatellitesQuadrantText() {
        return satellitesQuadrantText;
    }
}
