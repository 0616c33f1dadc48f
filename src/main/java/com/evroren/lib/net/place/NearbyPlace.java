/*
 * Maps one place from a Places nearby or text search answer, folding the two address forms into
 * vicinity so one getter serves both.
 */
package com.evroren.lib.net.place;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * A place of the Places answers. A text search result has a formatted_address instead of a
 * vicinity, which then stands in for it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NearbyPlace {
    private String id, name, vicinity, icon;
    /**
     * A primitive float, so a place without a rating key reads 0.
     */
    private float rating;
    private PlaceGeometry geometry;
    private List<PlacePhotos> photos;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVicinity() {
        return vicinity;
    }

    public void setVicinity(String vicinity) {
        this.vicinity = vicinity;
    }

    /**
     * Fills vicinity only while it is still null, so the result follows the JSON key order: if
     * formatted_address comes first it is stored and a later vicinity key overwrites it through
     * setVicinity; if vicinity comes first, formatted_address is dropped.
     */
    @JsonProperty("formatted_address")
    public void setFormatted_address(String address) {
        if (vicinity == null) {
            vicinity = address;
        }
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public float getRating() {
        return rating;
    }

    public void setRating(float rating) {
        this.rating = rating;
    }

    public PlaceGeometry getGeometry() {
        return geometry;
    }

    public void setGeometry(PlaceGeometry geometry) {
        this.geometry = geometry;
    }

    public List<PlacePhotos> getPhotos() {
        return photos;
    }

    public void setPhotos(List<PlacePhotos> photos) {
        this.photos = photos;
    }
}
