package com.evroren.lib.model.user;

/**
 * The last known position of the device.
 */
public class Location {

    public double lat;
    public double lng;

    public Location(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }
}
