/*
 * Forwards Firebase Cloud Messaging topic subscribe and unsubscribe requests from the ralnevo
 * plugin interface. callCommand reads "topic" from params and passes it to the FirebaseMessaging
 * singleton. init only copies the launching Intent's extras into a JSONObject and logs them, and
 * the lifecycle callbacks keep no state.
 */
package org.galdetia.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessaging;

import org.json.JSONException;
import org.json.JSONObject;
import org.ralnevo.lib.core.ralnevo_plugin;

public class ralnevo_FirebaseMessaging implements ralnevo_plugin {

    /**
     * Returned by getName and also used as the log tag in init.
     */
    private String SDK_KEY = "firebase_messaging";

    /*Overriden methods*/
    @Override
    public boolean callCommand(String cmdName, JSONObject params, JSONObject out) {
        boolean result = false;

        // An unrecognised cmdName still ends with result = true; only a missing or non-string
        // "topic" throws JSONException and makes it false. The Firebase calls run asynchronously,
        // so true means only that the request was issued.
        try {
            if (cmdName.equals("subscribeToTopic")) {
                String topicName = params.getString("topic");
                FirebaseMessaging.getInstance().subscribeToTopic(topicName);
            } else if (cmdName.equals("usubscribeFromTopic")) {
                String topicName = params.getString("topic");
                FirebaseMessaging.getInstance().unsubscribeFromTopic(topicName);
            }
            result = true;
        } catch (JSONException e) {
            e.printStackTrace();
            result = false;
        }

        return result;
    }

    @Override
    public String getName() {
        return SDK_KEY;
    }

    @Override
    public void init( Activity activity ) {
        Bundle extras = activity.getIntent().getExtras();
        JSONObject data = new JSONObject();
        // Extras are null when the activity was started without any. Each key is put separately,
        // so a value JSONObject rejects is skipped and the rest are kept.
        if( extras != null ) {
            for (String key : extras.keySet()) {
                try {
                    data.put(key, extras.get(key));
                } catch (JSONException e) {
                    // ignore
                }
            }
        }
        Log.d( SDK_KEY, "URL HASH: " + data.toString() );
    }

	@Override
	public void onPause() {
		
	}

	@Override
	public void onStop() {
		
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
	public void onDestroy() {

	}

	@Override
	public boolean onActivityResult( int requestCode, int resultCode, Intent data ) {
        return false;
    }
	
	@Override
	public void onConncectionStatusChanged(boolean connected){
		
	}
	@Override
	public boolean onBackPressed() {
		return false;
	}

}
