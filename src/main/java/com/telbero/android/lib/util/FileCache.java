package com.telbero.android.lib.util;

import android.text.TextUtils;

import com.telbero.android.app.SGAbstractApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * handles interaction with cache directory to provide dynamically created cache
 * files for WebView
 * 
 */
public class FileCache {

	/**
	 * Save a File to the cache directory.
	 * 
	 * 
	 * @param path
	 * @param content
	 * @return the absolute path of the written file
	 */
	public static String writeToFile(final byte[] content, final String path) {
		String result = null;

		FileOutputStream fos = null;

		// An empty or null path gets a fresh random file name in the cache directory, so writes
		// never collide.
		File f = TextUtils.isEmpty(path) ?
				/* create file with random name */
				new File(SGAbstractApplication.getAppContext().getCacheDir(),
						UUID.randomUUID().toString())
				/* use existing file */
				: new File(path);

		try {
			// Deletion happens only on a normal VM exit, which Android processes seldom reach.
			f.deleteOnExit();
			// The return value is ignored; an existing file is simply overwritten by the stream
			// below.
			f.createNewFile();
			fos = new FileOutputStream(f);
			fos.write(content);
			result = f.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Stays null if any write step threw, so callers must check for null.
		return result;
	}

	/**
	 * Delete ALL cached files.
	 */
	public static void clearCache() {
		File dir = SGAbstractApplication.getAppContext().getCacheDir();
		if (dir.isDirectory()) {
			// list() returns null if the directory cannot be read, and nested directories that are
			// not empty are not deleted.
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				new File(dir, children[i]).delete();
			}
		}
	}

	/**
	 * Read the cached file.
	 * 
	 * @return the files content
	 */
	public static byte[] readFile(final String absoluteFilePath) {
		File file = new File(absoluteFilePath);
		// The buffer size comes from the file length; a file that does not exist gives an empty
		// array before the stream opens and fails.
		byte[] fileData = new byte[(int) file.length()];
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			// A single read may return fewer bytes than the buffer holds; the rest of the buffer
			// stays zero.
			fis.read(fileData);
			fis.close();
		} catch (Exception e) {
			e.printStackTrace();
			// The finally block still runs and closes the stream a second time, which has no
			// effect.
			return null;
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return fileData;
	}

	/**
	 * Delete a cached file on exit.
	 * 
	 * @param fileName
	 */
	public static void deleteCacheFileOnExit(final String fileName) {
		File dir = SGAbstractApplication.getAppContext().getCacheDir();
		new File(dir, fileName).deleteOnExit();
	}

}
