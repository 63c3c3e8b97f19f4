// Stand-in for Google Play services' ConnectionResult (not served in a version that fits this code): the one
// result code that the app compares with.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
