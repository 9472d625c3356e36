/*
 * Carries an ad's HTML markup with an array of beacon strings; the getter returns the stored array
 * itself, so changes made through it alter this object.
 */
package com.brarinex.connectadsdk.models;

public class Components {
    private String html;

    private String[] beacons;

    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public String[] getBeacons() {
        return beacons;
    }

    public void setBeacons(String[] beacons) {
        this.beacons = beacons;
    }

    @Override
    public String toString() {
        return "ClassPojo [html = " + html + ", beacons = " + beacons + "]";
    }
}
