/*
 * Binds a list of MusicInfo tracks to grid rows that show album art, title and album, and handles
 * picking a track. Tapping a row closes the host dialog and runs copyAudioFile in the background.
 * That task copies the track to a fixed file in the app folder, records the choice in PrefUtils
 * and updates AudioFragment's static views. showDialog is a separate preview path: it plays the
 * track with a MediaPlayer, and the UpdateSongTime Runnable refreshes the time label and seek bar
 * every 100 ms through mHandler. OK saves the shown position and path, while Cancel only stops
 * playback. prefUtils and typeface are assigned in getView, so both paths rely on getView having
 * inflated at least one row first.
 */
package com.example.loopvideo.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.example.loopvideo.R;
import com.example.loopvideo.fragment.AudioFragment;
import com.example.loopvideo.model.MusicInfo;
import com.example.loopvideo.utils.ConstantFlag;
import com.example.loopvideo.utils.PrefUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class MusicAdapter extends BaseAdapter {
    protected Activity context;
    protected ArrayList<MusicInfo> arrayList;
    protected LayoutInflater layoutInflater;
    /**
     * Dialog that hosts this list; it is dismissed as soon as a row is tapped, before the copy
     * starts.
     */
    private Dialog dialog;

    //Play song dialog
    private TextView txtSongTitle, txtTotalTime, txtCurrentTime;
    /**
     * These dialog views are shared with UpdateSongTime, which writes to them on every tick.
     */
    private SeekBar seekbar;
    private LinearLayout linearLayout4;
    private Button btnCancelDialog,btnOkDialog;

    /**
     * A Handler built with no Looper argument binds to the thread that creates the adapter, so
     * UpdateSongTime runs on that thread.
     */
    private Handler mHandler = new Handler();
    private Typeface typeface;
    /**
     * Only one player is held at a time; each showDialog call replaces it, and the dialog's OK and
     * Cancel buttons release it.
     */
    private MediaPlayer mp;
    private PrefUtils prefUtils;
    private LinearLayout rootView;

    public MusicAdapter(Activity context, ArrayList<MusicInfo> music_list, Dialog dialog_music) {
        this.arrayList = music_list;
        this.context = context;
        this.dialog = dialog_music;
        this.layoutInflater = LayoutInflater.from(context);
    }


    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            // Recreated for every newly inflated row; the instance left by the last inflation is
            // the one showDialog and copyAudioFile use.
            prefUtils = new PrefUtils(context);
            convertView = layoutInflater.inflate(R.layout.music_gridrow, null);
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Raleway-Bold.ttf");
            viewHolder = new ViewHolder();
            viewHolder.audioThumb = convertView.findViewById(R.id.autioThumb);
            viewHolder.audioTitle = convertView.findViewById(R.id.row_title);
            viewHolder.audioAulbum = convertView.findViewById(R.id.row_album);
            // The regular font is applied to every TextView in the row, so the bold typeface
            // loaded above is kept only for the dialog title.
            setMyFontNormal(convertView.findViewById(R.id.rootLayout));

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
        Uri albumArtUri = ContentUris.withAppendedId(sArtworkUri, arrayList.get(position).getAlbumid());
        Glide.with(context).load(albumArtUri).placeholder(R.drawable.ic_no_thumb).into(viewHolder.audioThumb);
        viewHolder.audioTitle.setText(arrayList.get(position).getAudioname());
        viewHolder.audioAulbum.setText(arrayList.get(position).getAlbum());
        // The listener is set again on every bind because a recycled row would otherwise keep the
        // position of the item it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // The string argument is ignored by doInBackground.
                new copyAudioFile(arrayList, position).execute("");
            }
        });

        return convertView;
    }

    //dialog to play selected audio tack
    public void showDialog(final Activity activity, final ArrayList<MusicInfo> arrayList, final int position) {
        // This local dialog shadows the field, so dismissing it leaves the list dialog alone.
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so the only way to close it is through OK or Cancel, which also stop the
        // updates and release the player.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.play_song_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        txtSongTitle = dialog.findViewById(R.id.txtSongTitle);
        txtTotalTime = dialog.findViewById(R.id.txtTotalTime);
        seekbar = dialog.findViewById(R.id.seekbar);
        txtCurrentTime = dialog.findViewById(R.id.txtCurrentTime);
        linearLayout4 = dialog.findViewById(R.id.linearLayout4);
        btnCancelDialog = dialog.findViewById(R.id.btnCancelDialog);
        btnOkDialog = dialog.findViewById(R.id.btnOkDialog);
        setMyFontNormal(dialog.findViewById(R.id.rootLayout));
        txtSongTitle.setText(arrayList.get(position).getAudioname());
        txtSongTitle.setSelected(false);

        txtSongTitle.setTypeface(typeface);
        mp = new MediaPlayer();
        try {
            mp.setDataSource(arrayList.get(position).getAudiopath());
            // prepare() is synchronous and blocks this thread until the file is ready to play.
            mp.prepare();

            // Duration is in milliseconds; for example 185000 ms gives 3 minutes and 5 seconds,
            // shown as "03:05".
            int hours = (int) TimeUnit.MILLISECONDS.toHours(mp.getDuration()) % 24;
            int min = (int) TimeUnit.MILLISECONDS.toMinutes(mp.getDuration()) % 60;
            int sec = (int) TimeUnit.MILLISECONDS.toSeconds(mp.getDuration()) % 60;
            txtTotalTime.setText(String.format("%02d:%02d",
                    min,
                    sec));
            // The seek bar range equals the duration in milliseconds, so a progress value maps
            // straight to a playback position.
            seekbar.setMax(mp.getDuration());
            mp.start();
            mHandler.postDelayed(UpdateSongTime, 100);

            // When playback finishes the track is restarted and the update loop is posted again,
            // so the preview loops.
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.start();
                    mHandler.postDelayed(UpdateSongTime, 100);
                }
            });

        } catch (IOException e) {
            e.printStackTrace();
        }

        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // The seek happens only when the drag ends, not while the thumb is moving.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mp.seekTo(seekBar.getProgress());
            }
        });

        btnOkDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stores the "mm:ss" text currently shown as the start position, so the value is
                // as fresh as the last 100 ms tick.
                if(mp.isPlaying())
                mp.pause();
                prefUtils.putString("selectedaudiostartposition",txtCurrentTime.getText().toString());
                prefUtils.putString("selectedaudiopath",arrayList.get(position).getAudiopath());
                // Writes into AudioFragment's static TextView, so that fragment must already have
                // created its views.
                AudioFragment.txtSelectedSong.setText(arrayList.get(position).getAudioname());
                prefUtils.putBoolean("isaudioselected",true);
                dialog.dismiss();
                // Callbacks are removed before release so that UpdateSongTime never queries a
                // released player.
                mHandler.removeCallbacks(UpdateSongTime);
                mp.release();
            }
        });

        btnCancelDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mp.isPlaying())
                mp.pause();
                dialog.dismiss();
                mHandler.removeCallbacks(UpdateSongTime);
                mp.release();
            }
        });

        dialog.show();
    }

    /**
     * Reposts itself every 100 ms until removeCallbacks stops it; for example a position of 65400
     * ms shows "01:05".
     */
    private Runnable UpdateSongTime = new Runnable() {
        @Override
        public void run() {
            int c_time = mp.getCurrentPosition();

            int hours = (int) TimeUnit.MILLISECONDS.toHours(c_time) % 24;
            int min = (int) TimeUnit.MILLISECONDS.toMinutes(c_time) % 60;
            int sec = (int) TimeUnit.MILLISECONDS.toSeconds(c_time) % 60;
            txtCurrentTime.setText(String.format("%02d:%02d",
                    min,
                    sec));
            seekbar.setProgress(c_time);
            mHandler.postDelayed(this, 100);
        }
    };


    /**
     * Cached in each row's tag so that rebinding a row skips the findViewById lookups.
     */
    private static class ViewHolder {
        public TextView audioTitle;
        public TextView audioAulbum;
        public ImageView audioThumb;

    }

    /**
     * The constructor runs on the caller's thread and shows a non-cancelable progress dialog,
     * which onPostExecute closes.
     */
    private class copyAudioFile extends AsyncTask<String, Void, Boolean> {
        int position;
        ProgressDialog progressDialog;
        ArrayList<MusicInfo> arrayList;

        public copyAudioFile(ArrayList<MusicInfo> arrayList, int position) {
            this.arrayList = arrayList;
            this.position = position;
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Please wait. ");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                // Every selection goes to the same audio.mp3 file, and any earlier copy is deleted
                // first.
                File file = new File(ConstantFlag.APP_FOLDER + "/audio.mp3");
                if (file.exists())
                    file.delete();

                // Try-with-resources closes both streams even if the copy fails; the loop copies
                // 1024-byte chunks until read returns no more bytes.
                try (FileInputStream fis = new FileInputStream(arrayList.get(position).getAudiopath());
                     FileOutputStream fos = new FileOutputStream(file.getPath())) {
                    byte[] buf = new byte[1024];
                    int len;
                    while ((len = fis.read(buf)) > 0) {
                        fos.write(buf, 0, len);
                    }
                }
                // This path always stores "00:01" as the start position, and the saved path is the
                // source track's path, not the copy's.
                prefUtils.putString("selectedaudiostartposition","00:01");
                prefUtils.putString("selectedaudioname", arrayList.get(position).getAudioname());
                prefUtils.putString("selectedaudiopath", arrayList.get(position).getAudiopath());
                prefUtils.putBoolean("isaudioselected",true);

                // doInBackground runs on a worker thread, so the fragment's views are updated
                // through runOnUiThread.
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AudioFragment.btnRemoveAudio.setVisibility(View.VISIBLE);
                        AudioFragment.txtSelectedSong.setText(arrayList.get(position).getAudioname());
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // Runs on the UI thread after the background work, closing the dialog opened in the
            // constructor. A failed copy is told to the user.
            progressDialog.dismiss();
            if (!aBoolean) {
                Toast.makeText(context, "Cannot copy the song", Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Walks the view tree depth first, loading the regular font from assets again for each
     * TextView it finds.
     */
    public void setMyFontNormal(ViewGroup viewTree) {
        View view;
        for (int i = 0; i < viewTree.getChildCount(); i++) {

            view = viewTree.getChildAt(i);

            if (view instanceof ViewGroup) {
                setMyFontNormal((ViewGroup) view);
            } else if (view instanceof TextView) {
                ((TextView) view).setTypeface(Typeface.createFromAsset(context.getAssets(),
                        "fonts/Raleway-Regular.ttf"));
            }
        }
    }
}
