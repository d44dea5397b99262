package com.fenlavik.tracker.install;

/**
 * How an external component (Google Play, Facebook) finished its init round.
 */
public interface ComponentInitListener {
    void onLoadedFromPref(); // data stored by an earlier round

    void onGotResponse(); // new data

    void onResponseError(); // no data this round

    void onRequestNotAllowed(); // the request window is over
}
