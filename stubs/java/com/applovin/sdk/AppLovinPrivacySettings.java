// Stand-in for AppLovin's privacy settings: keeps what it is told, so a run can read it back.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinPrivacySettings {
    private static boolean hasUserConsent;
    private static boolean doNotSell;
    private static boolean ageRestrictedUser;

    public static void setHasUserConsent(boolean hasUserConsent, Context context) {
        AppLovinPrivacySettings.hasUserConsent = hasUserConsent;
    }

    public static void setDoNotSell(boolean doNotSell, Context context) {
        AppLovinPrivacySettings.doNotSell = doNotSell;
    }

    public static void setIsAgeRestrictedUser(boolean ageRestrictedUser, Context context) {
        AppLovinPrivacySettings.ageRestrictedUser = ageRestrictedUser;
    }

    public static boolean hasUserConsent() {
        return hasUserConsent;
    }

    public static boolean isDoNotSell() {
        return doNotSell;
    }

    public static boolean isAgeRestrictedUser() {
        return ageRestrictedUser;
    }
}
