// Stand-in for AppsFlyer's AppsFlyerInAppPurchaseValidatorListener: told whether a purchase given to
// validateAndLogInAppPurchase was valid, with the reason when it was not.
package com.appsflyer;

public interface AppsFlyerInAppPurchaseValidatorListener {
    void onValidateInApp();

    void onValidateInAppFailure(String errorMessage);
}
