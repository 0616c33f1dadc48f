/* Stand-in for Play services' GooglePlayServicesRepairableException. */
package com.google.android.gms.common;

public final class GooglePlayServicesRepairableException extends Exception {
    /**
     * Carries no recovery intent, unlike Play services.
     */
    public GooglePlayServicesRepairableException(int errorCode) {
        super("Google Play services needs repair: " + errorCode);
    }
}
