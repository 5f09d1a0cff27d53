// Stand-in for an internal helper class of Amazon's ads SDK (shipped under the name v_2): a() is
// the current time in milliseconds.
package com.amazon.device.ads;

public class v_2 {
    public static long a() {
        return System.currentTimeMillis();
    }
}
