/* Stand-in for Play services' GooglePlayServicesNotAvailableException. */
package com.google.android.gms.common;

public final class GooglePlayServicesNotAvailableException extends Exception {
    /**
     * Keeps no errorCode field, unlike Play services.
     */
    public GooglePlayServicesNotAvailableException(int errorCode) {
        super("Google Play services not available: " + errorCode);
    }
}
