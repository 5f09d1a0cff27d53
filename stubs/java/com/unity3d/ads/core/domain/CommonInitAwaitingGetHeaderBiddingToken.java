// Stand-in for Unity Ads' header bidding token use case: its call (a name that tells nothing of
// what it does) is recorded with its arguments.
package com.unity3d.ads.core.domain;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CommonInitAwaitingGetHeaderBiddingToken {
    /** Each call reached, as {method, arguments...}. */
    public static final List<List<Object>> calls = new CopyOnWriteArrayList<>();

    public static void b(CommonInitAwaitingGetHeaderBiddingToken token, String e) {
        calls.add(Arrays.asList("b", token, e));
    }
}
