/*
 * Robolectric tests of the main screen: the shipped rows, tapping to play, the favourite dialog
 * and the adapter's list methods. list, row and drawable are shared with FilesTest. Each test
 * builds its own MainActivity. Because MainActivity's statics point at the newest instance, checks
 * on MainActivity.layoutPlayer, mp or mDBHelper concern that instance.
 */
package com.brinebex.iphoneringtone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.brinebex.iphoneringtone.Adapter.MainAudioAdapter;
import com.brinebex.iphoneringtone.Modules.Music;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    static RecyclerView list(MainActivity activity) {
        RecyclerView recyclerView = activity.findViewById(R.id.recyclerView);
        // Idling runs posted work, and measuring and laying out at 1080 by 1920 binds the view
        // holders, so that row has holders to find.
        shadowOf(Looper.getMainLooper()).idle();
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 1080, 1920);
        return recyclerView;
    }

    static View row(MainActivity activity, int position, int id) {
        // The position must be laid out within the 1920-pixel height; otherwise
        // findViewHolderForAdapterPosition returns null and this throws.
        return list(activity).findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    static int drawable(View view) {
        ImageView image = (ImageView) view;
        // Gives the resource id the drawable was created from, so it works only for drawables
        // loaded from resources.
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void startShowsTheShippedTracksAndHidesTheAdSlot() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        RecyclerView recyclerView = list(activity);
        // Four rows: the three tracks and the ad slot.
        assertEquals(4, recyclerView.getAdapter().getItemCount());
        Set<Integer> gradients = new HashSet<>();
        // Positions 0, 1 and 3 are the tracks; position 2 is the ad slot.
        int[] tracks = {0, 1, 3};
        String[] titles = {"Bell", "Chime", "Beep"};
        for (int i = 0; i < tracks.length; i++) {
            assertEquals(titles[i], ((TextView) row(activity, tracks[i], R.id.musictitle)).getText().toString());
            assertEquals(R.drawable.favorites, drawable(row(activity, tracks[i], R.id.favorite_btn)));
            gradients.add(shadowOf(row(activity, tracks[i], R.id.cardView).getBackground()).getCreatedFromResId());
        }
        // three rows, three different gradients out of the ten
        assertEquals(3, gradients.size());
        assertTrue(Arrays.asList(R.drawable.gradient1, R.drawable.gradient2, R.drawable.gradient3, R.drawable.gradient4,
                R.drawable.gradient5, R.drawable.gradient6, R.drawable.gradient7, R.drawable.gradient8,
                R.drawable.gradient9, R.drawable.gradient10).containsAll(gradients));
        // The ad slot's small native view is hidden.
        assertEquals(View.GONE, row(activity, 2, R.id.smallNative).getVisibility());
    }

    @Test
    public void tappingRowsPlaysTheLastOneInThePanel() throws Exception {
        // Every data source gets a 1000 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Asset descriptors are mapped to a string built from their offset, so the data source
        // shows which asset was loaded.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset at " + offset);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        row(activity, 0, R.id.cardView).performClick();
        // Bell at position 0, then Beep at position 3; the panel must show the second.
        row(activity, 3, R.id.cardView).performClick();

        assertEquals(View.VISIBLE, MainActivity.layoutPlayer.getVisibility());
        // The panel height expected once a track plays.
        assertEquals(171, MainActivity.slidingUpPanelLayout.getPanelHeight());
        assertEquals("Beep", ((TextView) activity.findViewById(R.id.playerTitle)).getText().toString());
        assertTrue(MainActivity.mp.isPlaying());
        // Beep's offset is read again to build the expected data source.
        long offset = activity.getAssets().openFd("Beep.mp3").getStartOffset();
        assertEquals(DataSource.toDataSource("asset at " + offset), shadowOf(MainActivity.mp).getDataSource());
    }

    static AlertDialog tapHeart(MainActivity activity, int position) {
        row(activity, position, R.id.favorite_btn).performClick();
        // Tapping the heart opens a dialog, taken here as the latest one shown.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(R.id.messageDelete)).getText().toString();
    }

    @Test
    public void favouriteIsKeptAcrossStartsAndNoChangesNothing() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        tapHeart(activity, 0).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the posted work, so the toast and the redrawn row can be checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Operation done Successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.favorited, drawable(row(activity, 0, R.id.favorite_btn)));

        // A second activity reloads from the database, so the favorited icon here shows that the
        // flag was stored.
        activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals(R.drawable.favorited, drawable(row(activity, 0, R.id.favorite_btn)));
        assertEquals(1, MainActivity.mDBHelper.getAllMusic().get(0).isFavorite());
        AlertDialog dialog = tapHeart(activity, 0);
        // A favourite row offers removal.
        assertEquals("Do you want remove it from favorites music", message(dialog));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.favorites, drawable(row(activity, 0, R.id.favorite_btn)));
        assertEquals(0, MainActivity.mDBHelper.getAllMusic().get(0).isFavorite());

        // Declining leaves both the icon and the stored flag at 0.
        tapHeart(activity, 1).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.favorites, drawable(row(activity, 1, R.id.favorite_btn)));
        assertEquals(0, MainActivity.mDBHelper.getAllMusic().get(1).isFavorite());
        // the in-memory flag is still 0: the next tap offers to add again
        assertEquals("Do you want add if to favorites music", message(tapHeart(activity, 1)));
    }

    @Test
    public void listCallsChangeWhatTheListShows() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        MainAudioAdapter adapter = (MainAudioAdapter) list(activity).getAdapter();
        ArrayList<Object> tracks = new ArrayList<>();
        // favorite is 1, so the row should show the favorited icon.
        tracks.add(new Music(7, "Ping", "Ping.mp3", 1, 0));
        // setData replaces the shipped rows with this one track.
        adapter.setData(tracks);
        assertEquals("Ping", ((TextView) row(activity, 0, R.id.musictitle)).getText().toString());
        assertEquals(R.drawable.favorited, drawable(row(activity, 0, R.id.favorite_btn)));

        // The second item is a type 1 ad slot.
        List<Object> more = Arrays.asList(new Music(8, "Pong", "Pong.mp3", 0, 0), new Music(9, "", "", 0, 1));
        adapter.addAll(more);
        // Three children: Ping, Pong and the ad slot row.
        assertEquals(3, list(activity).getChildCount());
        assertEquals("Pong", ((TextView) row(activity, 1, R.id.musictitle)).getText().toString());
        // check matches these two tracks, which share only the title, and does not match Ping
        // against Pong.
        assertTrue(adapter.check((Music) tracks.get(0), new Music(1, "Ping", "other.mp3", 0, 0)));
        assertFalse(adapter.check((Music) tracks.get(0), (Music) more.get(0)));

        adapter.removeAll();
        assertEquals(0, list(activity).getChildCount());
    }
}
