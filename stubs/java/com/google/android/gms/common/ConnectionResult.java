// Stand-in for Play services' ConnectionResult: the result codes the app compares against, and the
// type a failed connection reports (no connection fails here; see GoogleApiClient).
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
    public static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;
    public static final int SERVICE_DISABLED = 3;
}
