// Stand-in for ExoPlayer's DownloadService: it keeps the downloads it was last notified of; its b_2
// holds the download manager b whose downloads are pushed to it.
package com.google.android.exoplayer2.offline;

import java.util.List;

public class DownloadService {
    public List<Download> notified;

    public void notifyDownloads(List<Download> downloads) {
        notified = downloads;
    }

    public static final class b_2 {
        public final DownloadManager b;

        public b_2(DownloadManager b) {
            this.b = b;
        }
    }
}
