/*
 * Records camera video with camcorder audio to MyApplication.getTempPath() plus
 * ConstantFlag.TEMP_VIDEO and hands that path to VideoTrimmerActivity. The camera is opened in
 * onResume and released in onPause, and its preview is attached in surfaceCreated. The single
 * button starts or stops recording depending on whether mediaRecorder is set. While recording,
 * timer reposts itself through handler to count seconds in txtTimer.
 */
package com.example.loopvideo.lib.ui;

import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.example.loopvideo.MyApplication;
import com.example.loopvideo.R;
import com.example.loopvideo.activity.BaseActivity;
import com.example.loopvideo.activity.VideoTrimmerActivity;
import com.example.loopvideo.lib.view.CircleBackgroundTextView;
import com.example.loopvideo.utils.ConstantFlag;

import java.io.IOException;

/**
 * Records a clip with the camera and the microphone into the temp folder, then opens the trimmer
 * with it.
 */
@SuppressWarnings("deprecation")
public class RecorderActivity extends BaseActivity implements SurfaceHolder.Callback, View.OnClickListener {

    private static final String TAG = "RecorderActivity";
    private SurfaceView surfaceView;
    private Button btnRecord;
    private CircleBackgroundTextView txtTimer;
    private Camera camera;
    private MediaRecorder mediaRecorder;
    private String videoPath;
    private int seconds;
    /**
     * Created along with the activity, so timer runs on the main thread, where txtTimer may be
     * changed.
     */
    private Handler handler = new Handler();

    // Shows the seconds recorded, once a second.
    private Runnable timer = new Runnable() {
        @Override
        public void run() {
            // Shows the count, then increments it: the label reads 0 at once, 1 a second later,
            // and so on.
            txtTimer.setText(String.valueOf(seconds++));
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recorder);
        surfaceView = findViewById(R.id.surfaceView);
        btnRecord = findViewById(R.id.btnRecord);
        txtTimer = findViewById(R.id.txtTimer);
        surfaceView.getHolder().addCallback(this);
        btnRecord.setOnClickListener(this);
        setMyFontNormal(findViewById(android.R.id.content));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Camera.open() takes the first back-facing camera and returns null when there is none.
        camera = Camera.open();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // The preview needs both this surface and the camera opened in onResume.
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            Log.e(TAG, "surfaceCreated: ", e);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void onClick(View view) {
        // mediaRecorder is set from the start of a recording until stop, a failed prepare or
        // onPause, so it serves as the recording flag.
        if (mediaRecorder == null) {
            startRecording();
        } else {
            stopRecording();
        }
    }

    private void startRecording() {
        videoPath = MyApplication.getTempPath().getPath() + ConstantFlag.TEMP_VIDEO;
        // The camera must be unlocked before MediaRecorder.setCamera so the recorder can take it
        // over.
        camera.unlock();
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setCamera(camera);
        // MediaRecorder needs this order: sources, then output format, then encoders and output
        // file, then prepare. Any other order throws IllegalStateException.
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mediaRecorder.setOutputFile(videoPath);
        mediaRecorder.setPreviewDisplay(surfaceView.getHolder().getSurface());
        try {
            mediaRecorder.prepare();
        } catch (IOException e) {
            Log.e(TAG, "startRecording: ", e);
            // Releasing clears mediaRecorder, so the next tap tries a fresh start.
            releaseRecorder();
            return;
        }
        mediaRecorder.start();
        btnRecord.setText("Stop");
        seconds = 0;
        handler.post(timer);
    }

    private void stopRecording() {
        handler.removeCallbacks(timer);
        mediaRecorder.stop();
        releaseRecorder();
        Intent intent = new Intent(RecorderActivity.this, VideoTrimmerActivity.class);
        intent.putExtra(ConstantFlag.VIDEO_KEY, videoPath);
        startActivity(intent);
        // Finishing removes this screen, so going back from the trimmer doesn't return to it.
        finish();
    }

    private void releaseRecorder() {
        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }

    @Override
    protected void onPause() {
        // A recording in progress is released without stop, so its file is not handed on. The
        // camera is freed for other apps, and onResume opens it again.
        handler.removeCallbacks(timer);
        releaseRecorder();
        if (camera != null) {
            camera.release();
            camera = null;
        }
        super.onPause();
    }
}
