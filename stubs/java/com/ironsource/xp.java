// Stand-in for IronSource's internal listener class xp (obfuscated).
package com.ironsource;

public class xp {
}
