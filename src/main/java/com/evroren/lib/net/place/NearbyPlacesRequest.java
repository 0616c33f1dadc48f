package com.evroren.lib.net.place;

import com.evroren.lib.constants.NetworkConstants;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

/**
 * Places around a point (Places nearby search). The radius is in kilometres. The Places address
 * is a setting ("stub.places.url", by default the app server + "/maps/api/place").
 */
public class NearbyPlacesRequest extends SpringAndroidSpiceRequest<NearbyPlacesResponse> {

    private double lat;
    private double lng;
    private String apiKey;
    private int radius;

    public NearbyPlacesRequest(double lat, double lng, String apiKey, int radius) {
        super(NearbyPlacesResponse.class);
        this.lat = lat;
        this.lng = lng;
        this.apiKey = apiKey;
        this.radius = radius;
    }

    public static String getPlacesUrl() {
        return System.getProperty("stub.places.url", NetworkConstants.BASE_URL + "/maps/api/place");
    }

    @Override
    public NearbyPlacesResponse loadDataFromNetwork() {
        return getRestTemplate().getForObject(getPlacesUrl() + "/nearbysearch/json?location={lat},{lng}&radius={radius}&key={key}",
                NearbyPlacesResponse.class, lat, lng, radius * 1000, apiKey);
    }
}
