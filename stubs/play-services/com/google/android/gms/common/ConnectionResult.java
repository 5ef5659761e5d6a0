/* Stand-in for Google Play services (not served from a registry this build reaches, and it needs the Play services app on a device): why a client connection failed. */
package com.google.android.gms.common;

public final class ConnectionResult {
    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
