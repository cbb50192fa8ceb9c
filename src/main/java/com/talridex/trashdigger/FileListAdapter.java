/*
 * Feeds a grid of file tiles for one folder, reading that folder's list live from the shared
 * ScanData.filesByFolder map under the key given at construction. Selection is kept as decimal
 * strings of row positions, and getView ticks a tile's box when its position is in that list. Only
 * selectAll and clearSelection redraw the grid, so callers of select or deselect must refresh the
 * view themselves. getView also shows each file's name and loads its thumbnail with Glide,
 * choosing a fallback drawable from the file's extension.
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

public class FileListAdapter extends BaseAdapter {

    private Context context;
    ImageView iconView;
    CheckBox checkBox;
    /**
     * When true, getView hides each tile's checkbox.
     */
    boolean hideChecks = false;
    TextView nameView;
    /**
     * Key into ScanData.filesByFolder used by every lookup here; if the key has no list, getCount
     * reports 0 but getItem, getView and selectAll throw.
     */
    String folderKey;
    LayoutInflater inflater;
    /**
     * Positions held as strings, e.g. row 3 is "3"; select allows duplicates and deselect removes
     * only the first matching entry.
     */
    ArrayList<String> selected;

    FileListAdapter(Context context, String folderKey) {
        this.context = context;
        this.folderKey = folderKey;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        selected = new ArrayList<>();
    }


    public ArrayList<String> getSelected(){
        return selected;
    }

    public void selectAll(){
        selected.clear();
        // Rebuilds the selection as positions 0 to size-1 of the folder's list, e.g. a 4-file
        // folder gives "0","1","2","3".
        for(int i=0;i<ScanData.filesByFolder.get(folderKey).size();i++){
            selected.add(Integer.toString(i));
        }
        notifyDataSetChanged();
    }

    public void select(String pos){
        selected.add(pos);
    }

    public void clearSelection(){
        selected.clear();
        notifyDataSetChanged();
    }

    public void deselect(String pos){
        selected.remove(pos);
    }

    @Override
    public int getCount() {
        // Returns 0 when either the map or this folder's entry is null, so an unscanned folder
        // shows an empty grid.
        return (ScanData.filesByFolder != null)? ((ScanData.filesByFolder.get(folderKey)!= null)?ScanData.filesByFolder.get(folderKey).size():0): 0;
    }

    @Override
    public Object getItem(int i) {
        return ScanData.filesByFolder.get(folderKey).get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports -1, so ids don't tell rows apart.
        return -1;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Reuses a recycled tile when the grid supplies one and inflates grid_image_item only
        // otherwise.
        if (view == null) {
            view = inflater.inflate(R.layout.grid_image_item, parent, false);
        }

        // Child views are looked up on every call because the view may be a recycled tile; the
        // fields hold only the latest tile's views.
        nameView =  view.findViewById(R.id.folder_name);
        iconView = view.findViewById(R.id.mfileicon);
        checkBox = view.findViewById(R.id.select_check_box);
        if(hideChecks) checkBox.setVisibility(View.GONE);

        File f = ScanData.filesByFolder.get(folderKey).get(position);
        String filePath = f.getAbsolutePath();
        // The name is the text after the last '/', e.g. /sdcard/DCIM/clip.mp4 gives clip.mp4, and
        // the extension is the text after its last '.', upper-cased: MP4. With no dot, lastIndexOf
        // gives -1, so the whole name is used, e.g. README, which falls to the default case.
        String fileName = filePath.substring(filePath.lastIndexOf("/")+1);
        String extentionName = fileName.substring(fileName.lastIndexOf(".")+1).toUpperCase().trim();

        nameView.setText(fileName);
        // Sets the box both ways so a recycled tile does not keep the previous row's tick.
        if(selected.contains(Integer.toString(position))) checkBox.setChecked(true);
        else checkBox.setChecked(false);

        RequestOptions options;

        // Picks the error image by extension. Matching is case-sensitive against the
        // upper-cased text.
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

        // Glide loads the File itself; the placeholder shows while loading and the drawable chosen
        // above appears only if loading fails.
        Glide.
                with(context).
                load(ScanData.filesByFolder.get(folderKey).get(position)).
                apply(options).
                into(iconView);

        return view;
    }

}
