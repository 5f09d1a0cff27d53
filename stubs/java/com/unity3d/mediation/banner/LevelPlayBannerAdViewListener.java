// Stand-in for Unity LevelPlay's banner view listener (only its type is used here).
package com.unity3d.mediation.banner;

public interface LevelPlayBannerAdViewListener {
}
