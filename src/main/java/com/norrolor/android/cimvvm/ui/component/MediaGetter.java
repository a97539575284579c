/*
 * Manages one media file, named by an id, inside a folder under the app's files directory, with a
 * background HTTP download and a reversible delete. startDownload runs a MediaDownload task that
 * writes the URL's body to the folder path for that id. The task reports start, percent,
 * completion or failure to an optional MediaDownloadProgress listener. markDeleted hides the
 * current file by renaming it to "deleted"; commitChanges then removes that file, while close,
 * also called from finalize, renames it back under the id.
 */
package com.norrolor.android.cimvvm.ui.component;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.norrolor.utils.MyLog;
import com.norrolor.utils.MyUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.channels.FileChannel;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;

import javax.net.ssl.SSLContext;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class MediaGetter {

  public static final int RESPONSE_SUCCESS = 200;
  public static final int RESPONSE_ERROR = 300;
  public static final int RESPONSE_HTTP_ERROR = 400;
  public static final int RESPONSE_HTTP_AUTHENTICATION_ERROR = 401;
  public static final int RESPONSE_COMM_ERROR = 500;
  private static final String log_tag = "MediaGetter";


  private File mMediaDir;
  private Context mCtx;
  private MediaDownloadProgress mProgress;
  private String mUrl = ""; // Get the image/video from this URL
  private boolean mLocalFlag = false;
  private String mId = "";
  private String mFolderPath = "";
  
  public static final int GREETING = -2;
  public static final int PLAYER = -3;

  private File deletedFile = null;

  public interface MediaDownloadProgress {
    public void setDownloadComplete();

    public void setDownloadStarted();

    public void setDownloadFailed();

    public void setProgress(int progress);
  }

  public MediaGetter(Context ctx, String url, String mid, String foldername) {
    mCtx = ctx;
    mUrl = url;
    mId = mid;
    mFolderPath = mCtx.getFilesDir() + "/" + foldername;
    // mkdir creates only the final folder; its parent is the app's files directory.
    mMediaDir = new File(mFolderPath);

    if (!mMediaDir.exists()) {
      if (MyLog.WARNING) Log.w(log_tag, "directory not found. creating:" + mFolderPath);
      mMediaDir.mkdir();
    }

  }

  public void setDownloadProgress(MediaDownloadProgress progress) {
    this.mProgress = progress;
  }

  public String getCompleteFilePath() {
    File decFile = new File(mFolderPath, mId);
    return decFile.getAbsolutePath();
  }

  public String getFolderPath() {
    return mFolderPath;
  }

  /**
   * Checks for an exact name match against the folder listing. A null listing, which File.list
   * gives when the folder is missing or cannot be read, counts as absent.
   */
  private boolean isMessageAvailable(String fileid) {
    String[] filelist = getMediaFileList();
    if (filelist == null || filelist.length < 1)
      return false;

    for (int i = 0; i < filelist.length; i++) {
      if (filelist[i].equals(fileid))
        return true;
    }
    return false;
  }

  /*
   * Return true if the file is available in the local media folder
   */
  public boolean isFileAvailable() {
    return isMessageAvailable(mId);
  }


  /**
   * @param id File id that is deleted
   */
  public boolean markDeleted(String id) {
    boolean retval = false;
    // Soft delete: at most one pending deletion exists, held as a file named "deleted". close()
    // can restore it and commitChanges() removes it. While one is pending, or for an id other than
    // mId, the else branch deletes files outright.
    if (mId.equals(id) && isMessageAvailable(id) && (deletedFile == null || !deletedFile.exists())) {
      // renaming the file to delete.
      File f = new File(mMediaDir + "/" + id);
      // if the deleted file is already present, assume user wants the deleted file deleted.
      if (deletedFile != null && deletedFile.exists()) {
        deletedFile.delete();
      }
      deletedFile = new File(mMediaDir + "/" + "deleted");
      // renameTo reports failure as false, which becomes the return value. On success the id's
      // file is gone, so isFileAvailable returns false until close restores it.
      retval = f.renameTo(deletedFile);
    } else {
      // Example: with mId "a", markDeleted("b") deletes file b outright and returns whether that
      // worked; a missing file returns false.
      File f = new File(mMediaDir + "/" + id);
      if (f.exists())
        retval = f.delete();
    }
    return retval;
  }

  public boolean commitChanges() {
    boolean retval = false;
    // The path is rebuilt rather than taken from the field, so any "deleted" file in the folder is
    // removed even if this instance did not create it. Returns true only when such a file existed
    // and was deleted.
    deletedFile = new File(mMediaDir + "/" + "deleted");
    if (deletedFile != null && deletedFile.exists()) {
      retval = deletedFile.delete();
      if (deletedFile != null)
        deletedFile = null;
    }
    return retval;
  }

  // Return media files in a given folder
  private String[] getMediaFileList() {
    String[] result;
    result = mMediaDir.list();
    return result;
  }

  // Get the files whose names contain the given id
  public ArrayList<String> getMediaFilesMatching(String id) {
    ArrayList<String> retval = new ArrayList<String>();
    String[] res = getMediaFileList();
    if (res != null && res.length > 0) {
      for (int i = 0; i < res.length; i++) {
        // Substring match: id "12" picks up "12", "112" and "12_thumb" but not "12deleted". An
        // empty id matches every name that does not contain "deleted".
        if ((res[i].contains(id)) && (!res[i].contains("deleted"))) {
          retval.add(res[i]);
        }
      }
    }
    return retval;
  }

  // Return the local media file, or null if it is not available
  public File getMediaFromUrl() {
    // No network access happens here; only a file already present in the folder under mId is
    // returned.
    if (!isMessageAvailable(mId)) {
      return null;
    } else {
      File f = new File(mMediaDir, mId);
      return f;
    }
  }

  public void startDownload() {
    // Order matters: MediaDownload reads the URL from index 0 and the destination path from index
    // 1. Each call starts a new task.
    String[] params = {mUrl, mMediaDir + "/" + mId};
    MediaDownload download = new MediaDownload();
    download.execute(params);
  }

  public void close() {

    // An empty id removes the "temp" file. Otherwise the pending "deleted" file is renamed back
    // under the current mId.
    if (mId.equals("")) {
      File temp = new File(mFolderPath, "temp");
      temp.delete();
    } else {
      // renaming the file back.
      deletedFile = new File(mMediaDir + "/" + "deleted");
      if (deletedFile != null && deletedFile.exists()) {
        deletedFile.renameTo(new File(mMediaDir + "/" + mId));
      }
    }
  }

  public void deleteCurrent() {
    deleteFile(mId);
  }

  private void deleteFile(String filename) {
    try {
      File f = new File(mFolderPath, filename);
      f.delete();
    } catch (Exception e) {
      // File.delete signals failure by returning false, which is ignored; only thrown exceptions
      // are logged.
      if (MyLog.ERROR) Log.e(log_tag, "exception while delete file: " + e.toString());
    }
  }

  public void mediaCleanup(ArrayList<String> mIdArray) {
    // A null or empty keep list returns early, so the folder is never wiped. Otherwise every file
    // whose exact name is not in the list is deleted, a pending "deleted" file included. Example:
    // files a, b and deleted with list [a] leave only a.
    if (mIdArray == null || mIdArray.size() <= 0)
      return;

    String[] filelist = getMediaFileList();
    if (filelist != null && filelist.length > 0) {
      for (int i = 0; i < filelist.length; i++) {
        if (!mIdArray.contains(filelist[i])) {
          deleteFile(filelist[i]);
        }
      }
    }
  }

  public void finalize() {
    // Runs close on garbage collection, so a soft delete that was never committed is undone at
    // that point.
    close();
  }

  public boolean getLocalFlag() {
    return mLocalFlag;
  }

  /**
   * An existing destination is overwritten from the start, since FileOutputStream truncates it.
   * Both channels are closed even when the transfer throws.
   */
  public void copyFile(File sourceFile, File destFile) throws IOException {
    if (!destFile.exists()) {
      destFile.createNewFile();
    }
    FileChannel source = null;
    FileChannel destination = null;
    try {
      source = new FileInputStream(sourceFile).getChannel();
      destination = new FileOutputStream(destFile).getChannel();
      destination.transferFrom(source, 0, source.size());
    } finally {
      if (source != null) {
        source.close();
      }
      if (destination != null) {
        destination.close();
      }
    }
  }

  private class MediaDownload extends AsyncTask<String, Integer, String> {
    // Do the long-running work in here
    @Override
    protected String doInBackground(String... params) {
      String result;
      HttpClient httpClient = null;
      InputStream inpStr = null;
      FileOutputStream file = null;
      try {
        String sPath = params[1];
        String sUri = params[0];
        String sProtocol = new URL(sUri).getProtocol();
        if (MyUtils.notEmpty(sProtocol) && sProtocol.equals("http")) {
        } else if (MyUtils.notEmpty(sProtocol) && sProtocol.equals("https")) {
        }
        // Spaces are stripped from the URL before the request is built.
        HttpGet oHttpGet = new HttpGet(sUri.replace(" ", ""));

        // Connect timeout is 5 s and socket read timeout is 15 s. Hitting either one surfaces as
        // an exception and a "failed" result.
        int timeoutConnection = 5000;
        int timeoutSocket = 15000;
        HttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
        httpClient = new DefaultHttpClient(httpParameters);

        HttpResponse response = httpClient.execute(oHttpGet);
        // Any status other than 200 becomes an IOException, so it follows the same failure path.
        if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
          throw new IOException("HTTP status " + response.getStatusLine().getStatusCode());
        inpStr = response.getEntity().getContent();
        file = new FileOutputStream(new File(sPath));

        byte[] buffer = new byte[1024];
        int count;
        long total = 0;
        long dwdlen = response.getEntity().getContentLength();
        while ((count = inpStr.read(buffer)) > 0) {
          total += count;
          // publishing the progress....
          publishProgress((int) ((total * 100) / dwdlen));
          file.write(buffer, 0, count);
        }
        file.close();
        inpStr.close();
        // Success requires the byte count to equal the declared content length. A response whose
        // length is unknown, reported as -1, therefore ends as "failed".
        result = (total == dwdlen) ? "success" : "failed";
      } catch (Exception e) {
        Log.e(log_tag, "Exception while downloadtask =" + e.toString());
        result = "failed";
      } finally {
        if (file != null) {
          try {
            file.close();
          } catch (IOException e) {
          }
        }
        if (inpStr != null) {
          try {
            inpStr.close();
          } catch (IOException e) {
          }
        }
        if (httpClient != null)
          httpClient.getConnectionManager().shutdown();
      }
      return result;
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      if (mProgress != null)
        mProgress.setDownloadStarted();
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
      super.onProgressUpdate(progress);
      // Values above 100 are dropped before reaching the listener.
      if (progress[0] > 100)
        return;

      if (mProgress != null)
        mProgress.setProgress(progress[0]);
    }

    @Override
    protected void onPostExecute(String result) {
      super.onPostExecute(result);
      if (result == null)
        return;

      // Runs on the main thread: "success" maps to setDownloadComplete, and any other result maps
      // to setDownloadFailed.
      if (result.equals("success")) {
        if (mProgress != null)
          mProgress.setDownloadComplete();
      } else {
        if (mProgress != null)
          mProgress.setDownloadFailed();
      }
    }


  }

  /**
   * Creates sockets, both plain and layered over an existing socket, from its own TLS SSLContext
   * instead of the parent factory's.
   */
  class MySSLSocketFactory extends SSLSocketFactory {
    SSLContext sslContext = SSLContext.getInstance("TLS");

    public MySSLSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException,
        KeyManagementException, KeyStoreException, UnrecoverableKeyException {
      super(truststore);

      // use the platform's default trust managers
      sslContext.init(null, null, null);
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
        throws IOException, UnknownHostException {
      return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
    }

    @Override
    public Socket createSocket() throws IOException {
      return sslContext.getSocketFactory().createSocket();
    }
  }


}
