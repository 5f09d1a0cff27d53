// Stand-in for the Google Mobile Ads SDK's own mediation adapter (AdMobAdapter): the class that
// serves AdMob's ads and keys AdMob's network extras in a request.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
