// Stand-in for Play services' Api: names an API a GoogleApiClient is built with
// (LocationServices.API).
package com.google.android.gms.common.api;

public final class Api {
    /**
     * The name is ignored.
     */
    public Api(String name) {
    }
}
