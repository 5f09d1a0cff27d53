// Stand-in for IronSource's internal listener class li (obfuscated).
package com.ironsource;

public class li {
}
