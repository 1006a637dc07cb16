/*
 * Fetches signature database updates over FTP and merges them into the app's local android.db.
 * goFtp starts a downloadTask, which lists the remote directory and queues each file name not yet
 * recorded in UpdateTable. For each queued file it downloads to updateds.db in the app files
 * directory, folds that into android.db with mergeDatabase, then records the name. Progress and
 * outcome go to the iUpdateListener given to setListener, which must be set before goFtp runs.
 * connect and downloadAndSaveFile are standalone FTP helpers that share no state with the task.
 */
package com.torsavio.pcdoctorav.av.business.database_updating;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;

import com.adeel.library.easyFTP;
import com.torsavio.pcdoctorav.database_tables.UpdateTable;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

public class DatabaseUpdate {

  iUpdateListener listener;
  SimpleDateFormat sdf;
  /**
   * Running total in bytes of the remote files queued by downloadTask; the shown code adds to it
   * but never resets it.
   */
  long updateSize = 0;
  Context context;

  public DatabaseUpdate(Context context) {
    this.context = context;
  }

  public void setListener(iUpdateListener listener) {
    this.listener = listener;
  }

  /**
   * Only checks whether the server accepts the login. It connects on the default FTP port on a new
   * thread, logs whether login succeeded and always disconnects, so no connection is kept and the
   * caller gets no result.
   */
  public void connect(final String Address,final String userName,final String password){
    final FTPClient ftp = new FTPClient();
    Thread thread = new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          ftp.connect(Address, FTP.DEFAULT_PORT);
          if (ftp.login(userName, password)) {
            Log.i("", "FTP CONNECTED");
          } else {
            Log.i("", "FTP NOT CONNECTED");
          }
        } catch (IOException e) {
          e.printStackTrace();
          Log.i("", "PROBLEM TO FTP");
        } finally {
          try {
            ftp.disconnect();
          } catch (IOException ignore) {}
        }

      }
    });
    thread.start();
  }
  /**
   * Runs the whole update on the AsyncTask worker thread. onStarted, onCalculationSizeCompleted,
   * onUpdate and onNoAvailableUpdate are called from that thread, while onCompleted comes through
   * onPostExecute on the main thread.
   */
  public class downloadTask extends AsyncTask<String,Void,String>{
    Context context;
    List<String>toDownload= new ArrayList<>();

    public downloadTask(Context context) {
      sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm");
      this.context=context;
    }

    @Override
    protected String doInBackground(String... params) {
      listener.onStarted();
      easyFTP easyFTP = new easyFTP();
      try {
        easyFTP.connect("ftp.avupdates.example","","");
        easyFTP.getFtpClient().setFileType(FTP.BINARY_FILE_TYPE);
        // Binary mode keeps the database bytes unaltered, and passive mode has the client open the
        // data connections.
        easyFTP.getFtpClient().enterLocalPassiveMode();

        String baseDir = "/.";

        if (easyFTP.setWorkingDirectory(baseDir)) {
          Log.i("", "");
        } else {
          Log.i("", "NOOOOOOOOOO");
        }
        // A remote name is queued only when UpdateTable has no row with that name, so files merged
        // by an earlier run are skipped and only new ones are downloaded.
        for (int i = 0; i < easyFTP.getFtpClient().listFiles().length; i++) {
          if (easyFTP.getFtpClient().listFiles()[i].getName().endsWith("")) {
            List<UpdateTable> updateTables = UpdateTable.find(UpdateTable.class, "name = ?", easyFTP.getFtpClient().listFiles()[i].getName());
            if (updateTables.size() == 0) {
              Log.i("", "DBFILE ? " + easyFTP.getFtpClient().listFiles()[i].getName());
              updateSize += easyFTP.getFtpClient().listFiles()[i].getSize();
              toDownload.add(easyFTP.getFtpClient().listFiles()[i].getName());
            }

          }
        }
        try {
          listener.onCalculationSizeCompleted();
          Log.i("", "DOWNLOADING "+toDownload.size());
        }
        catch (Exception e)
        {
          Log.i("", "EXCEPTION "+e.getMessage());
        }
        // With nothing queued the task returns null, which onPostExecute reports as
        // onCompleted(false) right after onNoAvailableUpdate.
        if (toDownload.size()==0)
        {
          listener.onNoAvailableUpdate();
          return null;

        }

        // i runs from 1, so the progress for the i-th file is computed before that file downloads.
        // Integer division truncates before Math.round, so with 3 files the reported values are
        // 33, 66 and 100.
        for (int i = 1; i <= toDownload.size(); i++)
        {
          Log.i("", "DOWNLOADING "+toDownload.size());
          listener.onUpdate(Math.round((i*100)/toDownload.size()));
          Log.i("", "PROGRESS "+Math.round((i*100)/toDownload.size()));

          // Every file is written to the same updateds.db and overwrites the previous one, so each
          // must be merged before the next download.
          easyFTP.downloadFile(toDownload.get(i-1),new File(context.getFilesDir().getAbsolutePath(), "updateds.db").getAbsolutePath());

          mergeDatabase();
          // The name is recorded only after mergeDatabase returns. If an exception escapes before
          // save, the name stays unrecorded and a later run queues it again.
          UpdateTable updateTable = new UpdateTable();
          updateTable.name = toDownload.get(i - 1);
          updateTable.date = System.currentTimeMillis();
          updateTable.save();

          Log.i("", "DONE " +i);
        }



      } catch (Exception e) {
        // Any exception becomes a string starting with Failure, which onPostExecute matches
        // case-insensitively to report failure.
        return "Failure : " + e.getLocalizedMessage();
      } finally {
        try {
          // Runs after every return above, including the early null return, so an open connection
          // is logged out and closed on each path.
          if (easyFTP.getFtpClient().isConnected()) {
            easyFTP.getFtpClient().logout();
            easyFTP.getFtpClient().disconnect();
          }
        } catch (IOException ignore) {}
      }
      return "Download Successful";
    }

    @Override
    protected void onPostExecute(String s) {
      super.onPostExecute(s);
      // Maps the three outcomes: null (no updates) and a Failure string both give false, and only
      // the success string gives true.
      if (s == null || s.toLowerCase().contains("failure"))
        listener.onCompleted(false);
      else listener.onCompleted(true);
    }
  }
  /**
   * Starts a new downloadTask on each call, because an AsyncTask instance can be executed only
   * once.
   */
  public void goFtp()
  {
    new downloadTask(context).execute();

  }
  /**
   * Downloads one remote file into localFile synchronously on the calling thread, so Android
   * requires calling it off the main thread. It returns retrieveFile's result, and the output
   * stream is closed before logout and disconnect.
   */
  public Boolean downloadAndSaveFile(String server, int portNumber,
                                     String user, String password, String filename, File localFile)
          throws IOException {
    FTPClient ftp = null;

    try {
      ftp = new FTPClient();

      ftp.connect(server, portNumber);
      ftp.login(user, password);
      Log.d("", "Logged in");
      ftp.setFileType(FTP.BINARY_FILE_TYPE);
      Log.d("", "Downloading");
      ftp.enterLocalPassiveMode();

      OutputStream outputStream = null;
      boolean success = false;
      try {
        outputStream = new BufferedOutputStream(new FileOutputStream(
                localFile));
        success = ftp.retrieveFile(filename, outputStream);
      } finally {
        if (outputStream != null) {
          outputStream.close();
        }
      }

      return success;
    } finally {
      if (ftp != null) {
        ftp.logout();
        ftp.disconnect();
      }
    }
  }


  /**
   * Folds updateds.db into android.db. When android.db exists, the downloaded rows are copied
   * table by table. Otherwise the downloaded bytes are written in append mode, which creates
   * android.db as a byte copy of the download. A missing updateds.db is only logged.
   */
  private void mergeDatabase()
  {
    File oldFile = new File(context.getFilesDir(), "updateds.db");
    if (oldFile.exists())
    {
      Log.i("", "FTP RESULT FILE EXISTS "+new File(context.getFilesDir(), "updateds.db").getAbsolutePath() );
      Log.i("", "FTP RESULT FILE SIZE "+new File(context.getFilesDir(), "updateds.db").length());
      Log.i("", "CURRENT DB SIZE "+new File(context.getFilesDir(), "android.db").length());
      File db = new File(context.getFilesDir(), "android.db");
      if (db.exists()) {
        // merge the downloaded rows: SQLite never reads bytes appended to a database
        SQLiteDatabase database = SQLiteDatabase.openDatabase(db.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
        database.execSQL("ATTACH DATABASE ? AS updateds", new Object[] {oldFile.getAbsolutePath()});
        // INSERT ... SELECT * relies on each attached table having the same column count and order
        // as the local one. OR REPLACE lets rows whose keys already exist be overwritten instead
        // of raising a conflict.
        for (String table : new String[] {"malware_signatures", "malware_names", "malware_categories"})
          database.execSQL("INSERT OR REPLACE INTO " + table + " SELECT * FROM updateds." + table);
        database.close();
        Log.i("", "NEW DB SIZE "+db.length());
        return;
      }

      FileInputStream fileInputStream = null;
      try {
        fileInputStream = new FileInputStream(new File(context.getFilesDir(), "updateds.db"));
      } catch (FileNotFoundException e) {
        Log.i("", "EXCPETION 1 "+e.getLocalizedMessage() );
        e.printStackTrace();
      }
      FileOutputStream fileOutputStream = null;
      try {
        fileOutputStream =
                new FileOutputStream(context.getFilesDir().getAbsoluteFile()+"/android.db", true);
      } catch (FileNotFoundException e) {
        Log.i("", "EXCPETION 2 "+e.getLocalizedMessage());
      }
      try {
        fileOutputStream.write(readBytes(fileInputStream)); // write bytes

      } catch (IOException e) {
        Log.i("", "EXCPETION 3 "+e.getLocalizedMessage());
      } finally {
        try {
          fileOutputStream.close();
          fileInputStream.close();
        } catch (IOException e) {

          Log.i("", "EXCPETION 4 "+e.getLocalizedMessage());
          e.printStackTrace();
        }
      }
      Log.i("", "NEW DB SIZE "+new File(context.getFilesDir(), "android.db").length());


    }else
      Log.i("", "FTP RESULT FILE DOESNT EXISTS "+new File(context.getFilesDir(), "updateds.db").getAbsolutePath() );
  }

  /**
   * Reads the stream to its end and returns every byte in one array, so memory use matches the
   * stream length, and an empty stream gives an empty array. It does not close the stream;
   * mergeDatabase closes it.
   */
  public static byte[] readBytes(InputStream inputStream) throws IOException {
    // this dynamically extends to take the bytes you read
    ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

    // this is storage overwritten on each iteration with bytes
    int bufferSize = 1024;
    byte[] buffer = new byte[bufferSize];

    // we need to know how may bytes were read to write them to the byteBuffer
    int len = 0;
    while ((len = inputStream.read(buffer)) != -1) {
      byteBuffer.write(buffer, 0, len);
    }

    // and then we can return your byte array.
    return byteBuffer.toByteArray();
  }






}
