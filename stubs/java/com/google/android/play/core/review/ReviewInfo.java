// Stand-in for Play Core's ReviewInfo: the grant to show the review prompt for one app.
package com.google.android.play.core.review;

public class ReviewInfo {
    final String packageName;

    ReviewInfo(String packageName) {
        this.packageName = packageName;
    }
}
