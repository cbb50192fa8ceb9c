package com.talridex.trashdigger;

import android.content.Context;
import android.net.Uri;
import android.os.storage.StorageVolume;
import android.provider.DocumentsContract;
import android.util.Log;

public class PathUtils {
    // Escape regex and shell metacharacters with a backslash
    public static String escapeRegex(String str){
        // Order matters: backslashes are escaped first, so the ones added for the other
        // characters are not escaped again, and "a;b" becomes a\;b.
        String[] fileNameElements={ "\\", ";", "^", "$", "{", "}", "[", "]", "(", ")", ".", "*", "+", "?", "|", "<", ">", "-", "&", "%"};
        for (String x : fileNameElements){
            if (str.contains(x)) str = str.replace(x, "\\"+x);
        }
        return str;
    }
    // encode/mangle any string...
    public static String encodeString(String str) {
        char[] chars = str.toCharArray();
        int len = chars.length;
        // reverse it
        Log.d("CMD---"," "+str);
        for (int i=0, j=len-1; i<j; i++, j--) {
            char tmp = chars[i];
            chars[i] = chars[j];
            chars[j] = tmp;
        }
        // up count each char by 3
        for (int i=0; i<chars.length; i++) {
            chars[i]+=3;
        }
        // convert back to string and return
        String shifted = String.copyValueOf(chars);
        Log.d("CMD---"," "+shifted);
        String escaped = PathUtils.escapeRegex(shifted);
        Log.d("CMD---"," "+escaped);
        return escaped;
    }
    // decode/de-mangle any string...
    public static String decodeString(String str) {
        char[] chars = str.toCharArray();
        int len = chars.length;
        // down count each char by 2
        for (int i=0; i<chars.length; i++) {
            chars[i]-=2;
        }
        // reverse it
        for (int i=0, j=len-1; i<j; i++, j--) {
            char tmp = chars[i];
            chars[i] = chars[j];
            chars[j] = tmp;
        }
        // convert back chars to string and return
        return String.copyValueOf(chars);
    }
    /**
     * Turns the volume's initial picker URI from a root form into a document form, then appends an
     * encoded ":" and the path. Throws if the intent has no initial URI.
     */
    public static Uri buildTreeUri(String path, StorageVolume vol, Context context) {
        return Uri.parse(vol.createOpenDocumentTreeIntent().getParcelableExtra(DocumentsContract.EXTRA_INITIAL_URI).toString().replace("/root/", "/document/") + "%3A" + path);
    }
    /**
     * Removing one char at i and then moving on halves a run of backslashes: a pair becomes one,
     * and four in a row become two.
     */
    public static String removeDoubleBackslashes(String s) {
        StringBuilder result = new StringBuilder(s);
        for (int i=0; i<result.length(); i++) {
            if (result.charAt(i)=='\\' && i+1<result.length() && result.charAt(i+1)=='\\') result.deleteCharAt(i);
        }
        return result.toString();
    }
    /**
     * True only when the decoded string exactly equals this app's package name.
     */
    public static boolean isOwnPackage(String str, Context context) {
        String packageName = context.getPackageName();
        if (decodeString(str).equals(packageName)) return true;
        return false;
    }
}
