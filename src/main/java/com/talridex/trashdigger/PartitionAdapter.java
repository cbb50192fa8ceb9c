/*
 * Lists storage partitions, where each row is a map with DISK_LOCATION, DISK_SIZE and ORDER.
 * getView shows the location as the title and the size as the hint. When the location contains
 * mmcblk0 or mmcblk1, it changes the title to "Storage Disk : " plus the ORDER value, appends an
 * internal-memory or memory-card label to the hint, and sets a matching icon.
 */
package com.talridex.trashdigger;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class PartitionAdapter extends BaseAdapter {

    private Context context;
    LayoutInflater inflater;
    ArrayList<HashMap<String, String>> items;
    private TextView nameView;
    private TextView hintView;
    private ImageView iconView;

    PartitionAdapter(Context context, ArrayList<HashMap<String, String>> items) {
        this.context=context;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // ORDER must parse as a long, else NumberFormatException.
        return Long.parseLong(items.get(position).get("ORDER"));
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = inflater.inflate(R.layout.partition_item, parent, false);
        }
        iconView = view.findViewById(R.id.partition_icon);
        // Clears the icon a recycled view may still carry before this row is checked.
        iconView.setBackgroundResource(0);
        nameView =  view.findViewById(R.id.partition_name);
        hintView = view.findViewById(R.id.partition_hint);

        // The location must be non-null, since contains is called on it below.
        String location = items.get(position).get("DISK_LOCATION");
        String size = items.get(position).get("DISK_SIZE");

        nameView.setText(items.get(position).get("DISK_LOCATION"));

        // E.g. a location containing mmcblk0 with size "16 GB" gets the hint "16 GB - " plus the
        // internal-memory string. The two checks are independent, so a location matching both ends
        // up with the card icon and both labels appended.
        if(location.contains("mmcblk0")){
            size += (" - "+context.getString(R.string.hint_internal_memory));
            // Icons are set only for matched rows. Other rows show none, as cleared above.
            iconView.setBackgroundResource(R.drawable.partition_icon);
            nameView.setText("Storage Disk : "+items.get(position).get("ORDER"));
        }

        if(location.contains("mmcblk1")){
            size += (" - "+context.getString(R.string.hint_memory_card));
            iconView.setBackgroundResource(R.drawable.card_icon);
            nameView.setText("Storage Disk : "+items.get(position).get("ORDER"));
        }


        hintView.setText(size);

        return view;
    }
}
