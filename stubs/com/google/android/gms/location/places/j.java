// Stand-in for Google Play services Places: c and d are the place APIs a client is built with.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Api;

public class j {
    public static final Api c = new Api();
    public static final Api d = new Api();
}
