/*
 * Holds one contact shown on a map: an id, a state, three description lines, the position, and
 * address, phone, email, web and other text fields. The position is kept twice, as a LatLng
 * returned by getPosition and as the lat and lon strings. Only the full constructor sets both
 * forms, and the private lat and lon setters change just the strings.
 */
package biz.pridevel.paddysystem.bean;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.a.b_2;

/**
 * The fields are public. Every getter and setter except getPosition is private, so other classes
 * read and write the fields directly.
 */
public final class ContactMarkerClusterItem implements b_2 {
    public String mId;
    public String mState;
    public String mDescr1;
    public String mDescr2;
    public String mDescr3;
    public LatLng mPosition;
    public String mLat;
    public String mLon;
    public String mNome;
    public String mIndirizzo;
    public String mCitta;
    public String mProv;
    public String mCap;
    public String mTelefono;
    public String mEmail;
    public String mWeb;
    public String mAppresoDaNote;
    public String mHtmlfull;
    public String mSource;

    /**
     * Every text field starts empty rather than null and mPosition stays null, so getPosition
     * returns null for an item built this way.
     */
    public ContactMarkerClusterItem() {
        this.mId = "";
        this.mState = "";
        this.mDescr1 = "";
        this.mDescr2 = "";
        this.mDescr3 = "";
        this.mPosition = null;
        this.mLat = "";
        this.mLon = "";
        this.mNome = "";
        this.mIndirizzo = "";
        this.mCitta = "";
        this.mProv = "";
        this.mCap = "";
        this.mTelefono = "";
        this.mEmail = "";
        this.mWeb = "";
        this.mAppresoDaNote = "";
        this.mHtmlfull = "";
        this.mSource = "";
    }

    /**
     * Takes the coordinates as doubles; none of the string arguments is checked for null.
     */
    public ContactMarkerClusterItem(String id, String state, String descr1, String descr2, String descr3, double lat,
                                    double lon, String nome, String indirizzo, String citta, String prov, String cap, String telefono,
                                    String email, String web, String appresoDaNote, String htmlfull, String source) {
        this.mId = id;
        this.mState = state;
        this.mDescr1 = descr1;
        this.mDescr2 = descr2;
        this.mDescr3 = descr3;
        // LatLng clamps latitude to the range -90 to 90 and wraps longitude into -180 to 180. So a
        // lon of 190 gives a position longitude of -170, while mLon keeps "190.0".
        this.mPosition = new LatLng(lat, lon);
        // Double.toString formats the coordinates: 45.5 becomes "45.5" and 0.0001 becomes
        // "1.0E-4".
        this.mLat = Double.toString(lat);
        this.mLon = Double.toString(lon);
        this.mNome = nome;
        this.mIndirizzo = indirizzo;
        this.mCitta = citta;
        this.mProv = prov;
        this.mCap = cap;
        this.mTelefono = telefono;
        this.mEmail = email;
        this.mWeb = web;
        this.mAppresoDaNote = appresoDaNote;
        this.mHtmlfull = htmlfull;
        this.mSource = source;
    }

    /**
     * Returns the LatLng set at construction; later changes to mLat or mLon do not move it.
     */
    public final LatLng getPosition() {
        return this.mPosition;
    }

    private String getLat() {
        return this.mLat;
    }

    /**
     * Updates only the text form; mPosition keeps its old coordinates.
     */
    private void setLat(String lat) {
        this.mLat = lat;
    }

    private String getLon() {
        return this.mLon;
    }

    /**
     * Likewise for longitude: mPosition is left unchanged.
     */
    private void setLon(String lon) {
        this.mLon = lon;
    }

    private String getId() {
        return this.mId;
    }

    private void setId(String id) {
        this.mId = id;
    }

    private String getState() {
        return this.mState;
    }

    private void setState(String state) {
        this.mState = state;
    }

    private String getDescr1() {
        return this.mDescr1;
    }

    private void setDescr1(String descr1) {
        this.mDescr1 = descr1;
    }

    private String getDescr2() {
        return this.mDescr2;
    }

    private void setDescr2(String descr2) {
        this.mDescr2 = descr2;
    }

    private String getDescr3() {
        return this.mDescr3;
    }

    private void setDescr3(String descr3) {
        this.mDescr3 = descr3;
    }

    private String getNome() {
        return this.mNome;
    }

    private void setNome(String nome) {
        this.mNome = nome;
    }

    private String getIndirizzo() {
        return this.mIndirizzo;
    }

    private void setIndirizzo(String indirizzo) {
        this.mIndirizzo = indirizzo;
    }

    private String getCitta() {
        return this.mCitta;
    }

    private void setCitta(String citta) {
        this.mCitta = citta;
    }

    private String getProv() {
        return this.mProv;
    }

    private void setProv(String prov) {
        this.mProv = prov;
    }

    private String getCap() {
        return this.mCap;
    }

    private void setCap(String cap) {
        this.mCap = cap;
    }

    private String getTelefono() {
        return this.mTelefono;
    }

    private void setTelefono(String telefono) {
        this.mTelefono = telefono;
    }

    private String getEmail() {
        return this.mEmail;
    }

    private void setEmail(String email) {
        this.mEmail = email;
    }

    private String getWeb() {
        return this.mWeb;
    }

    private void setWeb(String web) {
        this.mWeb = web;
    }

    private String getAppresoDaNote() {
        return this.mAppresoDaNote;
    }

    private void setAppresoDaNote(String appresoDaNote) {
        this.mAppresoDaNote = appresoDaNote;
    }

    private String getHtmlfull() {
        return this.mHtmlfull;
    }

    private void setHtmlfull(String htmlfull) {
        this.mHtmlfull = htmlfull;
    }

    private String getSource() {
        return this.mSource;
    }

    private void setSource(String source) {
        this.mSource = source;
    }
}
