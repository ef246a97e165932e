/*
 * onCreate fills the static fields and builds the list from DBHelper, and it must run before any
 * static method here, because appFolder, download and copyAssets read the static activity.
 * changeText plays a track on the shared player. copyAssets saves an asset track and download
 * saves an http track, both into the same app_name folder. copyFile does the byte copying for
 * copyAssets and for KDDownloadFile.
 */
package com.brinebex.iphoneringtone;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brinebex.iphoneringtone.Adapter.MainAudioAdapter;
import com.brinebex.iphoneringtone.Database.DBHelper;
import com.brinebex.iphoneringtone.Modules.Music;
import com.brinebex.iphoneringtone.Services.KDDownloadFile;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * The start: the track list from the database, and the sliding-up player panel. The statics are
 * shared with MainAudioAdapter.
 */
public class MainActivity extends AppCompatActivity
{
    /**
     * Set in onCreate, so it points at the most recently created instance.
     */
    public static MainActivity activity;
    /**
     * One player for the whole app; changeText loads each track into it.
     */
    public static MediaPlayer mp;
    public static LinearLayout layoutPlayer;
    public static SlidingUpPanelLayout slidingUpPanelLayout;
    public static DBHelper mDBHelper;
    public static ProgressDialog progressLoader;
    private static final int STORAGE_REQUEST = 101;
    TextView playerTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        activity=this;
        mp=new MediaPlayer();
        layoutPlayer=findViewById(R.id.layoutPlayer);
        slidingUpPanelLayout=findViewById(R.id.slidingUpPanelLayout);
        playerTitle=findViewById(R.id.playerTitle);
        mDBHelper=new DBHelper(this);
        progressLoader=new ProgressDialog(this);
        progressLoader.setMessage("Please wait...");
        RecyclerView recyclerView=findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new MainAudioAdapter(this, new ArrayList<Object>(mDBHelper.getAllMusic())));
    }

    /**
     * Shows the track's title in the player panel and plays it: an http track from its URL, any
     * other from the APK assets.
     */
    public void changeText(Music track) {
        playerTitle.setText(track.getTitle());
        try {
            // A src that begins with http is streamed by URL; a name such as Bell.mp3 is opened
            // from the assets.
            if(track.getSrc().startsWith("http")){
                mp.setDataSource(track.getSrc());
            }else{
                AssetFileDescriptor descriptor = getAssets().openFd(track.getSrc());
                // The asset lies inside the APK file, so the offset and length pick its bytes out
                // of that file's descriptor.
                mp.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
                // MediaPlayer lets the caller close the descriptor as soon as setDataSource
                // returns.
                descriptor.close();
            }
            mp.prepare();
            mp.start();
        } catch (IOException e) {
            // A failure is only logged; the panel title has already changed.
            Log.e("MainActivity", "Failed to play " + track.getSrc(), e);
        }
    }

    public static boolean checkIfAlreadyhavePermission(Activity activity) {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestForSpecificPermission(Activity activity) {
        // The request is asynchronous; this call returns before the user answers.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_REQUEST);
    }

    /**
     * Downloads an http track into external root / app_name.
     */
    public static void download(Music track) {
        // No listener is set, so the only feedback is KDDownloadFile's toasts; the file is named
        // after the URL's last segment, with .mp3.
        new KDDownloadFile.Builder(activity)
                .setUrl(track.getSrc())
                .setDirectory(appFolder().getAbsolutePath())
                .setDownloadMessage(true)
                .download();
    }

    /**
     * Copies an APK asset into external root / app_name, creating the folder if needed.
     */
    public static void copyAssets(String name) {
        File folder = appFolder();
        folder.mkdirs();
        // The copy keeps the asset's name, so Bell.mp3 goes to <external>/<app_name>/Bell.mp3 and
        // replaces any file of that name; both streams are closed on success and on failure.
        try (InputStream in = activity.getAssets().open(name);
             OutputStream out = new FileOutputStream(new File(folder, name))) {
            copyFile(in, out);
            // Shown only after the whole copy has succeeded.
            Toast.makeText(activity,"Download finished",Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            Log.e("MainActivity", "Failed to copy asset file: " + name, e);
        }
    }

    private static File appFolder() {
        return new File(Environment.getExternalStorageDirectory(), activity.getString(R.string.app_name));
    }

    /**
     * Copies until read returns -1 and closes neither stream, so the caller owns both. For
     * example, 10000 bytes take reads of 4096, 4096 and 1808.
     */
    public static void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
