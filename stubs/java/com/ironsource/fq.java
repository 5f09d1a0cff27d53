// Stand-in for IronSource's internal banner class fq (obfuscated).
package com.ironsource;

public class fq {
}
