// Stand-in for ExoPlayer's Player, with its Listener (told of a new video size).
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.video.VideoSize;

public interface Player {
    interface Listener {
        /**
         * Abstract here; ExoPlayer's Player.Listener gives it a default empty body.
         */
        void onVideoSizeChanged(VideoSize videoSize);
    }
}
