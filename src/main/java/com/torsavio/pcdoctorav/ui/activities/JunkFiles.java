/*
 * Measures, for each installed package, the files under its Android/data/<package>/cache folder on
 * external storage. It lists the packages whose total is above zero with a readable size, and on
 * the button empties those folders. findJunk fills the junk map that onClick later walks, so a
 * clean acts on the folders found by the last scan. Each cleaned package gets a LastJunkCleaned
 * record with the current time in milliseconds, and the list is then rebuilt.
 */
package com.torsavio.pcdoctorav.ui.activities;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.torsavio.pcdoctorav.R;
import com.torsavio.pcdoctorav.database_tables.LastJunkCleaned;
import com.torsavio.pcdoctorav.models.StorageSize;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The junk of the installed apps: the files in their cache folders on external storage.
 */
public class JunkFiles extends AppCompatActivity implements View.OnClickListener
{
    TextView txtTotal;
    ListView list;
    Button btnClean;
    /**
     * LinkedHashMap keeps packages in the order the package manager returned them, the same order
     * as the shown rows.
     */
    Map<String, File> junk = new LinkedHashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        txtTotal = findViewById(R.id.txtTotal);
        list = findViewById(R.id.list);
        btnClean = findViewById(R.id.btnAction);
        btnClean.setText("Clean");
        btnClean.setOnClickListener(this);
        findJunk();
    }

    void findJunk() {
        junk.clear();
        List<String> rows = new ArrayList<>();
        long total = 0;
        for (PackageInfo packageInfo : getPackageManager().getInstalledPackages(0)) {
            File cache = new File(Environment.getExternalStorageDirectory(), "Android/data/" + packageInfo.packageName + "/cache");
            long size = sizeOf(cache);
            // Empty or missing folders measure 0 and are left out of both the map and the list.
            if (size > 0) {
                junk.put(packageInfo.packageName, cache);
                rows.add(packageInfo.packageName + "  " + format(size));
                total += size;
            }
        }
        txtTotal.setText("Junk files: " + format(total));
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }

    @Override
    public void onClick(View v) {
        for (Map.Entry<String, File> entry : junk.entrySet()) {
            deleteContents(entry.getValue());
            new LastJunkCleaned(String.valueOf(System.currentTimeMillis()), entry.getKey()).save();
        }
        findJunk();
    }

    static long sizeOf(File file) {
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        // listFiles returns null for a missing or unreadable folder, which then counts as size 0.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    /**
     * Empties the folder but keeps the folder itself; recursion runs first, so each subfolder is
     * emptied before its own delete is tried.
     */
    static void deleteContents(File folder) {
        File[] children = folder.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteContents(child);
                child.delete();
            }
        }
    }

    static String format(long bytes) {
        String[] suffixes = {"B", "KB", "MB", "GB"};
        StorageSize size = new StorageSize();
        size.value = bytes;
        int i = 0;
        // Divides by 1024 until the value is under 1024 or the suffix is GB; e.g. 1,572,864 bytes
        // becomes 1536 and then 1.5, printed "1.5 MB". The %.1f format needs value to be a
        // floating type, and the decimal separator follows the default locale.
        while (size.value >= 1024 && i < suffixes.length - 1) {
            size.value /= 1024;
            i++;
        }
        size.suffix = suffixes[i];
        return String.format(Locale.getDefault(), "%.1f %s", size.value, size.suffix);
    }
}
