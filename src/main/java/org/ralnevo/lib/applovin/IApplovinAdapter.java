/*
 * Declares the calls the plugin forwards to each adapter: six lifecycle and back-press events and
 * a consent flag, none returning a value.
 */
package org.ralnevo.lib.applovin;

/**
 * A mediation network's adapter, handed to the plugin through addAdapter. It receives the
 * activity's lifecycle and the user's tracking consent.
 */
public interface IApplovinAdapter {
    void onBackPressed();

    void onDestroy();

    void onPause();

    void onResume();

    void onStart();

    void onStop();

    void forwardConsent(boolean enable);
}
