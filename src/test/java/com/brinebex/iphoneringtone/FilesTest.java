/*
 * Robolectric tests of saving, sharing and set-as. A local HttpServer serves one tone so that http
 * tracks really download, the MediaProvider from Stubs answers the media authority, and files are
 * expected under external root / Ringtones. start builds a fresh MainActivity for each test. The
 * helpers reach rows through MainActivityTest.row, add tracks to the adapter, pick popup menu
 * items, and read which file a MediaStore Uri or a default-sound setting names. Downloads run on
 * their own thread, so waitFor sleeps and idles the main looper until a toast or a started
 * activity shows up.
 */
package com.brinebex.iphoneringtone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.RecyclerView;

import com.brinebex.iphoneringtone.Adapter.MainAudioAdapter;
import com.brinebex.iphoneringtone.Modules.Music;
import com.brinebex.iphoneringtone.Services.KDDownloadFile;
import com.brinebex.iphoneringtone.Services.KDDownloadListener;
import com.brinebex.iphoneringtone.Stubs.MediaProvider;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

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
    /**
     * Ringtones is taken to be the app_name value that MainActivity.appFolder uses.
     */
    File folder;

    @Before
    public void start() throws IOException {
        // serves /tones/Ding.mp3; any other path answers 404
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/tones/Ding.mp3", exchange -> {
            // The length is the exact byte count, so the client reads a fixed-length body.
            exchange.sendResponseHeaders(200, SERVED.length);
            exchange.getResponseBody().write(SERVED);
            exchange.close();
        });
        server.start();
        // Registered before the activity starts, so every content query under the media authority
        // reaches this provider.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        activity = Robolectric.setupActivity(MainActivity.class);
        folder = new File(Environment.getExternalStorageDirectory(), "Ringtones");
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /**
     * The server was created on port 0, so the system picked a free port; this reads back the port
     * actually bound.
     */
    String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    void grant() {
        // Granting on the shadow application makes checkSelfPermission report
        // WRITE_EXTERNAL_STORAGE as granted.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Adds a track to the list and returns its position. */
    int addTrack(String title, String src) {
        RecyclerView recyclerView = MainActivityTest.list(activity);
        MainAudioAdapter adapter = (MainAudioAdapter) recyclerView.getAdapter();
        // The track goes into the adapter only, never into the database, with id 20 and type 0.
        adapter.add(new Music(20, title, src, 0, 0));
        adapter.notifyDataSetChanged();
        // With the four shipped rows, the new track is at position 4.
        return adapter.getItemCount() - 1;
    }

    int addDing() {
        return addTrack("Ding", url("/tones/Ding.mp3"));
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Runs at most 250 rounds of 20 ms, about five seconds; idling the main looper runs the
        // tasks KDDownloadFile posts with runOnUiThread. On timeout it just returns, and the
        // caller's assert reports the failure.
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
        // Row 0 is Bell, an asset track, which is copied at once, so the file is read without
        // waiting.
        MainActivityTest.row(activity, 0, R.id.download_btn).performClick();
        try (InputStream asset = activity.getAssets().open("Bell.mp3")) {
            assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(new File(folder, "Bell.mp3").toPath()));
        }

        int ding = addDing();
        // Clears the Download finished toast from the asset copy, which would otherwise end the
        // wait at once.
        ShadowToast.reset();
        MainActivityTest.row(activity, ding, R.id.download_btn).performClick();
        waitForToast("Download finished");
        assertArrayEquals(SERVED, Files.readAllBytes(new File(folder, "Ding.mp3").toPath()));
    }

    @Test
    public void failedDownloadsWriteNothingAndCallNoListener() throws Exception {
        // Binds a free port and closes it again, so a connection to that port is refused.
        int refused;
        try (ServerSocket socket = new ServerSocket(0)) {
            refused = socket.getLocalPort();
        }
        // The first URL answers 404 and takes the non-OK branch; the second is refused and takes
        // the IOException branch.
        String[] urls = {url("/tones/Missing.mp3"), "http://127.0.0.1:" + refused + "/tones/Missing.mp3"};
        boolean[] finished = {false};
        for (String url : urls) {
            // Each round needs its own Download failed toast, not the one left over from the
            // previous URL.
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
            // Missing.mp3 is the name KDDownloadFile derives from either URL.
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

    void pick(int position, int itemId) {
        // Opens the row's menu, then calls the popup's item listener directly with the wanted
        // item.
        MainActivityTest.row(activity, position, R.id.menuiv).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
    }

    /** The file that a MediaStore row Uri stands for. */
    String fileOf(Uri row) {
        // Asks for the _data column only; for an id Uri the provider returns one row holding the
        // file path.
        try (Cursor cursor = activity.getContentResolver().query(row, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            return cursor.getString(0);
        }
    }

    /** The file that a default-sound setting names. */
    String fileOfSound(String setting) {
        // The setting holds a MediaStore Uri string, which fileOf resolves to a path.
        return fileOf(Uri.parse(Settings.System.getString(activity.getContentResolver(), setting)));
    }

    @Test
    public void setAsMakesTheCopiedTrackTheDefaultSound() {
        grant();
        // The three arrays line up by index: a menu item, the setting it should write and the
        // toast it should show.
        int[] items = {R.id.menu_setas, R.id.menu_setasalarm, R.id.menu_setasnotification};
        String[] settings = {Settings.System.RINGTONE, Settings.System.ALARM_ALERT, Settings.System.NOTIFICATION_SOUND};
        String[] toasts = {"Ringtone Set Successfully.", "Alarm Tone Set Successfully.", "Notification Sound Set Successfully."};
        for (int i = 0; i < items.length; i++) {
            pick(0, items[i]);
            assertEquals(new File(folder, "Bell.mp3").getAbsolutePath(), fileOfSound(settings[i]));
            assertTrue(ShadowToast.showedToast(toasts[i]));
        }

        // an asset track whose title is not its file name gets the copied file
        pick(addTrack("Soft bell", "Chime.mp3"), R.id.menu_setas);
        assertEquals(new File(folder, "Chime.mp3").getAbsolutePath(), fileOfSound(Settings.System.RINGTONE));

        // below API 23 writing settings needs no grant at run time
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is changed by reflection and put back in finally, so later code sees the real
        // value even if pick throws.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
        try {
            pick(3, R.id.menu_setasnotification);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertEquals(new File(folder, "Beep.mp3").getAbsolutePath(), fileOfSound(Settings.System.NOTIFICATION_SOUND));
    }

    @Test
    public void setAsWithoutWriteSettingsOpensTheSettingsPage() {
        grant();
        AppOpsManager appOps = (AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE);
        // Denying the write-settings app op makes the app find that it may not change system
        // settings.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_ERRORED);
        pick(0, R.id.menu_setas);
        assertTrue(ShadowToast.showedToast("Allow modify system settings ==> ON "));
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, page.getAction());
        assertEquals(Uri.parse("package:" + activity.getPackageName()), page.getData());
        assertNull(Settings.System.getString(activity.getContentResolver(), Settings.System.RINGTONE));
    }

    Intent shared() {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share songs...", chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The chooser wraps the real ACTION_SEND intent, which is returned so its stream Uri can
        // be checked.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("audio/mpeg", send.getType());
        return send;
    }

    @Test
    public void shareSendsTheFileOfAnAssetTrackAndOfAnHttpTrack() throws Exception {
        grant();
        // Makes Bell the ringtone first, which the check further down relies on.
        pick(0, R.id.menu_setas);
        // Row 1 is Chime, an asset track, so the chooser starts without waiting.
        pick(1, R.id.menu_share);
        assertEquals(new File(folder, "Chime.mp3").getAbsolutePath(), fileOf(shared().getParcelableExtra(Intent.EXTRA_STREAM)));

        pick(addDing(), R.id.menu_share);
        // Ding must download first, so the chooser appears only after the posted result runs.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(new File(folder, "Ding.mp3").getAbsolutePath(), fileOf(shared().getParcelableExtra(Intent.EXTRA_STREAM)));

        // sharing leaves the ringtone alone, and a later set-as shares nothing
        assertEquals(new File(folder, "Bell.mp3").getAbsolutePath(), fileOfSound(Settings.System.RINGTONE));
        ShadowToast.reset();
        // Row 3 is Beep; set-as starts no chooser, and the chooser from sharing Ding was already
        // taken by shared().
        pick(3, R.id.menu_setasalarm);
        assertTrue(ShadowToast.showedToast("Starting download..."));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
