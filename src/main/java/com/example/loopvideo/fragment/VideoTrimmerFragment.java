/*
 * Shows a trimmer over one of the prepared videos and records the chosen range as text in
 * preferences. The "operation" preference picks which file under the app's temp path is loaded:
 * vid_normal, vid_reverse, vid_revfor or vid_forrev. Each move of the trimmer handles formats
 * start and end as HH:MM:SS, shows both, stores both and sets "istrimactive". Pausing records
 * "trim" under "key" and broadcasts the package's USER_ACTION intent with "tabinsideoperation" 1.
 */
package com.example.loopvideo.fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.loopvideo.MyApplication;
import com.example.loopvideo.R;
import com.example.loopvideo.trimmerview.Trimmer;
import com.example.loopvideo.utils.PrefUtils;
import com.example.loopvideo.videotrim.interfaces.OnTrimVideoListener;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class VideoTrimmerFragment extends Fragment implements OnTrimVideoListener {

    private TextView mStart;
    private TextView mFinish;
    private Typeface normalFont, boldFont;
    private PrefUtils prefUtils;
    private String videoInputPath;
    private Trimmer mTrimmer;
    private File tempFolder;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_video_trimmer_effect, container, false);

        prefUtils = new PrefUtils(getActivity());

        tempFolder = new File(MyApplication.getTempPath().getPath());

        normalFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Raleway-Regular.ttf");
        boldFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Raleway-Bold.ttf");

        // Only values 1 to 4 select a file; the default 0 matches none of them.
        int selectedEffect = prefUtils.getInt("operation", 0);
        if (selectedEffect == 1) {
            videoInputPath = tempFolder.getPath() + "/vid_normal.mp4";
        } else if (selectedEffect == 2) {
            videoInputPath = tempFolder.getPath() + "/vid_reverse.mp4";
        } else if (selectedEffect == 3) {
            videoInputPath = tempFolder.getPath() + "/vid_revfor.mp4";
        } else if (selectedEffect == 4) {
            videoInputPath = tempFolder.getPath() + "/vid_forrev.mp4";
        }

        mTrimmer = rootView.findViewById(R.id.trimmer);
        mTrimmer.setVideoURI(Uri.parse(videoInputPath));
        mStart = rootView.findViewById(R.id.start);
        mFinish = rootView.findViewById(R.id.finish);

        // location when trimmer position change
        mTrimmer.setOnTrimChangedListener(new Trimmer.OnTrimChangedListener() {
            @Override
            public void onTrimChanged(float startTime, float endTime) {

                // Times arrive as float milliseconds. The cast drops fractions, then each unit
                // wraps: 3725400 ms gives 1 hour, 62 % 60 = 2 minutes and 3725 % 60 = 5 seconds,
                // shown as "01:02:05". Hours wrap at 24, so 25 hours shows as "01".
                int s_hrs = (int) TimeUnit.MILLISECONDS.toHours((long) startTime) % 24;
                int s_min = (int) TimeUnit.MILLISECONDS.toMinutes((long) startTime) % 60;
                int s_sec = (int) TimeUnit.MILLISECONDS.toSeconds((long) startTime) % 60;
                mStart.setText(String.format("%02d:%02d:%02d",
                        s_hrs, s_min, s_sec));
                prefUtils.putString("trimstartposition", String.format("%02d:%02d:%02d",
                        s_hrs, s_min, s_sec));
                // Set on every change and never cleared in this class, so it stays true once a
                // handle has moved.
                prefUtils.putBoolean("istrimactive", true);

                int e_hrs = (int) TimeUnit.MILLISECONDS.toHours((long) endTime) % 24;
                int e_min = (int) TimeUnit.MILLISECONDS.toMinutes((long) endTime) % 60;
                int e_sec = (int) TimeUnit.MILLISECONDS.toSeconds((long) endTime) % 60;
                // The same formatted string is stored and displayed, so the saved end matches the
                // label.
                prefUtils.putString("trimendposition", String.format("%02d:%02d:%02d",
                        e_hrs, e_min, e_sec));
                mFinish.setText(String.format("%02d:%02d:%02d",
                        e_hrs, e_min, e_sec));
            }
        });

        setMyFontNormal(rootView.findViewById(R.id.rootLayout));
        return rootView;
    }

    public void setMyFontNormal(ViewGroup viewTree) {
        // Any TextView below rootLayout, including mStart and mFinish if they sit inside it, gets
        // the regular font; nested groups are walked recursively.
        for (int i = 0; i < viewTree.getChildCount(); i++) {
            View child = viewTree.getChildAt(i);
            if (child instanceof ViewGroup) {
                setMyFontNormal((ViewGroup) child);
            } else if (child instanceof TextView) {
                ((TextView) child).setTypeface(normalFont);
            }
        }
    }

    @Override
    public void onPause() {
        prefUtils.putString("key","trim");
        Intent intent = new Intent(getActivity().getPackageName()+".USER_ACTION");
        // Every tab's onPause sends the same value 1, so only the "key" value "trim" written just
        // before identifies this tab.
        intent.putExtra("tabinsideoperation",1);
        getActivity().sendBroadcast(intent);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void getResult(final Uri uri) {

    }

    @Override
    public void cancelAction() {

    }

    @Override
    public void onError(final String message) {

    }

    @Override
    public void onTrimStarted() {

    }

    @Override
    public void getPosition(float start, float end, boolean isAudioFound) {

    }

    @Override
    public void skipAction() {

    }
}
