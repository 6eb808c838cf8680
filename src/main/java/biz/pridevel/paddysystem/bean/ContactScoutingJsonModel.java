/*
 * Carries a contact's id, coordinates and source, all as strings, with no LatLng and no address or
 * description fields.
 */
package biz.pridevel.paddysystem.bean;

public final class ContactScoutingJsonModel {
    public String mId;
    public String mLat;
    public String mLon;
    public String mSource;

    /**
     * All four fields start empty, not null.
     */
    public ContactScoutingJsonModel() {
        this.mId = "";
        this.mLat = "";
        this.mLon = "";
        this.mSource = "";
    }

    /**
     * This constructor is private, so other classes build an instance with the no-arg constructor
     * and then assign the public fields.
     */
    private ContactScoutingJsonModel(String id, String lat, String lon, String source) {
        this.mId = id;
        this.mLat = lat;
        this.mLon = lon;
        this.mSource = source;
    }

    private String getId() {
        return this.mId;
    }

    private void setId(String id) {
        this.mId = id;
    }

    private String getLat() {
        return this.mLat;
    }

    private void setLat(String lat) {
        this.mLat = lat;
    }

    private String getLon() {
        return this.mLon;
    }

    private void setLon(String lon) {
        this.mLon = lon;
    }

    private String getSource() {
        return this.mSource;
    }

    private void setSource(String source) {
        this.mSource = source;
    }
}
