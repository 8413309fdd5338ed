/*
 * Keeps one current folder. onCreate picks the start folder (saved state first, then the intent,
 * then external storage), and show fills the list for it. A tap on an entry goes into a folder,
 * climbs to the parent through the ".." entry, or finishes with a file. The select button, shown
 * only in folder mode, finishes with the current folder. onSaveInstanceState stores the current
 * folder, so a recreated screen reopens it.
 */
package ru.pelraro.filemanager;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.my.mail.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Browses the device's files from the external storage (or the folder in "extra_start_folder") to
 * pick a file, or, with "extra_only_folder", a folder to save into: its path is the result's
 * "EXT_FOLDER_FOR_SAVE"; a picked file is the result's data.
 */
public class FileBrowserActivity extends AppCompatActivity {

    /**
     * Name of the entry that leads to the parent folder; show puts it first.
     */
    private static final String PARENT = "..";

    /**
     * Set by show; the click handlers and onSaveInstanceState read it, so show must have run
     * first.
     */
    private File folder;
    private boolean onlyFolders;
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_browser);
        onlyFolders = getIntent().getBooleanExtra("extra_only_folder", false);
        // Saved state wins over the intent, so a rotation keeps the folder the user had reached.
        String start = savedInstanceState != null ? savedInstanceState.getString("folder") : getIntent().getStringExtra("extra_start_folder");
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView list = (ListView) findViewById(R.id.list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String name = adapter.getItem(position);
                // Entries are plain names, resolved against the current folder at the time of the
                // tap.
                File picked = PARENT.equals(name) ? folder.getParentFile() : new File(folder, name);
                if (picked.isDirectory()) {
                    show(picked);
                } else {
                    setResult(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
                    finish();
                }
            }
        });
        View select = findViewById(R.id.select);
        // In folder mode the list holds only folders and the way up, so this button is how the
        // screen finishes with a result.
        select.setVisibility(onlyFolders ? View.VISIBLE : View.GONE);
        select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(Activity.RESULT_OK, new Intent().putExtra("EXT_FOLDER_FOR_SAVE", folder.getAbsolutePath()));
                finish();
            }
        });
        show(start != null ? new File(start) : Environment.getExternalStorageDirectory());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("folder", folder.getAbsolutePath());
    }

    /**
     * Lists the folder: the way up, then its folders, then (unless only folders are picked) its
     * files, each by name.
     */
    private void show(File folder) {
        this.folder = folder;
        ((TextView) findViewById(R.id.path)).setText(folder.getAbsolutePath());
        List<String> names = new ArrayList<>();
        List<String> files = new ArrayList<>();
        // listFiles gives null for an unreadable folder or a path that is not a folder; that
        // folder then counts as empty and shows only the way up.
        File[] children = folder.listFiles();
        for (File child : children == null ? new File[0] : children) {
            if (child.isDirectory()) {
                names.add(child.getName());
            } else if (!onlyFolders) {
                files.add(child.getName());
            }
        }
        // Folders and files are sorted separately, in natural String order, which is
        // case-sensitive: "b", "A", "a" becomes "A", "a", "b".
        Collections.sort(names);
        Collections.sort(files);
        names.addAll(files);
        // The root has no parent, so it gets no ".." entry.
        if (folder.getParentFile() != null) {
            names.add(0, PARENT);
        }
        adapter.clear();
        adapter.addAll(names);
    }
}
