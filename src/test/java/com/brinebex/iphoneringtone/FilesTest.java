package com.brinebex.iphoneringtone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.brinebex.iphoneringtone.Adapter.MainAudioAdapter;
import com.brinebex.iphoneringtone.Modules.Music;
import com.brinebex.iphoneringtone.Services.KDDownloadFile;
import com.brinebex.iphoneringtone.Services.KDDownloadListener;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class FilesTest
{
    static final byte[] SERVED = "a served tone".getBytes();
    HttpServer server;
    MainActivity activity;
    File folder;

    @Before
    public void start() throws IOException {
        // serves /tones/Ding.mp3; any other path answers 404
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/tones/Ding.mp3", exchange -> {
            exchange.sendResponseHeaders(200, SERVED.length);
            exchange.getResponseBody().write(SERVED);
            exchange.close();
        });
        server.start();
        activity = Robolectric.setupActivity(MainActivity.class);
        folder = new File(Environment.getExternalStorageDirectory(), "Ringtones");
    }

    @After
    public void stop() {
        server.stop(0);
    }

    String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    void grant() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Adds an http track to the list and returns its position. */
    int addDing() {
        RecyclerView recyclerView = MainActivityTest.list(activity);
        MainAudioAdapter adapter = (MainAudioAdapter) recyclerView.getAdapter();
        adapter.add(new Music(20, "Ding", url("/tones/Ding.mp3"), 0, 0));
        adapter.notifyDataSetChanged();
        return adapter.getItemCount() - 1;
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static void waitForToast(String text) throws InterruptedException {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadButtonCopiesAssetTracksAndDownloadsHttpTracks() throws Exception {
        grant();
        MainActivityTest.row(activity, 0, R.id.download_btn).performClick();
        try (InputStream asset = activity.getAssets().open("Bell.mp3")) {
            assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(new File(folder, "Bell.mp3").toPath()));
        }

        int ding = addDing();
        ShadowToast.reset();
        MainActivityTest.row(activity, ding, R.id.download_btn).performClick();
        waitForToast("Download finished");
        assertArrayEquals(SERVED, Files.readAllBytes(new File(folder, "Ding.mp3").toPath()));
    }

    @Test
    public void failedDownloadsWriteNothingAndCallNoListener() throws Exception {
        int refused;
        try (ServerSocket socket = new ServerSocket(0)) {
            refused = socket.getLocalPort();
        }
        String[] urls = {url("/tones/Missing.mp3"), "http://127.0.0.1:" + refused + "/tones/Missing.mp3"};
        boolean[] finished = {false};
        for (String url : urls) {
            ShadowToast.reset();
            new KDDownloadFile.Builder(activity)
                    .setUrl(url)
                    .setDirectory(folder.getAbsolutePath())
                    .setDownloadMessage(true)
                    .setListener(new KDDownloadListener() {
                        @Override
                        public void onFinish(String path, String name) {
                            finished[0] = true;
                        }
                    })
                    .download();
            waitForToast("Download failed");
            assertFalse(new File(folder, "Missing.mp3").exists());
            assertFalse(finished[0]);
        }
    }

    @Test
    public void withoutPermissionTheDownloadButtonOnlyRequestsIt() {
        MainActivityTest.row(activity, 0, R.id.download_btn).performClick();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertFalse(folder.exists());
    }
}
