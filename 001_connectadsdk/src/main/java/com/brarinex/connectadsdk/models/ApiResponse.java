/*
 * Holds the components object of a ConnectAd server reply, with a plain getter and setter and a
 * toString that prints it.
 */
package com.brarinex.connectadsdk.models;

public class ApiResponse {
    private Components components;

    public Components getComponents() {
        return components;
    }

    public void setComponents(Components components) {
        this.components = components;
    }

    @Override
    public String toString() {
        return "ClassPojo [components = " + components + "]";
    }
}
