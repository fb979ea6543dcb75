/*
 * Takes a video path from ConstantFlag.FINAL_VIDEO and makes sure the video sits in the app folder
 * through keepVideo. It then plays that file and shows the banner ad and the rating dialog. The
 * resulting videoFile is set once in onCreate and is what the share button hands to other apps, as
 * a FileProvider content Uri with read access granted.
 */
package com.example.loopvideo.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.example.loopvideo.R;
import com.example.loopvideo.utils.ConstantFlag;
import com.example.loopvideo.utils.VideoControl;

import java.io.File;

/**
 * Plays a finished loop, keeps it in the app folder and shares it.
 */
public class ShareVideoActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "ShareVideoActivity";
    private File videoFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_video);
        TextView txtTitle = findViewById(R.id.txtTitle);
        setMyFontNormal(findViewById(android.R.id.content));
        txtTitle.setText("Share Video");
        txtTitle.setTypeface(getBoldFont());
        findViewById(R.id.btnBaack).setOnClickListener(this);
        findViewById(R.id.btnShare).setOnClickListener(this);

        // This runs before playing so that the player and the share button both use the kept file;
        // a video opened from MyVideoActivity is already in the folder and comes back unchanged.
        videoFile = keepVideo(new File(getIntent().getStringExtra(ConstantFlag.FINAL_VIDEO)));
        VideoControl.injectVideo(this, findViewById(R.id.videoView), videoFile.getPath());
        showBannerAds(findViewById(R.id.adView));
        showRateDialog();
    }

    /**
     * The temp files are reused by the next edit, so a video from elsewhere is copied into the app
     * folder under a name that no earlier video has.
     */
    private File keepVideo(File video) {
        File appFolder = new File(ConstantFlag.APP_FOLDER);
        // File.equals compares path strings, so the same folder written another way doesn't match
        // and the video is copied.
        if (appFolder.equals(video.getParentFile())) {
            return video;
        }
        appFolder.mkdirs();
        // Takes the lowest free number: with LoopVideo_1 and LoopVideo_2 present the copy is
        // LoopVideo_3, and once LoopVideo_1 is deleted the next copy reuses that name.
        int number = 1;
        File kept = new File(appFolder, "LoopVideo_" + number + ".mp4");
        while (kept.exists()) {
            kept = new File(appFolder, "LoopVideo_" + ++number + ".mp4");
        }
        try {
            return copyFile(video, kept);
        } catch (Exception e) {
            Log.e(TAG, "keepVideo: ", e);
            return video;
        }
    }

    @Override
    public void onClick(View view) {
        // Only the back and share buttons carry this listener, so any other id is the share
        // button.
        if (view.getId() == R.id.btnBaack) {
            onBackPressed();
        } else {
            // The authority has to match the FileProvider the app declares, and getUriForFile
            // throws IllegalArgumentException for a file outside that provider's paths.
            Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", videoFile);
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("video/mp4");
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(shareIntent, "Share video via"));
        }
    }
}
