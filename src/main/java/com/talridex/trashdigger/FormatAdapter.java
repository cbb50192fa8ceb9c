/*
 * Shows a checklist of file formats, where each row is a map holding FORMAT_ORDER,
 * FORMAT_EXTENTION_NAME, FORMAT_EXTENTION_HINT and FORMAT_ENABLED. The constructor drops the
 * list's first entry and records which of the remaining rows are enabled. toggleEnabled flips a
 * row's flag and keeps that record in step, and joinSelectedOrders turns the record into a
 * comma-separated string. The adapter keeps the caller's own list object, so the caller also sees
 * both the removal and the flag changes.
 */
package com.talridex.trashdigger;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class FormatAdapter extends BaseAdapter{

    private Context context;
    LayoutInflater inflater;
    ArrayList<HashMap<String, String>> items;
    /**
     * One-based row numbers as strings (position+1), in the order rows were enabled; e.g. rows 0
     * and 2 enabled at start give "1","3".
     */
    ArrayList<String> selectedOrders;
    private TextView nameView;
    private TextView hintView;
    CheckBox checkBox;

    FormatAdapter(Context context, ArrayList<HashMap<String, String>> items) {
        this.context=context;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
        // Removes index 0 of the passed list itself, so the row that was at index 1 becomes
        // position 0.
        if(!items.isEmpty()){ this.items.remove(0); }
        selectedOrders = new ArrayList<>();
        // Rows that arrive enabled are selected already.
        for(int i=0;i<this.items.size();i++){
            // Every row needs a FORMAT_ENABLED value; a missing key makes equals throw
            // NullPointerException.
            if(this.items.get(i).get("FORMAT_ENABLED").equals("FORMAT_ENABLED_YES")) selectedOrders.add(Integer.toString(i+1));
        }
    }

    /**
     * Any value other than FORMAT_ENABLED_YES counts as disabled and is switched to YES. Enabling
     * appends to the record, so with "1","3" selected, enabling position 1 gives "1","3","2".
     */
    public void toggleEnabled(int position){
        if(items.get(position).get("FORMAT_ENABLED").equals("FORMAT_ENABLED_YES")) {
            items.get(position).put("FORMAT_ENABLED", "FORMAT_ENABLED_NON");
            selectedOrders.remove(Integer.toString(position+1));
        }
        else {
            items.get(position).put("FORMAT_ENABLED", "FORMAT_ENABLED_YES");
            selectedOrders.add(Integer.toString(position+1));
        }
        notifyDataSetChanged();
    }

    String joinSelectedOrders(){
        // Produces e.g. "1,3,2"; an empty selection yields an empty string.
        return TextUtils.join(",",selectedOrders);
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
        // FORMAT_ORDER must parse as a long, else NumberFormatException.
        return Long.parseLong(items.get(position).get("FORMAT_ORDER"));
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = inflater.inflate(R.layout.format_item, parent, false);
        }
        nameView =  view.findViewById(R.id.format_name);
        hintView = view.findViewById(R.id.format_hint);
        checkBox = view.findViewById(R.id.enable_check_box);

        String order= items.get(position).get("FORMAT_ORDER");
        String name = items.get(position).get("FORMAT_EXTENTION_NAME");
        // Any name containing MOV, in any letter case, is displayed as MP4.
        if(name.toUpperCase().contains("MOV")){ name ="MP4"; }
        String hint = items.get(position).get("FORMAT_EXTENTION_HINT");
        String enabled = items.get(position).get("FORMAT_ENABLED");

        nameView.setText(name);
        hintView.setText(hint);

        if(enabled.equals("FORMAT_ENABLED_YES")) checkBox.setChecked(true);
        else checkBox.setChecked(false);

        return view;
    }
}
