/*
 * Drives the recorder screen through one record-and-stop cycle under Robolectric. The activity's
 * private MediaRecorder is read by reflection so that its shadow's state, sources and output path
 * can be checked. Between the two taps of the record button, the main looper is advanced on fake
 * time, so the timer's text shows elapsed seconds without real waiting.
 */
package com.example.loopvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Looper;
import android.widget.TextView;

import com.example.loopvideo.activity.VideoTrimmerActivity;
import com.example.loopvideo.lib.ui.RecorderActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RecorderActivityTest {

    @Test
    public void recordsFromCameraAndMicrophoneThenOpensTheTrimmer() {
        RecorderActivity recorder = Robolectric.setupActivity(RecorderActivity.class);
        recorder.findViewById(R.id.btnRecord).performClick();
        // The field is read only after the first tap, since the test expects that tap to have
        // created and started the recorder.
        ShadowMediaRecorder mediaRecorder = shadowOf((MediaRecorder) ReflectionHelpers.getField(recorder, "mediaRecorder"));
        String clip = MyApplication.getTempPath().getPath() + "/temp.mp4";
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, mediaRecorder.getState());
        assertNotNull(mediaRecorder.getCamera());
        assertEquals(MediaRecorder.VideoSource.CAMERA, mediaRecorder.getVideoSource());
        assertEquals(MediaRecorder.AudioSource.CAMCORDER, mediaRecorder.getAudioSource());
        assertEquals(clip, mediaRecorder.getOutputPath());

        // idleFor moves the main looper's clock two seconds and runs what came due, which the test
        // expects to tick the timer text to "2".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("2", ((TextView) recorder.findViewById(R.id.txtTimer)).getText().toString());

        // A second tap on the same button stops recording. The recorder must then be released, the
        // trimmer started with the clip's path in "VideoPath", and the recorder screen finishing.
        recorder.findViewById(R.id.btnRecord).performClick();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, mediaRecorder.getState());
        Intent trimmer = shadowOf(recorder).getNextStartedActivity();
        assertEquals(VideoTrimmerActivity.class.getName(), trimmer.getComponent().getClassName());
        assertEquals(clip, trimmer.getStringExtra("VideoPath"));
        assertTrue(recorder.isFinishing());
    }
}
