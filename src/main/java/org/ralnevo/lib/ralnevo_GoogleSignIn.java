/*
 * Bridges Google Sign-In into the ralnevo plugin command system. init builds the sign-in client
 * from manifest meta-data, and it must run before signIn or signOut. signIn launches the Google
 * account picker, the host forwards the activity result to onActivityResult, and
 * handleSignInResult reports the outcome as an onGoogleSignIn event and stores the server auth
 * code. That stored code is what getAuthCode later returns. Sign-out and sign-in status checks
 * also report through events under SDK_KEY.
 */
package org.ralnevo.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import org.json.JSONException;
import org.json.JSONObject;
import org.ralnevo.lib.core.ralnevo;
import org.ralnevo.lib.core.ralnevo_plugin;

/**
 * Plugin bridging Google Sign-In. Sign-in and sign-out finish asynchronously and report through
 * ralnevo events under SDK_KEY. authCode keeps the last server auth code for getAuthCode.
 */
public class ralnevo_GoogleSignIn implements ralnevo_plugin {
    private static String SDK_KEY = "google_sign_in";
    private static String TAG = "SocialSignIn";
    /**
     * Stays null if init fails or has not run.
     */
    private GoogleSignInClient mGoogleSignInClient = null;
    private String authCode = null;
    private Context context;
    /**
     * Tags the sign-in activity launch so that onActivityResult can recognise its own result among
     * other plugins' results.
     */
    private static final int SIGN_IN_REQUEST_CODE = 12345;

    private static String EVENT_IS_SIGNED_IN_KEY = "onIsSignedIn";
    private static String EVENT_ON_SIGNIN_KEY = "onGoogleSignIn";
    private static String EVENT_SIGNED_OUT_KEY = "onGoogleSignOut";

    private static String IS_SIGNED_IN_KEY = "is_signed_in";

    /**
     * Set only by a successful sign-in and never cleared by signOut.
     */
    private String id;
    private String givenName;

    @Override
    public void init(Activity activity) {
        Log.d(TAG, "init: ");
        try {
            String auth_key = "";
            ApplicationInfo ai = activity.getPackageManager()
                    .getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            // The manifest meta-data value google_signin_auth_key is passed to
            // requestServerAuthCode, so a successful sign-in yields a one-time server auth code.
            auth_key = bundle.getString("google_signin_auth_key", "");
            Log.d(TAG, "auth_key: " + auth_key);

            GoogleSignInOptions gso =
                    new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                            .requestServerAuthCode(auth_key)
                            .build();

            // The application context is kept for isSignedIn because it outlives the activity.
            context = activity.getApplicationContext();
            mGoogleSignInClient = GoogleSignIn.getClient(context, gso);
            Log.d(TAG, "mGoogleSignInClient: " + mGoogleSignInClient);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "init failed - cant get app package name");
            e.printStackTrace();
        } 
    }

    @Override
    public boolean callCommand(String commandString,
                               JSONObject parameters,
                               JSONObject response) {

        boolean result = true;

        Log.d(TAG, "callCommand: " + commandString);
        try
        {
            // isSignedIn both writes the status into response and raises onIsSignedIn, so callers
            // get the result synchronously and as an event.
            if (commandString.equals("isSignedIn")) {
                boolean isSignedIn = isSignedIn();
                response.put(IS_SIGNED_IN_KEY, isSignedIn);
            } else if (commandString.equals("signIn")) {
                // signIn and signOut return true at once; their outcomes arrive only as events.
                signIn();
            } else if (commandString.equals("signOut")) {
                signOut();
            } else if (commandString.equals("getAuthCode")) {
                // authCode is null before the first successful sign-in, and putting null into a
                // JSONObject removes the key, so "token" is then absent.
                response.put("token", authCode);
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
            result = false;
        }

        return result;
    }

    @Override
    public boolean onActivityResult(int requestCode,
                                    int resultCode,
                                    android.content.Intent data) {

        Log.d(TAG, "onActivityResult: resultCode:" + resultCode + " requestCode:" + requestCode);

        // A non-OK result, such as RESULT_CANCELED, which is 0, raises onGoogleSignIn with "error"
        // set to that integer code instead of parsing the intent.
        if (requestCode == SIGN_IN_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                Log.d(TAG, "onActivityResult. resultCode = " + Activity.RESULT_OK);
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                handleSignInResult(task);
            } else {
                JSONObject response = new JSONObject();
                try {
                    response.put("error", resultCode);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.d(TAG, "onActivityResult. error = " + resultCode);
                ralnevo.raiseRalneVoEvent(SDK_KEY, EVENT_ON_SIGNIN_KEY, response);
            }
        }
        // Returns false even after handling its own request code.
        return false;
    }

    private void signIn() {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        // Launches from the activity returned by ralnevo.getActivity(), whose onActivityResult
        // must forward to this plugin for the flow to complete.
        ralnevo.getActivity().startActivityForResult(signInIntent, SIGN_IN_REQUEST_CODE);
    }

    /**
     * Success and failure share the onGoogleSignIn event name, so listeners tell them apart by
     * whether "error" is present. On success the event holds uid, auth_code and full_name, where
     * full_name carries the given name.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> task) {
        JSONObject response = new JSONObject();
        try {
            // getResult throws ApiException when sign-in failed, which routes control to the error
            // branch below.
            GoogleSignInAccount account = task.getResult(ApiException.class);

            Log.d(TAG, "handleSignInResult. account = " + account.toString());

            try {
                id = account.getId();
                authCode = account.getServerAuthCode();
                givenName = account.getGivenName();

                response.put("uid", id);
                response.put("auth_code", authCode);
                response.put("full_name", givenName);
            } catch (JSONException e) {
                Log.d(TAG, "handleSignInResult. error = " + e.getMessage());
                e.printStackTrace();
            }

            ralnevo.raiseRalneVoEvent(SDK_KEY, EVENT_ON_SIGNIN_KEY, response);

        } catch (ApiException e) {
            try {
                Log.d(TAG, "handleSignInResult. error = " + e.getMessage());
                response.put("error", e.getMessage());
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            ralnevo.raiseRalneVoEvent(SDK_KEY, EVENT_ON_SIGNIN_KEY, response);
            Log.w(TAG, "signInResult:failed code=" + e.getStatusCode());
            Log.d(TAG, "handleSignInResult. error = " + e.getMessage());
        }
    }

    private void signOut() {
        // The completion callback fires whether sign-out succeeded or failed, so onGoogleSignOut
        // is raised either way with an empty payload.
        mGoogleSignInClient.signOut().addOnCompleteListener(ralnevo_GoogleSignIn::onSignOutComplete);
    }

    private static void onSignOutComplete(Task<Void> task) {
        Log.d(TAG, "signOut: ");
        ralnevo.raiseRalneVoEvent(SDK_KEY, EVENT_SIGNED_OUT_KEY, new JSONObject());
    }

    private boolean isSignedIn() {
        // Relies on the library's cached last-signed-in account, with no network check.
        boolean isSignedIn = GoogleSignIn.getLastSignedInAccount(this.context) != null;

        JSONObject response = new JSONObject();
        try {
            response.put(IS_SIGNED_IN_KEY, isSignedIn);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ralnevo.raiseRalneVoEvent(SDK_KEY, EVENT_IS_SIGNED_IN_KEY, response);

        return isSignedIn;
    }

    /**
     * Sign-in keeps no per-lifecycle state, so these hooks do nothing and back presses are never
     * consumed.
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }
    @Override
    public void onPause() {}
    @Override
    public void onResume() {}
    @Override
    public void onStart() {}
    @Override
    public void onStop() {}
    @Override
    public void onRestart() {}
    @Override
    public void onConncectionStatusChanged(boolean connected) {}
    @Override
    public void onDestroy() {}
    @Override
    public String getName() { return SDK_KEY; }
}
