// Stand-in for Unity LevelPlay's LevelPlayInitListener: told the error an initialization failed with.
package com.unity3d.mediation;

import com.ironsource.yj;

public interface LevelPlayInitListener {
    void onInitFailed(yj error);
}
