/*
 * Connects the Google mediation test suite to the Admob module through IAdmobTestSuite.
 * Constructing an instance stores it in the static ralnevo_Admob.testSuite, and run opens the
 * suite on the current activity.
 */
package org.ralnevo.lib.admob_test_suite;

import android.provider.Settings;

import com.google.android.ads.mediationtestsuite.MediationTestSuite;

import java.security.MessageDigest;

import org.ralnevo.lib.admob.IAdmobTestSuite;
import org.ralnevo.lib.admob.ralnevo_Admob;
import org.ralnevo.lib.core.ralnevo;

public class ralnevo_Admob_Test_Suite implements IAdmobTestSuite {


    public ralnevo_Admob_Test_Suite() {
        ralnevo_Admob.testSuite = this;
    }


    private String getMD5(){
        try{
            String android_id = Settings.Secure.getString(ralnevo.getActivity().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            byte[] bytesOfMessage = android_id.getBytes("UTF-8");

            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] thedigest = md.digest(bytesOfMessage);

            StringBuffer sb = new StringBuffer();
            for (int i = 0; i< thedigest.length; i++) {
                // OR-ing with 0x100 forces three hex digits, and substring keeps the last two,
                // e.g. byte 0x0A gives "10a" and then "0a".
                sb.append(Integer.toHexString((thedigest[i]&0xFF) | 0x100).substring(1,3));
            }
            return   sb.toString();

        }catch(Exception ex){
            return null;
        }
    }

    @Override
    public void run (String unit_id) {
        MediationTestSuite.launch(ralnevo.getActivity());
    }
}
