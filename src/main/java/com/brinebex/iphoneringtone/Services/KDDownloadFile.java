/*
 * A Builder collects the activity, URL, folder, toast flag and optional listener, and download()
 * starts the work; setUrl must come first, since download parses the URL at once. The file name is
 * worked out on the calling thread. The HTTP fetch and the write run on a new thread, and the
 * outcome is posted back with runOnUiThread, where the toasts and the listener run. Each
 * download() call starts its own thread, with no queue and no cancelling.
 */
package com.brinebex.iphoneringtone.Services;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.brinebex.iphoneringtone.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a URL over HTTP off the main thread into directory / name + ".mp3", where name is the
 * URL's last path segment without its extension, then calls the listener on the main thread.
 * A failed download leaves no file and calls no listener.
 */
public class KDDownloadFile
{
    public static class Builder
    {
        private final Activity activity;
        private String url;
        private String directory;
        private boolean downloadMessage;
        private KDDownloadListener listener;

        public Builder(Activity activity) {
            this.activity=activity;
        }
        public Builder setUrl(String url) {
            this.url=url;
            return this;
        }
        public Builder setDirectory(String directory) {
            this.directory=directory;
            return this;
        }
        public Builder setDownloadMessage(boolean downloadMessage) {
            this.downloadMessage=downloadMessage;
            return this;
        }
        public Builder setListener(KDDownloadListener listener) {
            this.listener=listener;
            return this;
        }

        public void download() {
            if(downloadMessage){
                // Shown on the calling thread, before the work thread starts.
                Toast.makeText(activity,"Starting download...",Toast.LENGTH_SHORT).show();
            }
            String segment = Uri.parse(url).getLastPathSegment();
            // Cuts at the last dot: the segment Ding.mp3 gives Ding, a.b.wav gives a.b, and a
            // segment with no dot is kept whole.
            final String name = segment.contains(".") ? segment.substring(0, segment.lastIndexOf('.')) : segment;
            // The extension is always .mp3, whatever the URL had.
            final File file = new File(directory, name + ".mp3");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean done = false;
                    try {
                        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                        try {
                            // Any status other than 200, such as 404, creates neither the folder
                            // nor the file and leaves done false.
                            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                                new File(directory).mkdirs();
                                try (InputStream in = connection.getInputStream();
                                     OutputStream out = new FileOutputStream(file)) {
                                    MainActivity.copyFile(in, out);
                                }
                                // Set only after the whole body has been copied and both streams
                                // are closed.
                                done = true;
                            }
                        } finally {
                            connection.disconnect();
                        }
                    } catch (IOException e) {
                        Log.e("KDDownloadFile", "Failed to download " + url, e);
                        // Removes a partly written file after a failed read; if the connection was
                        // refused, no file exists and this does nothing.
                        file.delete();
                    }
                    final boolean finished = done;
                    // Toasts and the listener must run on the main thread, so the result is posted
                    // there.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!finished) {
                                if(downloadMessage){
                                    Toast.makeText(activity,"Download failed",Toast.LENGTH_SHORT).show();
                                }
                                return;
                            }
                            if(downloadMessage){
                                Toast.makeText(activity,"Download finished",Toast.LENGTH_SHORT).show();
                            }
                            if (listener != null) {
                                // path is absolute, and name is the cut segment, such as Ding.
                                listener.onFinish(file.getAbsolutePath(), name);
                            }
                        }
                    });
                }
            }).start();
        }
    }
}
