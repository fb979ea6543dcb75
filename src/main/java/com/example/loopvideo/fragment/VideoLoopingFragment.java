/*
 * Shows four radio choices and keeps the chosen one in preferences. On creation it loads the
 * fonts, binds the views and applies the regular font to every text view below rootLayout. It then
 * clears the "isradioselectionchange" flag and restores the saved choice before the listener is
 * attached. Each later check change sets the flag and stores the choice as 1 to 4 under
 * "isradioselectedid". Pausing records "loop" under "key" and broadcasts the package's USER_ACTION
 * intent with "tabinsideoperation" set to 1.
 */
package com.example.loopvideo.fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.example.loopvideo.R;
import com.example.loopvideo.utils.PrefUtils;

public class VideoLoopingFragment extends Fragment {

    private static final String TAG = "VideoLoopingFragment";
    /**
     * Holds the layout's rootLayout container. onCreateView and findViews both use a local named
     * rootView that hides this field, so findViews assigns it through this.
     */
    private LinearLayout rootView;
    private PrefUtils prefUtils;
    private Typeface normalFont, boldFont;

    private TextView txtNoLoopTitle;

    private RadioGroup radiogroup;
    private RadioButton radio1;
    private RadioButton radio2;
    private RadioButton radio3;
    private RadioButton radio4;
    /**
     * Last choice read by setRadioSelection: 0 when nothing is saved, otherwise the stored id.
     */
    private int selectedRadioId;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_video_looping_effect, container, false);
        prefUtils = new PrefUtils(getActivity());

        normalFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Raleway-Regular.ttf");
        boldFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Raleway-Bold.ttf");

        findViews(rootView);
        // Reset on each view creation, so the flag only reports choices made while this view
        // exists.
        prefUtils.putBoolean("isradioselectionchange", false);
        // Runs before the listener is attached, so checking the saved button here neither sets the
        // change flag nor rewrites the stored id.
        setRadioSelection();

        radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Set on every check change, even when the new choice equals the one already
                // stored.
                prefUtils.putBoolean("isradioselectionchange", true);
                switch (checkedId) {
                    case R.id.radio1:
                        Log.e(TAG, "onCheckedChanged: radio1");
                        prefUtils.putInt("isradioselectedid", 1);
                        break;
                    case R.id.radio2:
                        Log.e(TAG, "onCheckedChanged: radio2");
                        prefUtils.putInt("isradioselectedid", 2);
                        break;
                    case R.id.radio3:
                        Log.e(TAG, "onCheckedChanged: radio3");
                        prefUtils.putInt("isradioselectedid", 3);
                        break;
                    case R.id.radio4:
                        Log.e(TAG, "onCheckedChanged: radio4");
                        prefUtils.putInt("isradioselectedid", 4);
                        break;
                }
            }
        });

        return rootView;
    }

    private void setRadioSelection() {
        // With no stored value the default 0 matches no case and leaves every button unchecked;
        // any value outside 1 to 4 behaves the same.
        selectedRadioId = prefUtils.getInt("isradioselectedid", 0);

        switch (selectedRadioId) {
            case 1:
                radio1.setChecked(true);
                break;
            case 2:
                radio2.setChecked(true);
                break;
            case 3:
                radio3.setChecked(true);
                break;
            case 4:
                radio4.setChecked(true);
                break;
        }
    }

    /*
    * Find all views here
    * */
    private void findViews(View rootView) {
        this.rootView = rootView.findViewById(R.id.rootLayout);
        txtNoLoopTitle = rootView.findViewById(R.id.txtNoLoopTitle);

        radiogroup = rootView.findViewById(R.id.radiogroup);
        radio1 = rootView.findViewById(R.id.radio1);
        radio2 = rootView.findViewById(R.id.radio2);
        radio3 = rootView.findViewById(R.id.radio3);
        radio4 = rootView.findViewById(R.id.radio4);

        // Looks the container up again rather than reusing the field; the generic findViewById
        // result is typed by the ViewGroup parameter.
        setMyFontNormal(rootView.findViewById(R.id.rootLayout));
    }

    @Override
    public void onPause() {
        prefUtils.putString("key", "loop");
        // VideoSpeedFragment's drag-end broadcasts send 0 under "tabinsideoperation", while every
        // tab's onPause sends 1.
        Intent intent = new Intent(getActivity().getPackageName() + ".USER_ACTION");
        intent.putExtra("tabinsideoperation", 1);
        getActivity().sendBroadcast(intent);
        super.onPause();
    }

    public void setMyFontNormal(ViewGroup viewTree) {
        // Depth-first walk: child groups are descended into, and any other TextView, RadioButton
        // included, gets the regular font; boldFont is not applied here.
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
    public void onDestroy() {
        super.onDestroy();
    }
}
