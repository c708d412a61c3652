/*
 * ListView of folders. It starts at SettingsManager.full_path or the nearest existing directory
 * above it, lists only subfolders sorted without regard to case, and moves into the tapped entry.
 * currentDir and this_dialog are static, so the dialog reads the chosen folder from currentDir,
 * and the last chooser built owns both.
 */
package com.alreno.fisheyelens.SimpleBrowser;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alreno.fisheyelens.R;
import com.alreno.fisheyelens.Settings.SettingsManager;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Folder browser: lists the folders of currentDir under a parent entry; a tap moves into the
 * folder, so the dialog's Select takes the folder shown.
 */
public class FileChooser extends ListView {
    private static final String PARENT_ENTRY = "..";

    public static File currentDir;
    public static AlertDialog this_dialog;

    public FileChooser(Context context, AttributeSet attrs) {
        super(context, attrs);
        currentDir = new File(SettingsManager.full_path);
        // Example: if /a/b/c is gone and only /a exists, the chooser starts at /a.
        while (!currentDir.isDirectory() && currentDir.getParentFile() != null)
            currentDir = currentDir.getParentFile();

        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String name = (String) parent.getItemAtPosition(position);
                // ".." moves to the parent; any other name is a subfolder of currentDir.
                currentDir = PARENT_ENTRY.equals(name) ? currentDir.getParentFile() : new File(currentDir, name);
                fill();
                // The message changes only after the dialog has been assigned to this_dialog.
                if (this_dialog != null)
                    this_dialog.setMessage(getResources().getString(R.string.current_directory) + " " + currentDir.getAbsolutePath());
            }
        });
        fill();
    }

    private void fill() {
        List<String> names = new ArrayList<String>();
        File[] folders = currentDir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) { return file.isDirectory(); }
        });
        // listFiles returns null when the folder cannot be read, which leaves only the parent
        // entry.
        if (folders != null)
            for (File folder : folders) names.add(folder.getName());
        Collections.sort(names, String.CASE_INSENSITIVE_ORDER);
        // The parent entry is added after sorting so it stays first, and it is left out at the
        // root.
        if (currentDir.getParentFile() != null) names.add(0, PARENT_ENTRY);
        setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, names));
    }
}
