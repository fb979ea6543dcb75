/*
 * Home screen: it goes fullscreen, loads ads when online, seeds a default "operation" preference
 * and wires the gift, more, camera and video buttons. Camera and video need the permissions
 * checked by isReadStorageAllowed; when they are missing, the chosen target is kept in flag,
 * permissions are requested, and onRequestPermissionsResult opens RecorderActivity or
 * MyVideoActivity once the grant arrives. The popup behind the more button routes to the share and
 * more-apps helpers of BaseActivity.
 */
package com.example.loopvideo.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.example.loopvideo.R;
import com.example.loopvideo.lib.ui.RecorderActivity;
import com.example.loopvideo.network.AdsClass;
import com.example.loopvideo.network.ConnectivityReceiver;
import com.example.loopvideo.utils.PrefUtils;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = MainActivity.class.getSimpleName();
    private PrefUtils prefUtils;
    private LinearLayout rootView;
    private ImageView btnGift, btnMore, menuview;
    private LinearLayout btnCamera, btnVideo;

    /**
     * Which screen to open after a permission grant: 1 for RecorderActivity, 2 for
     * MyVideoActivity, 0 before either button is tapped.
     */
    private int flag = 0;
    /**
     * Public and static, so it is shared across the app and replaced on each onCreate of this
     * activity.
     */
    public static AdsClass adsClass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fullscreen window flag is set before super.onCreate and setContentView, so the
        // layout is placed without the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        adsClass = new AdsClass(MainActivity.this);
        LinearLayout adsLayout = findViewById(R.id.adsLayout);
        // Online, a second AdsClass replaces the one just created and loads its ads, the native
        // one into adsLayout; offline the ad area is hidden.
        if (ConnectivityReceiver.isConnected()) {
            adsLayout.setVisibility(View.VISIBLE);
            adsClass = new AdsClass(this);
            adsClass.loadGoogleAds();
            adsClass.loadGoogleNativeAds(adsLayout, this);
        } else {
            adsLayout.setVisibility(View.GONE);
        }
        prefUtils = new PrefUtils(getApplicationContext());

        // A stored value of 0, which is also the default passed here, is replaced with 3; any
        // other stored value is kept.
        int operation = prefUtils.getInt("operation" ,0);
        if(operation==0){
            prefUtils.putInt("operation",3 );
        }
        findViews();
        // android.R.id.content is the activity's content root, a ViewGroup, so the whole inflated
        // layout gets the regular font.
        setMyFontNormal(findViewById(android.R.id.content));



    }

    private void findViews() {
        rootView = findViewById(R.id.layout_root);
        btnGift = findViewById(R.id.btnGift);
        btnMore = findViewById(R.id.btnMore);
        menuview = findViewById(R.id.view);
        btnCamera = findViewById(R.id.btnCamera);
        btnVideo = findViewById(R.id.btnVideo);

        btnGift.setOnClickListener(this);
        btnMore.setOnClickListener(this);
        btnCamera.setOnClickListener(this);
        btnVideo.setOnClickListener(this);
    }

    /**
     * Shows the popup_menu items anchored to view in the regular font; the listener returns true
     * for every item, so a click counts as handled even for an item matching neither id.
     */
    public void moreOption(View view) {
        PopupMenu popup = new PopupMenu(MainActivity.this, view);
        //Inflating the Popup using xml file
        popup.getMenuInflater().inflate(R.menu.popup_menu, popup.getMenu());
        applyFontToMenuItem(popup.getMenu());

        //registering popup with OnMenuItemClickListener
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.menu_share_app) {
                    shareApp();

                } else if (item.getItemId() == R.id.menu_more_app) {
                    moreApp();
                }
                return true;
            }
        });

        popup.show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnGift:
                rateApp();
                break;
            case R.id.btnMore: {
                // findViewById on a view returns that view itself when its own id matches, so the
                // anchor here is menuview.
                View anchorView = menuview.findViewById(R.id.view);
                moreOption(anchorView);
                break;
            }
            case R.id.btnCamera:
                // flag is set before the permission check so the result callback knows which
                // screen was wanted if a request has to be made.
                flag = 1;
                if (isReadStorageAllowed()) {
                    Intent recordIntent = new Intent(MainActivity.this, RecorderActivity.class);
                    startActivity(recordIntent);
                } else
                    requestStoragePermission();
                break;
            case R.id.btnVideo:
                flag = 2;
                if (isReadStorageAllowed()) {
                    Intent recordIntent = new Intent(MainActivity.this, MyVideoActivity.class);
                    startActivity(recordIntent);
                } else
                    requestStoragePermission();
                break;
        }
    }

    //This method will be called when the user will tap on allow or deny
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        //Checking the request code of our request
        if (requestCode == STORAGE_PERMISSION_CODE) {

            //If permission is granted
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Only grantResults[0] was checked above; in requestStoragePermission's array that
                // is READ_EXTERNAL_STORAGE, so the screen opens even if camera or audio were
                // denied.
                if (flag == 1) {
                    Intent recordIntent = new Intent(MainActivity.this, RecorderActivity.class);
                    startActivity(recordIntent);
                } else if (flag == 2) {
                    Intent recordIntent = new Intent(MainActivity.this, MyVideoActivity.class);
                    startActivity(recordIntent);

                }
            } else {
                //Displaying another toast if permission is not granted
                Toast.makeText(this, "Oops you just denied the permission", Toast.LENGTH_LONG).show();
            }
        }
    }

}
