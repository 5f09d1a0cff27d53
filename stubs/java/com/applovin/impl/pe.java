// Stand-in for AppLovin's internal class pe (obfuscated), a listener handed to am.
package com.applovin.impl;

public class pe {
}
