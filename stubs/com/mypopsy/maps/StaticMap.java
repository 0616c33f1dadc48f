// Stand-in for StaticMap (com.mypopsy.maps): builds a static-map image URL (size, zoom, markers) on the address
// that the system property stub.staticmap.url gives.
package com.mypopsy.maps;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class StaticMap {
    public static final String BASE_URL = System.getProperty("stub.staticmap.url", "http://127.0.0.1:8080/maps/api/staticmap");

    public static class GeoPoint {
        private final double latitude;
        private final double longitude;

        public GeoPoint(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }

        @Override
        public String toString() {
            return String.format(Locale.US, "%.6f,%.6f", latitude, longitude);
        }
    }

    public static class Marker {
        public enum Style {
            RED("red");

            private final String color;

            Style(String color) {
                this.color = color;
            }
        }

        private final Style style;
        private final GeoPoint point;

        Marker(Style style, GeoPoint point) {
            this.style = style;
            this.point = point;
        }

        @Override
        public String toString() {
            return "color:" + style.color + "|" + point;
        }
    }

    private int width;
    private int height;
    private int zoom = -1;
    private final List<Marker> markers = new ArrayList<>();

    public StaticMap size(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public StaticMap zoom(int zoom) {
        this.zoom = zoom;
        return this;
    }

    public StaticMap marker(Marker.Style style, GeoPoint point) {
        markers.add(new Marker(style, point));
        return this;
    }

    public URL toURL() throws MalformedURLException {
        StringBuilder url = new StringBuilder(BASE_URL).append("?size=").append(width).append('x').append(height);
        if (zoom >= 0) {
            url.append("&zoom=").append(zoom);
        }
        for (Marker marker : markers) {
            url.append("&markers=").append(marker.toString().replace("|", "%7C"));
        }
        return new URL(url.toString());
    }
}
