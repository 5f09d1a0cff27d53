// Stand-in for Firebase Messaging's internal service class b_2 (obfuscated): its call a (a name that
// tells nothing of what it does) is recorded with its target and argument.
package com.google.firebase.messaging;

import android.content.Intent;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class b_2 {
    /** Each call reached, as {method, target, arguments...}. */
    public static final List<List<Object>> calls = new CopyOnWriteArrayList<>();

    public void a(Intent intent) {
        calls.add(Arrays.asList("a", this, intent));
    }
}
