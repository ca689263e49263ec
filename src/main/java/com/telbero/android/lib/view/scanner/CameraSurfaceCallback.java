/*
 * Relays surface lifecycle events to the camera preview: creation marks the surface available and
 * tries to start the camera, logging permission or I/O failures, while destruction marks it
 * unavailable.
 */
package com.telbero.android.lib.view.scanner;

import android.util.Log;
import android.view.SurfaceHolder;

import java.io.IOException;

public class CameraSurfaceCallback
implements SurfaceHolder.Callback{

	private String tag = this.getClass().getSimpleName();

	private SGCameraPreview preview;

	public CameraSurfaceCallback(SGCameraPreview preview){
		this.preview = preview;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		preview.setSurfaceAvailable(true);
		// Failures are only logged, and the surface stays marked available.
		try {
			preview.startCameraIfReady();
		} catch (SecurityException se) {
			Log.e(tag, "Do not have permission to start the camera", se);
		} catch (IOException e) {
			Log.e(tag, "Could not start camera source.", e);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		preview.setSurfaceAvailable(false);
	}

}
