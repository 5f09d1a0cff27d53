// Stand-in for ExoPlayer's Download.
package com.google.android.exoplayer2.offline;

public class Download {
}
