/*
 * Robolectric tests of MainActivity. They cover the startup font, the saved effect and the ad
 * area, the gift button's store fallback, the More menu's share and developer entries, and the
 * permission prompt in front of the camera and video screens. PrefUtils here reads the same
 * preferences file the activity writes.
 */
package com.example.loopvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.text.SpannableString;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.example.loopvideo.activity.MainActivity;
import com.example.loopvideo.activity.MyVideoActivity;
import com.example.loopvideo.lib.ui.RecorderActivity;
import com.example.loopvideo.utils.CustomTypefaceSpan;
import com.example.loopvideo.utils.PrefUtils;
import com.google.android.gms.ads.AdView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The only intent the gift test registers a handler for.
     */
    private static final String STORE_WEB = "http://play.google.com/store/apps/details?id=com.example.loopvideo";

    @Test
    public void opensWithItsFontsTheDefaultEffectAndTheAdAreaWhenConnected() {
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        TextView camera = (TextView) ((ViewGroup) home.findViewById(R.id.btnCamera)).getChildAt(0);
        assertSame(home.getNormalFont(), camera.getTypeface());
        PrefUtils prefs = new PrefUtils(home);
        // A first start leaves 3 stored under operation.
        assertEquals(3, prefs.getInt("operation", 0));
        ViewGroup ads = home.findViewById(R.id.adsLayout);
        assertEquals(View.VISIBLE, ads.getVisibility());
        assertTrue(ads.getChildAt(0) instanceof AdView);

        // An existing value survives the next start, and with no active network the ad area is
        // hidden.
        prefs.putInt("operation", 2);
        ConnectivityManager network = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(null);
        home = Robolectric.setupActivity(MainActivity.class);
        assertEquals(2, prefs.getInt("operation", 0));
        assertEquals(View.GONE, home.findViewById(R.id.adsLayout).getVisibility());
    }

    @Test
    public void giftOpensTheStorePageOrElseItsWebAddress() {
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        home.findViewById(R.id.btnGift).performClick();
        // By default Robolectric records a started intent without checking for a handler, so the
        // market Uri is what starts.
        assertEquals("market://details?id=com.example.loopvideo", shadowOf(home).getNextStartedActivity().getDataString());

        // From here on, startActivity fails for an intent that nothing resolves. The market intent
        // therefore fails, and the activity falls back to the web address, the only intent given a
        // handler.
        shadowOf(home.getApplication()).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_WEB)), browser);
        home.findViewById(R.id.btnGift).performClick();
        assertEquals(STORE_WEB, shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void moreMenuSharesTheAppAndOpensTheDeveloperPage() {
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        home.findViewById(R.id.btnMore).performClick();
        ListView menu = (ListView) shadowOf(home.getApplication()).getLatestPopupWindow().getContentView();
        MenuItem share = (MenuItem) menu.getAdapter().getItem(0);
        assertEquals("Share app", share.getTitle().toString());
        // One CustomTypefaceSpan covers all 9 characters of Share app.
        assertEquals(1, ((SpannableString) share.getTitle()).getSpans(0, 9, CustomTypefaceSpan.class).length);
        // Clicking the first item wraps an ACTION_SEND text intent in a chooser.
        menu.performItemClick(null, 0, 0);
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(home.getString(R.string.share_text) + " https://play.google.com/store/apps/details?id=com.example.loopvideo",
                send.getStringExtra(Intent.EXTRA_TEXT));

        // The menu is opened again to click its second entry.
        home.findViewById(R.id.btnMore).performClick();
        menu = (ListView) shadowOf(home.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("More apps", ((MenuItem) menu.getAdapter().getItem(1)).getTitle().toString());
        menu.performItemClick(null, 1, 1);
        assertEquals("https://play.google.com/store/apps/developer?id=Example+Developer",
                shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void cameraAndVideoButtonsOpenTheirScreensBehindThePermissionPrompt() {
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        int[] buttons = {R.id.btnCamera, R.id.btnVideo};
        // Parallel to buttons: index i pairs a button with the screen it opens.
        Class<?>[] screens = {RecorderActivity.class, MyVideoActivity.class};
        for (int i = 0; i < 2; i++) {
            home.findViewById(buttons[i]).performClick();
            ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
            // Each button asks for at least the camera, audio and storage-write permissions.
            assertTrue(Arrays.asList(request.requestedPermissions).containsAll(Arrays.asList(
                    Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)));
            // With every result denied, a toast shows and no screen opens.
            int[] denied = new int[request.requestedPermissions.length];
            Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
            home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
            assertEquals("Oops you just denied the permission", ShadowToast.getTextOfLatestToast());
            assertEquals(null, nextScreen(home));
            // A zeroed array means every result is PERMISSION_GRANTED, which is 0, so that
            // button's screen opens.
            home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
            assertEquals(screens[i].getName(), nextScreen(home));
        }
        // Results passed to onRequestPermissionsResult grant nothing, so the app still lacks the
        // permissions here; CAMERA alone leaves the video button at the prompt.
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        home.findViewById(R.id.btnVideo).performClick();
        assertEquals(null, nextScreen(home));
        // With READ_EXTERNAL_STORAGE also granted, the video button opens MyVideoActivity.
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        home.findViewById(R.id.btnVideo).performClick();
        assertEquals(MyVideoActivity.class.getName(), nextScreen(home));
    }

    // The app's screen started next, past the host's permission prompt.
    private static String nextScreen(MainActivity home) {
        Intent next;
        do {
            // Intents without a component, such as the permission prompt's, are skipped; null
            // means nothing more was started.
            next = shadowOf(home).getNextStartedActivity();
        } while (next != null && next.getComponent() == null);
        return next == null ? null : next.getComponent().getClassName();
    }
}
