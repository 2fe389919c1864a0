// Stand-in for Google Play services ConnectionResult: a failed connection; the stand-in client never fails.
package com.google.android.gms.common;

public class ConnectionResult {
}
