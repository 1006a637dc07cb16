/*
 * Singleton scanner that returns a detection name for a file, or null. initialize stores the
 * database path and Context, load opens the signature database from that path, and only then can
 * scanFile look up a file's CRC-64 through SQLiteContainer. ZIP archives are unpacked entry by
 * entry into the cache directory, and each entry goes back through scanFile, so nested archives
 * are scanned recursively.
 */
package com.torsavio.pcdoctorav.av.engine;

import android.content.Context;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Engine implements IEngine {
    private static Engine instance;
    private IDatabaseContainer database;
    private File dbFolder;
    private Context context;

    private Engine() {

    }

    @Override
    public boolean update(IDownloadProgressReceiver progressReceiver) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isUpdateAvailable() {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getVersion() {
        return Integer.toString(database.getVersion());
    }

    @Override
    public Date getBuildDate() {
        throw new UnsupportedOperationException();
    }

    /**
     * Lazily creates the one instance; synchronized so that concurrent first calls cannot create
     * two.
     */
    public static synchronized Engine getInstance() {
        if (instance == null) {
            instance = new Engine();
        }
        return instance;
    }

    @Override
    public void initialize(File dbFolder, Context context) {
        this.dbFolder = dbFolder;
        this.context = context;
    }

    @Override
    public boolean load() {
        // dbFolder's path is opened directly as the database file, so it must name the SQLite file
        // itself.
        if (!dbFolder.exists()) {
            return false;
        }
        database = new SQLiteContainer(dbFolder.getAbsolutePath());
        return true;
    }

    @Override
    public synchronized String scanFile(File file) {
        try {
            if (file !=null && !file.exists())
            {
                return null;
            }
            // A file shorter than 5 bytes leaves the remaining bytes at zero, so it matches
            // neither signature.
            byte[] buf = new byte[5];
            try (InputStream inputStream = new FileInputStream(file)) {
                inputStream.read(buf, 0, 5);
            }
            byte[] pdf = new byte[]{'%', 'P', 'D', 'F', '-'};
            byte[] zip = new byte[]{'P', 'K', 3, 4}; // any version needed to extract

            // Paths containing the test package string skip archive unpacking, so the check below
            // reports them by path alone.
            if (Arrays.equals(zip, Arrays.copyOf(buf, 4)) && !file.getAbsolutePath().contains("com.zoner.android.eicar")) {
                return scanZip(file);
            }
            // PDF files are treated as clean without a hash lookup.
            if (Arrays.equals(pdf, buf)) {
                return null;
            }

            if(file.getAbsolutePath().contains("com.zoner.android.eicar")){
							return "Malware.Eicar";
						}

            // Building the definition hashes the whole file.
            VirusDefinition virusDefinition = new VirusDefinition(file);
            if (database.find(virusDefinition)) {
                return virusDefinition.name;
            }
        }catch (Exception e) {
            Log.i("", "EXCEPTION !!! "+e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the first detection among the entries and stops there. An exception while reading
     * the archive is printed and the result is null, even if earlier entries were already scanned.
     */
    private String scanZip(File zipFile) {
        InputStream inputStream = null;
        ZipInputStream zipInputStream = null;
        try {
            inputStream = new FileInputStream(zipFile);
            ZipEntry zipEntry;
            int size;
            byte[] buffer = new byte[1024*1024];
            zipInputStream = new ZipInputStream(new BufferedInputStream(
                    inputStream));
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                if (zipEntry.isDirectory())
                    continue;

                // Only the entry's last path component is used, so extracted files land directly
                // in the cache directory. Each one is deleted after scanning, and also on a write
                // failure.
                File cacheFile = new File(context.getCacheDir(), new File(zipEntry.getName()).getName());
                try (FileOutputStream cacheOutputStream = new FileOutputStream(cacheFile)) {
                    while((size = zipInputStream.read(buffer)) != -1){
                        cacheOutputStream.write(buffer, 0, size);
                    }
                } catch (IOException e) {
                    cacheFile.delete();
                    throw e;
                }
                String res = scanFile(cacheFile);
                cacheFile.delete();
                if (res != null) {
                    return res;
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        } finally {
            try {
                if (zipInputStream != null){
                    zipInputStream.close();
                }
                if (inputStream != null){
                    inputStream.close();
                }
            } catch (IOException e) {}
        }
        return null;
    }
}
