// Stand-in for Unity LevelPlay's LevelPlayAdInfo, the ad an event is about.
package com.unity3d.mediation;

public class LevelPlayAdInfo {
}
