// Stand-in for AppLovin's internal ad view class a_2 (obfuscated): its call (a name that tells
// nothing of what it does) is recorded with its arguments.
package com.applovin.impl.adview;

import android.view.MotionEvent;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class a_2 {
    /** Each call reached, as {method, arguments...}. */
    public static final List<List<Object>> calls = new CopyOnWriteArrayList<>();

    public static void e(a_2 ad, MotionEvent event) {
        calls.add(Arrays.asList("e", ad, event));
    }
}
