/*
 * Stand-in for MediaPlayer-Extended (net.protyposis.android.mediaplayer), the editor's preview
 * player: the library is not served, and a renderer is not rebuilt here. It holds only what the app
 * calls; it reads a file's length but decodes and draws nothing.
 */
package net.protyposis.android.mediaplayer;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

/**
 * Prepares a file on the main thread after setVideoPath returns: OnPrepared gets a player with the
 * file's real length, and a file whose length can't be read goes to OnError. As nothing plays,
 * there is no info, seek, buffering or completion to report.
 */
public class VideoView extends View {

    private MediaPlayer.OnPreparedListener onPreparedListener;
    private MediaPlayer.OnErrorListener onErrorListener;
    private final Handler handler = new Handler();
    private int position;
    private boolean playing;

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoPath(final String path) {
        playing = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                MediaPlayer player;
                try {
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    retriever.setDataSource(path);
                    player = new MediaPlayer(Integer.parseInt(retriever.extractMetadata(
                            MediaMetadataRetriever.METADATA_KEY_DURATION)), position);
                } catch (RuntimeException e) {
                    if (onErrorListener != null) {
                        onErrorListener.onError(null, android.media.MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                    }
                    return;
                }
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(player);
                }
            }
        });
    }

    public void seekTo(int msec) {
        position = msec;
    }

    // Nothing plays, so the speed changes nothing.
    public void setPlaybackSpeed(float speed) {
    }

    public void start() {
        playing = true;
    }

    public void pause() {
        playing = false;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnInfoListener(MediaPlayer.OnInfoListener listener) {
    }

    public void setOnSeekListener(MediaPlayer.OnSeekListener listener) {
    }

    public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener listener) {
    }

    public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener listener) {
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
    }
}
