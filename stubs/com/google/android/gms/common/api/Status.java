// Stand-in for Google Play services Status: getStatusCode() is the status code, 0 on success and 1 on failure.
package com.google.android.gms.common.api;

public class Status {
    private final int code;

    public Status(int code) {
        this.code = code;
    }

    public int getStatusCode() {
        return code;
    }
}
