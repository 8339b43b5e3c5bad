/*
 * Downloads a zip over HTTP on a thread started by the constructor and writes it to
 * flashcards/<packName>.zip on external storage. It then extracts every entry into
 * flashcards/unzipped/. run calls fetch and then unpack, moving status from DOWNLOADING to
 * UNPACKING to COMPLETE, or to ERROR on any IOException. Each buffer written and each status
 * change notifies observers on the download thread, so an observer that touches views must hand
 * its work to the main thread.
 */
package com.norvalor.flashcards.utils;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Observable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Fetches a word pack's zip on its own thread, from the moment it is made, saves it under
 * flashcards/ on external storage and unpacks it into flashcards/unzipped/. Observers hear of
 * progress and of each status change, on the download thread.
 */
public class Download extends Observable implements Runnable {
  private static final int DOWNLOADING = 0;
  private static final int ERROR = 4;
  public static final int COMPLETE = 5;
  public static final int UNPACKING = 6;

  private final URL url;
  private final String packName;
  /**
   * Stays -1 until the Content-Length header is read, and stays -1 when the server sends no
   * length.
   */
  private int size = -1;
  private int downloaded = 0;
  private int status = DOWNLOADING;

  public Download(URL url, String packName) {
    this.url = url;
    this.packName = packName;
    // Work begins at construction; there is no separate call to start it.
    new Thread(this).start();
  }

  /**
   * The percent of the zip fetched so far.
   */
  public float getProgress() {
    // With 4096 of 8192 bytes read this gives 50.0. An unknown or zero length yields 0 instead of
    // dividing by it.
    return size <= 0 ? 0 : (float) downloaded / size * 100;
  }

  public int getStatus() {
    return status;
  }

  public void run() {
    String root = Environment.getExternalStorageDirectory() + "/flashcards/";
    File zip = new File(root + packName + ".zip");
    try {
      fetch(zip);
      setStatus(UNPACKING);
      unpack(zip, new File(root + "unzipped/"));
      setStatus(COMPLETE);
    } catch (IOException e) {
      Log.e("Download", "pack " + packName + " from " + url + " failed", e);
      setStatus(ERROR);
    }
  }

  private void fetch(File zip) throws IOException {
    zip.getParentFile().mkdirs();
    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
    try {
      // Any answer other than 200 ends the download as ERROR before any file is opened.
      if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
        throw new IOException("server answered " + connection.getResponseCode());
      }
      size = connection.getContentLength();
      InputStream in = connection.getInputStream();
      OutputStream out = new FileOutputStream(zip);
      try {
        byte[] buffer = new byte[8192];
        for (int read; (read = in.read(buffer)) != -1; ) {
          out.write(buffer, 0, read);
          downloaded += read;
          // One notification per buffer read, so observers see progress in steps of at most 8192
          // bytes.
          stateChanged();
        }
      } finally {
        out.close();
        in.close();
      }
    } finally {
      connection.disconnect();
    }
  }

  private void unpack(File zip, File destination) throws IOException {
    ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
    try {
      byte[] buffer = new byte[8192];
      for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
        File file = new File(destination, entry.getName());
        if (entry.isDirectory()) {
          file.mkdirs();
          continue;
        }
        // Parent folders are made for each file, so entries still extract when no directory entry
        // comes before them.
        file.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(file);
        try {
          // ZipInputStream.read returns -1 at the end of the current entry, so this copies exactly
          // one entry.
          for (int read; (read = in.read(buffer)) != -1; ) out.write(buffer, 0, read);
        } finally {
          out.close();
        }
      }
    } finally {
      in.close();
    }
  }

  private void setStatus(int newStatus) {
    status = newStatus;
    stateChanged();
  }

  private void stateChanged() {
    // Observable only notifies after setChanged, so both calls are needed every time.
    setChanged();
    notifyObservers();
  }
}
