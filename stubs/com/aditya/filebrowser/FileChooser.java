// Stand-in for the file browser library's chooser activity: a small folder picker, laid out in
// code, that returns the chosen folder as a file Uri.
package com.aditya.filebrowser;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FileChooser extends Activity {

    private File startFolder;
    private File current;
    private final List<File> targets = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView pathView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Callers ask only for SINGLE_SELECTION (the "SELECTION_MODE" extra): the result is the
        // folder being shown.
        startFolder = Environment.getExternalStorageDirectory();
        String saved = savedInstanceState == null ? null : savedInstanceState.getString("current");
        current = saved != null ? new File(saved) : startFolder;

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        pathView = new TextView(this);
        pathView.setTag("path");
        pathView.setPadding(24, 24, 24, 24);
        root.addView(pathView);

        ListView list = new ListView(this);
        list.setTag("folders");
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> show(targets.get(position)));
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        Button select = new Button(this);
        select.setText("Select this folder");
        select.setTag("select");
        select.setOnClickListener(v -> {
            setResult(RESULT_OK, new Intent().setData(Uri.fromFile(current)));
            finish();
        });
        root.addView(select);

        setContentView(root);
        show(current);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("current", current.getAbsolutePath());
    }

    /**
     * Lists the folder's sub-folders. The start folder also offers the extra root; going up from
     * either root leads back to the start folder.
     */
    private void show(File folder) {
        current = folder;
        pathView.setText(folder.getAbsolutePath());
        targets.clear();
        List<String> labels = new ArrayList<>();

        File extra = Constants.externalStorageRoot;
        boolean hasExtra = extra != null && extra.isDirectory() && !extra.equals(startFolder);
        if (folder.equals(startFolder)) {
            if (hasExtra) {
                targets.add(extra);
                labels.add("SD card: " + extra.getAbsolutePath());
            }
        } else {
            boolean atRoot = hasExtra && folder.equals(extra);
            File parent = folder.getParentFile();
            targets.add(atRoot || parent == null ? startFolder : parent);
            labels.add("\u2191 ..");
        }

        File[] children = folder.listFiles(File::isDirectory);
        if (children != null) {
            Arrays.sort(children, (a, b) -> a.getName().compareToIgnoreCase(b.getName()));
            for (File child : children) {
                targets.add(child);
                labels.add(child.getName() + "/");
            }
        }
        adapter.clear();
        adapter.addAll(labels);
    }
}
