/*
 * Starts MainActivity under Robolectric and walks its content view depth first. It prints one line
 * for each visible text, clickable image, other clickable view and ad area.
 */
package com.example.loopvideo;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.loopvideo.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (see README): opens the app at MainActivity in its host, Robolectric, and
 * prints what the home screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreen {

    @Test
    public void start() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        System.out.println("== " + activity.getString(R.string.app_name) + ": home screen ==");
        print(activity.findViewById(android.R.id.content));
    }

    private static void print(View view) {
        // A hidden view's children are skipped along with it.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // This is checked first, so a Button, being a TextView, prints as text.
        if (view instanceof TextView) {
            System.out.println("text:   " + ((TextView) view).getText());
        } else if (view instanceof ImageView && view.hasOnClickListeners()) {
            System.out.println("button: " + view.getContentDescription());
        } else if (view.hasOnClickListeners()) {
            // Assumes a clickable layout whose first child is a TextView; returning here keeps
            // that label from printing again as plain text.
            System.out.println("button: " + ((TextView) ((ViewGroup) view).getChildAt(0)).getText());
            return;
        } else if (view instanceof ViewGroup && view.getId() == R.id.adsLayout) {
            // The ad area's children are still walked below.
            System.out.println("ad area: " + ((ViewGroup) view).getChildCount() + " ad view (the stand-in loads no ad)");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
