/*
 * Lists the .mp4 files in ConstantFlag.APP_FOLDER, newest first by last-modified time, in a
 * ListView whose rows show each file's name and its length as VideoControl reads it. The list is
 * built once in onCreate, so a video saved while this screen is open appears only when the screen
 * is created again. With no files the empty label shows instead. Tapping a row passes that file's
 * path to ShareVideoActivity under ConstantFlag.FINAL_VIDEO.
 */
package com.example.loopvideo.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.loopvideo.R;
import com.example.loopvideo.utils.ConstantFlag;
import com.example.loopvideo.utils.VideoControl;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The videos the app has kept, newest first, with their lengths; a tap opens the share screen.
 */
public class MyVideoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_video);
        TextView txtTitle = findViewById(R.id.txtTitle);
        setMyFontNormal(findViewById(android.R.id.content));
        txtTitle.setText("My Video");
        txtTitle.setTypeface(getBoldFont());
        findViewById(R.id.btnBaack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // listFiles returns null when the folder is missing or can't be read. The suffix test is
        // case-sensitive, so a name ending in .MP4 is left out.
        File[] files = new File(ConstantFlag.APP_FOLDER).listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(".mp4");
            }
        });
        // A null listing becomes an empty list, so a missing folder shows the empty label instead
        // of failing.
        final List<File> videos = new ArrayList<>(files == null ? Collections.<File>emptyList() : Arrays.asList(files));
        Collections.sort(videos, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Putting b before a sorts descending: a file changed at 2000 ms comes ahead of
                // one changed at 1000 ms.
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        findViewById(R.id.txtEmpty).setVisibility(videos.isEmpty() ? View.VISIBLE : View.GONE);

        ListView listView = findViewById(R.id.videoListView);
        listView.setAdapter(new ArrayAdapter<File>(this, R.layout.music_gridrow, R.id.row_title, videos) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // super.getView reuses convertView and fills row_title with the File's toString,
                // which is the full path; the lines below replace it with the bare name.
                View row = super.getView(position, convertView, parent);
                // The length is read from the file each time a row is bound, including when
                // scrolling rebinds it.
                File video = getItem(position);
                ((TextView) row.findViewById(R.id.row_title)).setText(video.getName());
                ((TextView) row.findViewById(R.id.row_album)).setText(VideoControl.getDurationInSecond(
                        VideoControl.getDuration(MyVideoActivity.this, Uri.fromFile(video))));
                return row;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MyVideoActivity.this, ShareVideoActivity.class);
                // The adapter holds this same list object, so a row's position indexes the file
                // that row shows.
                intent.putExtra(ConstantFlag.FINAL_VIDEO, videos.get(position).getPath());
                startActivity(intent);
            }
        });
    }
}
