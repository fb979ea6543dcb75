/*
 * Static helpers for video: one starts a VideoView with playback controls attached, one reads a
 * media file's length from its metadata, and the rest convert between millisecond counts and
 * zero-padded "hh:mm:ss" text. None keeps state, so the calls can be made in any order.
 */
package com.example.loopvideo.utils;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

public class VideoControl {
    /**
     * Links a new MediaController to the view in both directions and starts playback at once; the
     * view is made visible first so it can show frames.
     */
    public static void injectVideo(Context context, VideoView vv, String videoPath) {
        vv.setVisibility(View.VISIBLE);
        MediaController videoMediaController = new MediaController(context);
        vv.setVideoPath(videoPath);
        videoMediaController.setMediaPlayer(vv);
        vv.setMediaController(videoMediaController);
        vv.requestFocus();
        vv.start();
    }

    /**
     * Builds "hh:mm:ss.cc" with hundredths: 3723456 ms gives hour 1, min 2, sec 3, msec 456 then
     * 45, so "01:02:03.45". Hours are not wrapped, so 100 hours prints as "100".
     */
    public static String getDuration(long milliseconds) {

        long sec = (milliseconds / 1000) % 60;
        long min = (milliseconds / (60 * 1000)) % 60;
        long hour = (milliseconds / (60 * 60 * 1000));
        long msec = milliseconds % 1000;
        msec = msec / 10;

        String hours, minutes, seconds;
        if (hour < 10)
            hours = "0" + Long.toString(hour);
        else
            hours = Long.toString(hour);

        if (min < 10)
            minutes = "0" + Long.toString(min);
        else
            minutes = Long.toString(min);

        if (sec < 10)
            seconds = "0" + Long.toString(sec);
        else
            seconds = Long.toString(sec);

        // Pads the hundredths to two digits: 50 ms becomes 5 and prints as ".05".
        if (msec < 10) {
            return hours + ":" + minutes + ":" + seconds + "." + "0" + Long.toString(msec);
        } else {
            return hours + ":" + minutes + ":" + seconds + "." + Long.toString(msec);
        }

    }

    /**
     * Returns 0 when the source cannot be opened or has no duration entry, because parsing a
     * missing value throws and the catch swallows it.
     */
    public static long getDuration(Context ctx,Uri uri) {
        long duration = 0;
        try {
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            try {
                mediaMetadataRetriever.setDataSource(ctx, uri);
                String durationStr = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                duration = Long.parseLong(durationStr);
            } finally {
                mediaMetadataRetriever.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return duration;
    }

    /**
     * Same as the other formatter without the fraction: 90500 ms gives "00:01:30"; leftover
     * milliseconds are dropped, not rounded.
     */
    public static String getDurationInSecond(long milliseconds) {

        long sec = (milliseconds / 1000) % 60;
        long min = (milliseconds / (60 * 1000)) % 60;
        long hour = (milliseconds / (60 * 60 * 1000));

        String hours, minutes, seconds;
        if (hour < 10)
            hours = "0" + Long.toString(hour);
        else
            hours = Long.toString(hour);

        if (min < 10)
            minutes = "0" + Long.toString(min);
        else
            minutes = Long.toString(min);

        if (sec < 10)
            seconds = "0" + Long.toString(sec);
        else
            seconds = Long.toString(sec);


        return hours + ":" + minutes + ":" + seconds;

    }

    // Parses "hh:mm:ss" (fields may be fractional) into milliseconds
    public static long progressDurationInMs(String duration)
    {
        long durationinmilli;
        // Needs at least three fields, else indexing throws; "00:01:30.5" gives 0 + 60000 + 30500
        // = 90500, and the cast truncates any fraction of a millisecond.
        String currentduration[] = duration.split(":");
        durationinmilli = (long) (Double.parseDouble(currentduration[0].trim())*60*60*1000 + Double.parseDouble(currentduration[1].trim())*60*1000 + Double.parseDouble(currentduration[2].trim())*1000);
        return durationinmilli;
    }

}
