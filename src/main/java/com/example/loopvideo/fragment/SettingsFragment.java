/*
 * Lets the user choose one of four playback effects, stored as the int preference "operation" with
 * values 1 to 4 in button order. setIcon reads that value back and swaps the four images so that
 * only the chosen one uses its selected drawable. Each choice and each onPause set "key" to
 * "Settings" and send a broadcast whose action is the package name plus ".USER_ACTION". The choice
 * sends tabinsideoperation 0 and onPause sends 1. Because the state is read from preferences on
 * every setIcon call, the icons survive the view being recreated.
 */
package com.example.loopvideo.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.loopvideo.R;
import com.example.loopvideo.utils.PrefUtils;

public class SettingsFragment extends Fragment implements View.OnClickListener {
    private LinearLayout btnForward, btnReverse, btnReverseForward, btnForwardReverse, rootLayout;
    private Typeface normalFont, boldFont;
    private ImageView imgForward, imgReverse, imgRevFor, imgForRev;
    private PrefUtils prefUtils;
    /**
     * A cached copy of the "operation" preference; it defaults to 0, which matches no effect.
     */
    private int selectedEffect = 0;
    private ProgressDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_video_reverse_effect, container, false);
        prefUtils = new PrefUtils(getActivity());
        normalFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Raleway-Regular.ttf");
        boldFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Raleway-Bold.ttf");
        // findViews must run before setIcon, which uses the image views assigned there.
        findViews(rootView);
        setIcon();
        return rootView;
    }

    private void findViews(View rootView) {
        rootLayout = rootView.findViewById(R.id.rootLayout);
        btnForward = rootView.findViewById(R.id.btnForward);
        imgForward = rootView.findViewById(R.id.imgForward);
        btnReverse = rootView.findViewById(R.id.btnReverse);
        imgReverse = rootView.findViewById(R.id.imgReverse);
        btnReverseForward = rootView.findViewById(R.id.btnReverseForward);
        imgRevFor = rootView.findViewById(R.id.imgRevFor);
        btnForwardReverse = rootView.findViewById(R.id.btnForwardReverse);
        // This image is looked up by the id ForRev, not imgForRev.
        imgForRev = rootView.findViewById(R.id.ForRev);
        setMyFontNormal(rootView.findViewById(R.id.rootLayout));
        btnForward.setOnClickListener(this);
        btnReverse.setOnClickListener(this);
        btnReverseForward.setOnClickListener(this);
        btnForwardReverse.setOnClickListener(this);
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
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnForward:
                // The 3 written here is replaced at once by applyEffect(1), so the stored value
                // ends up as 1.
                prefUtils.putInt("operation", 3);
                applyEffect(1);
                break;
            case R.id.btnReverse:
                applyEffect(2);
                break;
            case R.id.btnReverseForward:
                applyEffect(3);
                break;
            case R.id.btnForwardReverse:
                applyEffect(4);
                break;
        }
    }

    /**
     * The preference is written before setIcon because setIcon reads the choice back from
     * preferences rather than from the argument.
     */
    public void applyEffect(int effect) {
        prefUtils.putInt("operation", effect);
        setIcon();
        prefUtils.putString("key","Settings");
        Intent intent = new Intent(getActivity().getPackageName() + ".USER_ACTION");
        // A choice sends 0, while onPause sends 1 under the same "Settings" key.
        intent.putExtra("tabinsideoperation", 0);
        getActivity().sendBroadcast(intent);
    }

    /**
     * Any value outside 1 to 4, including the default 0, leaves all four images as the layout
     * defines them.
     */
    public void setIcon() {
        selectedEffect = prefUtils.getInt("operation", 0);
        if (selectedEffect == 1) {
            imgForward.setImageDrawable(getResources().getDrawable(R.drawable.ic_rev_forward_selected));
            imgReverse.setImageDrawable(getResources().getDrawable(R.drawable.ic_rev_reverse_unselected));
            imgRevFor.setImageDrawable(getResources().getDrawable(R.drawable.ic_rev_revforward_unselected));
            imgForRev.setImageDrawable(getResources().getDrawable(R.drawable.ic_rev_forwardrev_unselected));
        } else if (selectedEffect == 2) {
            imgForward.setImageDrawable(getResources().getDrawable(R.drawable.ic_rev_forward_unselected));
            imgReverse.setImageDrawable(getResources().getDrawable(R.drawable.ic_rev_reverse_selected));
            imgRevFor.setImageDrawable(getResources().getDrawable(R.drawable.ic_rev_revforward_unselected));
            imgForRev.setImageDrawable(getResources().getDrawable(R.drawable.ic_rev_forwardrev_unselected));
        } else if (selectedEffect == 3) {
            imgForward.setImageDrawable(getResources().getDrawable(R.drawable.ic_rev_forward_unselected));
            imgReverse.setImageDrawable(getResources().getDrawable(R.drawable.ic_rev_reverse_unselected));
            imgRevFor.setImageDrawable(getResources().getDrawable(R.drawable.ic_rev_revforward_selected));
            imgForRev.setImageDrawable(getResources().getDrawable(R.drawable.ic_rev_forwardrev_unselected));
        } else if (selectedEffect == 4) {
            imgForward.setImageDrawable(getResources().getDrawable(R.drawable.ic_rev_forward_unselected));
            imgReverse.setImageDrawable(getResources().getDrawable(R.drawable.ic_rev_reverse_unselected));
            imgRevFor.setImageDrawable(getResources().getDrawable(R.drawable.ic_rev_revforward_unselected));
            imgForRev.setImageDrawable(getResources().getDrawable(R.drawable.ic_rev_forwardrev_selected));
        }
    }

    @Override
    public void onPause() {
        // Marks "Settings" as the last active tab before the fragment leaves the foreground.
        prefUtils.putString("key","Settings");
        Intent intent = new Intent(getActivity().getPackageName() + ".USER_ACTION");
        intent.putExtra("tabinsideoperation", 1);
        getActivity().sendBroadcast(intent);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
