/*
 * Stand-in for MediaPlayer-Extended (net.protyposis.android.mediaplayer), the editor's preview
 * player: the library is not served, and a renderer is not rebuilt here. It holds only what the app
 * calls; it reads a file's length but decodes and draws nothing.
 */
package net.protyposis.android.mediaplayer;

import android.content.Context;
import android.net.Uri;

public class UriSource implements MediaSource {

    public UriSource(Context context, Uri uri) {
    }
}
