/*
 * Tests the editing screen on clips made by Media. temp.mp4 is a 3-second clip given to the
 * trimmer, and the four effect files last 2 to 5 seconds, so the preview length shows which effect
 * file was loaded. openEditor reaches the editor as a user does, through MainActivity and the
 * trimmer's Skip button, then waits for the reverse-forward file to load. field reads the editor's
 * private state by reflection, and tab switches fragments. Media.runUntil awaits the ffmpeg work
 * the app starts and registers each mp4 or mp3 it writes, so later length reads see those files.
 */
package com.example.loopvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.example.loopvideo.activity.MainActivity;
import com.example.loopvideo.activity.ShareVideoActivity;
import com.example.loopvideo.activity.VideoEditingActivity;
import com.example.loopvideo.activity.VideoTrimmerActivity;
import com.example.loopvideo.fragment.AudioFragment;
import com.example.loopvideo.fragment.SettingsFragment;
import com.example.loopvideo.fragment.VideoLoopingFragment;
import com.example.loopvideo.fragment.VideoSpeedFragment;
import com.example.loopvideo.fragment.VideoTrimmerFragment;
import com.example.loopvideo.utils.ConstantFlag;
import com.example.loopvideo.utils.PrefUtils;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** The editor, opened as the trimmer's Skip opens it, on real effect files. */
@RunWith(RobolectricTestRunner.class)
public class VideoEditingActivityTest {

    /**
     * Tab buttons in the order the tests index them: 0 reverse effect, 1 speed, 2 music, 3
     * looping, 4 trimmer. SELECTED_TABS holds each tab's selected icon at the same index.
     */
    private static final int[] TABS = {R.id.imgVideoReverseEffect, R.id.imgVideoSpeefEffect,
            R.id.imgVideoFilterEffect, R.id.imgVideoLoopingEffect, R.id.imgVideoTrimmerEffect};
    private static final int[] SELECTED_TABS = {R.drawable.ic_video_reverse_effect_selected,
            R.drawable.ic_video_speed_effect_selected, R.drawable.ic_music_selected,
            R.drawable.ic_video_looping_effect_selected, R.drawable.ic_video_trim_effect_selected};
    /**
     * Indexed by operation minus one, for operations 1 to 4 in chooseEffect's order. Each file is
     * made 2 + index seconds long: vid_normal is 2 s, vid_reverse 3 s, vid_revfor 4 s and
     * vid_forrev 5 s.
     */
    private static final String[] EFFECT_FILES = {"vid_normal.mp4", "vid_reverse.mp4", "vid_revfor.mp4", "vid_forrev.mp4"};

    private File temp;
    private PrefUtils prefs;
    private VideoEditingActivity editor;

    @Before
    public void openEditor() {
        temp = MyApplication.getTempPath();
        // The clip, at 3 seconds, is shorter than every effect file, so the 00:00:04 wait below
        // can only be met by an effect file.
        File clip = Media.clip(new File(temp, "temp.mp4"), 3, true);
        for (int i = 0; i < EFFECT_FILES.length; i++) {
            Media.clip(new File(temp, EFFECT_FILES[i]), 2 + i, true);
        }
        // Besides emptying the folder, appFolder points Robolectric's external storage back at the
        // fixed app folder before the screens below start.
        Media.appFolder();
        Robolectric.setupActivity(MainActivity.class);
        VideoTrimmerActivity trimmer = Robolectric.buildActivity(VideoTrimmerActivity.class,
                new Intent().putExtra("VideoPath", clip.getPath())).setup().get();
        trimmer.findViewById(R.id.btnTrimSkip).performClick();
        // The intent that Skip started is replayed through buildActivity, so the editor receives
        // exactly the extras the trimmer set.
        editor = Robolectric.buildActivity(VideoEditingActivity.class, shadowOf(trimmer).getNextStartedActivity()).setup().get();
        prefs = new PrefUtils(editor);
        // 00:00:04 is the length of vid_revfor.mp4 (index 2, 2 + 2 seconds), so this waits until
        // the editor has loaded the reverse-forward effect as its preview.
        Media.runUntil(() -> "00:00:04".equals(field("totalDuration")));
    }

    /**
     * The generic return lets the caller's target type choose the cast. Where there is no target,
     * as before endsWith, the caller writes this.<String>field.
     */
    private <T> T field(String name) {
        return ReflectionHelpers.getField(editor, name);
    }

    /**
     * A condition that is already true makes runUntil register files and idle the looper once,
     * which lets the fragment change commit before the container is read.
     */
    private Fragment tab(int index) {
        editor.findViewById(TABS[index]).performClick();
        Media.runUntil(() -> true);
        return editor.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    /**
     * Gives the resource id the ImageView's drawable was created from, as Robolectric's drawable
     * shadow records it. This lets the tests tell a selected icon from the normal one.
     */
    private static int drawableOf(View view) {
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    /**
     * The operation, 1 to 4, picks the button by index, and the expected preview length is
     * operation + 1 seconds. For example, operation 3 expects 00:00:04, the 4-second
     * vid_revfor.mp4; the string form holds only for single-digit seconds.
     */
    private void chooseEffect(int operation) {
        tab(0).getView().findViewById(new int[]{R.id.btnForward, R.id.btnReverse, R.id.btnReverseForward,
                R.id.btnForwardReverse}[operation - 1]).performClick();
        String length = "00:00:0" + (operation + 1);
        Media.runUntil(() -> length.equals(field("totalDuration")));
    }

    // Drags the bar's thumb at the fraction "from" of its width to the fraction "to".
    static void drag(View bar, float from, float to) {
        // Before layout the bar's width is 0 and every x would be 0, so the drag waits until the
        // bar has been measured.
        Media.runUntil(() -> bar.getWidth() > 0);
        float y = bar.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // The down event lands at "from" and the move and up events land at "to". For example,
            // from 0 to 0.3 on a 1000-pixel bar gives a down at x 0, then a move and an up at x
            // 300, all with the same time stamp.
            float x = bar.getWidth() * (action == MotionEvent.ACTION_DOWN ? from : to);
            bar.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        }
    }

    /**
     * Saving clicks Save and waits until a start is recorded. peek leaves that start in place and
     * get then takes it, so later getNextStartedActivity calls see only newer starts.
     */
    private Intent save() {
        editor.findViewById(R.id.btnSave).performClick();
        Media.runUntil(() -> shadowOf(editor).peekNextStartedActivity() != null);
        Intent share = shadowOf(editor).getNextStartedActivity();
        assertEquals(ShareVideoActivity.class.getName(), share.getComponent().getClassName());
        return share;
    }

    @Test
    public void opensTheChosenEffectAndSwapsTabs() {
        // Before any tab is touched, the editor opens on the reverse-forward file at a 1.5
        // playback speed.
        assertTrue(this.<String>field("videoInputPath").endsWith("/vid_revfor.mp4"));
        assertEquals(1.5f, (float) field("mVideoPlaybackSpeed"), 0);
        Class<?>[] fragments = {SettingsFragment.class, VideoSpeedFragment.class, AudioFragment.class,
                VideoLoopingFragment.class, VideoTrimmerFragment.class};
        assertTrue(fragments[0].isInstance(editor.getSupportFragmentManager().findFragmentById(R.id.main_container)));
        // Tabs are visited from last to first, so the first click already moves away from tab 0,
        // which starts selected. After each click, only the clicked tab may show its selected
        // icon.
        for (int i = TABS.length - 1; i >= 0; i--) {
            assertTrue(fragments[i].isInstance(tab(i)));
            for (int j = 0; j < TABS.length; j++) {
                assertEquals(i == j, drawableOf(editor.findViewById(TABS[j])) == SELECTED_TABS[j]);
            }
        }
    }

    @Test
    public void effectTabStoresTheEffectAndReloadsThePreview() {
        int[] icons = {R.id.imgForward, R.id.imgReverse, R.id.imgRevFor, R.id.ForRev};
        int[] selected = {R.drawable.ic_rev_forward_selected, R.drawable.ic_rev_reverse_selected,
                R.drawable.ic_rev_revforward_selected, R.drawable.ic_rev_forwardrev_selected};
        // Each operation must be stored under "operation", load its own effect file as the input,
        // and mark only its own icon in the effect tab.
        for (int operation = 1; operation <= 4; operation++) {
            chooseEffect(operation);
            assertEquals(operation, prefs.getInt("operation", 0));
            assertTrue(this.<String>field("videoInputPath").endsWith("/" + EFFECT_FILES[operation - 1]));
            View tab = editor.getSupportFragmentManager().findFragmentById(R.id.main_container).getView();
            for (int i = 0; i < 4; i++) {
                assertEquals(i == operation - 1, drawableOf(tab.findViewById(icons[i])) == selected[i]);
            }
        }
    }

    @Test
    public void speedBarsShowTheirBandAndSetThePreviewSpeed() {
        View tab = tab(1).getView();
        SeekBar forward = tab.findViewById(R.id.txtForwardSpeedPersantage);
        TextView minus = tab.findViewById(R.id.txtForMinus);
        TextView plus = tab.findViewById(R.id.txtForPlus);
        // setProgress changes the bar and its labels without a drag. The labels read -4 at
        // progress 5 with plus hidden, 0 and 0 at 50, and 2 at 70 with minus hidden.
        forward.setProgress(5);
        assertEquals("-4", minus.getText());
        assertEquals(View.GONE, plus.getVisibility());
        forward.setProgress(50);
        assertEquals("0", minus.getText());
        assertEquals("0", plus.getText());
        forward.setProgress(70);
        assertEquals("2", plus.getText());
        assertEquals(View.GONE, minus.getVisibility());
        // setProgress does not reach onStopTrackingTouch, so the listener is called directly, as a
        // finger lifting would call it. The asserts after it expect this call to store the
        // progress and change the preview speed.
        shadowOf(forward).getOnSeekBarChangeListener().onStopTrackingTouch(forward);
        Media.runUntil(() -> true);
        assertEquals(70, prefs.getInt("forwardspeed", 0));
        // Forward progress 70 gives a preview speed of 2.0.
        assertEquals(2.0f, (float) field("mVideoPlaybackSpeed"), 0);

        SeekBar reverse = tab.findViewById(R.id.txtReverseSpeedPersantage);
        reverse.setProgress(30);
        assertEquals("-2", ((TextView) tab.findViewById(R.id.txtRevMinus)).getText());
        shadowOf(reverse).getOnSeekBarChangeListener().onStopTrackingTouch(reverse);
        Media.runUntil(() -> true);
        assertEquals(30, prefs.getInt("reversespeed", 0));
        // Reverse progress 30 stores rspeed 0.5 and its progress. The forward speed and the
        // preview speed stay at 2.0, so the reverse bar leaves the preview alone.
        assertEquals(0.5f, prefs.getFloat("rspeed", 0), 0);
        assertEquals(2.0f, prefs.getFloat("fspeed", 0), 0);
        assertEquals(2.0f, (float) field("mVideoPlaybackSpeed"), 0);
        reverse.setProgress(0);
        assertEquals("-4", ((TextView) tab.findViewById(R.id.txtRevMinus)).getText());
    }

    /**
     * Makes a 6-second tone under temp/music and serves two media store rows, the real song and a
     * gone.mp3 with no file behind it. It then picks the listed song and waits until the song is
     * copied and named in the music tab.
     */
    private File pickSong(String name) {
        // ffmpeg picks the output format from the extension, so the name decides whether this is
        // an mp3 or an m4a file.
        File song = Media.song(new File(temp, "music/" + name), 6);
        // Registering under the media store authority makes the app's audio query on this test's
        // content resolver return the rows below.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                MatrixCursor rows = new MatrixCursor(new String[]{MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DISPLAY_NAME,
                        MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.DATE_ADDED, MediaStore.Audio.Media.ALBUM,
                        MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.ARTIST});
                // Values follow the column order: path, display name, a 6000 ms duration, date
                // added, album, album id and artist.
                rows.addRow(new Object[]{song.getPath(), song.getName(), 6000, 1, "Album", 1, "Artist"});
                rows.addRow(new Object[]{temp + "/music/gone.mp3", "gone.mp3", 6000, 1, "Album", 1, "Artist"});
                return rows;
            }

            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public String getType(Uri uri) {
                return null;
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            @Override
            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        });
        View tab = tab(2).getView();
        tab.findViewById(R.id.btnAddAudio).performClick();
        Media.runUntil(() -> ShadowDialog.getLatestDialog() != null);
        ListView songs = ShadowDialog.getLatestDialog().findViewById(R.id.audioListView);
        // Of the two rows, only one song is listed: gone.mp3, whose file does not exist, is left
        // out.
        assertEquals(1, songs.getAdapter().getCount());
        songs.getAdapter().getView(0, null, songs).performClick();
        // The copy counts as complete once audio.mp3 in the app folder has the song's byte length.
        // runUntil keeps pumping the looper while it waits.
        Media.runUntil(() -> new File(ConstantFlag.APP_FOLDER, "audio.mp3").length() == song.length()
                && name.equals(((TextView) tab.findViewById(R.id.txtSelectedSong)).getText().toString()));
        assertEquals(View.VISIBLE, tab.findViewById(R.id.btnRemoveAudio).getVisibility());
        return song;
    }

    @Test
    public void musicTabPicksRemovesAndForgetsAGoneSong() {
        File song = pickSong("song.mp3");
        View tab = editor.getSupportFragmentManager().findFragmentById(R.id.main_container).getView();
        tab.findViewById(R.id.btnRemoveAudio).performClick();
        // Removing the song must clear the stored flag and path, reset the label and hide the
        // remove button.
        assertFalse(prefs.getBoolean("isaudioselected", true));
        assertEquals("", prefs.getString("selectedaudiopath"));
        assertEquals("No Audio Selected", ((TextView) tab.findViewById(R.id.txtSelectedSong)).getText().toString());
        assertEquals(View.GONE, tab.findViewById(R.id.btnRemoveAudio).getVisibility());

        pickSong("song.mp3");
        // The file is deleted while it is still the selected song.
        song.delete();
        // The test expects the music tab, shown again after tab 0, to find the stored song's file
        // gone and clear the selection.
        tab(0);
        tab = tab(2).getView();
        assertFalse(prefs.getBoolean("isaudioselected", true));
        assertEquals("No Audio Selected", ((TextView) tab.findViewById(R.id.txtSelectedSong)).getText().toString());
    }

    @Test
    public void loopTabStoresTheCountAndShowsItAgain() {
        // Before any count is stored, the looping tab shows radio3 checked.
        assertTrue(((RadioButton) tab(3).getView().findViewById(R.id.radio3)).isChecked());
        for (int count = 1; count <= 4; count++) {
            // radio1 to radio4 map to stored counts 1 to 4 under "isradioselectedid".
            int id = new int[]{R.id.radio1, R.id.radio2, R.id.radio3, R.id.radio4}[count - 1];
            tab(3).getView().findViewById(id).performClick();
            assertEquals(count, prefs.getInt("isradioselectedid", 0));
            // Leaving for tab 0 and coming back shows the count is read back from what was stored,
            // not only kept in the old view.
            tab(0);
            assertTrue(((RadioButton) tab(3).getView().findViewById(id)).isChecked());
        }
    }

    @Test
    public void saveRendersTheLoopForOneWayAndJoinedEffects() {
        chooseEffect(1);
        Intent share = save();
        File loop = new File(temp, "looping.mp4");
        assertEquals(loop.getPath(), share.getStringExtra("finalvideo"));
        // 2 s at the default 1.5x speed (setpts 0.5) is 1 s, three times.
        assertEquals(3000, Media.lengthMs(loop), 500);

        // The second save combines several settings: the 5-second forward-reverse file, two loops,
        // the reverse bar at its left end, and a trim.
        chooseEffect(4);
        tab(3).getView().findViewById(R.id.radio2).performClick();
        SeekBar reverse = tab(1).getView().findViewById(R.id.txtReverseSpeedPersantage);
        reverse.setProgress(0);
        shadowOf(reverse).getOnSeekBarChangeListener().onStopTrackingTouch(reverse);
        View trim = tab(4).getView();
        // The left thumb moves from the left edge to 30% of the width, and the right thumb from
        // the right edge to 65%. The thumbs land on 00:00:01 and 00:00:03, the 2-second window
        // counted below.
        drag(trim.findViewById(R.id.trimmer), 0, 0.3f);
        drag(trim.findViewById(R.id.trimmer), 1, 0.65f);
        assertEquals("00:00:01", ((TextView) trim.findViewById(R.id.start)).getText().toString());
        assertEquals("00:00:03", ((TextView) trim.findViewById(R.id.finish)).getText().toString());
        assertEquals("00:00:03", prefs.getString("trimendposition"));
        // Trimming is marked active before saving, and the assert after the save expects the save
        // to clear that mark.
        assertTrue(prefs.getBoolean("istrimactive", false));
        save();
        // 2 s trimmed; forward at 1.5x is 1 s, reverse at the bar's left end six times as long
        // (its sound eight times, 16 s); joined, twice.
        assertEquals(34000, Media.lengthMs(loop), 1000);
        assertFalse(prefs.getBoolean("istrimactive", true));
    }

    @Test
    public void saveWithASongMuxesItFromTheChosenStart() {
        File song = pickSong("song.mp3");
        // The player shadow needs media info registered for a source; here it gets a 6000 ms
        // duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getPath()), new ShadowMediaPlayer.MediaInfo(6000, 0));
        editor.findViewById(R.id.btnSave).performClick();
        // With a song selected, Save first opens a dialog holding a start bar for the song.
        Media.runUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.seek_bar) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // At 36% of the bar the start reads 00:02.
        drag(dialog.findViewById(R.id.seek_bar), 0, 0.36f);
        assertEquals("00:02", ((TextView) dialog.findViewById(R.id.left_pointer)).getText().toString());
        dialog.findViewById(R.id.btnOkDialog).performClick();
        Media.runUntil(() -> shadowOf(editor).peekNextStartedActivity() != null);
        File muxed = new File(temp, "audiovideo.mp4");
        assertEquals(muxed.getPath(), shadowOf(editor).getNextStartedActivity().getStringExtra("finalvideo"));
        // trimaudio.mp3 lasts about 4 s, the 6-second song from its 2-second start, and the muxed
        // file holds one video and one audio stream.
        assertEquals(4000, Media.lengthMs(new File(temp, "trimaudio.mp3")), 300);
        assertEquals("video\naudio", Media.streams(muxed));
        // After the muxed save, the editor's player must be in the END state.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf((MediaPlayer) field("player")).getState());

        editor.findViewById(R.id.btnSave).performClick();
        // The wait needs a dialog other than the first one, so the new start dialog is found.
        Media.runUntil(() -> ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().findViewById(R.id.seek_bar) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCancelDialog).performClick();
        // Cancelling the start dialog skips the song and hands on the plain looping.mp4. The
        // player also ends here.
        assertEquals(new File(temp, "looping.mp4").getPath(), shadowOf(editor).getNextStartedActivity().getStringExtra("finalvideo"));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf((MediaPlayer) field("player")).getState());
    }

    @Test
    public void aSaveAfterAFailedSongStepRunsTheWholeChainAgain() {
        // The song is copied as audio.mp3 as it is, and an AAC song can't be cut into that file.
        File song = pickSong("song.m4a");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getPath()), new ShadowMediaPlayer.MediaInfo(6000, 0));
        // before is taken again each round, so the wait needs that round's own new start dialog.
        // Each round must end with the progress dialog closed and no share screen started.
        for (int attempt = 0; attempt < 2; attempt++) {
            Dialog before = ShadowDialog.getLatestDialog();
            editor.findViewById(R.id.btnSave).performClick();
            Media.runUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().findViewById(R.id.seek_bar) != null);
            ShadowDialog.getLatestDialog().findViewById(R.id.btnOkDialog).performClick();
            // The progress dialog is read after OK, so it is the one shown for this round's run.
            ProgressDialog progress = field("progressDialog");
            Media.runUntil(() -> !progress.isShowing());
            assertNull(shadowOf(editor).getNextStartedActivity());
        }
    }

    @Test
    public void aRejectedStepClosesTheDialogAndStopsTheChain() {
        // Deleting vid_revfor.mp4, the editor's current input, makes a step of the save chain
        // fail.
        new File(temp, "vid_revfor.mp4").delete();
        editor.findViewById(R.id.btnSave).performClick();
        ProgressDialog progress = field("progressDialog");
        Media.runUntil(() -> !progress.isShowing());
        // One more looper run lets any work queued after the dialog closed execute. Any step that
        // still ran would then have written reverse_result.mp4 or started the share screen.
        Media.runUntil(() -> true);
        assertFalse(new File(temp, "reverse_result.mp4").exists());
        assertNull(shadowOf(editor).getNextStartedActivity());
    }
}
