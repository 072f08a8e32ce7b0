/*
 * Widens FourFieldBean, which already carries four strings from itself and KeyValue, with seven
 * more plain string properties. Every field starts null. The setters store whatever they are
 * given, with no checks.
 */
package com.torbedex.model;

/**
 * Eleven strings: one redeem request as the history lists it.
 */
public class RedeemRecord extends FourFieldBean {
    /**
     * fifth through eleventh follow on from the inherited fourth, so reading a record in order
     * runs from getFirst to getEleventh.
     */
    private String fifth;
    private String sixth;
    private String seventh;
    private String eighth;
    private String ninth;
    private String tenth;
    private String eleventh;

    public String getFifth() {
        return fifth;
    }

    public void setFifth(String fifth) {
        this.fifth = fifth;
    }

    public String getSixth() {
        return sixth;
    }

    public void setSixth(String sixth) {
        this.sixth = sixth;
    }

    public String getSeventh() {
        return seventh;
    }

    public void setSeventh(String seventh) {
        this.seventh = seventh;
    }

    public String getEighth() {
        return eighth;
    }

    public void setEighth(String eighth) {
        this.eighth = eighth;
    }

    public String getNinth() {
        return ninth;
    }

    public void setNinth(String ninth) {
        this.ninth = ninth;
    }

    public String getTenth() {
        return tenth;
    }

    public void setTenth(String tenth) {
        this.tenth = tenth;
    }

    public String getEleventh() {
        return eleventh;
    }

    public void setEleventh(String eleventh) {
        this.eleventh = eleventh;
    }
}
