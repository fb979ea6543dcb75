/*
 * Tests the share screen and the My videos list against real mp4 files made by Media, whose
 * lengths are registered with the metadata shadow. Each test first empties the app folder with
 * Media.appFolder, because the expected kept names, LoopVideo_1 and LoopVideo_2, assume no earlier
 * loops there. share builds and sets up ShareVideoActivity with the loop's path in the
 * "finalvideo" extra, the same extra the My videos list puts on the intent it starts.
 */
package com.example.loopvideo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.loopvideo.activity.MyVideoActivity;
import com.example.loopvideo.activity.ShareVideoActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The share screen and My videos, on the loops the editor leaves in the temp folder. */
@RunWith(RobolectricTestRunner.class)
public class ShareVideoActivityTest {

    private static Activity share(File video) {
        return Robolectric.buildActivity(ShareVideoActivity.class, new Intent().putExtra("finalvideo", video.getPath())).setup().get();
    }

    @Test
    public void keepsEachLoopUnderANewNameAndSharesIt() {
        File folder = Media.appFolder();
        // The first screen is dropped, because only its side effect counts: keeping the 2-second
        // loop as LoopVideo_1.mp4. The same temp path is then rewritten with a 3-second clip, so
        // each kept copy's length tells which share made it.
        share(Media.clip(new File(MyApplication.getTempPath(), "looping.mp4"), 2, true));
        Activity screen = share(Media.clip(new File(MyApplication.getTempPath(), "looping.mp4"), 3, true));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.adView).getVisibility());
        // A 100 ms tolerance is allowed because ffprobe reports the encoded container's duration,
        // which need not be a whole number of seconds.
        assertEquals(2000, Media.lengthMs(new File(folder, "LoopVideo_1.mp4")), 100);
        assertEquals(3000, Media.lengthMs(new File(folder, "LoopVideo_2.mp4")), 100);

        screen.findViewById(R.id.btnShare).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/mp4", send.getType());
        Uri video = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared stream is a content Uri from the app's file provider that names the newest
        // kept copy, not the temp file's path.
        assertEquals("content://com.example.loopvideo.fileprovider/videos/LoopVideo_2.mp4", video.toString());
    }

    @Test
    public void ratePromptComesUpUntilTheAppIsRated() {
        Media.appFolder();
        File loop = Media.clip(new File(MyApplication.getTempPath(), "looping.mp4"), 1, true);
        Activity screen = null;
        // The prompt is not expected on every share, so the screen is opened up to 40 times until
        // any dialog exists. screen keeps the last one opened, which is the one that raised the
        // prompt. If none appears, the cast and click below fail on null.
        for (int i = 0; i < 40 && ShadowDialog.getLatestDialog() == null; i++) {
            screen = share(loop);
        }
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The accepted prompt is expected to close and to have started the store page from that
        // same screen.
        Media.runUntil(() -> !prompt.isShowing());
        assertEquals("market://details?id=com.example.loopvideo", shadowOf(screen).getNextStartedActivity().getDataString());
        // Twenty more shares must raise no new dialog, so the latest dialog is still the prompt
        // that was accepted.
        for (int i = 0; i < 20; i++) {
            share(loop);
        }
        assertSame(prompt, ShadowDialog.getLatestDialog());
    }

    @Test
    public void myVideosListsTheKeptLoopsNewestFirstAndOpensOne() {
        File folder = Media.appFolder();
        Activity list = Robolectric.setupActivity(MyVideoActivity.class);
        assertEquals(View.VISIBLE, list.findViewById(R.id.txtEmpty).getVisibility());

        File older = Media.clip(new File(folder, "LoopVideo_1.mp4"), 2, true);
        // Pushing the first file's time a minute back keeps the newest-first order clear even when
        // both clips are written within the same second.
        older.setLastModified(older.lastModified() - 60000);
        File newer = Media.clip(new File(folder, "LoopVideo_2.mp4"), 3, true);
        list = Robolectric.setupActivity(MyVideoActivity.class);
        assertEquals(View.GONE, list.findViewById(R.id.txtEmpty).getVisibility());
        ListView videos = list.findViewById(R.id.videoListView);
        assertEquals(2, videos.getAdapter().getCount());
        String[] rows = new String[4];
        for (int i = 0; i < 2; i++) {
            View row = videos.getAdapter().getView(i, null, videos);
            rows[2 * i] = ((TextView) row.findViewById(R.id.row_title)).getText().toString();
            rows[2 * i + 1] = ((TextView) row.findViewById(R.id.row_album)).getText().toString();
        }
        // Each row shows the file name and its registered length as hh:mm:ss, with the 3-second
        // loop listed first.
        assertArrayEquals(new String[]{"LoopVideo_2.mp4", "00:00:03", "LoopVideo_1.mp4", "00:00:02"}, rows);

        // Position 1 is the older, 2-second loop, and its path is expected in the "finalvideo"
        // extra.
        videos.performItemClick(null, 1, 1);
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(older.getPath(), open.getStringExtra("finalvideo"));
        // Opening the share screen on a loop that is already kept must not add a copy: the folder
        // still holds just the two files.
        Robolectric.buildActivity(ShareVideoActivity.class, open).setup();
        assertEquals(2, folder.list().length);
        assertTrue(newer.exists());
    }
}
