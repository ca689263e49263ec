/*
 * As its own thread, it copies in 8192-byte chunks until read returns -1. A read or write failure
 * is logged with the key under the provider's tag and ends the copy early.
 */
package com.telbero.android.lib.controller.provider;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a cached stream into the write end of the provider's pipe, then closes both streams.
 */
class StreamPipeWriter extends Thread {

  private final SGContentProvider provider;
  private final String key;
  private final InputStream in;
  private final OutputStream out;

  StreamPipeWriter(SGContentProvider provider, String key, InputStream in,
      OutputStream out) {
    this.provider = provider;
    this.key = key;
    this.in = in;
    this.out = out;
  }

  @Override
  public void run() {
    byte[] buffer = new byte[8192];
    try {
      int read;
      while ((read = in.read(buffer)) != -1) {
        out.write(buffer, 0, read);
      }
      // Flushing before the close hands any buffered bytes on to the reader.
      out.flush();
    } catch (IOException e) {
      Log.e(provider.logTag, "writing cached data failed for key: '" + key + "'", e);
    } finally {
      // Each stream is closed in its own try, so a failure closing the input still lets the output
      // be closed.
      try {
        in.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
      try {
        out.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }
}
