/*
 * Binds a list of Music items to RecyclerView rows, showing either a track row or a native ad row,
 * and turns taps on a row into playback, favourite toggling, saving, setting a system tone or
 * sharing. A menu action records its choice in the shared fields setOption, share, ringtonename
 * and outputfile. It then either copies a bundled asset or downloads an http source into an
 * app-named folder on external storage. When the copy or download finishes, setringtone registers
 * the file with MediaStore and, according to setOption, makes it the default ringtone, alarm or
 * notification sound; share then sends the same file through a chooser. Much of the state lives in
 * MainActivity's static members, so MainActivity.activity and its helpers must be set up before
 * any tap.
 */
package com.brinebex.iphoneringtone.Adapter;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.ads.nativetemplates.KDNative;
import com.brinebex.iphoneringtone.MainActivity;
import com.brinebex.iphoneringtone.Modules.Music;
import com.brinebex.iphoneringtone.R;
import com.brinebex.iphoneringtone.Services.KDDownloadFile;
import com.brinebex.iphoneringtone.Services.KDDownloadListener;
import com.brinebex.iphoneringtone.Utily.NativeLoader;
import com.brinebex.iphoneringtone.Utily.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Adapter whose row kind depends on each Music item's type: type 1 is an ad slot and anything else
 * is a track row. Its fields carry the pending action from a menu tap to the later finish of a
 * copy or download, so only one action is tracked at a time. A second menu tap before the first
 * one finishes overwrites those fields.
 */
public class MainAudioAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * Used for inflating, toasts, drawables and the content resolver; the row tap casts it to
     * MainActivity, so it must be that activity for taps to work.
     */
    Context context;
    /**
     * Holds 0 (no tone, as for a share) or one of SET_AS_RINGTONE, SET_AS_ALARM or SET_AS_MSG.
     */
    int setOption;
    /**
     * Items shown, in order; getItemViewType and onBindViewHolder cast every entry to Music, ad
     * slots included. setData swaps this reference rather than copying the list.
     */
    ArrayList<Object> itemsList= new ArrayList<>();
    /**
     * Title of the track from the latest menu action; it becomes the MediaStore TITLE and ARTIST
     * and the base name of outputfile.
     */
    public String ringtonename;
    /**
     * Folder "<external storage root>/<app_name>", built in each constructor; download and share
     * resolve file names against it.
     */
    File pathfile;
    /**
     * True while the current menu action is a share. It silences the start and finish toasts in
     * copyAssets, and it makes copyAssets and the download listener call share after setringtone.
     */
    boolean share=false;
    /**
     * File that the next setringtone or share call registers. The menu sets it first, then
     * copyAssets or the download listener replaces it with the path actually written.
     */
    File outputfile;
    /**
     * View-type codes returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder.
     */
    private static final int MENU_ITEM_VIEW_TYPE = 0;
    private static final int UNIFIED_NATIVE_AD_VIEW_TYPE = 1;
    /**
     * Values for setOption; setringtone maps them to TYPE_RINGTONE, TYPE_ALARM and
     * TYPE_NOTIFICATION of RingtoneManager.
     */
    public static final int SET_AS_RINGTONE=1;
    public static final int SET_AS_ALARM=2;
    public static final int SET_AS_MSG=3;
    /**
     * Holder produced by the default branch of onCreateViewHolder; it stays null if that inflation
     * throws.
     */
    ViewHolder viewHolder1;
    View view1;
    String type;
    /**
     * Pool of gradient numbers 1 to 10 not yet used since the last refill; allColors keeps the
     * full set for refilling it.
     */
    List<Integer> colors= new ArrayList<>();
    List<Integer> allColors= new ArrayList<>();
    /**
     * Builds the adapter with an empty list that add, addAll or setData fill later. Any exception
     * here is printed and swallowed, so a failure leaves pathfile null or the colour pools empty.
     */
    public MainAudioAdapter(Context context) {
        try {
            this.context=context;
            pathfile = new File(Environment.getExternalStorageDirectory(), context.getResources().getString(R.string.app_name));
            // Ten gradient numbers, one per case gradient1 to gradient10 in onBindViewHolder;
            // allColors is a separate list holding the same values.
            Collections.addAll(colors,1,2,3,4,5,6,7,8,9,10);
            allColors.addAll(colors);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Same setup with a given list, which is kept by reference, so the caller's later changes show
     * up once the adapter is notified.
     */
    public MainAudioAdapter(Context context, ArrayList<Object> itemsList) {
        try {
            this.itemsList=itemsList;
            this.context=context;
            pathfile = new File(Environment.getExternalStorageDirectory(), context.getResources().getString(R.string.app_name));
            Collections.addAll(colors,1,2,3,4,5,6,7,8,9,10);
            allColors.addAll(colors);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends without notifying the RecyclerView; the caller must notify, as addAll does.
     */
    public void add(Object item) {
        itemsList.add(item);
    }
    /**
     * Empties the list and asks for every row to be redrawn.
     */
    public void removeAll() {
        itemsList.clear();
        notifyDataSetChanged();
    }
    /**
     * Appends each item, then announces one inserted range at the tail. Example: with 5 rows and 3
     * new items, getItemCount() is 8, so the range starts at 8 − 3 = 5 with a count of 3.
     */
    public void addAll(List<Object> items) {
        for (int i=0;i<items.size();i++) {
            add(items.get(i));
        }
        notifyItemRangeInserted(getItemCount() - items.size(), items.size());
    }
    /**
     * Replaces the list and posts one notifyItemInserted per position through
     * MainActivity.activity's UI thread, so MainActivity.activity must be non-null. The final
     * notifyDataSetChanged runs on the calling thread.
     */
    public void setData(ArrayList<Object> itemsList) {
        this.itemsList = itemsList;

        for(int i=0;i<itemsList.size();i++){
            final int j=i;
            // Each runnable captures its own copy j, because the changing loop variable i cannot
            // be used inside the anonymous class.
            MainActivity.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyItemInserted(j);
                }
            });
        }
        notifyDataSetChanged();
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup viewGroup, final int i) {
        switch (i) {
            case MENU_ITEM_VIEW_TYPE:
                View itemView = LayoutInflater.from(context).inflate(
                        R.layout.single_item_track, viewGroup, false);
                return new ViewHolder(itemView);
            case UNIFIED_NATIVE_AD_VIEW_TYPE:
                View nativeExpressLayoutView = LayoutInflater.from(
                        viewGroup.getContext()).inflate(R.layout.item_native_small, viewGroup, false);
                return new NativeExpressAdViewHolder(nativeExpressLayoutView);
            default:
                try
                {
                    View mainGroup = LayoutInflater.from(context).inflate(
                            R.layout.single_item_track, viewGroup, false);
                    viewHolder1 = new ViewHolder(mainGroup);
                }catch (Exception e){
                    e.printStackTrace();
                }
                return viewHolder1;
        }
    }

    /**
     * Forwards to the base class, which calls the two-argument onBindViewHolder for any payload,
     * so a partial update rebinds the whole row.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);

    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        switch (getItemViewType(position)) {
            case UNIFIED_NATIVE_AD_VIEW_TYPE:
                // When no ad is loaded nothing is set, so the ad layout keeps the visibility its
                // XML or an earlier bind gave it.
                if (NativeLoader.isLoaded()){
                    NativeExpressAdViewHolder nativeExpressHolder = (NativeExpressAdViewHolder) holder;
                    // The ad object is taken from NativeLoader at bind time, and the card is made
                    // visible only after the ad is set.
                    nativeExpressHolder.kdNative.setNativeAd(NativeLoader.getUnifiedNativeAd());
                    nativeExpressHolder.layout.setVisibility(View.VISIBLE);

                }

                break;

            default:
                try {
                    // The cast and all binding below sit in one try, so a failure is printed and
                    // the row stays as far as it got bound.
                    final Music track = (Music) itemsList.get(position);

                    // pick a random gradient not used since the pool was last refilled
                    if(colors.size()==(0)){
                        // nextInt(0) below would throw IllegalArgumentException on an empty pool,
                        // so the full set from allColors is restored first.
                        colors.addAll(allColors);
                    }
                    // Gives an index from 0 to size-1.
                    int numberIndex = new Random().nextInt(colors.size());
                    // Example: with a full pool of ten, nextInt returns 3, so num is 4 and
                    // gradient4 is applied; index 3 is then removed, leaving nine values. After
                    // ten binds the pool is empty and refilled. A colour is picked on every bind,
                    // so a row scrolled back into view may get a different one.
                    int num = colors.get(numberIndex);
                    switch (num){
                        case (1):
                            ((ViewHolder) holder).relativelayout.setBackground(ContextCompat.getDrawable(context, R.drawable.gradient1));
                            break;
                        case (2):
                            ((ViewHolder) holder).relativelayout.setBackground(ContextCompat.getDrawable(context, R.drawable.gradient2));
                            break;
                        case (3):
                            ((ViewHolder) holder).relativelayout.setBackground(ContextCompat.getDrawable(context, R.drawable.gradient3));
                            break;
                        case (4):
                            ((ViewHolder) holder).relativelayout.setBackground(ContextCompat.getDrawable(context, R.drawable.gradient4));
                            break;
                        case (5):
                            ((ViewHolder) holder).relativelayout.setBackground(ContextCompat.getDrawable(context, R.drawable.gradient5));
                            break;
                        case (6):
                            ((ViewHolder) holder).relativelayout.setBackground(ContextCompat.getDrawable(context, R.drawable.gradient6));
                            break;
                        case (7):
                            ((ViewHolder) holder).relativelayout.setBackground(ContextCompat.getDrawable(context, R.drawable.gradient7));
                            break;
                        case (8):
                            ((ViewHolder) holder).relativelayout.setBackground(ContextCompat.getDrawable(context, R.drawable.gradient8));
                            break;
                        case (9):
                            ((ViewHolder) holder).relativelayout.setBackground(ContextCompat.getDrawable(context, R.drawable.gradient9));
                            break;
                        case (10):
                            ((ViewHolder) holder).relativelayout.setBackground(ContextCompat.getDrawable(context, R.drawable.gradient10));
                            break;
                        default:
                            break;
                    }
                    // The int argument selects List.remove(int), which drops the slot that was
                    // picked rather than searching for the value.
                    colors.remove(numberIndex);
                    ((ViewHolder)holder).musictitle.setText(track.getTitle());

                    ((ViewHolder)holder).relativelayout.setOnClickListener(new View.OnClickListener() {
                        // Row tap: resets the shared player, hands the track to
                        // MainActivity.changeText, may show an interstitial and reveals the player
                        // layout.
                        @Override
                        public void onClick(View view) {


                            try {
                                // Any exception from reset is ignored, so the tap still reaches
                                // changeText.
                                MainActivity.mp.reset();
                            }catch (Exception e){

                            }
                            ((MainActivity)context).changeText(track);
                            // The interstitial attempt comes after changeText, so the track is
                            // handed over first.
                            Utils.showInterstitialIfNeed(context);
                            MainActivity.layoutPlayer.setVisibility(View.VISIBLE);
                            MainActivity.slidingUpPanelLayout.setPanelHeight(171);

                        }
                    });
                    // The icon follows the in-memory flag: 1 shows the favorited drawable, and any
                    // other value shows the empty one.
                    if(track.isFavorite()==1){
                        ((ViewHolder)holder).btnfav.setImageDrawable(context.getResources().getDrawable(R.drawable.favorited));
                    }else{
                        ((ViewHolder)holder).btnfav.setImageDrawable(context.getResources().getDrawable(R.drawable.favorites));
                    }
                    ((ViewHolder)holder).btnfav.setOnClickListener(new View.OnClickListener() {
                        // Favourite tap: flips the stored flag at once, then asks for confirmation
                        // in a dialog that cannot be cancelled; its buttons settle both the
                        // database and the in-memory track.
                        @Override
                        public void onClick(View view) {
                            Utils.showInterstitialIfNeed(MainActivity.activity);
                            if(track.isFavorite()==0){
                                // The database is written with the toggled value as soon as the
                                // button is tapped, before the dialog opens. The in-memory flag
                                // and the icon change only when Yes is pressed; No writes the
                                // in-memory flag back.
                                MainActivity.mDBHelper.updateMusicFavorite(1,track.getId());
                            }else{
                                MainActivity.mDBHelper.updateMusicFavorite(0,track.getId());
                            }

                            // The dialog body is inflated fresh on each tap, with no parent,
                            // because the AlertDialog supplies its own container.
                            LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            final View v = li.inflate(R.layout.text_dialog, null);
                            TextView message= v.findViewById(R.id.messageDelete);
                            // The text and the title both read the in-memory flag, which still
                            // holds the value from before the tap, so a current favourite is
                            // offered for removal.
                            if(track.isFavorite()==1) {
                                message.setText("Do you want remove it from favorites music");
                            }else{
                                message.setText("Do you want add if to favorites music");
                            }
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                            if(track.isFavorite()==1) {
                                alertDialogBuilder.setTitle("Remove from favorites music");
                            }else {
                                alertDialogBuilder.setTitle("Add to favorite music");
                            }

                            alertDialogBuilder.setView(v);
                            // Not cancelable, so back or an outside tap cannot dismiss it without
                            // a choice. No restores the database from the in-memory flag, which
                            // was never changed.
                            alertDialogBuilder.setCancelable(false)
                                    .setNegativeButton("No",new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,int id) {
                                            MainActivity.mDBHelper.updateMusicFavorite(track.isFavorite(),track.getId());
                                        }
                                    });
                            alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    // Yes writes the toggled value again, flips the in-memory flag
                                    // and swaps the icon on this holder. If the add branch throws,
                                    // the error toast is shown and the success toast is skipped.
                                    if(track.isFavorite()==1) {
                                        MainActivity.mDBHelper.updateMusicFavorite(0,track.getId());
                                        track.setFavorite(0);
                                        ((ViewHolder)holder).btnfav.setImageDrawable(context.getResources().getDrawable(R.drawable.favorites));
                                    }else {
                                        try{
                                            MainActivity.mDBHelper.updateMusicFavorite(1,track.getId());
                                            track.setFavorite(1);
                                            ((ViewHolder)holder).btnfav.setImageDrawable(context.getResources().getDrawable(R.drawable.favorited));

                                        }catch (Exception e){
                                            Toast.makeText(context, "Unable to add to favorites", Toast.LENGTH_SHORT).show();
                                            return;
                                        }
                                    }
                                    // Reached after a removal or after a successful add.
                                    Toast.makeText(context, "Operation done Successfully", Toast.LENGTH_SHORT).show();

                                }
                            });
                            AlertDialog alertDialog = alertDialogBuilder.create();
                            alertDialog.show();
                        }});


                    ((ViewHolder)holder).btndown.setOnClickListener(new View.OnClickListener() {
                        // Download tap: on API 23 and up (above LOLLIPOP_MR1) it first checks
                        // MainActivity's permission and only requests it if missing. Otherwise an
                        // http source goes to MainActivity.download, and anything else is treated
                        // as an asset name for MainActivity.copyAssets.
                        @Override
                        public void onClick(View view) {
                            Utils.showInterstitialIfNeed(MainActivity.activity);
                            // Below API 23 the else branch repeats the same steps without the
                            // runtime check, because permissions there are granted at install
                            // time.
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                                if (!MainActivity.checkIfAlreadyhavePermission(MainActivity.activity)) {
                                    MainActivity.requestForSpecificPermission(MainActivity.activity);
                                } else {
                                    // The "http" prefix separates remote sources from bundled
                                    // assets; "https" sources match it too.
                                    if(track.getSrc().startsWith("http")){
                                        MainActivity.download(track);

                                    }else{
                                        MainActivity.copyAssets(track.getSrc());
                                    }
                                }
                            } else {
                                if(track.getSrc().startsWith("http")){
                                    MainActivity.download(track);

                                }else{
                                    MainActivity.copyAssets(track.getSrc());
                                }

                            }



                        }
                    });
                    ((ViewHolder)holder).menuiv.setOnClickListener(new View.OnClickListener() {
                        // Menu tap: shows the popup, whose four actions each prepare the shared
                        // fields and start a copy or download. The result is handled later by
                        // copyAssets or the download listener.
                        @Override
                        public void onClick(View view) {
                            Utils.showInterstitialIfNeed(context);
                            // The popup is anchored to this row's menu icon.
                            PopupMenu popup = new PopupMenu(context, ((ViewHolder)holder).menuiv);
                            //inflating menu from xml resource
                            popup.inflate(R.menu.popupmenu);
                            //adding click listener
                            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                @Override
                                public boolean onMenuItemClick(MenuItem item) {
                                    // Each action starts as no share and no tone, so neither
                                    // carries over from an earlier action.
                                    share=false;
                                    setOption=0;
                                    // Each case sets setOption or share before starting the
                                    // transfer, because the finish steps read those fields, not
                                    // the clicked item. On API 23 and up without permission, the
                                    // request is made and the action ends, so the user must pick
                                    // it again after granting.
                                    switch (item.getItemId()) {
                                        case R.id.menu_setas:
                                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                                                if (!MainActivity.checkIfAlreadyhavePermission(MainActivity.activity)) {
                                                    MainActivity.requestForSpecificPermission(MainActivity.activity);
                                                } else{
                                                    Utils.showInterstitialIfNeed(context);

                                                    try {
                                                        // Ringtone case. The alarm and notification cases
                                                        // below differ only in the setOption value, and each
                                                        // branch for older versions skips the permission
                                                        // check.
                                                        setOption=SET_AS_RINGTONE;
                                                        ringtonename = track.getTitle();
                                                        // The target file is "<title>.mp3" under pathfile.
                                                        // For a title "Bell", that gives <external
                                                        // root>/<app_name>/Bell.mp3. copyAssets points it
                                                        // at the copied asset instead.
                                                        outputfile = new File(pathfile, ringtonename + ".mp3");
                                                        // These download and copyAssets calls are this
                                                        // adapter's own, whose finish steps read setOption
                                                        // and share; the download button uses MainActivity's
                                                        // methods instead.
                                                        if(track.getSrc().startsWith("http")){
                                                            download(track);
                                                        }else{
                                                            copyAssets(track.getSrc());
                                                        }
                                                    } catch (Exception ignored) {

                                                    }
                                                }
                                            }else {
                                                Utils.showInterstitialIfNeed(context);
                                                try {
                                                    setOption=SET_AS_RINGTONE;
                                                    ringtonename = track.getTitle();
                                                    outputfile = new File(pathfile, ringtonename + ".mp3");
                                                    if(track.getSrc().startsWith("http")){
                                                        download(track);
                                                    }else{
                                                        copyAssets(track.getSrc());
                                                    }
                                                } catch (Exception ignored) {

                                                }

                                            }
                                            return true;

                                        // Alarm: the same steps with SET_AS_ALARM.
                                        case R.id.menu_setasalarm:
                                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                                                if (!MainActivity.checkIfAlreadyhavePermission(MainActivity.activity)) {
                                                    MainActivity.requestForSpecificPermission(MainActivity.activity);
                                                } else{

                                                    try {
                                                        setOption=SET_AS_ALARM;
                                                        ringtonename = track.getTitle();
                                                        outputfile = new File(pathfile, ringtonename + ".mp3");
                                                        if(track.getSrc().startsWith("http")){
                                                            download(track);
                                                        }else{
                                                            copyAssets(track.getSrc());
                                                        }
                                                    } catch (Exception ignored) {

                                                    }
                                                }
                                            }else {
                                                try {
                                                    setOption=SET_AS_ALARM;
                                                    ringtonename = track.getTitle();
                                                    outputfile = new File(pathfile, ringtonename + ".mp3");
                                                    if(track.getSrc().startsWith("http")){
                                                        download(track);
                                                    }else{
                                                        copyAssets(track.getSrc());
                                                    }
                                                } catch (Exception ignored) {

                                                }
                                            }
                                            return true;
                                        // Notification: the same steps with SET_AS_MSG, which
                                        // setringtone maps to TYPE_NOTIFICATION.
                                        case R.id.menu_setasnotification:
                                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                                                if (!MainActivity.checkIfAlreadyhavePermission(MainActivity.activity)) {
                                                    MainActivity.requestForSpecificPermission(MainActivity.activity);
                                                } else{

                                                    try {
                                                        setOption=SET_AS_MSG;
                                                        ringtonename = track.getTitle();
                                                        outputfile = new File(pathfile, ringtonename + ".mp3");
                                                        if(track.getSrc().startsWith("http")){
                                                            download(track);
                                                        }else{
                                                            copyAssets(track.getSrc());
                                                        }
                                                    } catch (Exception ignored) {

                                                    }
                                                }
                                            }else{
                                                try {
                                                    setOption=SET_AS_MSG;
                                                    ringtonename = track.getTitle();
                                                    outputfile = new File(pathfile, ringtonename + ".mp3");
                                                    if(track.getSrc().startsWith("http")){
                                                        download(track);
                                                    }else{
                                                        copyAssets(track.getSrc());
                                                    }
                                                } catch (Exception ignored) {

                                                }
                                            }
                                            return true;
                                        // Share leaves setOption at 0, so setringtone still
                                        // registers the file with MediaStore but sets no default
                                        // tone, and share then sends the file.
                                        case R.id.menu_share:
                                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                                                if (!MainActivity.checkIfAlreadyhavePermission(MainActivity.activity)) {
                                                    MainActivity.requestForSpecificPermission(MainActivity.activity);
                                                } else{

                                                    try {

                                                        ringtonename = track.getTitle();
                                                        share=true;
                                                        outputfile = new File(pathfile, ringtonename + ".mp3");

                                                        if(track.getSrc().startsWith("http")){
                                                            download(track);
                                                        }else{
                                                            copyAssets(track.getSrc());
                                                        }
                                                    } catch (Exception ignored) {

                                                    }
                                                }
                                            }else{
                                                // This older-version branch has no surrounding try,
                                                // so an exception here leaves onMenuItemClick.
                                                ringtonename = track.getTitle();
                                                share=true;
                                                outputfile = new File(pathfile, ringtonename + ".mp3");
                                                if(track.getSrc().startsWith("http")){
                                                    download(track);
                                                }else{
                                                    copyAssets(track.getSrc());
                                                }
                                            }
                                            return true;
                                        default:
                                            // Unknown item ids return false, marking the click as
                                            // not handled here.
                                            return false;
                                    }
                                }
                            });
                            //displaying the popup
                            popup.show();

                        }
                    });


                }catch (Exception e)
                {
                    // Printed and ignored; the row keeps whatever was set before the failure.
                    e.printStackTrace();
                }


                break;
        }







    }



    /**
     * Ad slots count as items, so positions include them.
     */
    @Override
    public int getItemCount() {
        return itemsList.size();
    }


    /**
     * True when both tracks have equal titles; other fields are ignored. A null title on the first
     * argument throws NullPointerException.
     */
    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    public  boolean check(Music music,Music other){
        if(music.getTitle().equals(other.getTitle())) {

            return  true;
        }else {

            return  false;
        }
    }

    /**
     * Holds the track row views; relativelayout is the view with id cardView, which takes both the
     * gradient and the row tap.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder
    {
        ImageView menuiv;
        ImageView btnfav;
        ImageView btndown;
        RelativeLayout relativelayout;
        TextView musictitle;

        public ViewHolder(View v) {
            super(v);
            relativelayout = v.findViewById(R.id.cardView);
            musictitle = v.findViewById(R.id.musictitle);
            btndown = v.findViewById(R.id.download_btn);
            btnfav = v.findViewById(R.id.favorite_btn);
            menuiv = v.findViewById(R.id.menuiv);
        }
    }

    /**
     * Holds the ad row: the CardView that is made visible and the native view that receives the
     * loaded ad. As an inner class, each instance keeps a reference to the adapter.
     */
    public class NativeExpressAdViewHolder extends RecyclerView.ViewHolder {
        KDNative kdNative;
        CardView layout;

        NativeExpressAdViewHolder(View view) {
            super(view);
            layout = view.findViewById(R.id.smallNative);
            kdNative = view.findViewById(R.id.native_view);

        }
    }

    /**
     * Every item is read as Music; type 1 marks an ad slot and any other value a track row. An
     * entry that is not a Music throws ClassCastException here.
     */
    @Override
    public int getItemViewType(int position) {
        Music musicFile = (Music) itemsList.get(position);
        if(musicFile.getType()==1)
            return UNIFIED_NATIVE_AD_VIEW_TYPE;
        return MENU_ITEM_VIEW_TYPE;
    }

    /**
     * Registers outputfile in MediaStore and, according to setOption, sets it as a system default.
     * outputfile and ringtonename must already be set; copyAssets and the download listener call
     * this after the file is written.
     */
    private void setringtone(){
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (!MainActivity.checkIfAlreadyhavePermission(MainActivity.activity)) {
                MainActivity.requestForSpecificPermission(MainActivity.activity);
            } else{
                // All three tone flags are set whatever setOption is, so the entry is listed as
                // ringtone, notification and alarm alike.
                ContentValues content = new ContentValues();
                content.put(MediaStore.MediaColumns.DATA, outputfile.getAbsolutePath());
                content.put(MediaStore.MediaColumns.TITLE, ringtonename);
                // SIZE is the file length at this moment; File.length() gives 0 for a missing
                // file.
                content.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
                content.put(MediaStore.MediaColumns.SIZE, outputfile.length());
                content.put(MediaStore.MediaColumns.ARTIST, ringtonename);
                content.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                content.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
                content.put(MediaStore.Audio.Media.IS_ALARM, true);
                content.put(MediaStore.Audio.Media.IS_MUSIC, false);
                Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                ContentResolver contentResolver = context.getContentResolver();
                // Deleting any row with the same DATA path first keeps one MediaStore row per file
                // when the same tone is saved again.
                contentResolver.delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{outputfile.getAbsolutePath()});
                // The returned Uri is passed below without a null check.
                Uri newUri = contentResolver.insert(uri, content);
                // setOption picks the tone type; 0, as after a share, matches no branch, so only
                // the MediaStore entry is made.
                if (setOption==SET_AS_RINGTONE) {
                    try {
                        // Without write-settings access, checkSystemWritePermission opens the
                        // settings screen and the toast asks the user to switch access on; the
                        // action must then be repeated.
                        if (checkSystemWritePermission()) {
                            Toast.makeText(context, "Please wait...", Toast.LENGTH_LONG).show();
                            // Writing a default tone needs the write-settings access that
                            // checkSystemWritePermission has just confirmed.
                            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, newUri);
                            Toast.makeText(context, "Ringtone Set Successfully.", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, "Allow modify system settings ==> ON ", Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        // Failures are logged under the tag "ringtoon" and reported with a toast.
                        Log.i("ringtoon", e.toString());
                        Toast.makeText(context, "Unable to set as Ringtone ", Toast.LENGTH_SHORT).show();
                    }

                }else if(setOption==SET_AS_ALARM) {
                    {
                        try {
                            if (checkSystemWritePermission()) {
                                Toast.makeText(context, "Please wait...", Toast.LENGTH_LONG).show();
                                RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM, newUri);
                                Toast.makeText(context, "Alarm Tone Set Successfully.",Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(context, "Allow modify system settings ==> ON ",Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            Log.i("ringtoon", e.toString());
                            Toast.makeText(context, "Unable to set as Alarm Tone ", Toast.LENGTH_SHORT).show();
                        }
                    }

                }else if(setOption==SET_AS_MSG) {
                    {
                        try {
                            if (checkSystemWritePermission()) {
                                Toast.makeText(context, "Please wait...", Toast.LENGTH_LONG).show();
                                RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION, newUri);
                                Toast.makeText(context, "Notification Sound Set Successfully.",Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(context, "Allow modify system settings ==> ON ",Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            Log.i("ringtoon", e.toString());
                            Toast.makeText(context, "Unable to set as Notification ",Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        }else{
            // Below API 23 the same steps run without the runtime permission check.
            ContentValues content = new ContentValues();
            content.put(MediaStore.MediaColumns.DATA, outputfile.getAbsolutePath());
            content.put(MediaStore.MediaColumns.TITLE, ringtonename);
            content.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
            content.put(MediaStore.MediaColumns.SIZE, outputfile.length());
            content.put(MediaStore.MediaColumns.ARTIST, ringtonename);
            content.put(MediaStore.Audio.Media.IS_RINGTONE, true);
            content.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
            content.put(MediaStore.Audio.Media.IS_ALARM, true);
            content.put(MediaStore.Audio.Media.IS_MUSIC, false);
            Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            ContentResolver contentResolver = context.getContentResolver();
            contentResolver.delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{outputfile.getAbsolutePath()});
            Uri newUri = contentResolver.insert(uri, content);
            if (setOption==SET_AS_RINGTONE) {
                try {
                    if (checkSystemWritePermission()) {
                        Toast.makeText(context, "Please wait...", Toast.LENGTH_LONG).show();
                        RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, newUri);
                        Toast.makeText(context, "Ringtone Set Successfully.", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, "Allow modify system settings ==> ON ", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    Log.i("ringtoon", e.toString());
                    Toast.makeText(context, "Unable to set as Ringtone ", Toast.LENGTH_SHORT).show();
                }

            }else if(setOption==SET_AS_ALARM) {
                {
                    try {
                        if (checkSystemWritePermission()) {
                            Toast.makeText(context, "Please wait...", Toast.LENGTH_LONG).show();
                            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM, newUri);
                            Toast.makeText(context, "Alarm Tone Set Successfully.",Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, "Allow modify system settings ==> ON ",Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        Log.i("ringtoon", e.toString());
                        Toast.makeText(context, "Unable to set as Alarm Tone ", Toast.LENGTH_SHORT).show();
                    }
                }

            }else if(setOption==SET_AS_MSG) {
                {
                    try {
                        if (checkSystemWritePermission()) {
                            Toast.makeText(context, "Please wait...", Toast.LENGTH_LONG).show();
                            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION, newUri);
                            Toast.makeText(context, "Notification Sound Set Successfully.",Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, "Allow modify system settings ==> ON ",Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        Log.i("ringtoon", e.toString());
                        Toast.makeText(context, "Unable to set as Notification ",Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }

    }
    /**
     * Returns true when this app may write system settings. On API 23+, if it may not, the
     * settings screen is opened as a side effect and false is returned. Below API 23 the
     * permission is granted at install, so it always returns true.
     */
    private boolean checkSystemWritePermission() {
        // Example: on API 22 the outer if is skipped and 22 < 23 returns true; on API 30 without
        // access, the settings screen opens and 30 < 23 returns false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.System.canWrite(context)) {
                return true;
            }
            openAndroidPermissionsMenu();
        }
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
    }
    /**
     * Opens the write-settings screen for this app; below API 23 it does nothing.
     */
    private void openAndroidPermissionsMenu() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            // The "package:" URI makes the screen show this app's entry.
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            context.startActivity(intent);
        }
    }

    /**
     * Copies a bundled asset into the app-named folder, then registers it and, for a share, sends
     * it. It checks permission again, so a call made without permission only triggers the request.
     */
    public void copyAssets(String assetName) {
        if (!MainActivity.checkIfAlreadyhavePermission(MainActivity.activity)) {
            MainActivity.requestForSpecificPermission(MainActivity.activity);
        } else{
            if(!share){
                // A share runs without these toasts; only save and tone actions get the start and
                // finish messages.
                Toast.makeText(MainActivity.activity,"Starting download...",Toast.LENGTH_SHORT).show();
            }

            // The loader is shown before the copy and dismissed 3 seconds after a successful copy,
            // or at once on IOException.
            MainActivity.progressLoader.show();
            AssetManager assetManager = MainActivity.activity.getAssets();

            InputStream in;
            OutputStream out;
            // Same folder as pathfile, but built from MainActivity.activity's resources instead of
            // context.
            String absolutepath=Environment.getExternalStorageDirectory() + File.separator + MainActivity.activity.getResources().getString(R.string.app_name);
            try {
                in = assetManager.open(assetName);
                File file= new File(absolutepath);
                // If the folder cannot be made, FileOutputStream below throws and the catch
                // reports it.
                if(!file.exists()){
                    file.mkdirs();
                }
                // The copy is named after the asset, not the track title, and replaces any file
                // with that name.
                file= new File(absolutepath, assetName);
                out = new FileOutputStream(file);
                MainActivity.copyFile(in, out);
                in.close();

                out.flush();
                out.close();


                // The finish toast and loader dismissal wait 3000 ms, but setringtone and share
                // below run at once on the calling thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(!share){
                            Toast.makeText(MainActivity.activity,"Download finished",Toast.LENGTH_SHORT).show();

                        }
                        MainActivity.progressLoader.dismiss();
                    }
                }, 3000);
                // outputfile now points at the copied file, replacing the title-based path set by
                // the menu, so setringtone registers what was actually written.
                outputfile=file;
                setringtone();
                if(share){
                    // The asset name matches the file just written, because share resolves names
                    // against pathfile, the same folder.
                    share(assetName);
                }


            } catch(IOException e) {
                // Logged with the asset name; setringtone and share are skipped, since they come
                // after the copy.
                Log.e("tag", "Failed to copy asset file: " + assetName, e);
                MainActivity.progressLoader.dismiss();
            }
        }


    }
    /**
     * Downloads an http source into the app-named folder through KDDownloadFile; the listener then
     * registers the file and, for a share, sends it.
     */
    public void download(Music track){
        String absolutepath = Environment.getExternalStorageDirectory() + File.separator + MainActivity.activity.getResources().getString(R.string.app_name);
        new KDDownloadFile.Builder(MainActivity.activity)
                .setUrl(track.getSrc())
                .setDirectory(absolutepath)
                .setDownloadMessage(false)
                .setListener(new KDDownloadListener() {
                    @Override
                    public void onFinish(String path, String name) {
                        // The path is rebuilt from the reported name plus ".mp3" under pathfile,
                        // not from path. It matches the written file only when the downloader
                        // reports the name without an extension.
                        outputfile = new File(pathfile, name + ".mp3");
                        setringtone();
                        // share is read when the download finishes, so a menu tap made before then
                        // changes whether this file is shared.
                        if(share){
                            share(name + ".mp3");
                        }
                    }

                })
                .download();

    }

    /**
     * Registers pathfile/name in MediaStore the same way setringtone does, then sends its content
     * Uri with ACTION_SEND through a chooser titled "Share songs...".
     */
    public void share(String name){
        outputfile = new File(pathfile, name);
        ContentValues content = new ContentValues();
        content.put(MediaStore.MediaColumns.DATA, outputfile.getAbsolutePath());
        content.put(MediaStore.MediaColumns.TITLE, ringtonename);
        content.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
        content.put(MediaStore.MediaColumns.SIZE, outputfile.length());
        content.put(MediaStore.MediaColumns.ARTIST, ringtonename);
        content.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        content.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
        content.put(MediaStore.Audio.Media.IS_ALARM, true);
        content.put(MediaStore.Audio.Media.IS_MUSIC, false);
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        ContentResolver contentResolver = context.getContentResolver();
        // Same delete-then-insert as setringtone, so after setringtone has run, the row is
        // replaced rather than duplicated.
        contentResolver.delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{outputfile.getAbsolutePath()});
        Uri newUri = contentResolver.insert(uri, content);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        // Receivers are told audio/mpeg here, while the MediaStore row says audio/mp3.
        intent.setType("audio/mpeg");
        intent.putExtra(Intent.EXTRA_STREAM, newUri);
        // Wrapping the intent in a chooser lets the user pick the target app each time.
        context.startActivity(Intent.createChooser(intent, "Share songs..."));
    }
}
