// Stand-in for the image loader's request options (obfuscated Glide-like RequestOptions): the
// placeholder and error drawables.
package h2;

public class e_2 {

    private int errorRes;
    private int placeholderRes;

    /** Error drawable, shown when the file is no picture. */
    public e_2 i(int resId) {
        errorRes = resId;
        return this;
    }

    /** Placeholder drawable, shown before the picture is decoded. */
    public e_2 S(int resId) {
        placeholderRes = resId;
        return this;
    }

    public int errorDrawable() { return errorRes; }

    public int placeholderDrawable() { return placeholderRes; }
}
