// Stand-in for Google's mediation test suite: launching it keeps the context it was launched from
// (the suite's own screens are not part of the stand-in).
package com.google.android.ads.mediationtestsuite;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MediationTestSuite {
    public static final List<Context> launched = new CopyOnWriteArrayList<>();

    public static void launch(Context context) {
        launched.add(context);
    }
}
