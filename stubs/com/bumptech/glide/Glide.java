// Stand-in for the image loader's entry point: shows the placeholder, then
// the file decoded down to about 256 px, or the error drawable when the file is no picture.
// Decoding is synchronous.
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.File;

import com.bumptech.glide.request.RequestOptions;

public class Glide {

    private static final int MAX_SIZE = 256;

    private File file;
    private RequestOptions options = new RequestOptions();

    private Glide() {
    }

    /** A loader for the context. */
    public static Glide with(Context context) {
        return new Glide();
    }

    /** The file to show. */
    public Glide load(File file) {
        this.file = file;
        return this;
    }

    /** Placeholder and error drawables. */
    public Glide apply(RequestOptions options) {
        if (options != null) this.options = options;
        return this;
    }

    /** Shows the picture in the view. */
    public void into(ImageView view) {
        if (options.placeholderDrawable() != 0) view.setImageResource(options.placeholderDrawable());
        Bitmap bitmap = file == null ? null : decode(file.getAbsolutePath());
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
        } else if (options.errorDrawable() != 0) {
            view.setImageResource(options.errorDrawable());
        }
    }

    private static Bitmap decode(String path) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        int size = Math.max(bounds.outWidth, bounds.outHeight);
        if (size <= 0) return null;

        BitmapFactory.Options decode = new BitmapFactory.Options();
        decode.inSampleSize = 1;
        while (size / decode.inSampleSize > MAX_SIZE) decode.inSampleSize *= 2;
        return BitmapFactory.decodeFile(path, decode);
    }
}
