// Stand-in for IronSource's AdInfo: the ad a LevelPlay callback is about (nothing here reads it).
package com.ironsource.mediationsdk.adunit.adapter.utility;

public class AdInfo {
}
