// Stand-in for AppLovin's internal class tl (obfuscated), the value a Function is applied to.
package com.applovin.impl;

public class tl {
}
