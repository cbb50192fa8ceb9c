/*
 * Lists folders from a File array supplied through setFiles, showing each folder's last path
 * segment in a grid_folder_item tile. The array starts null, so the grid stays empty until
 * setFiles is called, which also triggers a redraw.
 */
package com.talridex.trashdigger;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class FolderAdapter extends BaseAdapter {

    private Context context;
    LayoutInflater inflater;
    TextView nameView;
    File[] files;

    FolderAdapter(Context context, ArrayList<HashMap<String, String>> location) {
        this.context=context;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setFiles(File[] files){
        this.files = files;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null array counts as zero rows.
        return (files != null)? files.length: 0;
    }

    @Override
    public Object getItem(int position) {
        // Throws if called before setFiles, since files is still null.
        return files[position];
    }

    @Override
    public long getItemId(int position) {
        return -1;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = inflater.inflate(R.layout.grid_folder_item, parent, false);
        }
        nameView =  view.findViewById(R.id.folder_name);
        String name = files[position].getAbsolutePath();
        // Keeps the leading slash: /sdcard/DCIM becomes /DCIM.
        name = name.substring(name.lastIndexOf("/"));
        nameView.setText(name);
        return view;
    }
}
