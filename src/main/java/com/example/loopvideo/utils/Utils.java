/*
 * Builds a UriSource on an AsyncTask's background thread and reports the result on the main thread
 * through MediaSourceAsyncCallbackHandler.
 */
package com.example.loopvideo.utils;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import net.protyposis.android.mediaplayer.MediaSource;
import net.protyposis.android.mediaplayer.UriSource;

public class Utils {

    /**
     * Each request calls exactly one of these two methods, on the main thread.
     */
    public interface MediaSourceAsyncCallbackHandler {
        void onMediaSourceLoaded(MediaSource mediaSource);

        void onException(Exception e);
    }

    /**
     * Builds the player's source for the Uri off the main thread; the handler hears of it on the
     * main thread.
     */
    public static void uriToMediaSourceAsync(final Context context, final Uri uri, final MediaSourceAsyncCallbackHandler callback) {
        new AsyncTask<Void, Void, MediaSource>() {
            // Set in the background and read in onPostExecute; AsyncTask makes the background
            // thread's writes visible there.
            private Exception exception;

            @Override
            protected MediaSource doInBackground(Void... params) {
                try {
                    return new UriSource(context, uri);
                } catch (Exception e) {
                    exception = e;
                    return null;
                }
            }

            @Override
            protected void onPostExecute(MediaSource mediaSource) {
                // A failed build also returns null, so the stored exception, not the null source,
                // decides which method is called.
                if (exception != null) {
                    callback.onException(exception);
                } else {
                    callback.onMediaSourceLoaded(mediaSource);
                }
            }
        }.execute();
    }
}
