/*
 * Shows one grid tile per scanned folder from the shared ScanData state. The row count comes from
 * the size of filesByFolder, while each tile's label and the list getItem returns come from
 * folderNames at that position. The two collections must hold the same folders in matching number
 * for positions to line up.
 */
package com.talridex.trashdigger;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class FolderGridAdapter extends BaseAdapter {

    private Context context;
    LayoutInflater inflater;
    TextView nameView;

    FolderGridAdapter(Context context, ArrayList<HashMap<String, String>> location) {
        this.context=context;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return (ScanData.filesByFolder != null)? ScanData.filesByFolder.size(): 0;
    }

    @Override
    public Object getItem(int position) {
        // Maps a position to a folder name, then uses that name as the key for the folder's file
        // list.
        return ScanData.filesByFolder.get(ScanData.folderNames.get(position));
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
        // Any exception while reading the name, such as a position past the end of folderNames, is
        // swallowed, and the label keeps whatever text it had.
        try {
            String folderName = ScanData.folderNames.get(position);
            nameView.setText(folderName);
        } catch (Exception e) {
        }
        return view;
    }
}
