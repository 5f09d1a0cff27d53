/*
 * Exposes Firebase Analytics through the same command interface: callCommand maps command names to
 * event logging, user id and user property setting, a tracking toggle, and the cached id and
 * token. init(Activity) creates the FirebaseAnalytics instance once, and logEvent, setUserId and
 * setUserProperty use that instance, so they need init first. onStart asks Firebase asynchronously
 * for the app instance id and caches it in app_instance_id, so "getId" reports "undefined" until
 * that answer arrives.
 */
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

public class ralnevo_FirebaseAnalytics implements ralnevo_plugin {

  /**
   * Cached values reported by "getId" and "getToken"; each reads "undefined" until something
   * assigns it.
   */
  private String app_instance_id = "undefined";
  private String installation_token = "undefined";
  private String SDK_KEY = "firebase_analytics";
  private FirebaseAnalytics mFirebaseAnalytics = null;

  public ralnevo_FirebaseAnalytics(){}

  private boolean enableTracking(JSONObject params){
    try {
      // A missing or non-boolean "enable" ends in the catch and returns false without changing
      // collection.
      boolean enable = params.getBoolean("enable");
      FirebaseAnalytics.getInstance(ralnevo.getActivity()).setAnalyticsCollectionEnabled(enable);
      return true;
    } catch (JSONException e) {
      e.printStackTrace();
      return false;
    }
  }

  /**
   * Converts each parameter by its form: a value whose string contains "." and parses as a double
   * is stored as a double (3.5 becomes putDouble 3.5); anything else is tried as a long (12
   * becomes putLong 12). When getLong throws, as for "abc" or true, the catch stores a parsable
   * double, otherwise the string ("abc", "true").
   */
  private boolean logEvent(String eventName, JSONObject eventParams){
    Bundle bundle = new Bundle();
    Iterator<String> keyIterator = eventParams.keys();

    String type;
    while (keyIterator.hasNext()) {
      String key = keyIterator.next();
      try{
        type = "String";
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
        Double doubleValue = eventParams.optDouble( key );
        String stringValue = eventParams.optString( key );
        if( !doubleValue.isNaN() ){
          bundle.putDouble(key, doubleValue );
        }
        else if( stringValue != null ){
          bundle.putString(key, stringValue );
        }
        else{
          Log.e("ralnevo_firebase","unable to transform json to bundle " + key );
          bundle.putString( "err_key", key );
        }
      }
    }

    // Returns true whatever happened to individual keys in the conversion above.
    mFirebaseAnalytics.logEvent(eventName, bundle);
    return true;
  }

  private boolean setUserId(String userId){
    if (userId == null) return false;
    mFirebaseAnalytics.setUserId(userId);
    return true;
  }

  /**
   * Stops at the first value that getString rejects and returns false; properties set before it
   * stay applied.
   */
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
  public boolean callCommand(String command, JSONObject params, JSONObject result) {
    boolean status = true;
    try {
      // Does nothing here because setup happens in init(Activity). Unknown commands also report
      // true.
      if (command.equals("init")){
        status = true;
      }else if( command.equals("logEvent") ){
        status = logEvent( params.getString("event_name"), params.getJSONObject("params") );
      }else if( command.equals("setUserProperty")){
        status = setUserProperty(params.getJSONObject("params"));
      }else if( command.equals("getToken")){
        result.put("token", installation_token);
      }else if( command.equals("getId")){
        result.put("id", app_instance_id);
      }else if( command.equals("enableTracking")){
        status = enableTracking(params);
      }else if( command.equals("setUserId")){
        status = setUserId( params.getString("user_id") );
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
    // The null check makes repeated init calls no-ops once the instance exists.
    if(mFirebaseAnalytics == null){
      FirebaseApp.initializeApp(activity);
      mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
      FirebaseDynamicLinks.getInstance();
    }
  }

  @Override
  public void onStart() {

    // Runs on every onStart; the cached id changes only when the lookup succeeds, and a failure
    // keeps the previous value.
    FirebaseAnalytics.getInstance(ralnevo.getActivity()).getAppInstanceId().addOnSuccessListener(new OnSuccessListener<String>() {
      @Override
      public void onSuccess(String id) {
        app_instance_id = id;
        Log.d(SDK_KEY, "Got app_instance_id: " + id );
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
