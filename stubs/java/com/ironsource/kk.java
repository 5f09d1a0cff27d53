// Stand-in for IronSource's internal class kk (obfuscated): b hands the initialization error to the
// LevelPlay listener it is given.
package com.ironsource;

import com.unity3d.mediation.LevelPlayInitListener;

public class kk {
    public static void b(LevelPlayInitListener listener, yj error) {
        listener.onInitFailed(error);
    }
}
