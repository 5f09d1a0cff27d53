// Stand-in for IronSource's internal listener class tn (obfuscated).
package com.ironsource;

public class tn {
}
