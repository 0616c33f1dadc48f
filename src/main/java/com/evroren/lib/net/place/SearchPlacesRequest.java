/*
 * Runs a Places text search through RoboSpice and Spring's RestTemplate, reusing the nearby
 * request's base address and response type.
 */
package com.evroren.lib.net.place;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

/**
 * Places that match a text, around a point (Places text search). The radius is in kilometres.
 */
public class SearchPlacesRequest extends SpringAndroidSpiceRequest<NearbyPlacesResponse> {

    private String query;
    private double lat;
    private double lng;
    private String apiKey;
    private int radius;

    public SearchPlacesRequest(String query, double lat, double lng, String apiKey, int radius) {
        super(NearbyPlacesResponse.class);
        this.query = query;
        this.lat = lat;
        this.lng = lng;
        this.apiKey = apiKey;
        this.radius = radius;
    }

    @Override
    public NearbyPlacesResponse loadDataFromNetwork() {
        // RestTemplate fills the URI variables in order and encodes them, so a query holding
        // spaces or & stays one parameter; the radius goes out in metres, so 5 becomes 5000.
        return getRestTemplate().getForObject(NearbyPlacesRequest.getPlacesUrl() + "/textsearch/json?query={query}&location={lat},{lng}&radius={radius}&key={key}",
                NearbyPlacesResponse.class, query, lat, lng, radius * 1000, apiKey);
    }
}
