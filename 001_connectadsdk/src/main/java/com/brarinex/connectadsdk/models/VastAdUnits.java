/*
 * Pairs a VAST URL with a price, both kept as strings exactly as Gson reads them; nothing here
 * parses or checks the price.
 */
package com.brarinex.connectadsdk.models;

public class VastAdUnits {
    private String price;

    private String vastUrl;

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getVastUrl() {
        return vastUrl;
    }

    public void setVastUrl(String vastUrl) {
        this.vastUrl = vastUrl;
    }

    @Override
    public String toString() {
        return "ClassPojo [price = " + price + ", vastUrl = " + vastUrl + "]";
    }
}
