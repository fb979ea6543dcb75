/*
 * Takes a video path from the "VideoPath" extra, lets the user pick a range of at most 10 in the
 * trimmer view, and turns that range into looping clips with FFmpeg. Confirming a range starts a
 * chain of four FFmpeg jobs: trim and scale into vid_normal.mp4, reverse that into
 * vid_reverse.mp4, then join the two in both orders into vid_revfor.mp4 and vid_forrev.mp4. The
 * shared process field records which stage just ran, and each job's onSuccess starts the next one.
 * After the last stage it opens VideoEditingActivity. onCreate also resets the editing preferences
 * and copies the silent audio asset that the first command takes as its second input.
 */
package com.example.loopvideo.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.example.loopvideo.MyApplication;
import com.example.loopvideo.R;
import com.example.loopvideo.network.AdsClass;
import com.example.loopvideo.network.ConnectivityReceiver;
import com.example.loopvideo.utils.ConstantFlag;
import com.example.loopvideo.utils.PrefUtils;
import com.example.loopvideo.videotrim.interfaces.OnTrimVideoListener;
import com.example.loopvideo.videotrim.view.K4LVideoTrimmerNew;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.concurrent.TimeUnit;

/**
 * Receives the trimmer's callbacks. getPosition starts the FFmpeg chain, and the progress dialog
 * shown in onTrimStarted stays up until the chain ends or a job fails.
 */
public class VideoTrimmerActivity extends BaseActivity implements OnTrimVideoListener {
    private static final String TAG = "VideoTrimmerActivity";
    private PrefUtils prefUtils;

    private String videoInputPath;
    /**
     * Stays null when the layout has no videotrimmer view. In that case onCreate skips all the
     * trimmer setup.
     */
    public K4LVideoTrimmerNew mVideoTrimmer;

    /**
     * Set twice: once from the selected range in whole seconds, then again from the trimmed file's
     * duration metadata after stage 0.
     */
    private long durationInMs;

    /**
     * end and start are in milliseconds, as given by getPosition, and are divided by 1000 when
     * written into the FFmpeg arguments.
     */
    private float end;
    private float start;

    private String normalVideoPath;
    private String reverseVideoPath, forrevVideoPath, revforVideoPath;
    private ProgressDialog progressDialog;


    /**
     * The same directory as MyApplication.getTempPath(). Every intermediate clip and temp_ copy is
     * written here.
     */
    private File tempFolder;
    private FFmpeg ffmpeg;
    /**
     * Stage counter for the FFmpeg chain: 0 means the trim is running, 1 the reverse, 2 the
     * reverse-then-forward join, 3 the forward-then-reverse join. getPosition resets it to 0
     * before each new chain.
     */
    private int process = 0;

    private String normalTempVideoPath, reverseTempVideoPath;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The fullscreen flag is set before super.onCreate and setContentView, so the window
        // starts fullscreen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videotrimmer);



        prefUtils = new PrefUtils(this);


        LinearLayout adsLayout = findViewById(R.id.adsLayout);
        // The ad container is shown only when connected. The ads object held statically in
        // MainActivity is reused if present, and created and loaded otherwise.
        if (ConnectivityReceiver.isConnected()) {
            adsLayout.setVisibility(View.VISIBLE);
            if (MainActivity.adsClass != null) {
                MainActivity.adsClass.showGoogleFillscreen();
                MainActivity.adsClass.loadGoogleNativeAds(adsLayout,this);
            } else {
                MainActivity.adsClass = new AdsClass(this);
                MainActivity.adsClass.loadGoogleAds();
                MainActivity.adsClass.loadGoogleNativeAds(adsLayout,this);
            }
        } else {
            adsLayout.setVisibility(View.GONE);
        }

        // If there are no extras, videoInputPath stays null and is still passed to Uri.parse
        // below.
        if (getIntent().getExtras() != null) {
            videoInputPath = getIntent().getExtras().getString("VideoPath");
        }

        mVideoTrimmer = findViewById(R.id.videotrimmer);

        if (mVideoTrimmer != null) {
            // Limits the selectable range to 10, in whatever unit K4LVideoTrimmerNew uses for its
            // maximum duration.
            mVideoTrimmer.setMaxDuration(10);
            mVideoTrimmer.setOnTrimVideoListener(VideoTrimmerActivity.this);
            mVideoTrimmer.setVideoURI(Uri.parse(videoInputPath), getApplicationContext());
            mVideoTrimmer.setVideoInformationVisibility(true);
        }

        // The folder must exist before copyAsset writes muteAudio1.m4a into it and before FFmpeg
        // writes its outputs there.
        tempFolder = new File(MyApplication.getTempPath().getPath());
        if (!tempFolder.exists()) {
            tempFolder.mkdirs();
        }
        loadFFMpegBinary();
        copyAsset();

        // These keys are overwritten every time the screen opens, so values left from an earlier
        // edit do not carry into VideoEditingActivity.
        prefUtils.putInt("forwardspeed", 60);
        prefUtils.putInt("reversespeed", 60);
        prefUtils.putFloat("fspeed", (float) 1.5);
        prefUtils.putFloat("rspeed", (float) 1.5);

        prefUtils.putString("trimstartposition","00:00:00");
        prefUtils.putInt("isradioselectedid", 3);
        prefUtils.putBoolean("istrimactive", false);
        prefUtils.putBoolean("isaudioselected", false);
        prefUtils.putString("selectedaudiopath", "");

    }

    @Override
    public void onTrimStarted() {

        Log.e(TAG, "onTrimStarted: ");
        showDialog();
    }

    @Override
    public void getResult(Uri uri) {
        Log.e(TAG, "getResult: ");
    }

    @Override
    public void getPosition(float startFrom, float endAt, boolean isTrimCompleted) {
        Log.e(TAG, "getPosition: ");
        start = startFrom;
        end = endAt;
        float startSeconds = start / 1000;
        float endSeconds = end / 1000;

        float seconds = endSeconds - startSeconds;

        durationInMs = (TimeUnit.SECONDS.toMillis((long) (seconds)));

        File appFolder = new File(ConstantFlag.APP_FOLDER);
        if (!appFolder.exists()) {
            appFolder.mkdirs();
        }

        normalVideoPath = tempFolder.getPath() + "/vid_normal.mp4";



        File normalFile = new File(normalVideoPath);
        // An old output is removed first. Together with -y, this ensures the chain starts from a
        // fresh clip.
        if (normalFile.exists()) {
            normalFile.delete();
        }

        File outputAudioFile = new File(MyApplication.getTempPath(), "muteAudio1.m4a");

        // Putting -ss before the first -i seeks the input, and -t limits the output to the range
        // length. The silent m4a is the second input, volume=0.0 mutes the audio, and scale=480:-2
        // sets the width to 480 with an even height that keeps the aspect ratio.
        String[] complexCommand = {"-ss", "" + start / 1000, "-y", "-i", videoInputPath, "-i", outputAudioFile.getPath(), "-t", "" + (end - start) / 1000, "-strict", "experimental", "-af", "volume=0.0", "-filter:v", "scale=480:-2", "-c:v", "libx264", "-preset", "ultrafast", normalVideoPath};

        // Must be 0 before execFFmpegBinary, because onSuccess decides the next step from this
        // counter.
        process = 0;
        execFFmpegBinary(complexCommand);

        deleteTemp();
    }



    @Override
    public void cancelAction() {
        Log.e(TAG, "cancelAction: ");
        // Leaves the screen the same way the back key does. No FFmpeg work is started.
        onBackPressed();
    }

    @Override
    public void skipAction() {
        // Skips trimming and passes the untouched input path on to the editor.
        Intent intent = new Intent(VideoTrimmerActivity.this, VideoEditingActivity.class);
        intent.putExtra("VideoPath", videoInputPath);
        startActivity(intent);
        finish();
    }

    @Override
    public void onError(String message) {
        Log.e(TAG, "onError: ");
    }


    /**
     * Not cancelable, so the user cannot dismiss it while FFmpeg runs. It is closed only in
     * execFFmpegBinary's onFailure or after stage 3.
     */
    private void showDialog() {

        progressDialog = new ProgressDialog(VideoTrimmerActivity.this);
        progressDialog.setMessage("Please wait. ");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }


    /**
     * Loading is asynchronous. A failure shows only a toast, and later execute calls still go
     * through the same ffmpeg instance.
     */
    private void loadFFMpegBinary() {
        try {
            if (ffmpeg == null) {
                Log.d(TAG, "ffmpeg : null");
                // Created only once per activity, since the field is checked for null first.
                ffmpeg = FFmpeg.getInstance(this);
            }
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {
                @Override
                public void onFailure() {
                    Toast.makeText(VideoTrimmerActivity.this, "Unsuport FFMPEG", Toast.LENGTH_SHORT).show();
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
     * Runs one command and, on success, chains the next stage by calling itself again from
     * onSuccess with a new command.
     */
    private void execFFmpegBinary(final String[] command) {
        try {
            ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {
                @Override
                public void onFailure(String s) {
                    Log.e(TAG, "onFailure: " + s);
                    // Any failing stage only closes the dialog. The counter stays where it was and
                    // no further stage starts.
                    progressDialog.dismiss();

                }

                @Override
                public void onSuccess(String s) {
                    Log.e(TAG, "onSuccess: " + s);

                    if (process == 0) {
                        process = 1;
                        reverseVideoPath = tempFolder.getPath() + "/vid_reverse.mp4";
                        File reverseFile = new File(reverseVideoPath);
                        if (reverseFile.exists()) {
                            reverseFile.delete();
                        }

                        //Copy file normalVideo to temp normal video
                        File tmpNormalVideoFile = new File(tempFolder.getPath() + "/temp_vid_normal.mp4");
                        try {
                            // Hands the trimmed clip and a temp_vid_normal.mp4 path to copyFile.
                            // Exceptions are only printed so the chain goes on.
                            copyFile(new File(normalVideoPath), tmpNormalVideoFile);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        MediaMetadataRetriever retrieve = new MediaMetadataRetriever();
                        // Reads the trimmed file's real duration in milliseconds. This replaces
                        // the whole-second value computed in getPosition.
                        retrieve.setDataSource(getApplicationContext(), Uri.fromFile(new File(normalVideoPath)));
                        String time = retrieve.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

                        durationInMs = Long.parseLong(time);
                        try {
                            retrieve.release();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        // These commands are split on single spaces, so a path containing a space
                        // would become several arguments.
                        String cmd = "-i " + normalVideoPath + " -vf reverse -c:v libx264 -preset ultrafast " + reverseVideoPath;

                        String[] revCommand = cmd.split(" ");
                        execFFmpegBinary(revCommand);

                    } else if (process == 1) {
                        process = 2;
                        revforVideoPath = tempFolder.getPath() + "/vid_revfor.mp4";
                        File revforFile = new File(revforVideoPath);
                        if (revforFile.exists()) {
                            revforFile.delete();
                        }
                        //Copy file reverseVideo to temp reverseVideo
                        File tmpReverseVideoFile = new File(tempFolder.getPath() + "/temp_vid_reverse.mp4");
                        try {
                            copyFile(new File(reverseVideoPath), tmpReverseVideoFile);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The list order sets the play order. Here the reversed clip comes first,
                        // then the forward clip.
                        String revforList = generateList(new String[]{reverseVideoPath, normalVideoPath});

                        // The concat demuxer with -c copy joins the two clips without re-encoding,
                        // and -safe 0 allows the absolute paths in the list file.
                        String cmd = "-f concat -safe 0 -i " + revforList + " -c copy " + revforVideoPath;
                        String[] revCommand = cmd.split(" ");
                        execFFmpegBinary(revCommand);

                    } else if (process == 2) {
                        process = 3;
                        forrevVideoPath = tempFolder.getPath() + "/vid_forrev.mp4";
                        File forrevFile = new File(forrevVideoPath);
                        if (forrevFile.exists()) {
                            forrevFile.delete();
                        }

                        File tmpRevForVideoFile = new File(tempFolder.getPath() + "/temp_vid_revfor.mp4");
                        try {
                            copyFile(new File(revforVideoPath), tmpRevForVideoFile);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The opposite order from stage 1: the forward clip first, then the
                        // reversed clip.
                        String forrevList = generateList(new String[]{normalVideoPath, reverseVideoPath});

                        String cmd = "-f concat -safe 0 -i " + forrevList + " -c copy " + forrevVideoPath;

                        String[] revCommand = cmd.split(" ");
                        execFFmpegBinary(revCommand);

                    } else if (process == 3) {

                        File tmpForRevVideoFile = new File(tempFolder.getPath() + "/temp_vid_forrev.mp4");
                        try {
                            copyFile(new File(forrevVideoPath), tmpForRevVideoFile);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        progressDialog.dismiss();

                        // This intent carries no VideoPath extra, unlike the one in skipAction.
                        Intent intent = new Intent(VideoTrimmerActivity.this, VideoEditingActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }

                @Override
                public void onProgress(String message) {
                    // FFmpeg progress lines that contain "time=" only reset the dialog text. No
                    // percentage is worked out.
                    if (message.contains("time=")) {
                        progressDialog.setMessage("Please wait...");

                    }
                    Log.e(TAG, "onProgress: " + message);
                }

                @Override
                public void onStart() {
                    Log.e(TAG, "onStart: ");
                }

                @Override
                public void onFinish() {
                    Log.e(TAG, "onFinish: ");
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            Log.e(TAG, "execFFmpegBinary: ");

        }
    }

    /**
     * Writes an FFmpeg concat list to a new temp file, one "file '<path>'" line per segment in the
     * given order, and returns its absolute path. If an IOException happens while writing, it
     * returns "/" instead.
     */
    private static String generateList(String[] segmentList) {
        Writer out = null;
        File list;
        try {
            list = File.createTempFile("ffmpeg-list", ".txt");
            out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(list)));
            for (String f : segmentList) {
                out.write("file '" + f + "'\n");
                Log.d(TAG, "Writing to list file: file '" + f + "'");
            }
        } catch (IOException e) {
            e.printStackTrace();
            return "/";
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Log.d(TAG, "Wrote list file to " + list.getAbsolutePath());
        return list.getAbsolutePath();
    }

    /**
     * Copies assets/audio/muteAudio1.m4a into the temp folder only if no file by that name exists
     * yet. An existing file is kept as it is.
     */
    public void copyAsset() {

        File outputAudioFile = new File(MyApplication.getTempPath(), "muteAudio1.m4a");
        if (!outputAudioFile.exists()) {
            AssetManager assetManager = getAssets();

            InputStream in = null;
            OutputStream out = null;
            try {
                //Audio
                in = assetManager.open("audio/muteAudio1.m4a");
                outputAudioFile = new File(MyApplication.getTempPath(), "muteAudio1.m4a");
                out = new FileOutputStream(outputAudioFile);
                copyFile(in, out);

            } catch (IOException e) {
                Log.e("tag", "Failed to copy asset file: muteAudio1.m4a", e);
                e.printStackTrace();
            } finally {
                // Each stream is closed separately, so a failure closing one does not skip closing
                // the other.
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Copies in chunks of 1024 bytes until read returns -1 and writes only the bytes actually
     * read. It closes neither stream; the caller does that.
     */
    private void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
