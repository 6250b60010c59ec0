/*
 * Caches campaign images on disk. Each url maps to a file named by its hash, in a per-campaign
 * folder under the app's files directory, and is downloaded through ApiManager only when that file
 * is missing. Bitmaps are decoded from the file on every call, while GIFs are returned as the file
 * itself.
 */
package com.moengage.inapp.repository;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.moengage.core.Logger;
import com.moengage.core.MoEUtils;

import java.io.File;

/**
 * Downloads a campaign's images once into a folder of the campaign under the app's files and
 * reuses them.
 */
public class InAppImageManager {
    private static final String TAG = "INAPP_InAppImageManager";
    /**
     * Used only by getGifFromUrl; getImageFromUrl uses the context passed to it instead.
     */
    private final Context context;

    public InAppImageManager(Context context) {
        this.context = context;
    }

    /**
     * @return the image, or null when the url is empty or the image can't be had.
     */
    public Bitmap getImageFromUrl(Context context, String url, String campaignId) {
        File file = getFile(context, url, campaignId);
        // decodeFile itself returns null when the file can't be decoded as an image.
        return file == null ? null : BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    /**
     * @return the downloaded GIF file, or null.
     */
    public File getGifFromUrl(String url, String campaignId) {
        return getFile(context, url, campaignId);
    }

    private File getFile(Context context, String url, String campaignId) {
        if (MoEUtils.isEmptyString(url)) {
            return null;
        }
        File directory = new File(new File(context.getFilesDir(), "moe_inapp"), campaignId);
        // The name is the hex of String.hashCode, so the same url always maps to the same file; a
        // hash of -1, for example, gives the name ffffffff.
        File file = new File(directory, Integer.toHexString(url.hashCode()));
        // An existing file counts as complete, because download renames a file into place only
        // after writing it fully.
        if (file.exists()) {
            return file;
        }
        try {
            // mkdirs creates the moe_inapp folder and the campaign folder as needed; the
            // short-circuit skips the download when the folder can't be made.
            if ((directory.isDirectory() || directory.mkdirs()) && ApiManager.download(url, file)) {
                return file;
            }
            Logger.e(TAG + " getFile() : Could not download " + url);
        } catch (Exception e) {
            Logger.e(TAG + " getFile() : Could not download " + url, e);
        }
        return null;
    }
}
