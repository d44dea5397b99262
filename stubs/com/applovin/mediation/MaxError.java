// Plain stand-in for the AppLovin MAX SDK (an ad service): no ads are fetched or shown.
package com.applovin.mediation;

public class MaxError {
    private final String message;

    public MaxError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
