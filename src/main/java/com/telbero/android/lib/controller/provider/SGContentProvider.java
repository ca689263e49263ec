/*
 * Serves cached web resources to other components as file descriptors, while insert, delete, query
 * and update throw UnsupportedOperationException. openFile turns the requested uri back into a
 * cache key by stripping the prefix that buildProviderUri builds, reads the entry from the
 * CacheStore taken from ControllerRegistry on first use, and returns the read end of a pipe whose
 * write end a StreamPipeWriter thread fills. Subclasses only supply the authority.
 */
package com.telbero.android.lib.controller.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.telbero.android.app.ControllerRegistry;
import com.telbero.android.lib.core.a.CacheStore;
import com.telbero.android.lib.core.util.UrlCodec;
import com.telbero.android.lib.ui.HtmlPatterns;

import java.io.IOException;
import java.io.InputStream;

/**
 * This is a ContentProvider backed by a
 * {@link com.telbero.android.lib.core.a.CacheStore}
 */
public abstract class SGContentProvider extends ContentProvider implements
    HtmlPatterns {

  public final String logTag = this.getClass().getSimpleName();

  private CacheStore cache;

  public String authority;

  /**
   * Returns the authority for this SGContentProvider
   * @return unique authority identifier
   */
  public abstract String getAuthority();

  /**
   * The authority is read once here through the subclass's getAuthority and kept in the public
   * field.
   */
  public SGContentProvider() {
    authority = getAuthority();
  }

  /**
   * Returns a String uri scheme by concatenating the passed authority with the
   * content scheme id-prefix.
   *
   * @param authority
   * @return uri scheme from authority
   */
  public static String buildProviderUri(String authority) {
    StringBuilder resolvedUrl = new StringBuilder();
    resolvedUrl.append("content://").append(authority)
        .append("/provider/");

    return resolvedUrl.toString();
  }

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    throw new UnsupportedOperationException("not supported by this provider");
  }

  @Override
  public String getType(Uri paramUri) {
    // No MIME type is reported for any uri.
    return null;
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    throw new UnsupportedOperationException("Not supported by this provider");
  }

  @Override
  public boolean onCreate() {
    return true;
  }

  /**
   * returns a ParcelFileDescriptor of the cached web resource addressed by uri
   */
  @Override
  public synchronized ParcelFileDescriptor openFile(Uri uri, String mode) {

    // Stays null when the uri is null or the cache holds no entry for the key, so the caller gets
    // no descriptor in those cases.
    ParcelFileDescriptor readFd = null;

    if (uri != null) {

      // The cache is fetched lazily on the first call; the method is synchronized, so this happens
      // under the provider's lock.
      if (cache == null) {
        cache = ControllerRegistry.getCacheStore();
      }

      String fixedTarget = buildProviderUri(getAuthority());
      String cacheKey = uri.toString();

      cacheKey = UrlCodec.decode(cacheKey).replaceFirst(fixedTarget,
          "");
      cacheKey = UrlCodec.toCacheKey(cacheKey);

      InputStream inputStream = cache.openStream(cacheKey);
      if (inputStream != null) {
        Log.v(logTag, "found match for: '" + uri.toString()
            + "' with key: '" + cacheKey + "'");
        ParcelFileDescriptor[] fdPair = null;
        try {

          // if we have a resource, dynamically pipe it to the interface
          fdPair = ParcelFileDescriptor.createPipe();

          // Index 1 of the pair is the write end and index 0 the read end.
          ParcelFileDescriptor writeFd = fdPair[1]; // outgoing data

          // Closing this stream also closes the write descriptor, which lets the reader on the
          // other end see end of data.
          ParcelFileDescriptor.AutoCloseOutputStream outputStream = new ParcelFileDescriptor.AutoCloseOutputStream(
              writeFd);

          // The copy runs on its own thread, so openFile can return the read end before the whole
          // resource is written.
          new StreamPipeWriter(this, cacheKey, inputStream,
              outputStream).start();
        } catch (IOException eIO) {
          eIO.printStackTrace();
        }
        readFd = fdPair[0]; // incoming data

      } else {
        Log.e(logTag, "found no match for: '" + uri.toString()
            + "' with key: '" + cacheKey + "'");
      }
    }
    return readFd;
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection,
      String[] selectionArgs, String sortOrder) {
    throw new UnsupportedOperationException("Not supported by this provider");
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection,
      String[] selectionArgs) {
    throw new UnsupportedOperationException("Not supported by this provider");
  }
}
