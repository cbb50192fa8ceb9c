// Stand-in for the image loader (obfuscated Glide-like entry point): shows the placeholder, then
// the file decoded down to about 256 px, or the error drawable when the file is no picture.
// Decoding is synchronous.
package k1;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.File;

import h2.e_2;

public class c_2 {

    private static final int MAX_SIZE = 256;

    private File file;
    private e_2 options = new e_2();

    private c_2() {
    }

    /** A loader for the context. */
    public static c_2 t(Context context) {
        return new c_2();
    }

    /** The file to show. */
    public c_2 o(File file) {
        this.file = file;
        return this;
    }

    /** Placeholder and error drawables. */
    public c_2 a(e_2 options) {
        if (options != null) this.options = options;
        return this;
    }

    /** Shows the picture in the view. */
    public void k(ImageView view) {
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
