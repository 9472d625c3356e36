/*
 * Maps an integer ad unit type to one ad unit id; adding a second id for the same type replaces
 * the first.
 */
package com.brarinex.connectadsdk.models;

import java.util.HashMap;
import java.util.Map;

public class AdUnitList {
    private Map<Integer,String> adUnits = new HashMap<>();

    public void addAdUnit(int adUnitType, String adUnitId){
        adUnits.put(adUnitType, adUnitId);
    }

    public Map<Integer, String> getAdUnits() {
        return adUnits;
    }
}
