// Stand-in for IronSource's internal initialization error class yj (obfuscated).
package com.ironsource;

public class yj {
}
