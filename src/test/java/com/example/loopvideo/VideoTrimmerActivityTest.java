/*
 * Tests the trim screen under Robolectric, opening it through one helper with a clip path. The
 * first test drags the range bar, saves, waits for the editor to be started and then checks the
 * length of each rendered file. The second test checks skip, cancel and a missing clip, and that
 * opening the trimmer clears the stored song flag.
 */
package com.example.loopvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.example.loopvideo.activity.BaseActivity;
import com.example.loopvideo.activity.VideoEditingActivity;
import com.example.loopvideo.activity.VideoTrimmerActivity;
import com.example.loopvideo.utils.PrefUtils;
import com.example.loopvideo.utils.VideoSliceSeekBar;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class VideoTrimmerActivityTest {

    /**
     * setup() runs the activity through create, start and resume, so its views and listeners are
     * ready when the helper returns.
     */
    private static VideoTrimmerActivity open(String clip) {
        return Robolectric.buildActivity(VideoTrimmerActivity.class, new Intent().putExtra("VideoPath", clip)).setup().get();
    }

    @Test
    public void saveRendersTheFourEffectFilesOfAtMostTenSecondsAndOpensTheEditor() throws Exception {
        File temp = MyApplication.getTempPath();
        VideoTrimmerActivity trimmer = open(Media.clip(new File(temp, "temp.mp4"), 12, true).getPath());
        VideoSliceSeekBar range = trimmer.findViewById(R.id.trimSeekBar);
        assertEquals(0, range.getLeftProgress());
        // The right end starts at 10000 even though the clip is 12 s long.
        assertEquals(10000, range.getRightProgress());
        VideoEditingActivityTest.drag(range, 0.8f, 1);
        // Dragging right moves both ends, which keeps a 10 s window: the right end reaches 12000
        // and the left end follows to 2000.
        assertEquals(12000, range.getRightProgress());
        assertEquals(2000, range.getLeftProgress());
        VideoEditingActivityTest.drag(range, 0.15f, 0.5f);
        int length = range.getRightProgress() - range.getLeftProgress();
        assertTrue(length > 5000 && length < 7000);
        // The length is under 10 s, so one digit covers the seconds; for example, 6000 ms gives
        // "(00:00:06)".
        assertTrue(((TextView) trimmer.findViewById(R.id.trimInfo)).getText().toString().endsWith("(00:00:0" + length / 1000 + ")"));

        trimmer.findViewById(R.id.btnTrimSave).performClick();
        // Saving finishes asynchronously, so the test waits until a started activity is recorded
        // before checking it.
        Media.runUntil(() -> shadowOf(trimmer).peekNextStartedActivity() != null);
        assertEquals(VideoEditingActivity.class.getName(), shadowOf(trimmer).getNextStartedActivity().getComponent().getClassName());
        String[] files = {"vid_normal", "vid_reverse", "vid_revfor", "vid_forrev"};
        for (int i = 0; i < files.length; i++) {
            // Normal and reverse match the trimmed length, and the two joined files are twice as
            // long, within 300 ms; for example, 6000 gives 12000.
            assertEquals(length * (i < 2 ? 1 : 2), Media.lengthMs(new File(temp, files[i] + ".mp4")), 300);
        }

        // The copies it keeps leave no file open.
        File copy = BaseActivity.copyFile(new File(temp, "vid_normal.mp4"), new File(temp, "copy.mp4"));
        assertEquals(new File(temp, "vid_normal.mp4").length(), copy.length());
        // Each entry in /proc/self/fd links to a file this process holds open, and its canonical
        // path is that file.
        for (File open : new File("/proc/self/fd").listFiles()) {
            assertNotEquals(copy.getCanonicalPath(), open.getCanonicalPath());
        }
    }

    @Test
    public void skipOpensTheEditorCancelGoesBackAndAnUnreadableClipIsNotTrimmed() {
        File temp = MyApplication.getTempPath();
        PrefUtils prefs = new PrefUtils(RuntimeEnvironment.getApplication());
        // Opening the trimmer starts a new edit, with no song from an earlier one.
        prefs.putBoolean("isaudioselected", true);
        Activity trimmer = open(Media.clip(new File(temp, "temp.mp4"), 2, false).getPath());
        // The default read here is true, so false means opening the trimmer wrote the flag.
        assertFalse(prefs.getBoolean("isaudioselected", true));
        trimmer.findViewById(R.id.btnTrimSkip).performClick();
        assertEquals(VideoEditingActivity.class.getName(), shadowOf(trimmer).getNextStartedActivity().getComponent().getClassName());
        assertTrue(trimmer.isFinishing());

        // This reopens the clip that was written for the skip case.
        trimmer = open(new File(temp, "temp.mp4").getPath());
        trimmer.findViewById(R.id.btnTrimCancel).performClick();
        assertTrue(trimmer.isFinishing());

        trimmer = open(new File(temp, "missing.mp4").getPath());
        trimmer.findViewById(R.id.btnTrimSave).performClick();
        // A clip that can't be read gets neither a progress dialog nor the editor.
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(trimmer).getNextStartedActivity());
    }
}
