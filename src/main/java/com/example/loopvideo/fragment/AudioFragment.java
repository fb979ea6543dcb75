/*
 * Shows which audio track is currently selected and lets the user add or remove it. The selection
 * lives in PrefUtils under "isaudioselected", "selectedaudiopath" and
 * "selectedaudiostartposition". Its static txtSelectedSong and btnRemoveAudio are also written by
 * MusicAdapter, so they always point at the views of the most recently created fragment. Adding a
 * track and pausing both send a broadcast whose action is the package name plus ".USER_ACTION",
 * with "tabinsideoperation" set to 0 or 1.
 */
package com.example.loopvideo.fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.example.loopvideo.R;
import com.example.loopvideo.utils.PrefUtils;

import java.io.File;

public class AudioFragment extends Fragment implements View.OnClickListener {
    private Typeface normalFont, boldFont;
    /**
     * Static so that MusicAdapter can reach them; they are reassigned in findView each time the
     * view is created.
     */
    public static Button btnRemoveAudio;
    private Button btnAddAudio;
    public static TextView txtSelectedSong;
    private PrefUtils prefUtils;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_video_filter_effect, container,false);
        normalFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Raleway-Regular.ttf");
        boldFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Raleway-Bold.ttf");
        prefUtils = new PrefUtils(getActivity());
        findView(rootView);

        // A saved selection whose file no longer exists is reset to the same values the Remove
        // button writes.
        boolean isSelectedAudio = prefUtils.getBoolean("isaudioselected", false);
        if (isSelectedAudio) {
            File file = new File(prefUtils.getString("selectedaudiopath"));
            if (file.exists()) {
                // Shows the file name from the stored path, not the track name MusicAdapter shows;
                // the Remove button keeps its layout visibility here.
                txtSelectedSong.setText(file.getName());
                txtSelectedSong.setSelected(true);
            } else {
                prefUtils.putString("selectedaudiostartposition", "00:00");
                prefUtils.putString("selectedaudiopath", "");
                prefUtils.putBoolean("isaudioselected", false);
                txtSelectedSong.setText("No Audio Selected");
                btnRemoveAudio.setVisibility(View.GONE);
            }
        } else {
            btnRemoveAudio.setVisibility(View.GONE);
            txtSelectedSong.setText("No Audio Selected");
        }
        return rootView;
    }

    /**
     * Must run before the selection check in onCreateView, because that check uses the static
     * views assigned here.
     */
    public void findView(View view) {
        txtSelectedSong = view.findViewById(R.id.txtSelectedSong);
        btnAddAudio = view.findViewById(R.id.btnAddAudio);
        btnRemoveAudio = view.findViewById(R.id.btnRemoveAudio);
        btnAddAudio.setOnClickListener(this);
        btnRemoveAudio.setOnClickListener(this);
        setMyFontNormal(view.findViewById(R.id.rootLayout));
    }

    public void setMyFontNormal(ViewGroup viewTree) {
        View view;
        for (int i = 0; i < viewTree.getChildCount(); i++) {
            view = viewTree.getChildAt(i);
            if (view instanceof ViewGroup) {
                setMyFontNormal((ViewGroup) view);
            } else if (view instanceof TextView) {
                ((TextView) view).setTypeface(normalFont);
            }
        }
    }

    @Override
    public void onPause() {
        // Marks "audio" as the last active tab and broadcasts with tabinsideoperation 1, unlike
        // the value 0 sent by the Add button.
        prefUtils.putString("key","audio");
        Intent intent = new Intent(getActivity().getPackageName() + ".USER_ACTION");
        intent.putExtra("tabinsideoperation", 1);
        getActivity().sendBroadcast(intent);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        // Remove clears the three preference keys and hides itself; Add only broadcasts, with
        // is_add_audio set to true.
        switch (view.getId()) {
            case R.id.btnRemoveAudio:
                prefUtils.putString("selectedaudiostartposition", "00:00");
                prefUtils.putString("selectedaudiopath", "");
                prefUtils.putBoolean("isaudioselected",false);
                btnRemoveAudio.setVisibility(View.GONE);
                txtSelectedSong.setText("No Audio Selected");
                break;
            case R.id.btnAddAudio:
                prefUtils.putString("key","audio");
                Intent intent = new Intent(getActivity().getPackageName() + ".USER_ACTION");
                intent.putExtra("tabinsideoperation", 0);
                intent.putExtra("is_add_audio", true);
                getActivity().sendBroadcast(intent);
                break;
        }
    }
}
