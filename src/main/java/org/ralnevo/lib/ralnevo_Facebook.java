/*
 * Bridges string commands from the host engine to the Facebook Android SDK. callCommand picks a
 * private helper by command name, writes any values into the caller's result object and returns a
 * success flag. init(Activity) must run first: it starts the SDK once per process, logs the
 * signing-key hash and creates the callbackManager that onActivityResult forwards to. Login
 * outcomes and Graph API responses arrive later, asynchronously, and are reported as events
 * through ralnevo.raiseRalneVoEvent under the "facebook" key rather than through a command's
 * return value.
 */
package org.ralnevo.lib;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ralnevo.lib.core.ralnevo;
import org.ralnevo.lib.core.ralnevo_plugin;

public class ralnevo_Facebook implements ralnevo_plugin {

  /**
   * Created by registerCallbacks during init; onActivityResult forwards login activity results
   * here so that the registered login callback fires.
   */
  private CallbackManager callbackManager;
  private static String SDK_KEY = "facebook";

  /**
   * Event names passed to ralnevo.raiseRalneVoEvent: Graph responses use the first, and the three
   * login outcomes use the others.
   */
  private static String EVENT_ONGRAPHRESPONSE_KEY = "onGraphResponse";
  private static String EVENT_ONLOGIN_SUCCESS_KEY = "onLogin";
  private static String EVENT_ONLOGIN_CANCEL_KEY = "onCancel";
  private static String EVENT_ONLOGIN_ERROR_KEY = "onError";

  /**
   * Static, so every instance shares it: the SDK setup in init runs only once per process, even if
   * a new plugin instance is created later.
   */
  private static boolean initialized = false;

  public ralnevo_Facebook() {}

  @Override
  public boolean callCommand(String cmd, JSONObject args, JSONObject result) {
    boolean status = true;
    try {
      if (cmd.equals("init")) {
        status = initWithConfigInner(args.getJSONObject("config"));
      } else if (cmd.equals("requestReadPermissions")) {
        status = requestReadPermissions(args.getJSONArray("permissions"));
      } else if (cmd.equals("requestPublishPermissions")) {
        status = requestPublishPermissions(args.getJSONArray("permissions"));
      } else if (cmd.equals("logout")) {
        status = logout();
      } else if (cmd.equals("isLoggedIn")) {
        // This command always reports true; the login state itself goes into result under
        // "status".
        result.put("status", isLoggedIn());
        status = true;
      } else if (cmd.equals("getUserID")) {
        // The login check comes first because getUserID and getAccessToken dereference the current
        // token; when logged out the command returns false and leaves result empty.
        status = isLoggedIn();
        if (status) result.put("userID", getUserID());
      } else if (cmd.equals("getAccessToken")) {
        status = isLoggedIn();
        if (status) result.put("token", getAccessToken());
      } else if (cmd.equals("getPermissionList")) {
        status = getPermissionList(result);
      } else if (cmd.equals("getVersion")) {
        result.put("version", getVersion());
        status = true;
      } else if (cmd.equals("api")) {
       status = api(args.getString("path"), args.getString("method"), args.getJSONObject("params"), args.getString("id"));
      }


    }catch (JSONException e){
      e.printStackTrace();
      status = false;
    }

    return status;
  }

  @Override
  public String getName() {
    return SDK_KEY ;
  }

  public boolean initWithConfigInner(JSONObject config){
    // Throws an Error rather than a JSONException, so it is not caught by callCommand when
    // init(Activity) has not run. Returns true whether or not config holds an "id".
    if (!initialized) throw new ExceptionInInitializerError("Facebook sdk not initialized java code");
    try{
      config.getString("id");
    }
    catch (JSONException e){
    }
    return true;
  }

  /**
   * push inserts at the front, so the order is reversed: ["email","public_profile"] gives
   * [public_profile, email]. A bad element stops parsing and returns whatever was gathered before
   * it, possibly nothing.
   */
  private Collection<String> parsePermissions(JSONArray permissions){
    LinkedList<String> permissionsList = new LinkedList<String>();

    try {
      for (int i = 0; i < permissions.length(); i++) {
        permissionsList.push(permissions.getString(i));
      }
    }
    catch( JSONException e){
      Log.e("cocos2d-x","[ralnevo_facebook] Error parsing permissions list. Error: " + e.getMessage());
    }

    return permissionsList;
  }

  @Override
  public void init(Activity activity) {
    if (!initialized) {
      FacebookSdk.sdkInitialize(activity.getApplicationContext());
      AppEventsLogger.activateApp(activity);
      try {
        // Logs the Base64 of a SHA digest for each signing certificate, the key hash the Facebook
        // console asks for. A failure here is only logged and does not stop callback registration.
        PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
        for (Signature signature : info.signatures) {
          MessageDigest md = MessageDigest.getInstance("SHA");
          md.update(signature.toByteArray());
          Log.d("cocos2d-x", "[ralnevo_facebook] KeyHash: " + Base64.encodeToString(md.digest(), Base64.DEFAULT));
        }
      }catch (Exception e){
        Log.e("cocos2d-x","[ralnevo_facebook] Failed to load signatures, Exception: " + e.getMessage());
      }
      registerCallbacks();
    }
    // Set after the guarded block, so later init calls skip the SDK setup entirely.
    initialized = true;
  }

  @Override
  public void onStart() {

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
    // Reports false to the host no matter what the callback manager handled.
    callbackManager.onActivityResult(requestCode, resultCode, data);
    return false;
  }

  @Override
  public void onConncectionStatusChanged(boolean connected) {

  }

  @Override
  public boolean onBackPressed() {
    return false;
  }

  private boolean isLoggedIn(){
    // A null current token is the only test for being logged out.
    return AccessToken.getCurrentAccessToken() != null;
  }

  private String getUserID(){
    return AccessToken.getCurrentAccessToken().getUserId();
  }

  private String getAccessToken() {
    return AccessToken.getCurrentAccessToken().getToken();
  }

  private boolean logout(){
    LoginManager.getInstance().logOut();
    return true;
  }

  private boolean getPermissionList(JSONObject result) {
    if (!isLoggedIn()) return false;
    // The token's permission set is copied into a JSON array of permission names.
    JSONArray permissions = new JSONArray(AccessToken.getCurrentAccessToken().getPermissions());
    try{
      result.put("permissions", permissions);
      return true;
    }catch (JSONException e){
      Log.e("cocos2d-x","[ralnevo_facebook] Error creating permissions list. Error: " + e.getMessage());
      return false;
    }
  }

  private boolean requestReadPermissions(JSONArray permissions) {
    Collection<String> permissionsList = parsePermissions(permissions);

    // An empty list, from no input or a failing first element, returns false without opening a
    // login flow.
    if (permissionsList.size() == 0) return false;

    // Starts the login flow from the host activity; its outcome arrives later as an onLogin,
    // onCancel or onError event.
    LoginManager.getInstance().logInWithReadPermissions(ralnevo.getActivity(), permissionsList);
    return true;
  }

  private boolean requestPublishPermissions(JSONArray permissions){
    Collection<String> permissionsList = parsePermissions(permissions);

    if (permissionsList.size() == 0) return false;

    LoginManager.getInstance().logInWithPublishPermissions(ralnevo.getActivity(), permissionsList);
    return true;
  }

  private void registerCallbacks(){
    // Each login outcome raises its event with an empty JSON object, so listeners learn only which
    // outcome happened, not the token or error details.
    callbackManager = CallbackManager.Factory.create();

    LoginManager.getInstance().registerCallback(callbackManager,
        new FacebookCallback<LoginResult>() {
          @Override
          public void onSuccess(LoginResult loginResult) {
            ralnevo.raiseRalneVoEvent(SDK_KEY, EVENT_ONLOGIN_SUCCESS_KEY, new JSONObject());
          }

          @Override
          public void onCancel() {
            ralnevo.raiseRalneVoEvent(SDK_KEY, EVENT_ONLOGIN_CANCEL_KEY, new JSONObject());
          }

          @Override
          public void onError(FacebookException exception) {
            ralnevo.raiseRalneVoEvent(SDK_KEY, EVENT_ONLOGIN_ERROR_KEY, new JSONObject());
          }
        });
  }

  // Reads the SDK build string reflectively; "x" when it can't be resolved
  private String getVersion(){
    String buildNum = "x";
    try{
      ClassLoader facebookClassLoader = ralnevo_Facebook.class.getClassLoader();
      // The version class is loaded by name at run time, so a build without it falls into the
      // catches and leaves "x".
      Class facebookSdkVersionClazz = facebookClassLoader.loadClass("com.facebook.FacebookSdkVersion");
      Field buildField = facebookSdkVersionClazz.getField("BUILD");
      Object buildObject = buildField.get(null);
      buildNum = String.valueOf(buildObject);

    }catch (ClassNotFoundException e){}
    catch (NoSuchFieldException e){}
    catch (IllegalArgumentException e ){}
    catch (IllegalAccessException e ){}

    return buildNum;
  }

  private boolean api( String path, String method, JSONObject params, final String id ){
      // Each parameter value is read with getString into the bundle; a JSONException ends the
      // loop, keeping the keys copied so far, and the request is still sent.
      Bundle bundle = new Bundle();
      Iterator<String> keysIter = params.keys();
      try {
        while( keysIter.hasNext() ){
          String k = keysIter.next();
          bundle.putString(k, params.getString(k));
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }

      HttpMethod requestMethod;
      // Matching is case-sensitive: "get" reaches the default branch, returns false and sends no
      // request, so no onGraphResponse event follows.
      switch (method) {
        case "GET":{
          requestMethod = HttpMethod.GET;
          break;
        }
        case "POST": {
          requestMethod = HttpMethod.POST;
          break;
        }
        case "DELETE": {
          requestMethod = HttpMethod.DELETE;
          break;
        }
        default: {
          Log.e("cocos2d-x","[ralnevo_Facebook] got an unexpected value for api method\n" +
              "method values must be `POST`, `GET`, or `DELETE`");
          return false;
        }
      }
      callApi( path, requestMethod, bundle, id );
      // True means only that the request was queued; the outcome comes as an onGraphResponse event
      // tagged with id.
      return true;
  }

  private void callApi(String path, HttpMethod method, Bundle bundle, final String id) {
    // newMeRequest serves only as a starting request: the path, parameters and method set below
    // replace its defaults before it executes. It uses whatever token is current, which is null
    // when logged out.
    GraphRequest request = GraphRequest.newMeRequest(
            AccessToken.getCurrentAccessToken(),
            new GraphRequest.GraphJSONObjectCallback() {
              @Override
              public void onCompleted( JSONObject object, GraphResponse response ) {
                JSONObject data = new JSONObject();

                try {
                  JSONObject new_obj = new JSONObject();
                  // When the body is not a JSON object, the event carries {}. The caller's id is
                  // echoed back so it can match responses to requests; a failed request adds its
                  // error message.
                  data.put("response", response.getJSONObject() != null ? response.getJSONObject() : new_obj);
                  data.put("id", id );
                  if (response.getError() != null) {
                    data.put("error", response.getError().getErrorMessage());
                  }
                } catch (JSONException e) {
                  // Any failed put lands here, not only the one for 'id'; the event is still
                  // raised with the fields that were set.
                  Log.e("cocos2d-x","[ralnevo_Facebook] failed placing parameter 'id' in event data");
                  e.printStackTrace();
                }

                ralnevo.raiseRalneVoEvent(SDK_KEY, EVENT_ONGRAPHRESPONSE_KEY, data );
              }
            });

    // These setters must run before executeAsync, or the request would go out with the defaults
    // from newMeRequest.
    request.setGraphPath(path);
    request.setParameters(bundle);
    request.setHttpMethod(method);
    request.executeAsync();
  }
}
