/*
 * Previews a pre-rendered looping clip and, on save, turns it into the final video through a chain
 * of FFmpeg commands: trim, reverse, forward speed, reverse speed, an optional join of the two,
 * repetition by concatenation, and optional muxing with a trimmed song. The tab fragments pass
 * their choices through PrefUtils keys such as operation, forwardspeed and isradioselectedid. They
 * signal changes with the USER_ACTION broadcast, which reloads the preview or its speed. All
 * commands share one success callback, and the process field tells it which step just ended. The
 * FFmpeg binary is loaded in onCreate, before any save.
 */
package com.example.loopvideo.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.loopvideo.MyApplication;
import com.example.loopvideo.R;
import com.example.loopvideo.adapter.MusicAdapter;
import com.example.loopvideo.fragment.AudioFragment;
import com.example.loopvideo.fragment.SettingsFragment;
import com.example.loopvideo.fragment.VideoLoopingFragment;
import com.example.loopvideo.fragment.VideoSpeedFragment;
import com.example.loopvideo.fragment.VideoTrimmerFragment;
import com.example.loopvideo.model.MusicInfo;
import com.example.loopvideo.network.AdsClass;
import com.example.loopvideo.network.ConnectivityReceiver;
import com.example.loopvideo.utils.ConstantFlag;
import com.example.loopvideo.utils.PrefUtils;
import com.example.loopvideo.utils.Utils;
import com.example.loopvideo.utils.VideoControl;
import com.example.loopvideo.utils.VideoSliceSeekBar;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import net.protyposis.android.mediaplayer.Cue;
import net.protyposis.android.mediaplayer.MediaSource;
import net.protyposis.android.mediaplayer.VideoView;

/**
 * Serves as the click listener for the back and save buttons and for the five tab icons, and
 * onClick dispatches on the view id. Most state lives in fields shared by the preview player, the
 * FFmpeg chain and the audio dialog, so a field changed in one path is seen by the others.
 */
public class VideoEditingActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "VideoEditingActivity";
    /**
     * Index of the highlighted tab, 0 to 4, in the order reverse, speed, audio, looping, trim.
     * onClick sets it before setFragment, because setIcon reads it to choose which icon is drawn
     * as selected.
     */
    private int selectedTab = 0;
    /**
     * Reloaded from the operation preference in onCreate, in the broadcast receiver and in chain
     * steps 2 to 4, so a value changed by a fragment is picked up at each of those points. The
     * save handler declares a local of the same name, which leaves this field untouched.
     */
    private int selectedEffect = 0;//0-> none,1->forward,2->reverse,3->reverse_forward,4->forward_reverse
    /**
     * Step counter for the FFmpeg chain, naming the step whose success is being handled: 0 trim, 1
     * reverse, 2 forward speed, 3 reverse speed, 4 join (or reverse speed for operations 1 and 2),
     * 5 loop, 6 audio trim, 7 mux. Every command uses the same success handler, which reads this
     * value to pick the next command, so it must be set before each execute call. The chain resets
     * it to 0 when it ends.
     */
    private int process = 0;
    private VideoView mVideoView;
    private Uri mVideoUri;
    /**
     * Cached once the asynchronous load in initPlayer succeeds. When it is set, later initPlayer
     * calls skip loading and call the handler directly, which plays whatever videoInputPath names
     * at that moment rather than the cached source.
     */
    private MediaSource mMediaSource;
    /**
     * Start position in milliseconds for every start of the preview, including each restart on
     * completion. It stays 0, so each loop starts from the beginning.
     */
    private int mVideoPosition;
    /**
     * Preview speed passed to setPlaybackSpeed. It starts at 1.5 and is replaced by the fspeed
     * preference when a Settings or speed broadcast arrives. It affects only the preview; the
     * FFmpeg speed steps read forwardspeed and reversespeed instead.
     */
    private float mVideoPlaybackSpeed;
    private ProgressBar mProgress;
    private ProgressDialog progressDialog;
    /**
     * Holds the speed command that setForwardSpeed or setReverseSpeed builds just before the chain
     * runs it in steps 1 and 2. The trim command in onClick is a local array of the same name and
     * does not replace this one.
     */
    private String[] complexCommand = {"null"};
    /**
     * Last slider values read by setForwardSpeed and setReverseSpeed to choose a speed band.
     */
    private int forwardSpeed;
    private int reverseSpeed;
    private PrefUtils prefUtils;
    private LinearLayout rootView;
    /**
     * Path of the trim output, trim_result.mp4 in tempFolder. The reverse and forward-speed steps
     * later read it by that fixed name.
     */
    private String trimResult;

    /**
     * Working folder for every file the chain reads and writes. Each step uses a fixed file name
     * in it, so one save overwrites the files of the previous one. A step finds its input only
     * because the previous step wrote that exact name.
     */
    private File tempFolder;
    private FFmpeg ffmpeg;
    /**
     * Preview length as HH:MM:SS, set in onPrepared. The save handler uses it as the trim end when
     * trimming is off, so it holds a value only once the preview has been prepared.
     */
    private String totalDuration;
    private ImageView btnBaack, btnSave;
    private TextView txtTitle;
    private LinearLayout linearLayout3;
    private ImageView imgVideoReverseEffect,
            imgVideoSpeefEffect,
            imgVideoFilterEffect,
            imgVideoLoopingEffect,
            imgVideoTrimmerEffect;
    private SeekBar seekbar;
    private VideoTrimmerFragment videoTrimmerFragment;
    private SettingsFragment settingsFragment;
    private VideoSpeedFragment videoSpeedFragment;
    private VideoLoopingFragment videoLoopingFragment;
    private AudioFragment audioFragment;
    private TextView txtTotalTime, txtCurrentTime;
    /**
     * Divisor, in milliseconds, for the percentage that onProgress shows in the dialog.
     */
    private long durationInMs;
    /**
     * Slice bounds of the audio dialog as HH:MM:SS, rewritten whenever a thumb moves. Only
     * startingTime is used further, as the -ss position of the audio trim. Both start at 00:00:00,
     * so an untouched slider trims from the beginning of the song.
     */
    private String startingTime = "00:00:00", endingTime = "00:00:00";
    /**
     * Preview file for the current operation, one of four fixed names in tempFolder. Both
     * initPlayer and its completion restarts play this path.
     */
    private String videoInputPath;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The fullscreen flag is set before super.onCreate and setContentView, so the window is
        // laid out without the status bar from the start.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videoediting);
        LinearLayout adsLayout = findViewById(R.id.adsLayout);
        // Ads are shown only while connected. The AdsClass instance is a static field on
        // MainActivity that screens share. When it is null, this screen creates and stores one, so
        // later screens reuse it.
        if (ConnectivityReceiver.isConnected()) {
            adsLayout.setVisibility(View.VISIBLE);
            if (MainActivity.adsClass != null) {
                MainActivity.adsClass.showGoogleFillscreen();
                MainActivity.adsClass.loadGoogleNativeAds(adsLayout, this);
            } else {
                MainActivity.adsClass = new AdsClass(this);
                MainActivity.adsClass.loadGoogleAds();
                MainActivity.adsClass.loadGoogleNativeAds(adsLayout, this);
            }
        } else {
            adsLayout.setVisibility(View.GONE);
        }

        prefUtils = new PrefUtils(this);
        findViews();

        // The temp folder is created if missing, because both the preview paths and every FFmpeg
        // output below are built inside it.
        tempFolder = new File(MyApplication.getTempPath().getPath());
        if (!tempFolder.exists()) {
            tempFolder.mkdirs();
        }

        // Operation values 1 to 4 select one of four pre-rendered preview files in the temp
        // folder: normal, reverse, reverse then forward, and forward then reverse. The same
        // mapping is repeated in onClick and in the broadcast receiver, so a new operation must be
        // added in all three places.
        selectedEffect = prefUtils.getInt("operation", 0);
        if (selectedEffect == 1) {
            videoInputPath = tempFolder.getPath() + "/vid_normal.mp4";
        } else if (selectedEffect == 2) {
            videoInputPath = tempFolder.getPath() + "/vid_reverse.mp4";
        } else if (selectedEffect == 3) {
            videoInputPath = tempFolder.getPath() + "/vid_revfor.mp4";
        } else if (selectedEffect == 4) {
            videoInputPath = tempFolder.getPath() + "/vid_forrev.mp4";
        }

        // The spinner stays visible until onPrepared or onError hides it.
        mProgress.setVisibility(View.VISIBLE);
        mVideoUri = Uri.parse(videoInputPath);
        mVideoPosition = 0;
        mVideoPlaybackSpeed = (float) 1.5;
        initPlayer();

        // Each tab fragment is created once here and reused, so switching tabs puts the same
        // instance back into the container each time instead of a new one.
        settingsFragment = new SettingsFragment();
        videoSpeedFragment = new VideoSpeedFragment();
        audioFragment = new AudioFragment();
        videoLoopingFragment = new VideoLoopingFragment();
        videoTrimmerFragment = new VideoTrimmerFragment();
        setFragment(settingsFragment);

        imgVideoReverseEffect.setImageDrawable(getResources().getDrawable(R.drawable.ic_video_reverse_effect_selected));
        // loadBinary completes asynchronously. The save button depends on the ffmpeg instance set
        // here, because execFFmpegBinary calls execute on it.
        loadFFMpegBinary();
        // Senders must use the action <package name>.USER_ACTION. The receiver is registered once
        // here and unregistered in onDestroy.
        registerReceiver(broadcastReceiver, new IntentFilter(getPackageName() + ".USER_ACTION"));
    }

    /**
     * Binds the views and click listeners. It runs before initPlayer in onCreate because the
     * player callbacks use mVideoView and mProgress. The normal font is applied to the whole
     * content tree first, so the bold title font set afterwards is not overwritten.
     */
    private void findViews() {
        rootView = findViewById(0);
        btnBaack = findViewById(R.id.btnBaack);
        txtTitle = findViewById(R.id.txtTitle);
        btnSave = findViewById(R.id.btnSave);
        linearLayout3 = findViewById(R.id.linearLayout3);
        imgVideoReverseEffect = findViewById(R.id.imgVideoReverseEffect);
        imgVideoSpeefEffect = findViewById(R.id.imgVideoSpeefEffect);
        imgVideoFilterEffect = findViewById(R.id.imgVideoFilterEffect);
        imgVideoLoopingEffect = findViewById(R.id.imgVideoLoopingEffect);
        imgVideoTrimmerEffect = findViewById(R.id.imgVideoTrimmerEffect);
        seekbar = findViewById(R.id.seekbar);
        txtTotalTime = findViewById(R.id.txtTotalTime);
        txtCurrentTime = findViewById(R.id.txtCurrentTime);

        mVideoView = findViewById(R.id.vv);
        mProgress = findViewById(R.id.progress);

        setMyFontNormal(findViewById(android.R.id.content));
        txtTitle.setText("Video Effect");
        txtTitle.setTypeface(getBoldFont());
        btnBaack.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        btnSave.setVisibility(View.VISIBLE);
        imgVideoReverseEffect.setOnClickListener(this);
        imgVideoSpeefEffect.setOnClickListener(this);
        imgVideoFilterEffect.setOnClickListener(this);
        imgVideoLoopingEffect.setOnClickListener(this);
        imgVideoTrimmerEffect.setOnClickListener(this);
    }

    /**
     * Registers the player callbacks on mVideoView, then starts playback through a MediaSource
     * handler. On the first call the source is loaded asynchronously from mVideoUri; once
     * mMediaSource is cached, the handler runs at once. Either way the handler plays
     * videoInputPath and installs a completion listener that replays it, so the preview loops
     * endlessly at mVideoPlaybackSpeed. The broadcast receiver calls this again to switch the
     * preview file.
     */
    private void initPlayer() {
        mVideoView.setOnPreparedListener(new net.protyposis.android.mediaplayer.MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(net.protyposis.android.mediaplayer.MediaPlayer mp) {
                mProgress.setVisibility(View.GONE);
                //get preview video path lenght and show

                int e_hrs = (int) TimeUnit.MILLISECONDS.toHours(mp.getDuration()) % 24;
                int e_min = (int) TimeUnit.MILLISECONDS.toMinutes(mp.getDuration()) % 60;
                int e_sec = (int) TimeUnit.MILLISECONDS.toSeconds(mp.getDuration()) % 60;

                // Example: a duration of 83,500 ms gives 0 h, 1 min and 23 s, so 00:01:23.
                // Fractions of a second are dropped and hours wrap at 24.
                totalDuration = String.format("%02d:%02d:%02d", e_hrs, e_min, e_sec);
                Log.e(TAG, "onPrepared: " + totalDuration);

                // The speed is applied before start, so playback begins at the chosen rate.
                mVideoView.setPlaybackSpeed(mVideoPlaybackSpeed);
                mVideoView.start();

                // add cues and set cue listener
                mp.addCue(1000, "test cue @ 1000");
                mp.addCue(2000, "test cue @ 2000");
                mp.addCue(3000, "test cue @ 3000");
                mp.addCue(10000, "test cue @ 10000");
                // The listener only logs each cue with the current position. The four cues at 1,
                // 2, 3 and 10 seconds have no other effect.
                mp.setOnCueListener(new net.protyposis.android.mediaplayer.MediaPlayer.OnCueListener() {
                    @Override
                    public void onCue(net.protyposis.android.mediaplayer.MediaPlayer mediaPlayer, Cue cue) {
                        Log.d(TAG, "onCue: " + cue.toString() + " (" + mediaPlayer.getCurrentPosition() + ")");
                    }
                });
            }
        });
        mVideoView.setOnErrorListener(new net.protyposis.android.mediaplayer.MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(net.protyposis.android.mediaplayer.MediaPlayer mediaPlayer, int what, int extra) {
                // Returning true reports the error as handled. The spinner is hidden so the screen
                // leaves its loading state.
                Toast.makeText(VideoEditingActivity.this,
                        "Cannot play the video, see logcat for the detailed exception", Toast.LENGTH_LONG).show();
                mProgress.setVisibility(View.GONE);
                return true;
            }

        });
        mVideoView.setOnInfoListener(new net.protyposis.android.mediaplayer.MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(net.protyposis.android.mediaplayer.MediaPlayer mediaPlayer, int what, int extra) {
                // Maps four known info codes to names for the log, and any other code logs an
                // empty name. Returning false leaves the event unhandled.
                String whatName = "";
                switch (what) {
                    case net.protyposis.android.mediaplayer.MediaPlayer.MEDIA_INFO_BUFFERING_START:
                        whatName = "MEDIA_INFO_BUFFERING_START";
                        break;
                    case net.protyposis.android.mediaplayer.MediaPlayer.MEDIA_INFO_BUFFERING_END:
                        whatName = "MEDIA_INFO_BUFFERING_END";
                        break;
                    case net.protyposis.android.mediaplayer.MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                        whatName = "MEDIA_INFO_VIDEO_RENDERING_START";
                        break;
                    case net.protyposis.android.mediaplayer.MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
                        whatName = "MEDIA_INFO_VIDEO_TRACK_LAGGING";
                        break;
                }

                Log.d(TAG, "onInfo " + whatName);
                return false;
            }
        });
        // The spinner covers the time between a seek request and onSeekComplete, which hides it
        // again.
        mVideoView.setOnSeekListener(new net.protyposis.android.mediaplayer.MediaPlayer.OnSeekListener() {
            @Override
            public void onSeek(net.protyposis.android.mediaplayer.MediaPlayer mediaPlayer) {
                Log.d(TAG, "onSeek");
                mProgress.setVisibility(View.VISIBLE);
            }

        });
        mVideoView.setOnSeekCompleteListener(new net.protyposis.android.mediaplayer.MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(net.protyposis.android.mediaplayer.MediaPlayer mediaPlayer) {
                Log.d(TAG, "onSeekComplete");
                mProgress.setVisibility(View.GONE);
            }

        });
        mVideoView.setOnBufferingUpdateListener(new net.protyposis.android.mediaplayer.MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(net.protyposis.android.mediaplayer.MediaPlayer mediaPlayer, int percent) {
                Log.d(TAG, "onBufferingUpdate " + percent + "%");
            }

        });

        // Each successful load plays from mVideoPosition at the current speed. The completion
        // listener sets the same path again, seeks and restarts, which makes the preview loop. It
        // reads the fields on each completion, so a speed changed by the receiver still applies
        // after the next restart.
        Utils.MediaSourceAsyncCallbackHandler mMediaSourceAsyncCallbackHandler = new Utils.MediaSourceAsyncCallbackHandler() {
            @Override
            public void onMediaSourceLoaded(MediaSource mediaSource) {
                mMediaSource = mediaSource;
                mVideoView.setVideoPath(videoInputPath);
                mVideoView.seekTo(mVideoPosition);
                mVideoView.setPlaybackSpeed(mVideoPlaybackSpeed);
                mVideoView.start();
                mVideoView.setOnCompletionListener(new net.protyposis.android.mediaplayer.MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(net.protyposis.android.mediaplayer.MediaPlayer mediaPlayer) {
                        mVideoView.setVideoPath(videoInputPath);
                        mVideoView.seekTo(mVideoPosition);
                        mVideoView.setPlaybackSpeed(mVideoPlaybackSpeed);
                        mVideoView.start();
                    }
                });

            }

            @Override
            public void onException(Exception e) {
                // A failed load is only logged, and nothing is played.
                Log.e("VideoEditingActivity", "error loading video", e);
            }
        };

        if (mMediaSource == null) {
            Utils.uriToMediaSourceAsync(this, mVideoUri, mMediaSourceAsyncCallbackHandler);
        } else {
            mMediaSourceAsyncCallbackHandler.onMediaSourceLoaded(mMediaSource);
        }
    }

    @Override
    public void onClick(View v) {
        // Save starts the chain at step 0. The tab icons set selectedTab first and then swap the
        // fragment.
        switch (v.getId()) {
            case R.id.btnBaack:
                onBackPressed();
                break;
            case R.id.btnSave:
                //start trim
                showDialog();

                // Any earlier trim output is deleted first, as every later step does with its own
                // output file.
                trimResult = tempFolder.getPath() + "/trim_result.mp4";

                File destFile = new File(trimResult);
                if (destFile.exists()) {
                    destFile.delete();
                }

                // The trim bounds are strings stored by the trim tab, and
                // VideoControl.progressDurationInMs turns them into milliseconds for the -t
                // length. If they convert to 2,000 and 7,000 ms, -t becomes 5.0 seconds from the
                // -ss start.
                String startTime = prefUtils.getString("trimstartposition");
                String endTime = prefUtils.getString("trimendposition");
                String tempPath = "";

                // With trimming off, the end is the full preview length from onPrepared, so the
                // command keeps everything from the start position to the end.
                boolean isTrimActive = prefUtils.getBoolean("istrimactive", false);
                if (!isTrimActive) {
                    endTime = totalDuration;
                }


                // The trim input is the same preview file the player shows, chosen by the same
                // operation mapping as in onCreate.
                int selectedEffect = prefUtils.getInt("operation", 0);
                if (selectedEffect == 1) {
                    tempPath = tempFolder.getPath() + "/vid_normal.mp4";
                } else if (selectedEffect == 2) {
                    tempPath = tempFolder.getPath() + "/vid_reverse.mp4";
                } else if (selectedEffect == 3) {
                    tempPath = tempFolder.getPath() + "/vid_revfor.mp4";
                } else if (selectedEffect == 4) {
                    tempPath = tempFolder.getPath() + "/vid_forrev.mp4";
                }

                // This m4a file from the app temp path is passed as a second input next to the
                // preview.
                File audioFile = new File(MyApplication.getTempPath(), "muteAudio1.m4a");

                // Trim step, and the first link of the chain. -ss before -i seeks the input, and -t
                // keeps the length from the start to the end. The original audio is silenced with
                // volume=0.0. scale=480:-2 fixes the width at 480 and keeps the aspect ratio with an
                // even height, as libx264 requires: 1920x1080 becomes 480x270. Its success runs
                // with process 0 and starts the reverse step.
                String[] complexCommand = {"-ss", startTime, "-y", "-i", tempPath, "-i", audioFile.getPath(), "-t", "" + (VideoControl.progressDurationInMs(endTime) - VideoControl.progressDurationInMs(startTime)) / (float) 1000, "-strict", "experimental", "-af", "volume=0.0", "-filter:v", "scale=480:-2", "-c:v", "libx264", "-preset", "ultrafast", trimResult};
                Log.e("VideoEditingActivity", "process 0: ");
                // process is set to 0 before the command runs, so its success starts the reverse
                // step. This also restarts a chain that an earlier failure left at any other step.
                process = 0;
                execFFmpegBinary(complexCommand);

                break;
            case R.id.imgVideoReverseEffect: /**video reverse fragment*/
                selectedTab = 0;
                setFragment(settingsFragment);
                break;
            case R.id.imgVideoSpeefEffect: /**video speed fragment*/
                selectedTab = 1;
                setFragment(videoSpeedFragment);
                break;
            case R.id.imgVideoFilterEffect: /**video audio fragment*/
                selectedTab = 2;
                setFragment(audioFragment);
                break;
            case R.id.imgVideoLoopingEffect: /**video looping fragment*/
                selectedTab = 3;
                setFragment(videoLoopingFragment);
                break;
            case R.id.imgVideoTrimmerEffect: /**video trimmer fragment*/
                selectedTab = 4;
                setFragment(videoTrimmerFragment);
                break;
        }
    }

    /**
     * Creates a new non-cancelable dialog on each call and keeps only the newest in
     * progressDialog. The chain's failure handler, its last steps, onProgress and onResume all act
     * on this field, so it must be shown before the first command of a run.
     */
    private void showDialog() {
        progressDialog = new ProgressDialog(VideoEditingActivity.this);
        progressDialog.setMessage("Please wait. ");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * setIcon runs first and reads selectedTab, so callers must update the tab index before
     * calling this.
     */
    protected void setFragment(Fragment fragment) {
        setIcon();
        FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        // replace removes any fragment already in main_container, so only one tab's fragment is
        // attached at a time. commit applies the change asynchronously.
        t.replace(R.id.main_container, fragment);
        t.commit();
    }

    /**
     * Highlights exactly one of the five tab icons, chosen by selectedTab (0 to 4). Any other
     * value leaves the icons unchanged.
     */
    public void setIcon() {
        if (selectedTab == 0) {
            imgVideoReverseEffect.setImageDrawable(getResources().getDrawable(R.drawable.ic_video_reverse_effect_selected));
            imgVideoSpeefEffect.setImageDrawable(getResources().getDrawable(R.drawable.ic_video_speed_effect_unselected));
            imgVideoFilterEffect.setImageDrawable(getResources().getDrawable(R.drawable.ic_music_unselected));
            imgVideoLoopingEffect.setImageDrawable(getResources().getDrawable(R.drawable.ic_video_looping_effect_unselected));
            imgVideoTrimmerEffect.setImageDrawable(getResources().getDrawable(R.drawable.ic_video_trim_effect_unselected));
        } else if (selectedTab == 1) {
            imgVideoReverseEffect.setImageDrawable(getResources().getDrawable(R.drawable.ic_video_reverse_effect_unselected));
            imgVideoSpeefEffect.setImageDrawable(getResources().getDrawable(R.drawable.ic_video_speed_effect_selected));
            imgVideoFilterEffect.setImageDrawable(getResources().getDrawable(R.drawable.ic_music_unselected));
            imgVideoLoopingEffect.setImageDrawable(getResources().getDrawable(R.drawable.ic_video_looping_effect_unselected));
            imgVideoTrimmerEffect.setImageDrawable(getResources().getDrawable(R.drawable.ic_video_trim_effect_unselected));
        } else if (selectedTab == 2) {
            imgVideoReverseEffect.setImageDrawable(getResources().getDrawable(R.drawable.ic_video_reverse_effect_unselected));
            imgVideoSpeefEffect.setImageDrawable(getResources().getDrawable(R.drawable.ic_video_speed_effect_unselected));
            imgVideoFilterEffect.setImageDrawable(getResources().getDrawable(R.drawable.ic_music_selected));
            imgVideoLoopingEffect.setImageDrawable(getResources().getDrawable(R.drawable.ic_video_looping_effect_unselected));
            imgVideoTrimmerEffect.setImageDrawable(getResources().getDrawable(R.drawable.ic_video_trim_effect_unselected));
        } else if (selectedTab == 3) {
            imgVideoReverseEffect.setImageDrawable(getResources().getDrawable(R.drawable.ic_video_reverse_effect_unselected));
            imgVideoSpeefEffect.setImageDrawable(getResources().getDrawable(R.drawable.ic_video_speed_effect_unselected));
            imgVideoFilterEffect.setImageDrawable(getResources().getDrawable(R.drawable.ic_music_unselected));
            imgVideoLoopingEffect.setImageDrawable(getResources().getDrawable(R.drawable.ic_video_looping_effect_selected));
            imgVideoTrimmerEffect.setImageDrawable(getResources().getDrawable(R.drawable.ic_video_trim_effect_unselected));
        } else if (selectedTab == 4) {
            imgVideoReverseEffect.setImageDrawable(getResources().getDrawable(R.drawable.ic_video_reverse_effect_unselected));
            imgVideoSpeefEffect.setImageDrawable(getResources().getDrawable(R.drawable.ic_video_speed_effect_unselected));
            imgVideoFilterEffect.setImageDrawable(getResources().getDrawable(R.drawable.ic_music_unselected));
            imgVideoLoopingEffect.setImageDrawable(getResources().getDrawable(R.drawable.ic_video_looping_effect_unselected));
            imgVideoTrimmerEffect.setImageDrawable(getResources().getDrawable(R.drawable.ic_video_trim_effect_selected));
        }
    }

    /**
     * Gets the FFmpeg singleton once and asks it to load the binary, which reports back
     * asynchronously. An unsupported device shows the same toast whether it is reported by the
     * thrown FFmpegNotSupportedException or through onFailure. Any other exception is only logged.
     */
    private void loadFFMpegBinary() {
        try {
            if (ffmpeg == null) {
                Log.d(TAG, "ffmpeg : null");
                ffmpeg = FFmpeg.getInstance(this);
            }
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {

                @Override
                public void onFailure() {
                    Toast.makeText(VideoEditingActivity.this, "Unsuport FFMPEG", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess() {
                    Log.d(TAG, "ffmpeg : correct Loaded");
                }
            });
        } catch (FFmpegNotSupportedException e) {
            Toast.makeText(this, "Unsuport FFMPEG", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Log.d(TAG, "EXception not supported :" + e);
        }
    }

    /**
     * Runs one FFmpeg command with a response handler that drives the whole chain. On success the
     * handler reads process, sets the next value and starts the next command from inside the
     * callback, so the steps run one after another. An FFmpegCommandAlreadyRunningException,
     * thrown while another command is still running, is only logged, and the command is not
     * started.
     */
    private void execFFmpegBinary(final String[] command) {
        try {
            ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {
                @Override
                public void onFailure(String s) {
                    // A failing step ends the run: the dialog closes and no further command is
                    // issued. process keeps its value, and the next save resets it to 0.
                    Log.e("VideoEditingActivity", "onFailure: " + s);
                    progressDialog.dismiss();
                }

                @Override
                public void onSuccess(String s) {
                    Log.e("VideoEditingActivity", "onSuccess: " + s);
                    /**
                     * this function call multiple time so need to process what to do next
                     */
                    // when trim so accoring to that command process reverse,forward speed,reverse speed,forward speed,reverse and forward,forward and reverse
                    if (process == 0) {
                        // Trim finished, so the trimmed clip is reversed into reverse_result.mp4.
                        // The command string is split on single spaces, so the temp folder path
                        // must contain no spaces or it breaks into separate arguments.
                        process = 1;
                        String reversResult = tempFolder.getPath() + "/reverse_result.mp4";

                        File destFile = new File(reversResult);
                        if (destFile.exists()) {
                            destFile.delete();
                        }

                        // Each step pauses the looping preview if it is still playing. The chain
                        // never resumes it.
                        if (mVideoView.isPlaying()) {
                            mVideoView.pause();
                        }

                        String cmd = "-i " + tempFolder.getPath() + "/trim_result.mp4" + " -vf reverse -c:v libx264 -preset ultrafast " + reversResult;
                        String[] command = cmd.split(" ");
                        Log.e("VideoEditingActivity", "process 1: ");
                        execFFmpegBinary(command);

                    } else if (process == 1) {
                        // Reverse finished. The forward-speed command reads trim_result.mp4, not
                        // the reversed file, and writes forward_speed_result.mp4. setForwardSpeed
                        // must run first because it fills complexCommand.
                        process = 2;
                        String forwardSpeedResult = tempFolder.getPath() + "/forward_speed_result.mp4";

                        File destFile = new File(forwardSpeedResult);
                        if (destFile.exists()) {
                            destFile.delete();
                        }

                        if (mVideoView.isPlaying()) {
                            mVideoView.pause();
                        }
                        setForwardSpeed();
                        Log.e("VideoEditingActivity", "process 2: ");
                        execFFmpegBinary(complexCommand);
                    } else if (process == 2) {
                        // Forward speed finished. The reverse-speed command runs for every
                        // operation. For operations 1 and 2, process skips to 4, so its success
                        // goes straight to the loop step without a join. For operations 3 and 4 it
                        // becomes 3, and the join step follows.
                        process = 3;
                        selectedEffect = prefUtils.getInt("operation", 0);
                        if (selectedEffect == 1) {
                            process = 4;
                        } else if (selectedEffect == 2) {
                            process = 4;
                        }

                        String reverseSpeedResult = tempFolder.getPath() + "/reverse_speed_result.mp4";

                        File destFile = new File(reverseSpeedResult);
                        if (destFile.exists()) {
                            destFile.delete();
                        }
                        if (mVideoView.isPlaying()) {
                            mVideoView.pause();
                        }

                        setReverseSpeed();
                        Log.e("VideoEditingActivity", "process 3: ");
                        execFFmpegBinary(complexCommand);
                    } else if (process == 3) {
                        // Reverse speed finished for operations 3 and 4. The two speed results are
                        // joined with the concat demuxer: reverse then forward for 3, forward then
                        // reverse for 4. -c copy joins the streams without re-encoding, and both
                        // parts were encoded with the same settings by the speed templates. The
                        // -safe 0 option lets the list file hold absolute paths.
                        selectedEffect = prefUtils.getInt("operation", 0);
                        if (selectedEffect == 3) {
                            //reverse and forward
                            process = 4;
                            String revforResult = tempFolder.getPath() + "/reverse_forward_speed_result.mp4";
                            File destFile = new File(revforResult);
                            if (destFile.exists()) {
                                destFile.delete();
                            }
                            String forwardSpeedResult = tempFolder.getPath() + "/forward_speed_result.mp4";
                            String reverseSpeedResult = tempFolder.getPath() + "/reverse_speed_result.mp4";

                            String[] arr = {reverseSpeedResult, forwardSpeedResult};
                            String list = generateList(arr);
                            String cmd = "-f concat -safe 0 -i " + list + " -c copy " + revforResult;
                            if (mVideoView.isPlaying()) {
                                mVideoView.pause();
                            }
                            String[] command = cmd.split(" ");
                            Log.e("VideoEditingActivity", "process 4: ");
                            execFFmpegBinary(command);

                        } else if (selectedEffect == 4) {
                            //forward and reverse
                            process = 4;
                            String forRevResult = tempFolder.getPath() + "/forward_reverse_speed_result.mp4";
                            File destFile = new File(forRevResult);
                            if (destFile.exists()) {
                                destFile.delete();
                            }
                            String forwardSpeedResult = tempFolder.getPath() + "/forward_speed_result.mp4";
                            String reverseSpeedResult = tempFolder.getPath() + "/reverse_speed_result.mp4";

                            String[] arr = {forwardSpeedResult, reverseSpeedResult};
                            String list = generateList(arr);

                            String cmd = "-f concat -safe 0 -i " + list + " -c copy " + forRevResult;
                            if (mVideoView.isPlaying()) {
                                mVideoView.pause();
                            }
                            String[] command = cmd.split(" ");
                            Log.e("VideoEditingActivity", "process 5: ");
                            execFFmpegBinary(command);
                        }
                    } else if (process == 4) {
                        // Join finished, or reverse speed for operations 1 and 2. The
                        // isradioselectedid preference sets how many times, 1 to 4, the
                        // operation's final clip is listed before the list is joined with stream
                        // copy. For example, with 3 a 4-second clip becomes a 12-second
                        // looping.mp4.
                        process = 5;
                        String list = null;
                        String loopingResult = tempFolder.getPath() + "/looping.mp4";
                        String loopInput = "";

                        selectedEffect = prefUtils.getInt("operation", 0);
                        if (selectedEffect == 1) {
                            loopInput = tempFolder.getPath() + "/forward_speed_result.mp4";
                        } else if (selectedEffect == 2) {
                            loopInput = tempFolder.getPath() + "/reverse_speed_result.mp4";
                        } else if (selectedEffect == 3) {
                            loopInput = tempFolder.getPath() + "/reverse_forward_speed_result.mp4";
                        } else if (selectedEffect == 4) {
                            loopInput = tempFolder.getPath() + "/forward_reverse_speed_result.mp4";
                        }

                        int selectedRadioId = prefUtils.getInt("isradioselectedid", 0);

                        switch (selectedRadioId) {
                            case 1:
                                String[] arr = {loopInput};
                                list = generateList(arr);
                                break;
                            case 2:
                                String[] arrs = {loopInput, loopInput};
                                list = generateList(arrs);
                                break;
                            case 3:
                                String[] arrss = {loopInput, loopInput, loopInput};
                                list = generateList(arrss);
                                break;
                            case 4:
                                String[] arrs4 = {loopInput, loopInput, loopInput, loopInput};
                                list = generateList(arrs4);
                                break;
                        }

                        File destFile = new File(loopingResult);
                        if (destFile.exists()) {
                            destFile.delete();
                        }

                        String cmd = "-f concat -safe 0 -i " + list + " -c copy " + loopingResult;
                        String[] command = cmd.split(" ");
                        if (mVideoView.isPlaying()) {
                            mVideoView.pause();
                        }
                        Log.e("VideoEditingActivity", "process 6: ");
                        execFFmpegBinary(command);

                    } else if (process == 5) {
                        // Loop finished, so process returns to 0 and the dialog closes before the
                        // audio decision below.
                        process = 0;
                        Log.e("VideoEditingActivity", "process 7: ");
                        if (mVideoView.isPlaying()) {
                            mVideoView.pause();
                        }
                        progressDialog.dismiss();

                        // With audio chosen and the picked file present, the chain pauses here for
                        // the trim dialog. That dialog resumes it at step 6 or skips to sharing.
                        // Otherwise the loop file itself is shared, and the trim flag is
                        // cleared so the next edit starts untrimmed.
                        boolean isSelectedAudio = prefUtils.getBoolean("isaudioselected", false);
                        File file = new File(ConstantFlag.APP_FOLDER + "/audio.mp3");
                        if (isSelectedAudio && file.exists()) {
                            showAddAudioDialog();
                        } else {
                            prefUtils.putBoolean("istrimactive", false);
                            Intent intent = new Intent(VideoEditingActivity.this, ShareVideoActivity.class);
                            intent.putExtra("finalvideo", tempFolder.getPath() + "/looping.mp4");
                            startActivity(intent);
                        }
                    } else if (process == 6) {
                        // Audio trim finished; the audio dialog's OK button set process to 6. The
                        // looping video and trimaudio.mp3 are muxed into audiovideo.mp4. -map
                        // 0:v:0 takes the video from the first input and -map 1:a:0 the audio from
                        // the second. -shortest stops at the shorter of the two, so a longer song
                        // is cut to the video length.
                        process = 7;
                        File file = new File(tempFolder.getPath() + "/audiovideo.mp4");
                        if (file.exists()) {
                            file.delete();
                        }

                        File trimTempAudio = new File(tempFolder + "/trimaudio.mp3");
                        if (trimTempAudio.exists()) {
                            String coomandStr = "-i " + tempFolder.getPath() + "/looping.mp4 -i " + trimTempAudio.getPath() + " -strict experimental -vcodec mpeg4 -b 2097152 -c copy -map 0:v:0 -map 1:a:0 -shortest " + file.getPath();
                            String[] command = coomandStr.split(" ");
                            Log.e("VideoEditingActivity", "process 8: ");
                            process = 7;
                            execFFmpegBinary(command);
                        }

                    } else if (process == 7) {
                        // Mux finished, so the chain ends. The trim flag is cleared as in step 5,
                        // and audiovideo.mp4 is shared instead of looping.mp4.
                        process = 0;
                        progressDialog.dismiss();
                        prefUtils.putBoolean("istrimactive", false);
                        Intent intent = new Intent(VideoEditingActivity.this, ShareVideoActivity.class);
                        intent.putExtra("finalvideo", tempFolder.getPath() + "/audiovideo.mp4");
                        startActivity(intent);
                    }
                }

                @Override
                public void onProgress(String s) {
                    // FFmpeg log lines carry the encoded position as time=HH:MM:SS.xx. The eleven
                    // characters after the last time= are converted by
                    // VideoControl.progressDurationInMs and divided by durationInMs. If they
                    // convert to 3,520 ms against a durationInMs of 7,040, the message reads 50%.
                    // A result of 100 or more shows no number. Every line, matched or not, is
                    // logged.
                    if (s.contains("time=")) {
                        int currentTime = (int) ((double) VideoControl.progressDurationInMs(s.substring(s.lastIndexOf("time=") + 5, s.lastIndexOf("time=") + 16)) / durationInMs * 100);
                        if (currentTime >= 100) {
                            progressDialog.setMessage("Please wait...");
                        } else {
                            progressDialog.setMessage("Please wait..." + (int) ((double) VideoControl.progressDurationInMs(s.substring(s.lastIndexOf("time=") + 5, s.lastIndexOf("time=") + 16)) / durationInMs * 100) + "%             ");
                        }
                    }
                    Log.e("VideoEditingActivity", "onProgress: " + s);
                }

                @Override
                public void onStart() {
                    Log.e("VideoEditingActivity", "onStart: ");
                }

                @Override
                public void onFinish() {
                    Log.e("VideoEditingActivity", "onFinish: ");
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            Log.e("VideoEditingActivity", "execFFmpegBinary: ");
        }
    }

    /**
     * Writes the list file for the concat demuxer and returns its absolute path. Each call creates
     * a new temp file with one file '<path>' line per input, in order and with duplicates allowed.
     * A path that holds a single quote would end the quoted name early. On an IOException it
     * returns "/" instead. Nothing here deletes the list files.
     */
    private static String generateList(final String[] inputs) {
        Writer writer = null;
        File list = null;
        try {
            list = File.createTempFile("ffmpeg-list", ".txt");
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(list)));
            for (final String input : inputs) {
                writer.write("file '" + input + "'\n");
                Log.d(TAG, "Writing to list file: file '" + input + "'");
            }
        } catch (final IOException e) {
            e.printStackTrace();
            return "/";
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (final IOException e) {
                    e.printStackTrace();
                }
            }
        }
        Log.d(TAG, "Wrote list file to " + list.getAbsolutePath());

        return list.getAbsolutePath();
    }

    /**
     * Builds, without running, the forward-speed command for trim_result.mp4 from the forwardspeed
     * preference into complexCommand, and step 1 of the chain runs it right away. Bands 0 to 22
     * share the 6.0 slowdown and 67 to 100 share the 0.25 speedup, so there are six distinct
     * speeds. A value outside 0 to 100 matches no band and leaves complexCommand as it was.
     */
    public void setForwardSpeed() {

        forwardSpeed = prefUtils.getInt("forwardspeed", 0);

        // The stored slider value, presumably 0 to 100, is mapped in bands of about eleven to a
        // fixed speed factor. setpts scales video timestamps: 6.0*PTS stretches the clip, so 2 s
        // becomes 12 s, and 0.25*PTS turns 8 s into 2 s. Each atempo stage is kept within 0.5 to
        // 2.0, so larger audio changes are chained. For example, 0.5,0.5 gives 0.25, which matches
        // setpts=4.0. A value of 0, the bar's left end, falls in the slowest band.
        if (forwardSpeed >= 0 && forwardSpeed <= 11) {
            complexCommand = new String[]{"-y", "-i", tempFolder.getPath() + "/trim_result.mp4", "-strict", "experimental", "-filter_complex", "[0:v]setpts=6.0*PTS[v];[0:a]atempo=0.5,atempo=0.5,atempo=0.5[a]", "-map", "[v]", "-map", "[a]", "-r", "25", "-b:v", "5000k", "-minrate", "5000k", "-maxrate", "5000k", "-vcodec", "mpeg4", "-ab", "48000", "-ac", "2", "-ar", "22050", "-c:v", "libx264", "-preset", "superfast", tempFolder.getPath() + "/forward_speed_result.mp4"};
        } else if (forwardSpeed >= 12 && forwardSpeed <= 22) {
            complexCommand = new String[]{"-y", "-i", tempFolder.getPath() + "/trim_result.mp4", "-strict", "experimental", "-filter_complex", "[0:v]setpts=6.0*PTS[v];[0:a]atempo=0.5,atempo=0.5,atempo=0.5[a]", "-map", "[v]", "-map", "[a]", "-r", "25", "-b:v", "5000k", "-minrate", "5000k", "-maxrate", "5000k", "-vcodec", "mpeg4", "-ab", "48000", "-ac", "2", "-ar", "22050", "-c:v", "libx264", "-preset", "superfast", tempFolder.getPath() + "/forward_speed_result.mp4"};

        } else if (forwardSpeed >= 23 && forwardSpeed <= 33) {
            complexCommand = new String[]{"-y", "-i", tempFolder.getPath() + "/trim_result.mp4", "-strict", "experimental", "-filter_complex", "[0:v]setpts=4.0*PTS[v];[0:a]atempo=0.5,atempo=0.5[a]", "-map", "[v]", "-map", "[a]", "-r", "25", "-b:v", "5000k", "-minrate", "5000k", "-maxrate", "5000k", "-vcodec", "mpeg4", "-ab", "48000", "-ac", "2", "-ar", "22050", "-c:v", "libx264", "-preset", "superfast", tempFolder.getPath() + "/forward_speed_result.mp4"};

        } else if (forwardSpeed >= 34 && forwardSpeed <= 44) {
            complexCommand = new String[]{"-y", "-i", tempFolder.getPath() + "/trim_result.mp4", "-strict", "experimental", "-filter_complex", "[0:v]setpts=2.0*PTS[v];[0:a]atempo=0.5[a]", "-map", "[v]", "-map", "[a]", "-r", "25", "-b:v", "5000k", "-minrate", "5000k", "-maxrate", "5000k", "-vcodec", "mpeg4", "-ab", "48000", "-ac", "2", "-ar", "22050", "-c:v", "libx264", "-preset", "superfast", tempFolder.getPath() + "/forward_speed_result.mp4"};

        } else if (forwardSpeed >= 45 && forwardSpeed <= 55) {
            // The middle band keeps the original speed. It has no filter graph, only the re-encode
            // at 25 fps and 5000k with 22,050 Hz stereo audio, so this output matches the other
            // bands for the later stream-copy join.
            complexCommand = new String[]{"-y", "-i", tempFolder.getPath() + "/trim_result.mp4", "-strict", "experimental", "-r", "25", "-b:v", "5000k", "-minrate", "5000k", "-maxrate", "5000k", "-vcodec", "mpeg4", "-ab", "48000", "-ac", "2", "-ar", "22050", "-c:v", "libx264", "-preset", "superfast", tempFolder.getPath() + "/forward_speed_result.mp4"};

        } else if (forwardSpeed >= 56 && forwardSpeed <= 66) {
            complexCommand = new String[]{"-y", "-i", tempFolder.getPath() + "/trim_result.mp4", "-strict", "experimental", "-filter_complex", "[0:v]setpts=0.5*PTS[v];[0:a]atempo=2.0[a]", "-map", "[v]", "-map", "[a]", "-r", "25", "-b:v", "5000k", "-minrate", "5000k", "-maxrate", "5000k", "-vcodec", "mpeg4", "-ab", "48000", "-ac", "2", "-ar", "22050", "-c:v", "libx264", "-preset", "superfast", tempFolder.getPath() + "/forward_speed_result.mp4"};

        } else if (forwardSpeed >= 67 && forwardSpeed <= 77) {
            complexCommand = new String[]{"-y", "-i", tempFolder.getPath() + "/trim_result.mp4", "-strict", "experimental", "-filter_complex", "[0:v]setpts=0.25*PTS[v];[0:a]atempo=2.0,atempo=2.0[a]", "-map", "[v]", "-map", "[a]", "-r", "25", "-b:v", "5000k", "-minrate", "5000k", "-maxrate", "5000k", "-vcodec", "mpeg4", "-ab", "48000", "-ac", "2", "-ar", "22050", "-c:v", "libx264", "-preset", "superfast", tempFolder.getPath() + "/forward_speed_result.mp4"};


        } else if (forwardSpeed >= 78 && forwardSpeed <= 88) {
            complexCommand = new String[]{"-y", "-i", tempFolder.getPath() + "/trim_result.mp4", "-strict", "experimental", "-filter_complex", "[0:v]setpts=0.25*PTS[v];[0:a]atempo=2.0,atempo=2.0[a]", "-map", "[v]", "-map", "[a]", "-r", "25", "-b:v", "5000k", "-minrate", "5000k", "-maxrate", "5000k", "-vcodec", "mpeg4", "-ab", "48000", "-ac", "2", "-ar", "22050", "-c:v", "libx264", "-preset", "superfast", tempFolder.getPath() + "/forward_speed_result.mp4"};

        } else if (forwardSpeed >= 88 && forwardSpeed <= 100) {
            complexCommand = new String[]{"-y", "-i", tempFolder.getPath() + "/trim_result.mp4", "-strict", "experimental", "-filter_complex", "[0:v]setpts=0.25*PTS[v];[0:a]atempo=2.0,atempo=2.0[a]", "-map", "[v]", "-map", "[a]", "-r", "25", "-b:v", "5000k", "-minrate", "5000k", "-maxrate", "5000k", "-vcodec", "mpeg4", "-ab", "48000", "-ac", "2", "-ar", "22050", "-c:v", "libx264", "-preset", "superfast", tempFolder.getPath() + "/forward_speed_result.mp4"};
        }
    }

    /**
     * Uses the same band table as setForwardSpeed, applied to reverse_result.mp4 with the
     * reversespeed preference and written to reverse_speed_result.mp4. Both tables use identical
     * encode settings, which the join and loop steps depend on because they copy streams instead
     * of re-encoding.
     */
    public void setReverseSpeed() {

        reverseSpeed = prefUtils.getInt("reversespeed", 0);
        if (reverseSpeed >= 0 && reverseSpeed <= 11) {
            complexCommand = new String[]{"-y", "-i", tempFolder.getPath() + "/reverse_result.mp4", "-strict", "experimental", "-filter_complex", "[0:v]setpts=6.0*PTS[v];[0:a]atempo=0.5,atempo=0.5,atempo=0.5[a]", "-map", "[v]", "-map", "[a]", "-r", "25", "-b:v", "5000k", "-minrate", "5000k", "-maxrate", "5000k", "-vcodec", "mpeg4", "-ab", "48000", "-ac", "2", "-ar", "22050", "-c:v", "libx264", "-preset", "superfast", tempFolder.getPath() + "/reverse_speed_result.mp4"};
        } else if (reverseSpeed >= 12 && reverseSpeed <= 22) {
            complexCommand = new String[]{"-y", "-i", tempFolder.getPath() + "/reverse_result.mp4", "-strict", "experimental", "-filter_complex", "[0:v]setpts=6.0*PTS[v];[0:a]atempo=0.5,atempo=0.5,atempo=0.5[a]", "-map", "[v]", "-map", "[a]", "-r", "25", "-b:v", "5000k", "-minrate", "5000k", "-maxrate", "5000k", "-vcodec", "mpeg4", "-ab", "48000", "-ac", "2", "-ar", "22050", "-c:v", "libx264", "-preset", "superfast", tempFolder.getPath() + "/reverse_speed_result.mp4"};

        } else if (reverseSpeed >= 23 && reverseSpeed <= 33) {
            complexCommand = new String[]{"-y", "-i", tempFolder.getPath() + "/reverse_result.mp4", "-strict", "experimental", "-filter_complex", "[0:v]setpts=4.0*PTS[v];[0:a]atempo=0.5,atempo=0.5[a]", "-map", "[v]", "-map", "[a]", "-r", "25", "-b:v", "5000k", "-minrate", "5000k", "-maxrate", "5000k", "-vcodec", "mpeg4", "-ab", "48000", "-ac", "2", "-ar", "22050", "-c:v", "libx264", "-preset", "superfast", tempFolder.getPath() + "/reverse_speed_result.mp4"};

        } else if (reverseSpeed >= 34 && reverseSpeed <= 44) {
            complexCommand = new String[]{"-y", "-i", tempFolder.getPath() + "/reverse_result.mp4", "-strict", "experimental", "-filter_complex", "[0:v]setpts=2.0*PTS[v];[0:a]atempo=0.5[a]", "-map", "[v]", "-map", "[a]", "-r", "25", "-b:v", "5000k", "-minrate", "5000k", "-maxrate", "5000k", "-vcodec", "mpeg4", "-ab", "48000", "-ac", "2", "-ar", "22050", "-c:v", "libx264", "-preset", "superfast", tempFolder.getPath() + "/reverse_speed_result.mp4"};

        } else if (reverseSpeed >= 45 && reverseSpeed <= 55) {
            complexCommand = new String[]{"-y", "-i", tempFolder.getPath() + "/reverse_result.mp4", "-strict", "experimental", "-r", "25", "-b:v", "5000k", "-minrate", "5000k", "-maxrate", "5000k", "-vcodec", "mpeg4", "-ab", "48000", "-ac", "2", "-ar", "22050", "-c:v", "libx264", "-preset", "superfast", tempFolder.getPath() + "/reverse_speed_result.mp4"};

        } else if (reverseSpeed >= 56 && reverseSpeed <= 66) {
            complexCommand = new String[]{"-y", "-i", tempFolder.getPath() + "/reverse_result.mp4", "-strict", "experimental", "-filter_complex", "[0:v]setpts=0.5*PTS[v];[0:a]atempo=2.0[a]", "-map", "[v]", "-map", "[a]", "-r", "25", "-b:v", "5000k", "-minrate", "5000k", "-maxrate", "5000k", "-vcodec", "mpeg4", "-ab", "48000", "-ac", "2", "-ar", "22050", "-c:v", "libx264", "-preset", "superfast", tempFolder.getPath() + "/reverse_speed_result.mp4"};

        } else if (reverseSpeed >= 67 && reverseSpeed <= 77) {
            complexCommand = new String[]{"-y", "-i", tempFolder.getPath() + "/reverse_result.mp4", "-strict", "experimental", "-filter_complex", "[0:v]setpts=0.25*PTS[v];[0:a]atempo=2.0,atempo=2.0[a]", "-map", "[v]", "-map", "[a]", "-r", "25", "-b:v", "5000k", "-minrate", "5000k", "-maxrate", "5000k", "-vcodec", "mpeg4", "-ab", "48000", "-ac", "2", "-ar", "22050", "-c:v", "libx264", "-preset", "superfast", tempFolder.getPath() + "/reverse_speed_result.mp4"};

        } else if (reverseSpeed >= 78 && reverseSpeed <= 88) {
            complexCommand = new String[]{"-y", "-i", tempFolder.getPath() + "/reverse_result.mp4", "-strict", "experimental", "-filter_complex", "[0:v]setpts=0.25*PTS[v];[0:a]atempo=2.0,atempo=2.0[a]", "-map", "[v]", "-map", "[a]", "-r", "25", "-b:v", "5000k", "-minrate", "5000k", "-maxrate", "5000k", "-vcodec", "mpeg4", "-ab", "48000", "-ac", "2", "-ar", "22050", "-c:v", "libx264", "-preset", "superfast", tempFolder.getPath() + "/reverse_speed_result.mp4"};

        } else if (reverseSpeed >= 88 && reverseSpeed <= 100) {
            complexCommand = new String[]{"-y", "-i", tempFolder.getPath() + "/reverse_result.mp4", "-strict", "experimental", "-filter_complex", "[0:v]setpts=0.25*PTS[v];[0:a]atempo=2.0,atempo=2.0[a]", "-map", "[v]", "-map", "[a]", "-r", "25", "-b:v", "5000k", "-minrate", "5000k", "-maxrate", "5000k", "-vcodec", "mpeg4", "-ab", "48000", "-ac", "2", "-ar", "22050", "-c:v", "libx264", "-preset", "superfast", tempFolder.getPath() + "/reverse_speed_result.mp4"};

        }
    }

    /**
     * Opens a full-screen list of the device's audio files from getAudioFiles. MusicAdapter
     * receives both the list and the dialog, and the back icon only dismisses the dialog. It is
     * opened by the audio tab's broadcast with is_add_audio set.
     */
    public void songDialog() {
        Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.song_dialog);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.TOP;
        window.setAttributes(wlp);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        allAudio = getAudioFiles(getApplicationContext());
        ImageView btnBaack = dialog.findViewById(R.id.btnBaack);
        TextView txtTitle = dialog.findViewById(R.id.txtTitle);
        ImageView view = dialog.findViewById(R.id.btnSave);
        ListView listView = dialog.findViewById(R.id.audioListView);
        MusicAdapter adapter = new MusicAdapter(this, allAudio, dialog);
        listView.setAdapter(adapter);
        txtTitle.setText("My Music");
        txtTitle.setTypeface(getBoldFont());
        btnBaack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Fields of the audio slice dialog. They are reassigned each time showAddAudioDialog runs, and
     * StateObserver reads them while it polls.
     */
    private ArrayList<MusicInfo> allAudio;
    private TextView txtDialogSongTitle;
    private Button btnCancelDialog, btnOkDialog;
    private TextView textViewLeft, centerPoint, textViewRight;
    /**
     * Thumb positions in whole seconds, written on every thumb move: 12,750 ms is stored as 12.
     */
    private int mStartPos, mEndPos;
    /**
     * Position in milliseconds where the slice loop restarts. It follows the left thumb and starts
     * at 0.
     */
    int startPos;
    /**
     * One MediaPlayer per audio dialog, released by the dialog's OK and Cancel buttons.
     * StateObserver reads it every 50 ms while polling.
     */
    private MediaPlayer player = null;
    private VideoSliceSeekBar seekbars = null;

    /**
     * Lets the user pick the part of the chosen song to keep. The dialog cannot be cancelled, so
     * only OK or Cancel close it, and both pause and release the player and stop the polling. OK
     * trims the song from startingTime and continues the chain at step 6. Cancel shares the video
     * without audio.
     */
    public void showAddAudioDialog() {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.play_song_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        String audioName = prefUtils.getString("selectedaudioname");
        String audioPath = prefUtils.getString("selectedaudiopath");

        txtDialogSongTitle = dialog.findViewById(R.id.txtSongTitle);
        btnCancelDialog = dialog.findViewById(R.id.btnCancelDialog);
        btnOkDialog = dialog.findViewById(R.id.btnOkDialog);
        textViewLeft = dialog.findViewById(R.id.left_pointer);
        centerPoint = dialog.findViewById(R.id.center_pointer);
        textViewRight = dialog.findViewById(R.id.right_pointer);

        setMyFontNormal(dialog.findViewById(R.id.rootLayout));

        txtDialogSongTitle.setText(audioName);
        txtDialogSongTitle.setSelected(false);
        txtDialogSongTitle.setTypeface(getNormalFont());

        seekbars = dialog.findViewById(R.id.seek_bar);
        // The song is prepared synchronously from the stored path and set to loop. It is started,
        // then paused, moved to the left thumb and started again with polling, so the bar's
        // progress thumb begins at the left edge.
        player = new MediaPlayer();
        try {
            player.setDataSource(audioPath);
            player.prepare();
            player.setLooping(true);
            player.start();
            if (player.isPlaying()) {
                player.pause();
                player.seekTo(seekbars.getLeftProgress());
                seekbars.videoPlayingProgress(seekbars.getLeftProgress());

                player.start();
                videoStateObserver.startVideoProgressObserving();
            }

            // Example: 185,000 ms gives 185 s, shown as 03:05 at the right end. Minutes are taken
            // within the hour.
            int milisecond = player.getDuration();
            int sec = milisecond / 1000;
            int hours = sec / 3600;
            int minutes = sec % 3600 / 60;
            int seconds = sec % 60;

            textViewRight.setText(String.format("%02d:%02d", minutes, seconds));

            // The bar's range is the song length in milliseconds, the same unit its thumbs report
            // in the listener below.
            seekbars.setMaxValue(player.getDuration());
            seekbars.setSeekBarChangeListener(new VideoSliceSeekBar.SeekBarChangeListener() {
                @Override
                public void SeekBarValueChanged(int leftThumb, int rightThumb) {
                    textViewLeft.setText(getTimeForTrackFormat(leftThumb, true));
                    textViewRight.setText(getTimeForTrackFormat(rightThumb, true));

                    // Setting oneTimeFlag makes StateObserver keep playback inside the right thumb
                    // from now on. Before any move it only tracks the position.
                    oneTimeFlag = 1;
                    mStartPos = leftThumb / 1000;
                    mEndPos = rightThumb / 1000;

                    // Example: a left thumb at 72,750 ms gives 00:01:12, which the OK button
                    // passes as -ss to the audio trim.
                    int s_hrs = (int) TimeUnit.MILLISECONDS.toHours(leftThumb) % 24;
                    int s_min = (int) TimeUnit.MILLISECONDS.toMinutes(leftThumb) % 60;
                    int s_sec = (int) TimeUnit.MILLISECONDS.toSeconds(leftThumb) % 60;

                    startingTime = String.format("%02d:%02d:%02d", s_hrs, s_min, s_sec);
                    Log.e(TAG, "SeekBarValueChanged startingTime: " + startingTime);

                    int e_hrs = (int) TimeUnit.MILLISECONDS.toHours(rightThumb) % 24;
                    int e_min = (int) TimeUnit.MILLISECONDS.toMinutes(rightThumb) % 60;
                    int e_sec = (int) TimeUnit.MILLISECONDS.toSeconds(rightThumb) % 60;

                    endingTime = String.format("%02d:%02d:%02d", e_hrs, e_min, e_sec);
                    Log.e(TAG, "SeekBarValueChanged endingTime: " + endingTime);
                    // Only a moved left thumb restarts playback, and only while the song is
                    // playing. A moved right thumb changes just the bound that StateObserver
                    // checks.
                    if (startPos == leftThumb) {
                        startPos = leftThumb;
                    } else if (startPos != leftThumb) {
                        if (player.isPlaying()) {
                            player.pause();
                            player.seekTo(seekbars.getLeftProgress());
                            startPos = leftThumb;
                            seekbars.videoPlayingProgress(seekbars.getLeftProgress());
                            player.start();
                            videoStateObserver.startVideoProgressObserving();
                        }
                    }
                }
            });
        } catch (IOException e) {
            // A song that cannot be read is only logged, and the dialog still opens.
            e.printStackTrace();
        }

        // OK trims the song by stream copy from startingTime to its end into trimaudio.mp3 and
        // sets process to 6, so the success of that command muxes the audio with the loop. The
        // dialog, polling and player are released before the command starts. When audio.mp3 is
        // missing nothing runs, and the dialog stays open.
        btnOkDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player.isPlaying()) {
                    player.pause();
                }
                File orignalTempAudio = new File(ConstantFlag.APP_FOLDER + "/audio.mp3");
                File trimTempAudio = new File(tempFolder + "/trimaudio.mp3");

                if (trimTempAudio.exists()) {
                    trimTempAudio.delete();
                }

                if (orignalTempAudio.exists()) {
                    String cmd = "-i " + orignalTempAudio.getAbsolutePath() + " -strict experimental -acodec copy -ss " + startingTime + " " + trimTempAudio.getPath();
                    String[] command = cmd.split(" ");
                    Log.e("VideoEditingActivity", "process 8: ");
                    process = 6;
                    showDialog();
                    dialog.dismiss();
                    videoStateObserver.stopVideoProgressObserving();
                    player.release();
                    execFFmpegBinary(command);
                }
            }
        });

        // Cancel skips the audio: the player is released and looping.mp4 is shared as it is.
        btnCancelDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player.isPlaying()) {
                    player.pause();
                }
                dialog.dismiss();
                videoStateObserver.stopVideoProgressObserving();
                player.release();
                Intent intent = new Intent(VideoEditingActivity.this, ShareVideoActivity.class);
                intent.putExtra("finalvideo", tempFolder.getPath() + "/looping.mp4");
                startActivity(intent);
            }
        });

        dialog.show();
    }

    private int oneTimeFlag;
    /**
     * Created with the activity on the main thread, so its messages and posted work run on that
     * thread, where the player and views are used.
     */
    private StateObserver videoStateObserver = new StateObserver();

    /**
     * Polls the player every 50 ms while the audio dialog is open. startVideoProgressObserving
     * sends message 0, and handleMessage moves the bar's progress thumb and posts observerWork.
     * observerWork updates the center time and calls startVideoProgressObserving again, which
     * closes the cycle. alreadyStarted keeps the cycle to a single pending message.
     */
    private class StateObserver extends Handler {
        private boolean alreadyStarted = false;
        private Runnable observerWork = new Runnable() {
            @Override
            public void run() {
                int milisecond = player.getCurrentPosition();
                int sec = milisecond / 1000;
                int hours = sec / 3600;
                int minutes = sec % 3600 / 60;
                int seconds = sec % 60;

                centerPoint.setText(String.format("%02d:%02d", minutes, seconds));
                startVideoProgressObserving();
            }
        };

        /**
         * The flag blocks a second message while one is queued. handleMessage clears it, so the
         * next observerWork can send the message again.
         */
        private void startVideoProgressObserving() {
            if (!alreadyStarted) {
                alreadyStarted = true;
                sendEmptyMessage(0);
            }
        }

        // Drops whatever is queued, so that the next dialog can start the polling again.
        private void stopVideoProgressObserving() {
            removeCallbacksAndMessages(null);
            alreadyStarted = false;
        }

        @Override
        public void handleMessage(Message msg) {
            alreadyStarted = false;
            seekbars.videoPlayingProgress(player.getCurrentPosition());

            // Until a thumb has moved, polling continues unconditionally. After that it continues
            // only while the song plays and is short of the right thumb. On reaching the right
            // thumb, the song returns to startPos and restarts, so the slice plays in a loop. When
            // the song is paused, no restart happens and polling stops until it is started again.
            if (0 == oneTimeFlag) {
                postDelayed(observerWork, 50);
            } else {
                if ((player.isPlaying()) && (player.getCurrentPosition() < seekbars.getRightProgress())) {
                    postDelayed(observerWork, 50);
                } else {
                    if (player.isPlaying()) {
                        player.pause();
                        player.seekTo(startPos);
                        seekbars.videoPlayingProgress(seekbars.getLeftProgress());
                        player.start();
                        videoStateObserver.startVideoProgressObserving();
                    }
                    seekbars.setSliceBlocked(false);
                    seekbars.removeVideoStatusThumb();
                }
            }
        }
    }


    /**
     * Formats milliseconds as minutes:seconds with the seconds padded to two digits. Example:
     * 125,000 ms gives 2 minutes and 5 seconds, so 02:05 with the flag set and 2:05 without it.
     * Minutes are not wrapped into hours: 3,725,000 ms gives 62:05.
     */
    public static String getTimeForTrackFormat(int timeInMills, boolean display2DigitsInMinsSection) {
        int minutes = timeInMills / (1000 * 60);
        int seconds = (timeInMills - minutes * 1000 * 60) / 1000;
        String result = (display2DigitsInMinsSection && minutes < 10 ? "0" : "");

        result += "" + minutes + ":";

        if (seconds < 10) {
            result += "0" + seconds;
        } else {
            result += "" + seconds;
        }
        return result;
    }

    /**
     * Reacts to the USER_ACTION broadcasts from the tab fragments. The intent carries
     * tabinsideoperation and, for audio, is_add_audio. The sending tab is read from the key
     * preference. Value 1 only logs. Value 0, the default, reloads the preview for Settings,
     * changes the live preview speed for speed, and opens the song list for audio when
     * is_add_audio is true.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                int tabInSideOperation = intent.getIntExtra("tabinsideoperation", 0);
                if (tabInSideOperation == 1) {
                    Log.e(TAG, "onReceive: tabInSideOperation 1");
                    String key = prefUtils.getString("key");
                    if (key.equals("Settings")) {
                        Log.e(TAG, "onReceive: settings");
                    } else if (key.equals("speed")) {
                        boolean isChangeSpeed = prefUtils.getBoolean("ischangespeed", false);
                        if (isChangeSpeed) {
                            Log.e(TAG, "isChangeSpeed: " + isChangeSpeed);
                        } else {
                            Log.e(TAG, "isChangeSpeed: " + isChangeSpeed);
                        }
                    } else if (key.equals("audio")) {
                        Log.e(TAG, "onReceive: audio");
                    } else if (key.equals("loop")) {
                        Log.e(TAG, "onReceive: loop");
                    } else if (key.equals("trim")) {
                        Log.e(TAG, "onReceive: trim");
                    }
                } else if (tabInSideOperation == 0) {
                    Log.e(TAG, "onReceive: tabInSideOperation 0");
                    String key = prefUtils.getString("key");
                    Log.e(TAG, "tabInSideOperation: 0");
                    if (key.equals("Settings")) {
                        Log.e(TAG, "onReceive: settings");
                        // Settings reloads both the operation and the speed, and initPlayer then
                        // plays the new preview file. With a cached source this happens at once.
                        selectedEffect = prefUtils.getInt("operation", 0);
                        mVideoPlaybackSpeed = prefUtils.getFloat("fspeed", 0);
                        if (selectedEffect == 1) {
                            videoInputPath = tempFolder.getPath() + "/vid_normal.mp4";
                            initPlayer();
                        } else if (selectedEffect == 2) {
                            videoInputPath = tempFolder.getPath() + "/vid_reverse.mp4";
                            initPlayer();
                        } else if (selectedEffect == 3) {
                            videoInputPath = tempFolder.getPath() + "/vid_revfor.mp4";
                            initPlayer();
                        } else if (selectedEffect == 4) {
                            videoInputPath = tempFolder.getPath() + "/vid_forrev.mp4";
                            initPlayer();
                        }
                    } else if (key.equals("speed")) {
                        // The old speed is logged, then the new one is applied to the running
                        // preview without reloading it.
                        Log.e(TAG, "onReceive speed: " + mVideoPlaybackSpeed);
                        mVideoPlaybackSpeed = prefUtils.getFloat("fspeed", 0);
                        mVideoView.setPlaybackSpeed(mVideoPlaybackSpeed);
                    } else if (key.equals("audio")) {
                        Log.e(TAG, "onReceive: audio");
                        boolean isAddAudio = intent.getBooleanExtra("is_add_audio", false);
                        if (isAddAudio) {
                            Log.e(TAG, "audio add: ");
                            songDialog();
                        } else {
                            Log.e(TAG, "audio not add: ");
                        }
                    } else if (key.equals("loop")) {
                        Log.e(TAG, "onReceive: loop");
                    } else if (key.equals("trim")) {
                        Log.e(TAG, "onReceive: trim");
                    }
                }

            }
        }
    };


    @Override
    public void onBackPressed() {
        // deleteTemp runs before the default back handling finishes the activity.
        deleteTemp();
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        // A progress dialog still showing when the activity returns to the foreground is dismissed
        // here.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
