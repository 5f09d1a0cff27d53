// Stand-in for IronSource's internal ad class dq (obfuscated).
package com.ironsource;

public class dq {
}
