/*
 * Each adapter gets the activity's lifecycle calls, a consent flag, and adjustAdRequest, which may
 * change the AdRequest.Builder for the given ad type before it is built.
 */
package org.ralnevo.lib.admob;

import com.google.android.gms.ads.AdRequest;

/**
 * A mediation network's adapter as ralnevo_Admob drives it: the activity's lifecycle and back
 * presses, the player's tracking consent, and its own settings on each ad request. Adapters are
 * handed in by their own modules through ralnevo_Admob.addAdapter.
 */
public interface IAdmobAdapter {
    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onBackPressed();

    void forwardConsent(boolean enable);

    void adjustAdRequest(AdRequest.Builder builder, int adType);
}
