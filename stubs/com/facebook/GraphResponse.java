// Stand-in for the Facebook Android SDK's com.facebook.GraphResponse (getError is only tested for null).
package com.facebook;

public class GraphResponse {
    private final FacebookException error;

    GraphResponse(FacebookException error) {
        this.error = error;
    }

    public FacebookException getError() {
        return error;
    }
}
