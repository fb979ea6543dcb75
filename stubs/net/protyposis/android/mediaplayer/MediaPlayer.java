/*
 * Stand-in for MediaPlayer-Extended (net.protyposis.android.mediaplayer), the editor's preview
 * player: the library is not served, and a renderer is not rebuilt here. It holds only what the app
 * calls; it reads a file's length but decodes and draws nothing.
 */
package net.protyposis.android.mediaplayer;

public class MediaPlayer {

    public static final int MEDIA_INFO_VIDEO_RENDERING_START = android.media.MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START;
    public static final int MEDIA_INFO_VIDEO_TRACK_LAGGING = android.media.MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING;
    public static final int MEDIA_INFO_BUFFERING_START = android.media.MediaPlayer.MEDIA_INFO_BUFFERING_START;
    public static final int MEDIA_INFO_BUFFERING_END = android.media.MediaPlayer.MEDIA_INFO_BUFFERING_END;

    private final int duration;
    private final int position;

    MediaPlayer(int duration, int position) {
        this.duration = duration;
        this.position = position;
    }

    public int getDuration() {
        return duration;
    }

    public int getCurrentPosition() {
        return position;
    }

    // Nothing plays, so no cue is ever reached.
    public void addCue(int time, Object data) {
    }

    public void setOnCueListener(OnCueListener listener) {
    }

    public interface OnPreparedListener {
        void onPrepared(MediaPlayer mp);
    }

    public interface OnErrorListener {
        boolean onError(MediaPlayer mp, int what, int extra);
    }

    public interface OnInfoListener {
        boolean onInfo(MediaPlayer mp, int what, int extra);
    }

    public interface OnSeekListener {
        void onSeek(MediaPlayer mp);
    }

    public interface OnSeekCompleteListener {
        void onSeekComplete(MediaPlayer mp);
    }

    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(MediaPlayer mp, int percent);
    }

    public interface OnCompletionListener {
        void onCompletion(MediaPlayer mp);
    }

    public interface OnCueListener {
        void onCue(MediaPlayer mp, Cue cue);
    }
}
