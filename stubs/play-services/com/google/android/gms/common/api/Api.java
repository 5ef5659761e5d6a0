/* Stand-in for Google Play services (not served from a registry this build reaches, and it needs the Play services app on a device): names an API a client is built for. */
package com.google.android.gms.common.api;

public final class Api {
    public final String name;

    /**
     * Only a name here; Play services also takes a client builder and key.
     */
    public Api(String name) {
        this.name = name;
    }
}
