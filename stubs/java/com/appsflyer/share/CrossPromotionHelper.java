// Stand-in for AppsFlyer's CrossPromotionHelper: logs the click on a promoted app (through
// AppsFlyerLib.logEvent, with the campaign and parameters) and opens that app's store page.
package com.appsflyer.share;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Map;

public class CrossPromotionHelper {
    public static void logAndOpenStore(Context context, String appId, String campaign, Map<String, String> parameters) {
        Map<String, Object> values = parameters == null ? new HashMap<>() : new HashMap<>(parameters);
        values.put("app_id", appId);
        values.put("campaign", campaign);
        AppsFlyerLib.getInstance().logEvent(context, "cross_promotion_click", values);
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appId))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
