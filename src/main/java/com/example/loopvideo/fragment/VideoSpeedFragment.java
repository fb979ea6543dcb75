/*
 * Lets the user set forward and reverse playback speed with two seek bars on a 0 to 100 scale, and
 * publishes the choices through preferences and broadcasts. onCreateView restores both saved
 * progress values and runs the bucket mapping once for each bar, so labels and multipliers match
 * the restored position. It also clears "ischangespeed", "isforwardcheck" and "isreversecheck".
 * While a bar moves, the mapping rewrites its label and multiplier. When a drag ends, the raw
 * progress is saved, "ischangespeed" is set and a USER_ACTION broadcast names the bar. Pausing
 * sends the same action with "tabinsideoperation" 1 instead of 0.
 */
package com.example.loopvideo.fragment;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.example.loopvideo.R;
import com.example.loopvideo.utils.PrefUtils;

import java.io.File;

/**
 * Tab with forward and reverse speed seek bars. Raw progress is saved under "forwardspeed" and
 * "reversespeed" when a drag ends. The mapped multipliers are written to "fspeed" and "rspeed" on
 * every progress change.
 */
public class VideoSpeedFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "VideoSpeedFragment";
    private LinearLayout rootLayout;
    /**
     * Only used to write false to "ischangespeed" at creation; the drag-end handlers write true
     * directly.
     */
    private boolean isChangeSpeed;
    private PrefUtils prefUtils;
    private Typeface normalFont, boldFont;

    /**
     * App-private files directory, created by mkdirs in onCreateView if it is missing.
     */
    private File tempFolder;
    private TextView txtForMinus;
    private SeekBar forwardSpeedSeekBar;
    private TextView txtForPlus;
    private TextView txtRevMinus;
    private TextView txtRevPlus;
    private SeekBar reverseSpeedSeekBar;

    /**
     * Restored progress values, 0 when nothing was saved yet.
     */
    private int forwardSpeed;
    private int reverseSpeed;

    /**
     * setProgressTintList exists from API 21, which this annotation declares to lint.
     */
    @TargetApi(21)
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_video_speed_effect, container, false);

        normalFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Raleway-Regular.ttf");
        boldFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Raleway-Bold.ttf");
        findViews(rootView);

        // Created after findViews, which does not use it, but before the mapping methods, which
        // write through it.
        prefUtils = new PrefUtils(getActivity());
        isChangeSpeed = false;
        prefUtils.putBoolean("ischangespeed", isChangeSpeed);

        forwardSpeed = prefUtils.getInt("forwardspeed", 0);
        reverseSpeed = prefUtils.getInt("reversespeed", 0);

        // No listener is attached yet, so these calls do not run the mapping; the explicit calls
        // below do.
        forwardSpeedSeekBar.setProgress(forwardSpeed);
        reverseSpeedSeekBar.setProgress(reverseSpeed);

        // Example: a saved forward progress of 60 falls in 56 to 66, so "1" shows on the plus
        // label and 1.5 is stored under "fspeed".
        setForwardSpeedView(forwardSpeed);
        setReverseSpeedView(reverseSpeed);

        // Both entries are cleared to 0 every time the view is created.
        prefUtils.putInt("isreversecheck", 0);
        prefUtils.putInt("isforwardcheck", 0);

        forwardSpeedSeekBar.setProgressTintList(ColorStateList.valueOf(getResources().getColor(R.color.black_dark)));
        forwardSpeedSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int speed, boolean b) {
                setForwardSpeedView(speed);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                Log.e(TAG, "onStartTrackingTouch: ");

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Log.e(TAG, "onStopTrackingTouch: " + seekBar.getProgress());
                // Raw progress is saved, not the multiplier; the next onCreateView maps it back to
                // a label and multiplier.
                prefUtils.putInt("forwardspeed", seekBar.getProgress());
                prefUtils.putBoolean("ischangespeed", true);
                prefUtils.putString("key", "speed");
                Intent intent = new Intent(getActivity().getPackageName() + ".USER_ACTION");
                // 0 marks a drag end, unlike the 1 sent by onPause, and "seekbar" 1 names the
                // forward bar; the reverse listener sends 2.
                intent.putExtra("tabinsideoperation", 0);
                intent.putExtra("seekbar", 1);
                getActivity().sendBroadcast(intent);
            }
        });

        reverseSpeedSeekBar.setProgressTintList(ColorStateList.valueOf(getResources().getColor(R.color.black_dark)));
        reverseSpeedSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int speed, boolean b) {
                setReverseSpeedView(speed);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                Log.e(TAG, "onStartTrackingTouch: ");
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Log.e(TAG, "onStopTrackingTouch: " + seekBar.getProgress());
                // Same steps as the forward drag end, but the progress is saved under
                // "reversespeed" and "seekbar" is 2.
                prefUtils.putInt("reversespeed", seekBar.getProgress());
                prefUtils.putBoolean("ischangespeed", true);
                prefUtils.putString("key", "speed");
                Intent intent = new Intent(getActivity().getPackageName() + ".USER_ACTION");
                intent.putExtra("tabinsideoperation", 0);
                intent.putExtra("seekbar", 2);
                getActivity().sendBroadcast(intent);
            }
        });

        tempFolder = new File(getActivity().getFilesDir().getPath());
        if (!tempFolder.exists()) {
            tempFolder.mkdirs();
        }

        return rootView;
    }

    /*
    * Find all views here
    * */
    private void findViews(View rootView) {
        rootLayout = rootView.findViewById(R.id.rootLayout);
        // forward speed
        txtForMinus = rootView.findViewById(R.id.txtForMinus);
        forwardSpeedSeekBar = rootView.findViewById(R.id.txtForwardSpeedPersantage);
        txtForPlus = rootView.findViewById(R.id.txtForPlus);
        // reverse speed
        txtRevMinus = rootView.findViewById(R.id.txtRevMinus);
        reverseSpeedSeekBar = rootView.findViewById(R.id.txtReverseSpeedPersantage);
        txtRevPlus = rootView.findViewById(R.id.txtRevReverse);

        setMyFontNormal(rootView.findViewById(R.id.rootLayout));
    }

    /**
     * Same recursive font walk as the other tabs: groups are descended and other TextViews get the
     * regular font; the SeekBars are not TextViews and are skipped.
     */
    public void setMyFontNormal(ViewGroup viewTree) {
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
    public void onClick(View v) {

    }

    /**
     * Maps progress to a label and multiplier in buckets of about 11 steps. For example, 5 gives
     * "-4" and 0.01, 50 gives "0" on both sides and 1.0, and 70 gives "2" and 2.0. Below 45 only
     * the minus label shows, and above 55 only the plus label. Progress 0 falls in the first
     * bucket.
     */
    public void setForwardSpeedView(int speed) {
        if (speed >= 0 && speed <= 11) {
            // Text is updated only on the label that becomes visible; the hidden one keeps
            // whatever text it had. Progress outside 0 to 100 matches no branch and leaves the
            // labels and "fspeed" unchanged.
            txtForMinus.setText("-4");
            txtForPlus.setVisibility(View.GONE);
            txtForMinus.setVisibility(View.VISIBLE);
            prefUtils.putFloat("fspeed", (float) 0.01);
        } else if (speed >= 12 && speed <= 22) {
            txtForMinus.setText("-3");
            txtForPlus.setVisibility(View.GONE);
            txtForMinus.setVisibility(View.VISIBLE);
            prefUtils.putFloat("fspeed", (float) 0.25);
        } else if (speed >= 23 && speed <= 33) {
            txtForMinus.setText("-2");
            txtForPlus.setVisibility(View.GONE);
            txtForMinus.setVisibility(View.VISIBLE);
            prefUtils.putFloat("fspeed", (float) 0.50);
        } else if (speed >= 34 && speed <= 44) {
            txtForMinus.setText("-1");
            txtForPlus.setVisibility(View.GONE);
            txtForMinus.setVisibility(View.VISIBLE);
            prefUtils.putFloat("fspeed", (float) 0.75);
        } else if (speed >= 45 && speed <= 55) {
            // Only this bucket shows both labels, each set to "0".
            txtForMinus.setText("0");
            txtForPlus.setText("0");
            txtForMinus.setVisibility(View.VISIBLE);
            txtForPlus.setVisibility(View.VISIBLE);
            prefUtils.putFloat("fspeed", (float) 1.0);
        } else if (speed >= 56 && speed <= 66) {
            // From this bucket up, the minus label is hidden and the plus label carries the step.
            txtForPlus.setText("1");
            txtForMinus.setVisibility(View.GONE);
            txtForPlus.setVisibility(View.VISIBLE);
            prefUtils.putFloat("fspeed", (float) 1.50);
        } else if (speed >= 67 && speed <= 77) {
            txtForPlus.setText("2");
            txtForMinus.setVisibility(View.GONE);
            txtForPlus.setVisibility(View.VISIBLE);
            prefUtils.putFloat("fspeed", (float) 2.0);
        } else if (speed >= 78 && speed <= 88) {
            txtForPlus.setText("3");
            txtForMinus.setVisibility(View.GONE);
            txtForPlus.setVisibility(View.VISIBLE);
            prefUtils.putFloat("fspeed", (float) 3.0);
        } else if (speed >= 88 && speed <= 100) {
            txtForPlus.setText("4");
            txtForMinus.setVisibility(View.GONE);
            txtForPlus.setVisibility(View.VISIBLE);
            prefUtils.putFloat("fspeed", (float) 4.0);
        }
    }

    /**
     * Same bucket mapping as setForwardSpeedView, applied to the reverse labels and "rspeed".
     */
    public void setReverseSpeedView(int speed) {
        if (speed >= 0 && speed <= 11) {
            // Example: progress 30 falls in 23 to 33, so "-2" shows on the minus label and 0.5 is
            // stored under "rspeed".
            txtRevMinus.setText("-4");
            txtRevPlus.setVisibility(View.GONE);
            txtRevMinus.setVisibility(View.VISIBLE);
            prefUtils.putFloat("rspeed", (float) 0.01);
        } else if (speed >= 12 && speed <= 22) {
            txtRevMinus.setText("-3");
            txtRevPlus.setVisibility(View.GONE);
            txtRevMinus.setVisibility(View.VISIBLE);
            prefUtils.putFloat("rspeed", (float) 0.25);
        } else if (speed >= 23 && speed <= 33) {
            txtRevMinus.setText("-2");
            txtRevPlus.setVisibility(View.GONE);
            txtRevMinus.setVisibility(View.VISIBLE);
            prefUtils.putFloat("rspeed", (float) 0.50);
        } else if (speed >= 34 && speed <= 44) {
            txtRevMinus.setText("-1");
            txtRevPlus.setVisibility(View.GONE);
            txtRevMinus.setVisibility(View.VISIBLE);
            prefUtils.putFloat("rspeed", (float) 0.75);
        } else if (speed >= 45 && speed <= 55) {
            txtRevMinus.setText("0");
            txtRevPlus.setText("0");
            txtRevPlus.setVisibility(View.VISIBLE);
            txtRevMinus.setVisibility(View.VISIBLE);
            prefUtils.putFloat("rspeed", (float) 1.0);
        } else if (speed >= 56 && speed <= 66) {
            txtRevPlus.setText("1");
            txtRevMinus.setVisibility(View.GONE);
            txtRevPlus.setVisibility(View.VISIBLE);
            prefUtils.putFloat("rspeed", (float) 1.50);
        } else if (speed >= 67 && speed <= 77) {
            txtRevPlus.setText("2");
            txtRevMinus.setVisibility(View.GONE);
            txtRevPlus.setVisibility(View.VISIBLE);
            prefUtils.putFloat("rspeed", (float) 2.0);
        } else if (speed >= 78 && speed <= 88) {
            txtRevPlus.setText("3");
            txtRevMinus.setVisibility(View.GONE);
            txtRevPlus.setVisibility(View.VISIBLE);
            prefUtils.putFloat("rspeed", (float) 3.0);
        } else if (speed >= 88 && speed <= 100) {
            txtRevPlus.setText("4");
            txtRevMinus.setVisibility(View.GONE);
            txtRevPlus.setVisibility(View.VISIBLE);
            prefUtils.putFloat("rspeed", (float) 4.0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        // Writes the same "key" value as the drag-end handlers, but "tabinsideoperation" 1 marks
        // leaving the tab rather than a speed change.
        prefUtils.putString("key", "speed");
        Intent intent = new Intent(getActivity().getPackageName() + ".USER_ACTION");
        intent.putExtra("tabinsideoperation", 1);
        getActivity().sendBroadcast(intent);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
