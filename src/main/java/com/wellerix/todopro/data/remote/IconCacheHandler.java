/*
 * Keeps user photos as files in the app's private storage, one file per user id, and refreshes
 * them from each user's image URL. updateAllIcons runs updateAllIconsNow on a background
 * AsyncTask. That method walks all users, downloads a photo when none is cached or when the last
 * full refresh is over a day old, and stores it through cacheImageWithFileName. getCachedImage
 * reads a file back at the photo size, and clearCachedImage deletes it.
 */
package com.wellerix.todopro.data.remote;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.wellerix.todopro.R;
import com.wellerix.todopro.TodoApp;
import com.wellerix.todopro.data.model.User;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class IconCacheHandler {
    private static IconCacheHandler _sharedInstance;

    public static synchronized IconCacheHandler sharedInstance() {
        if (_sharedInstance == null) {
            _sharedInstance = new IconCacheHandler();
        }

        return _sharedInstance;
    }

    private IconCacheHandler(){

    }

    /**
     * Returns null when the file is missing, unreadable or not a decodable image; a decoded image
     * is scaled to a square of user_photo_size pixels whatever its aspect ratio.
     */
    public static Bitmap getCachedImage(String filename){
        Bitmap returnImage;
        try (FileInputStream fis = TodoApp.getContext().openFileInput(filename)) {
            returnImage = BitmapFactory.decodeStream(fis);
            if (returnImage != null) {
                int size = TodoApp.getContext().getResources().getDimensionPixelSize(R.dimen.user_photo_size);
                returnImage = Bitmap.createScaledBitmap(returnImage, size, size, true);
            }
        } catch (FileNotFoundException e) {
            returnImage = null;
        } catch (IOException e) {
            returnImage = null;
        }

        return returnImage;
    }

    public static void clearCachedImage(String filename){
        Context ctx = TodoApp.getContext();
        ctx.deleteFile(filename);
    }

    public static Boolean cacheImageWithFileName(Bitmap bitmap, String filename){
        try {
            Context ctx = TodoApp.getContext();
            try (FileOutputStream fos = ctx.openFileOutput(filename, Context.MODE_PRIVATE)) {
                // PNG is lossless, so the quality argument 0 does not lower the image quality.
                bitmap.compress(Bitmap.CompressFormat.PNG,0,fos);
            }
            return true; // Cache was successful update
        } catch (Exception ex) {
            clearCachedImage(filename);
            return false;
        }
    }

    public static void updateAllIcons() {
        // DownloadImagesTask is an inner class, so it is started through the shared instance
        // rather than directly from a static method.
        sharedInstance().internalUpdateAllIcons();
    }

    /**
     * Makes blocking network reads, so it must run off the main thread, as updateAllIcons
     * arranges.
     */
    public static void updateAllIconsNow(){
        Boolean force = false;

        // should we be extra thorough?  aka... do we need to refetch our photo if we have a local copy?
        long now = System.currentTimeMillis();
        SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(TodoApp.getContext());
        long lastUpate = shared.getLong("TodoUserImageCacheUpdateTime",0);
        // 24*60*60*1000 is 86,400,000 ms. With no stored time the difference is the whole clock
        // value, so the first run forces a refetch.
        if ((now-lastUpate) > 24*60*60*1000){
            force =true; // more then 24 hours
        }

        Cursor cursor = User.Companion.allUsers();
        if (cursor != null){
            int numUsers = cursor.getCount();
            for (int i=0; i<numUsers; i++){

                cursor.moveToPosition(i);
                User u = User.Companion.todoUserFromCursor(cursor);

                // Users with no image URL are skipped and keep any photo already cached.
                if (!u.getImgURL().isEmpty()){

                    Bitmap cache = getCachedImage(u.getUser_id());
                    if (cache == null || force) {
                        // A download or decode failure for one user is logged, and the loop moves
                        // on to the next user.
                        try {
                            URL newurl = new URL(u.getImgURL());
                            InputStream is = newurl.openStream();
                            Bitmap mIcon_temp = BitmapFactory.decodeStream(is);
                            cacheImageWithFileName(mIcon_temp, u.getUser_id());
                            is.close();
                        } catch (Exception e) {
                            Log.e("IconCacheHandler", "Unable to load the image URL for user: " + u.getName() + " Error: " + e.getLocalizedMessage());
                        }
                    }
                }
            }
            cursor.close();
        }

        // The time is saved only after a forced pass, so the next forced pass comes a day after
        // this one even if some downloads failed.
        if (force) {
            SharedPreferences.Editor sharedEd = shared.edit();
            sharedEd.putLong("TodoUserImageCacheUpdateTime", System.currentTimeMillis());
            sharedEd.commit();
        }

    }

    private void internalUpdateAllIcons(){
        DownloadImagesTask task = new DownloadImagesTask();
        task.execute(new Void[]{null});
    }

    public class DownloadImagesTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            IconCacheHandler.updateAllIconsNow();
            return true;
        }

        @Override
        protected void onCancelled(){

        }
    }

}
