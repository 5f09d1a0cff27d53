// Stand-in for IronSource's internal listener class zp (obfuscated).
package com.ironsource;

public class zp {
}
