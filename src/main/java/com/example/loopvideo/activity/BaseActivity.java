/*
 * Shared base for the app's activities, bundling font styling, runtime permission checks, banner
 * ads, store and share intents, file helpers and a rate-the-app prompt. onCreate must run before
 * any font or rate-prompt helper, since it loads the two Raleway typefaces and the PrefUtils
 * instance those helpers read. Subclasses call requestStoragePermission and handle the answer in
 * their own onRequestPermissionsResult, matching STORAGE_PERMISSION_CODE. The static copy,
 * directory and audio-query helpers use no activity state and need at most a Context. The rate
 * prompt runs from showRateDialog to displayRatingDialogue, whose buttons write the preference
 * that showRateDialog checks.
 */
package com.example.loopvideo.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.loopvideo.R;
import com.example.loopvideo.model.MusicInfo;
import com.example.loopvideo.network.ConnectivityReceiver;
import com.example.loopvideo.utils.CustomTypefaceSpan;
import com.example.loopvideo.utils.PrefUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Random;

@SuppressWarnings({"ResultOfMethodCallIgnored", "deprecation"})
public class BaseActivity extends AppCompatActivity {

    private static final String TAG = BaseActivity.class.getSimpleName();

    private Typeface normalFont, boldFont;
    // Request code passed to requestPermissions; subclasses compare it in
    // onRequestPermissionsResult to recognise this activity's own permission request.
    public int STORAGE_PERMISSION_CODE = 23;
    private PrefUtils prefUtils;
    private ProgressDialog mProgressDialog;
    private int oneTimeSave = 0;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Preferences and both typefaces are created once here, so before super.onCreate has run
        // the font getters return null and prefUtils is still null for the rate prompt.
        prefUtils = new PrefUtils(getApplicationContext());
        normalFont = Typeface.createFromAsset(getAssets(), "fonts/Raleway-Regular.ttf");
        boldFont = Typeface.createFromAsset(getAssets(), "fonts/Raleway-Bold.ttf");
    }

    // Walks the view tree depth first: each nested ViewGroup is recursed into and each TextView
    // leaf, including subclasses such as Button and EditText, gets normalFont, while other views
    // are left alone.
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

    // Same depth-first walk as setMyFontNormal, applying boldFont instead.
    public void setMyFontBold(ViewGroup viewTree) {
        for (int i = 0; i < viewTree.getChildCount(); i++) {
            View child = viewTree.getChildAt(i);
            if (child instanceof ViewGroup) {
                setMyFontBold((ViewGroup) child);
            } else if (child instanceof TextView) {
                ((TextView) child).setTypeface(boldFont);
            }
        }
    }

    // Rewraps each item's title in a SpannableString carrying a CustomTypefaceSpan over its full
    // length so the menu shows the regular font; only the top-level items of the menu are visited.
    public void applyFontToMenuItem(Menu m) {
        MenuItem mi;
        for (int i = 0; i < m.size(); i++) {
            mi = m.getItem(i);
            Typeface font = Typeface.createFromAsset(getAssets(), "fonts/Raleway-Regular.ttf");
            SpannableString mNewTitle = new SpannableString(mi.getTitle());
            mNewTitle.setSpan(new CustomTypefaceSpan("", font), 0, mNewTitle.length(), 12);
            mi.setTitle(mNewTitle);
        }
    }

    public Typeface getBoldFont(){
        return boldFont;
    }
    public Typeface getNormalFont(){
        return normalFont;
    }

    // Returns true only when both CAMERA and READ_EXTERNAL_STORAGE are granted; if either is
    // missing it returns false, and callers then ask again through requestStoragePermission.
    public boolean isReadStorageAllowed() {
        //Getting the permission status
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);

        //If permission is granted, storage included, returning true
        if (result == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
            return true;

        //If permission is not granted returning false
        return false;
    }

    //Requesting permission
    public void requestStoragePermission() {


        // Asks for read storage, write storage, camera and microphone in one request; the answer
        // arrives later in the activity's onRequestPermissionsResult under
        // STORAGE_PERMISSION_CODE, with grantResults in this array's order.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
            //If the user has denied the permission previously your code will come to this block
        }

        //And finally ask for the permission
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.CAMERA,Manifest.permission.RECORD_AUDIO}, STORAGE_PERMISSION_CODE);
    }

    // When ConnectivityReceiver reports a connection, the banner is shown and loaded with a
    // request that registers the test-device IDs kept in string resources; offline it is set to
    // GONE so it takes no layout space.
    public  void showBannerAds(AdView adView) {
        if (ConnectivityReceiver.isConnected()) {
            adView.setVisibility(View.VISIBLE);
            AdRequest adRequestSamsung = new AdRequest.Builder().addTestDevice(getResources().getString(R.string.samsung1)).addTestDevice(getResources().getString(R.string.mi)).addTestDevice(getResources().getString(R.string.lenovo)).addTestDevice(getResources().getString(R.string.oppo)).build();
            adView.loadAd(adRequestSamsung);
        } else {
            adView.setVisibility(View.GONE);
        }
    }

    // Opens the developer's store page with flags that keep it out of this app's back stack and in
    // a separate task; if no app resolves the first intent, it retries with a plain ACTION_VIEW
    // intent without those flags.
    public void moreApp() {
        Uri uri = Uri.parse("https://play.google.com/store/apps/developer?id=" + "Example+Developer");
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/developer?id=" + "Example+Developer")));
        }
    }

    // Tries the market: scheme first; when nothing handles it and ActivityNotFoundException is
    // thrown, falls back to the web URL of the same listing. Both URLs are built from this package
    // name, so com.example.loopvideo yields details?id=com.example.loopvideo.
    public void rateApp() {
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        try {

            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    // Sends the share_text resource followed by a store link for this package through a system
    // chooser; any exception on the way is only printed.
    public void shareApp() {
        try {
            String shareText = getResources().getString(R.string.share_text);
            Intent sendIntent = new Intent();
            sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareText + " " + "https://play.google.com/store/apps/details?id=" + getPackageName());
            sendIntent.setType("text/plain");

            Intent chooseIntent = Intent.createChooser(sendIntent, "Share this via");


            startActivity(chooseIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Overrides Context.deleteFile but takes a full path rather than a name in the private files
    // directory. An empty path only logs; otherwise the file is removed if present. A null path
    // throws inside the try and is just printed. The result is false on every path, so it says
    // nothing about whether anything was deleted.
    @Override
    public boolean deleteFile(String filePath ) {

        try {
            if (filePath.equals("")) {
                Log.e(TAG, "deleteFile: null path but valid" );
            } else{

                File file = new File(filePath);


            if (file.exists()) {
               file.delete();
            }
                Log.e(TAG, "deleteFile: "+filePath );
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    // Removes vid_normal, vid_reverse, vid_revfor and vid_forrev .mp4 from the app cache directory
    // when they exist; missing files are skipped and the return value is always false.
    public boolean deleteTemp(){
        try{
            File vid_normal = new File(getCacheDir().getPath()+"/vid_normal.mp4");
            File vid_reverse = new File(getCacheDir().getPath()+"/vid_reverse.mp4");
            File vid_revfor = new File(getCacheDir().getPath()+"/vid_revfor.mp4");
            File vid_forrev = new File(getCacheDir().getPath()+"/vid_forrev.mp4");
            if (vid_normal.exists()) {
                vid_normal.delete();
            }
            if (vid_reverse.exists()) {
                vid_reverse.delete();
            }
            if (vid_revfor.exists()) {
                vid_revfor.delete();
            }
            if (vid_forrev.exists()) {
                vid_forrev.delete();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    // Copies src recursively. For a directory, path is the parent: a same-named subdirectory is
    // created under it and each child is copied into that, so copying directory "a" to "/x" yields
    // "/x/a". For a file, path is the exact target, created if absent and filled by a channel
    // transfer of the whole source size. Any failure, including a target directory that already
    // exists, is rethrown as "Error copying <name>" without the original cause.
    public static File copyFile(File src, File path) throws Exception {

        try {
            if (src.isDirectory()) {
                // Copying a directory onto its own path is refused up front; the bare exception is
                // then rewrapped by the catch below.
                if (src.getPath().equals(path.getPath()))
                    throw new Exception();
                File subDir = createDirectory(path, src.getName());

                // listFiles returns null for a directory that cannot be listed, which surfaces
                // here as the wrapped copy error.
                for (File file : src.listFiles()) {
                    copyFile(file, subDir);
                }

                return subDir;
            } else {
                path.createNewFile();
                // Both channels are closed by try-with-resources even when transferTo throws.
                try (FileChannel inputChannel = new FileInputStream(src).getChannel();
                     FileChannel outputChannel = new FileOutputStream(path).getChannel()) {
                    inputChannel.transferTo(0, inputChannel.size(), outputChannel);
                }
                return path;
            }

        } catch (Exception e) {
            throw new Exception(String.format("Error copying %s", src.getName()));
        }
    }

    // Creates parent/name along with any missing parents and returns it; an already existing
    // directory is an error rather than reused, so copyFile cannot merge into an existing tree.
    public static File createDirectory(File parent, String name) throws Exception {
        File result = new File(parent, name);

        if (result.mkdirs())
            return result;
        else if (result.exists())
            throw new Exception(String.format("%s already exists", name));
        else
            throw new Exception(String.format("Error creating %s", name));
    }

    // Queries the shared audio MediaStore table, newest modified first, and builds a MusicInfo per
    // row. Rows with zero duration and rows whose DATA path no longer exists on disk are skipped.
    // Any exception is printed and the items gathered so far are returned; the cursor is closed in
    // finally.
    public static ArrayList<MusicInfo> getAudioFiles(Context mContext) {
        ArrayList<MusicInfo> audio = new ArrayList<>();
        String[] proj = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.DATE_ADDED, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.MIME_TYPE};
        ContentResolver contentResolver = mContext.getContentResolver();
        Cursor mCursor = null;
        try {
            mCursor = contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, proj, null, null, MediaStore.Audio.Media.DATE_MODIFIED + " desc");
            // query can return null, in which case an empty list is returned.
            if (mCursor != null) {
                while (mCursor.moveToNext()) {
                    MusicInfo audioinfo = new MusicInfo();

                    if (mCursor.getLong(mCursor.getColumnIndex(MediaStore.Audio.Media.DURATION)) != 0) {

                        audioinfo.setDuration(mCursor.getLong(mCursor.getColumnIndex(MediaStore.Audio.Media.DURATION)));
                        audioinfo.setAudiopath(mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.Media.DATA)));
                        audioinfo.setCreatetime(mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.Media.DATE_ADDED)));
                        audioinfo.setAudioname(mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME)));
                        audioinfo.setAlbum(mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM)));
                        audioinfo.setAlbumid(mCursor.getInt(mCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID)));
                        audioinfo.setArtist(mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST)));
                        File file = new File(audioinfo.getAudiopath());

                        if (file.exists()) {
                            audio.add(audioinfo);
                        }

                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
        return audio;
    }

    // Prompts only while the stored "pref_rate_app_dialog" value is the empty string, and then on
    // about half of calls: getRandomNumber(1,3) yields 1 or 2 and only 2 opens the dialog.
    public void showRateDialog(){
        if(prefUtils.getString("pref_rate_app_dialog").equals("")){
            if(getRandomNumber(1,3)==2){
                displayRatingDialogue();
            }
        }
    }
    // Returns nextInt(max - min) + 1, a value from 1 to max - min; for (1,3) nextInt(2) gives 0 or
    // 1, so the result is 1 or 2.
    private int getRandomNumber(int min,int max) {
        return (new Random()).nextInt(max - min) + 1;
    }

    // Builds a dialog from rate_dialog: the positive button stores "false", which stops
    // showRateDialog from prompting again, and opens the store listing; the negative button stores
    // the empty string, so later calls may prompt again.
    public void displayRatingDialogue() {
        LayoutInflater layoutInflaterAndroid = LayoutInflater.from(this);
        View promptsView = layoutInflaterAndroid.inflate(R.layout.rate_dialog, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(BaseActivity.this);
        alertDialogBuilder.setView(promptsView);

        TextView txtTitle = promptsView.findViewById(R.id.txtRateTitle);


        // Not cancelable, so back presses and outside taps do not dismiss it and one of the two
        // buttons must be chosen.
        alertDialogBuilder.setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.rta_dialog_title), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        prefUtils.putString("pref_rate_app_dialog", "false");

                        dialog.dismiss();
                        rateApp();

                    }
                })

                .setNegativeButton(getResources().getString(R.string.rta_dialog_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        prefUtils.putString("pref_rate_app_dialog", "");
                        dialog.dismiss();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        // The layout fonts are applied before showing, while the button typefaces are set after
        // show() because AlertDialog creates its buttons only once shown.
        ViewGroup root = promptsView.findViewById(R.id.layout_root);
        setMyFontNormal(root);

        txtTitle.setTypeface(getBoldFont());
        alertDialog.show();
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTypeface(getBoldFont());
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTypeface(getBoldFont());


    }

}
