/*
 * Connects a host engine's plugin interface to the AppsFlyer SDK. init(Activity) reads the
 * "appsflyer_api_key" manifest meta-data and, when it is present, starts conversion tracking and
 * ad-revenue logging. After that, callCommand maps string commands from the engine to SDK calls
 * and writes any return value into the result JSON. A token stored by "setToken" is shared state:
 * it is attached under "i_friendly_token" to conversion data, logged events and
 * purchase-validation parameters, and it stays null until that command arrives. SDK callbacks are
 * sent back as engine events keyed by the plugin name.
 */
package org.ralnevo.lib.appsflyer;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import androidx.core.util.Consumer;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.adrevenue.AppsFlyerAdRevenue;
import com.appsflyer.adrevenue.data.model.AppsFlyerAdEvent;
import com.appsflyer.share.CrossPromotionHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.ralnevo.lib.core.ralnevo;
import org.ralnevo.lib.core.ralnevo_plugin;

/** @cond DEV **/
public class ralnevo_AppsFlyer implements ralnevo_plugin {
	
	/**
	 * Set to true only once init gets past the package lookup. A NameNotFoundException leaves it
	 * false, so a later init call tries again.
	 */
	private boolean m_IsInitialized = false;
	private static final String TAG = "appsflyer";
    private static final String FRIENDLY_TOKEN_TAG = "i_friendly_token";
	/**
	 * Stored by the "setToken" command. Until then, null is the value attached under
	 * FRIENDLY_TOKEN_TAG.
	 */
	private String token = null;


    /**
     * Returned by getName and used as the source key of every event raised to the engine.
     */
    private static String SDK_KEY = "appsflyer";

	/** @endcond **/
	/** @ingroup AppsFlyerLib
	 *	method is used to get the AppsFlyer UID */
	private String getAppsFlyerUID() {
		
		return AppsFlyerLib.getInstance().getAppsFlyerUID(ralnevo.getActivity().getApplicationContext());
	}
	
	/** @cond DEV */
	private void logAndOpenStore(String appId, String campaign, Map<String, String> parameters) {
		CrossPromotionHelper.logAndOpenStore(ralnevo.getActivity().getApplication(), appId, campaign, parameters);
	}
	
	/**
	 * Registers ad-revenue logging, then inits and starts AppsFlyerLib. Any exception is logged
	 * and swallowed, so the method returns true even when the SDK did not start. init ignores the
	 * result.
	 */
	private boolean startTracking(String devKey) {
        try {
            AppsFlyerConversionListener conversionDataListener = new AppsFlyerConversionListener() {
                public void onConversionDataSuccess(Map<String, Object> conversionData){
                    for (String attrName : conversionData.keySet()){
                        Log.d(TAG,"attribute: "+ attrName + " = " + conversionData.get(attrName));
                    }
                    // The token is added to the SDK's map before it is converted, so the engine
                    // handler receives it next to the attribution fields. Any attribute named
                    // i_friendly_token is overwritten.
                    conversionData.put(FRIENDLY_TOKEN_TAG, token);
                    ralnevo.raiseRalneVoEvent(SDK_KEY, "onInstallConversionDataLoaded", new JSONObject(conversionData));
                }

                public void onConversionDataFail(String errorMessage) {
                    Log.d(TAG, "error getting conversion data: " + errorMessage);
                    // The failure reaches the engine as a JSON object of the form {"error":
                    // message}.
                    JSONObject eventJson = new JSONObject();
                    try
                    {
                        eventJson.put("error", errorMessage);
                        ralnevo.raiseRalneVoEvent(SDK_KEY, "onInstallConversionFailure", eventJson);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // The attribution map is passed through as JSON with no token added, unlike
                // install conversion data.
                public void onAppOpenAttribution(Map<String, String> conversionDataMap) {
                    ralnevo.raiseRalneVoEvent(SDK_KEY, "onAppOpenAttribution", new JSONObject(conversionDataMap));
                }

                public void onAttributionFailure(String errorMessage) {
                    JSONObject eventJson = new JSONObject();
                    try
                    {
                        eventJson.put("error", errorMessage);
                        ralnevo.raiseRalneVoEvent(SDK_KEY, "onAppOpenAttributionFailure", eventJson);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            };

            // Ad events are only logged here and are not forwarded to the engine.
            AppsFlyerAdRevenue.Builder builder = new AppsFlyerAdRevenue.Builder(ralnevo.getActivity().getApplication());
            builder.adEventListener(new Consumer<AppsFlyerAdEvent>() {
                @Override
                public void accept(AppsFlyerAdEvent event) {
                    Log.e("cocos2d-x", "[ralnevo_AppsFlyer] new Consumer<AppsFlyerAdEvent>(): accept() - " + event.getAdNetworkEventType() + ", " + event.getAdNetworkActionName() + ", " + event.getAdNetworkPayload());

                }
            });

            AppsFlyerAdRevenue.initialize(builder.build());
            AppsFlyerLib.getInstance().init(devKey, conversionDataListener, ralnevo.getActivity().getApplication());
			AppsFlyerLib.getInstance().start(ralnevo.getActivity().getApplication());
		} catch (Exception e) {
			Log.e("cocos2d-x", "[ralnevo_AppsFlyer] Error while starting to track events. Error: "+ e.getMessage());
			e.printStackTrace();
		}
		return true;
	}
	
	/**
	 * Copies the JSON values into a map for logEvent. For example, {"level":3} with token "abc"
	 * becomes {level=3, i_friendly_token=abc}. A JSON error returns false before logEvent, so
	 * nothing is sent.
	 */
	private boolean trackEvent(String eventName, JSONObject eventValues) {
		Iterator<String> iterator = eventValues.keys();
		Map<String, Object> eventValuesMap = new HashMap<String, Object>();
		try {
			while (iterator.hasNext()) {
				String key = iterator.next();
				eventValuesMap.put(key, eventValues.get(key));
			}
            // Added after the copy, so it replaces any caller value under the same key.
            eventValuesMap.put(FRIENDLY_TOKEN_TAG, token);
		} catch (JSONException e) {
			Log.e("cocos2d-x", "[ralnevo_AppsFlyer] a JSON error has occured in trackEvent");
			e.printStackTrace();
			return false;
		}
		
		AppsFlyerLib.getInstance().logEvent(ralnevo.getActivity().getApplicationContext(), eventName, eventValuesMap);
		return true;
	}
	/** @endcond **/

	@Override
	public boolean callCommand(String command, JSONObject args, JSONObject result) {
		try {
			// Accepted but does nothing, because tracking starts in init(Activity). The command
			// still returns true.
			if (command.equals("init")) {
				// tracking is started from init(Activity)
			}
			else if(command.equals("setToken")) {
                // A missing "token" throws JSONException, which the outer catch turns into a false
                // result.
                token = args.getString("token");
            }
			else if (command.equals("trackEvent")) {
				String event_name = args.getString("event_name");
				JSONObject event_values = args.getJSONObject("event_values");
				// The boolean from trackEvent is ignored, so this command returns true even when
				// the event was dropped.
				trackEvent(event_name, event_values);
				Log.d("cocos2d-x", "[ralnevo_AppsFlyer] tracking event :" + event_name + " with parameters " + event_values);
			}
			else if (command.equals("enableTracking")) {
				Boolean isEnabled = args.getBoolean("enable");
				// The flag is inverted because the SDK call takes a "stop" flag. For example,
				// enable=true leads to stop(false).
				Boolean stopTracking = !isEnabled;
				AppsFlyerLib.getInstance().stop(stopTracking, ralnevo.getActivity());
				
				Log.d("cocos2d-x", "[ralnevo_AppsFlyer] enableTracking: stopTracking value:"+stopTracking.toString());
			}
			else if (command.equals("setCustomerUserId")) {
				String id = args.getString("id");
				AppsFlyerLib.getInstance().setCustomerUserId(id);
			}
			else if (command.equals("validateAndTrackInAppPurchase"))
            {
                // Each field keeps null unless it is read below.
                String publicKey = null, signature = null, purchaseData = null, price = null, currency = null;
                HashMap<String,String> additional_parameters = new HashMap<>();
                try
                {
                    publicKey = args.getString("public_key");
                    signature = args.getString("signature");
                    purchaseData = args.getString("purchase_data");
                    price = args.getString("price");
                    currency = args.getString("currency");

                    if(args.has("additional_parameters")) {
                        JSONObject add_ps = args.getJSONObject("additional_parameters");
                        Iterator<String> keys = add_ps.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            additional_parameters.put(key, add_ps.getString(key));
                        }
                    }
                }
                catch (JSONException e)
                {
                    // A JSON error here is only printed. Fields read before the failing key keep
                    // their values, the rest stay null, and validation still runs.
                    e.printStackTrace();
                }
                // Put in last, so the token replaces any additional parameter with the same key.
                additional_parameters.put(FRIENDLY_TOKEN_TAG, token);
                AppsFlyerLib.getInstance().validateAndLogInAppPurchase(
                        ralnevo.getActivity(),
                        publicKey,
                        signature,
                        purchaseData,
                        price,
                        currency,
                        additional_parameters);
            }
			else if (command.equals("getAppsFlyerUID")) {
				// Fills the caller's result object, which is the only command here that writes to
				// it.
				result.put("appsflyer_uid", getAppsFlyerUID());
			}
			else if (command.equals("logAndOpenStore")) {
				String app_id = null;
				String campaign = null;
				// Stays null when "parameters" is absent, and null is what logAndOpenStore
				// receives.
				Map<String, String> parameters = null;
				try {
					app_id = args.getString("app_id");
					campaign = args.getString("campaign");
					if (args.has("parameters")) {
						JSONObject params = args.getJSONObject("parameters");
						parameters = new HashMap<>();
						Iterator<String> keys = params.keys();					
						while(keys.hasNext()) {
							String key = keys.next();
							parameters.put(key, params.getString(key));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// Unlike the purchase branch, a missing app_id, campaign or non-string
					// parameter returns false, and the store is not opened.
					return false;
				}
				
				this.logAndOpenStore(app_id, campaign, parameters);
			}
		}
		catch (JSONException e) {
			Log.e("cocos2d-x", "[ralnevo_AppsFlyer] a JSON error has occured");
			e.printStackTrace();
			return false;
		}
		
		// Unknown command names match no branch and also return true.
		return true;
	}
	
	@Override
	public String getName() {
		return SDK_KEY;
	}
	
	@Override
	public void init(Activity context) {
        if (!m_IsInitialized) {
            try {
                // The validator listener is registered before the key lookup, so it is set up even
                // when no API key is found.
                AppsFlyerLib.getInstance().registerValidatorListener(context, new ralnevo_AppsFlyerIAPValidationListener());
                // Fails with NameNotFoundException only if the app's own package cannot be
                // resolved.
                ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                Bundle bundle = ai.metaData;
                // A missing "appsflyer_api_key" entry, or no meta-data at all, becomes "", which
                // skips startTracking and only logs an error.
                String key = bundle != null ? bundle.getString("appsflyer_api_key", "") : "";
                if (!key.isEmpty())
                    startTracking(key);
                else
                    Log.e("appsflyer", "init failed cant get api key");
                // Reached even when the key was empty, so a missing key is not retried on later
                // init calls.
                m_IsInitialized = true;
            } catch (PackageManager.NameNotFoundException e) {
                Log.e(TAG, "init failed - cant get app package name");
                e.printStackTrace();
            }
        }
	}

	/**
	 * The connection and lifecycle hooks are left empty because all SDK setup happens in init.
	 */
	@Override
	public void onConncectionStatusChanged(boolean connected) {
		
	}

	@Override
	public void onStart() {
		
	}
	
	@Override
	public void onRestart() {
		
	}

	@Override
	public void onResume() {
		
	}

	@Override
	public void onPause() {
		
	}

	@Override
	public void onStop() {
		
	}
	
	@Override
	public void onDestroy() {
		
	}

	@Override
	public boolean onBackPressed() {
		// Returns false and does not act on the back press.
		return false;
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// Returns false for every request, because no activity results are handled here.
		return false;
	}
}
