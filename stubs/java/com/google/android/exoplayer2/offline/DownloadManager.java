// Stand-in for ExoPlayer's DownloadManager: its current downloads are the list it keeps, read as they
// stand when asked.
package com.google.android.exoplayer2.offline;

import java.util.ArrayList;
import java.util.List;

public class DownloadManager {
    public final List<Download> downloads = new ArrayList<>();

    public List<Download> getCurrentDownloads() {
        return new ArrayList<>(downloads);
    }
}
