// Stand-in for the image loader's request options: the placeholder and error drawables.
package com.bumptech.glide.request;

public class RequestOptions {

    private int errorRes;
    private int placeholderRes;

    /** Error drawable, shown when the file is no picture. */
    public RequestOptions error(int resId) {
        errorRes = resId;
        return this;
    }

    /** Placeholder drawable, shown before the picture is decoded. */
    public RequestOptions placeholder(int resId) {
        placeholderRes = resId;
        return this;
    }

    public int errorDrawable() { return errorRes; }

    public int placeholderDrawable() { return placeholderRes; }
}
