/*
 * Stand-in for the Glide image library (com.bumptech.glide), which no reachable registry serves
 * whole. Only the calls the in-app module makes are here: it decodes the file through Android and
 * sets the image on the view. A GIF shows its first frame.
 */
package com.bumptech.glide;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.File;

public class Glide {
    private File file;
    private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;

    public static Glide with(Context context) {
        return new Glide();
    }

    public Glide asGif() {
        return this;
    }

    public Glide load(File file) {
        this.file = file;
        return this;
    }

    public Glide fitCenter() {
        scaleType = ImageView.ScaleType.FIT_CENTER;
        return this;
    }

    public Glide centerCrop() {
        scaleType = ImageView.ScaleType.CENTER_CROP;
        return this;
    }

    public void into(ImageView view) {
        view.setScaleType(scaleType);
        view.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
    }
}
