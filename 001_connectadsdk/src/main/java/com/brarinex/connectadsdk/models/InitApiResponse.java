/*
 * Is the body Gson builds from ApiInterface.getInitResponse: an integer ad order, the connected
 * unit ids, a list of ad unit sets, and a list of VAST units with their prices.
 */
package com.brarinex.connectadsdk.models;

import java.util.List;

public class InitApiResponse {
    /**
     * Gson reads a JSON array of whole numbers into this array, and a missing key leaves it null.
     */
    private int[] adOrder;

    private ConnectedAdUnit connectedAdUnit;

    private List<AdUnitIds> adUnitIds;

    private List<VastAdUnits> vastAdUnits;

    public int[] getAdOrder() {
        return adOrder;
    }

    public void setAdOrder(int[] adOrder) {
        this.adOrder = adOrder;
    }

    public ConnectedAdUnit getConnectedAdUnit() {
        return connectedAdUnit;
    }

    public void setConnectedAdUnit(ConnectedAdUnit connectedAdUnit) {
        this.connectedAdUnit = connectedAdUnit;
    }

    public List<AdUnitIds> getAdUnitIds() {
        return adUnitIds;
    }

    public void setAdUnitIds(List<AdUnitIds> adUnitIds) {
        this.adUnitIds = adUnitIds;
    }

    public List<VastAdUnits> getVastAdUnits() {
        return vastAdUnits;
    }

    public void setVastAdUnits(List<VastAdUnits> vastAdUnits) {
        this.vastAdUnits = vastAdUnits;
    }

    @Override
    public String toString()
    {
        return "ClassPojo [adOrder = "+adOrder+", connectedAdUnit = "+connectedAdUnit+", adUnitIds = "+adUnitIds+"]";
    }
}
