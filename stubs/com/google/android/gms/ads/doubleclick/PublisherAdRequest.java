/* Stand-in for Play services' Ad Manager PublisherAdRequest: keeps the targeting and test devices it is given. */
package com.google.android.gms.ads.doubleclick;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public final class PublisherAdRequest {
    private final Map<String, String> customTargeting;
    private final Set<String> testDevices;

    private PublisherAdRequest(Builder builder) {
        customTargeting = builder.customTargeting;
        testDevices = builder.testDevices;
    }

    @Override
    public String toString() {
        return "targeting=" + customTargeting + " testDevices=" + testDevices;
    }

    public static final class Builder {
        private final Map<String, String> customTargeting = new LinkedHashMap<>();
        private final Set<String> testDevices = new LinkedHashSet<>();

        public Builder addCustomTargeting(String key, String value) {
            customTargeting.put(key, value);
            return this;
        }

        public Builder addTestDevice(String deviceId) {
            testDevices.add(deviceId);
            return this;
        }

        public PublisherAdRequest build() {
            return new PublisherAdRequest(this);
        }
    }
}
