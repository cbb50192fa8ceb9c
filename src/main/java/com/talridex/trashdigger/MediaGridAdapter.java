/*
 * Feeds a grid of file tiles from a File array supplied by setFiles and lets the user tick files
 * for selection. The selection holds row positions as decimal strings; selectAll and
 * clearSelection redraw the grid, while select and deselect only change the list. getView shows
 * each file's name, ticks its box when its position is selected, and loads a thumbnail through
 * Glide with a fallback drawable chosen by the upper-cased extension. Calling setFiles again does
 * not clear the selection, so the old position strings stay in it and now refer to the new array.
 */
package com.talridex.trashdigger;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.util.ArrayList;

public class MediaGridAdapter extends BaseAdapter {

    private Context context;
    ImageView iconView;
    CheckBox checkBox;
    boolean hideChecks = false;
    TextView nameView;
    LayoutInflater inflater;
    ArrayList<String> selected;
    /**
     * Null until setFiles is called; getCount treats null as zero rows, but selectAll, getItem and
     * getView need the array set.
     */
    File[] files;

    MediaGridAdapter(Context context, String folderKey) {
        this.context = context;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        selected = new ArrayList<>();
    }

    public void setFiles(File[] files){
        this.files = files;
        notifyDataSetChanged();
    }

    public ArrayList<String> getSelected(){
        return selected;
    }

    public void selectAll(){
        selected.clear();
        // E.g. three files give "0","1","2".
        for(int i=0;i<files.length;i++){
            selected.add(Integer.toString(i));
        }
        notifyDataSetChanged();
    }

    public void select(String pos){
        selected.add(pos);
    }

    /**
     * Affects tiles drawn after the next redraw, since this setter does not call
     * notifyDataSetChanged.
     */
    void setHideChecks(boolean value){
        hideChecks = value;
    }

    public void clearSelection(){
        selected.clear();
        notifyDataSetChanged();
    }

    /**
     * Removes only the first matching string.
     */
    public void deselect(String pos){
        selected.remove(pos);
    }

    @Override
    public int getCount() {
        return (files != null)? files.length: 0;
    }

    @Override
    public Object getItem(int i) {
        return files[i];
    }

    @Override
    public long getItemId(int i) {
        return -1;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = inflater.inflate(R.layout.grid_image_item, parent, false);
        }

        // Looked up on every call because the view may be a recycled tile.
        nameView =  view.findViewById(R.id.folder_name);
        iconView = view.findViewById(R.id.mfileicon);
        checkBox = view.findViewById(R.id.select_check_box);
        if(hideChecks) checkBox.setVisibility(View.GONE);

        File f = files[position];
        String filePath = f.getAbsolutePath();
        // E.g. /sdcard/Music/song.mp3 gives the name song.mp3 and the extension MP3. A name
        // without a dot, like notes, is used whole as NOTES and takes the default case.
        String fileName = filePath.substring(filePath.lastIndexOf("/")+1);
        String extentionName = fileName.substring(fileName.lastIndexOf(".")+1).toUpperCase().trim();

        nameView.setText(fileName);
        // Set both ways so a recycled tile loses the previous row's tick.
        if(selected.contains(Integer.toString(position))) checkBox.setChecked(true);
        else checkBox.setChecked(false);

        RequestOptions options;

        // Case labels are upper-case to match the upper-cased extension; extensions not listed use
        // the generic file drawable for both placeholder and error.
        switch (extentionName) {

            case "MP4":
            case "FLV":
            case "MKV":
            case "3GP":
            case "MOV":
                options = new RequestOptions()
                        .placeholder(R.drawable.file_holder_rect)
                        .error(R.drawable.video_holder_rect);
                break;
            case "MP3":
            case "AMR":
            case "WAV":
                options = new RequestOptions()
                        .placeholder(R.drawable.file_holder_rect)
                        .error(R.drawable.music_holder_rect);
                break;
            case "JPG":
            case "PNG":
            case "JPEG":
                options = new RequestOptions()
                        .placeholder(R.drawable.file_holder_rect)
                        .error(R.drawable.image_holder_rect);
                break;
            default:
                options = new RequestOptions()
                        .placeholder(R.drawable.file_holder_rect)
                        .error(R.drawable.file_holder_rect);
        }

        // Glide loads the File; the placeholder shows while it loads, and the drawable chosen
        // above appears only if loading fails.
        Glide.
                with(context).
                load(files[position]).
                apply(options).
                into(iconView);

        return view;
    }

}
