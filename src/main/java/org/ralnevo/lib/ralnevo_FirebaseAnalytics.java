package org.ralnevo.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;
import org.ralnevo.lib.core.ralnevo;
import org.ralnevo.lib.core.ralnevo_plugin;

/**
 * Plugin registered under "firebase_analytics". The analytics calls use mFirebaseAnalytics, which
 * is set only by init(Activity).
 */
public class ralnevo_FirebaseAnalytics implements ralnevo_plugin {

  /**
   * Stays "undefined" until the async lookup started in onStart succeeds, so an early getId
   * returns "undefined".
   */
  private String app_instance_id = "undefined";
  private String installation_token = "undefined";
  private String SDK_KEY = "firebase_analytics";
  private FirebaseAnalytics mFirebaseAnalytics = null;

  public ralnevo_FirebaseAnalytics(){}

  private boolean enableTracking(JSONObject params){
    try {
      boolean enable = params.getBoolean("enable");
      FirebaseAnalytics.getInstance(ralnevo.getActivity()).setAnalyticsCollectionEnabled(enable);
      return true;
    } catch (JSONException e) {
      e.printStackTrace();
      return false;
    }
  }

  private boolean logEvent(String eventName, JSONObject eventParams){
    Bundle bundle = new Bundle();
    Iterator<String> keyIterator = eventParams.keys();

    String type;
    while (keyIterator.hasNext()) {
      String key = keyIterator.next();
      try{
        type = "String";
        // A value whose text contains "." and reads as a number becomes a double: "2.5" gives 2.5.
        // Everything else first tries getLong: 3 or "3" gives 3.
        if (eventParams.optString(key).contains(".") && !Double.isNaN(eventParams.optDouble(key))) {
          type = "Double";
        }

        if( type.equals("Double") ){
          bundle.putDouble(key, eventParams.optDouble(key));
        }
        else{
          bundle.putLong(key, eventParams.getLong(key));
        }
      } catch (JSONException e) {
        // When getLong fails, a numeric value is stored as a double and anything else as its
        // string. For example, true is stored as "true".
        Double valD = eventParams.optDouble( key );
        String valu = eventParams.optString( key );
        if( !valD.isNaN() ){
          bundle.putDouble(key, valD );
        }
        else if( valu != null ){
          bundle.putString(key, valu );
        }
        else{
          Log.e("ralnevo_firebase","unable to transform json to bundle " + key );
          bundle.putString( "err_key", key );
        }
      }
    }

    mFirebaseAnalytics.logEvent(eventName, bundle);
    return true;
  }

  private boolean setUserId(String userId){
    if (userId == null) return false;
    mFirebaseAnalytics.setUserId(userId);
    return true;
  }

  private boolean setUserProperty(JSONObject userProperties){
    Iterator<String> keyIterator;
    try {
      keyIterator = userProperties.keys();
      while (keyIterator.hasNext()) {
        String key = keyIterator.next();
        String value = userProperties.getString(key);
        mFirebaseAnalytics.setUserProperty(key, value);
      }
    } catch (JSONException e) {
      e.printStackTrace();
      return false;
    }
    return true;
  }

  @Override
  public boolean callCommand(String s, JSONObject jsonObject, JSONObject jsonObject1) {
    boolean status = true;
    try {
      if (s.equals("init")){
        // Nothing to do here; setup happens in init(Activity).
        status = true;
      }else if( s.equals("logEvent") ){
        status = logEvent( jsonObject.getString("event_name"), jsonObject.getJSONObject("params") );
      }else if( s.equals("setUserProperty")){
        status = setUserProperty(jsonObject.getJSONObject("params"));
      }else if( s.equals("getToken")){
        jsonObject1.put("token", installation_token);
      }else if( s.equals("getId")){
        jsonObject1.put("id", app_instance_id);
      }else if( s.equals("enableTracking")){
        // Needs a boolean "enable" key; without it the command returns false.
        status = enableTracking(jsonObject);
      }else if( s.equals("setUserId")){
        status = setUserId( jsonObject.getString("user_id") );
      }
    } catch (JSONException e) {
      e.printStackTrace();
      return false;
    }
    return status;
  }

  @Override
  public String getName() {
    return SDK_KEY;
  }

  @Override
  public void init(Activity activity) {
    // The null check keeps the Firebase setup to one run per instance.
    if(mFirebaseAnalytics == null){
      FirebaseApp.initializeApp(activity);
      mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
      FirebaseDynamicLinks.getInstance();
    }
  }

  @Override
  public void onStart() {

    FirebaseAnalytics.getInstance(ralnevo.getActivity()).getAppInstanceId().addOnSuccessListener(new OnSuccessListener<String>() {
      @Override
      public void onSuccess(String s) {
        app_instance_id = s;
        Log.d(SDK_KEY, "Got app_instance_id: " + s );
      }
    });
  }

  @Override
  public void onStop() {

  }

  @Override
  public void onPause() {

  }

  @Override
  public void onResume() {

  }

  @Override
  public void onRestart() {

  }

  @Override
  public void onDestroy() {

  }

  @Override
  public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
    return false;
  }

  @Override
  public void onConncectionStatusChanged(boolean connected) {

  }

  @Override
  public boolean onBackPressed() {
    return false;
  }
}
