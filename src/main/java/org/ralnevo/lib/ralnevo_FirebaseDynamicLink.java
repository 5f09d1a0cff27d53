/*
 * Builds shareable Firebase Dynamic Links and reports the link that opened the app. The
 * "buildDynamicLink" command assembles a long link from the caller's arguments, then asks Firebase
 * for a short one asynchronously and raises an "onLinkBuildComplete" event carrying the short URL,
 * or the long one if shortening fails, along with the requested link. init reads the launching
 * intent once and stores any deep link in open_from_link, which "getOpenFromLink" returns.
 */
package org.ralnevo.lib;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.firebase.dynamiclinks.ShortDynamicLink;

import org.json.JSONException;
import org.json.JSONObject;
import org.ralnevo.lib.core.ralnevo;
import org.ralnevo.lib.core.ralnevo_plugin;

public class ralnevo_FirebaseDynamicLink implements ralnevo_plugin {
  private String SDK_KEY = "firebase_dynamic_link";
  /**
   * Per-instance guard, so a new plugin instance would look up the launch link again.
   */
  private boolean initialized = false;
  /**
   * Stays "" until the asynchronous lookup in init finds a link, so a "getOpenFromLink" call that
   * comes too early reports "".
   */
  private String open_from_link = "";


  /**
   * deepLinkHost is the domain prefix taken from the "url" argument, and bundleId is the running
   * app's package name. The Android side falls back to storeUrl with minimum version 1, forced
   * redirect is on, and campaign feeds both the analytics campaign and the iTunes campaign token.
   */
  private boolean buildDynamicLink( String deepLinkHost, String link, String socialTitle, String socialDesc, String socialImgUrl,
                                    String bundleId, String storeUrl, String iosBundleId, String iosAppId, String campaign  ){

    Log.d( SDK_KEY, "start building dynamic link" );

    DynamicLink.Builder linkBuilder = FirebaseDynamicLinks.getInstance().createDynamicLink()
            .setLink(Uri.parse(link))
            .setDomainUriPrefix(deepLinkHost)
            .setNavigationInfoParameters(
                    new DynamicLink.NavigationInfoParameters.Builder().setForcedRedirectEnabled(true).build())
            .setAndroidParameters(
                    new DynamicLink.AndroidParameters.Builder(bundleId)
                            .setFallbackUrl( Uri.parse(storeUrl) )
                            .setMinimumVersion(1)
                            .build())
            .setGoogleAnalyticsParameters(
                    new DynamicLink.GoogleAnalyticsParameters.Builder()
                      .setCampaign( campaign )
                      .build())
            .setItunesConnectAnalyticsParameters(
                    new DynamicLink.ItunesConnectAnalyticsParameters.Builder()
                      .setCampaignToken( campaign )
                      .build())
            .setSocialMetaTagParameters(
                  new DynamicLink.SocialMetaTagParameters.Builder()
                      .setTitle( socialTitle )
                      .setDescription( socialDesc )
                      .setImageUrl( Uri.parse( socialImgUrl) )
                      .build()
            );
    // iOS parameters are added only when both the iOS app id and bundle id are non-empty; the App
    // Store fallback URL is the fixed prefix followed by the app id.
    if( !iosAppId.equals("") && !iosBundleId.equals("") ) {
      String iosUrl = "https://apps.apple.com/us/app/id" + iosAppId;
      Log.d( SDK_KEY, "build ios fallback " + iosUrl );
      linkBuilder.setIosParameters(
              new DynamicLink.IosParameters.Builder( iosBundleId )
                  .setAppStoreId(  iosAppId  )
                  .setFallbackUrl( Uri.parse( iosUrl ) )
                  .setMinimumVersion("1.0")
                  .build());
    }
    // The long link is built synchronously first so the completion listener has a fallback URL if
    // shortening fails.
    final Uri uri = linkBuilder.buildDynamicLink().getUri();


    Task<ShortDynamicLink> shortLinkBuilder = linkBuilder
            .buildShortDynamicLink();

    // The listener raises exactly one event on both success and failure, so the caller always gets
    // an answer.
    shortLinkBuilder.addOnCompleteListener(new OnCompleteListener<ShortDynamicLink>() {
        @Override
        public void onComplete(@NonNull Task<ShortDynamicLink> task) {
            JSONObject event = new JSONObject();
            try {
                // "url" starts as an empty placeholder and is overwritten below with the short or
                // long link.
                event.put("url", "");
                event.put("request_link", link );
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String shortLink = uri.toString();
            if (task.isSuccessful()) {
                // Short link created
                try {
                    // A null somewhere in the result is caught, and the long link from above is
                    // kept.
                    shortLink = task.getResult().getShortLink().toString();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                Log.d(SDK_KEY, "shortLink built succesfully: " + shortLink );
            }
            else{
                Log.d(SDK_KEY, "shortLink build failed, send long url " + uri.toString() );
            }

            try {
                event.put("url", shortLink);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.d(SDK_KEY, "call onLinkBuildComplete" );
            ralnevo.raiseRalneVoEvent(SDK_KEY, "onLinkBuildComplete", event);
        }
    });
    // True means the short-link request was started; the link itself arrives in the event.
    return true;
  }

  private String getOpenFromLink(){
      return open_from_link;
  }

  @Override
  public void init(Activity activity) {
    if( !initialized ){
        Intent fire_intent = activity.getIntent();
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(fire_intent)
                .addOnSuccessListener( new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData linkData  ) {
                        // linkData is null when the app was not opened from a dynamic link,
                        // leaving open_from_link as "".
                        if( linkData != null ) {
                            open_from_link = linkData.getLink().toString();
                            Log.d(SDK_KEY, "application opened from link " + open_from_link );
                        }
                    }
                })
                .addOnFailureListener( new OnFailureListener() {
                  @Override
                  public void onFailure(@NonNull Exception e) {
                      // A failed lookup is only logged; open_from_link keeps "".
                      Log.d(SDK_KEY, "application get url failed");
                  }
              });
        initialized = true;
    }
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
    return false;
  }

  @Override
  public void onConncectionStatusChanged(boolean connected) {

  }

  @Override
  public boolean onBackPressed() {
    return false;
  }

  @Override
  public boolean callCommand(String cmd, JSONObject args, JSONObject result) {
    boolean status = true;
    try {
      if (cmd.equals("buildDynamicLink")) {
        status = buildDynamicLink( args.getString("url"),
                                   args.getString("link"),
                                   args.getString("social_title"),
                                   args.getString("social_desc"),
                                   args.getString("social_image_url"),
                                   ralnevo.getActivity().getPackageName(),
                                   args.getString("store_url"),
                                   args.getString("android_fallback_ios_bundle_id"),
                                   args.getString("android_fallback_ios_app_id"),
                                   args.getString("campaign") );
      }else if (cmd.equals("getOpenFromLink")) {
        result.put("link", getOpenFromLink());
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

}
