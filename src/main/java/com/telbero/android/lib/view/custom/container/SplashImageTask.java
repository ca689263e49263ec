package com.telbero.android.lib.view.custom.container;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.util.Log;
import android.view.Window;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

/**
 * Runnable that sizes the splash bitmap to the visible window and then sets it on the container's
 * image view.
 */
class SplashImageTask implements Runnable {
	
	final SGSplashScreenContainer container;
	
	SplashImageTask(final SGSplashScreenContainer container) {
		super();
		this.container = container;
	}
	
	public void run() {
		Rect rect = new Rect();
		Window w = container.activity.getWindow();
		// The visible display frame's top edge is taken as the status bar height, so this needs a
		// laid-out decor view.
		w.getDecorView().getWindowVisibleDisplayFrame(rect);
		
		//the height of the statusBar
		int statusBarHeight = rect.top;
		int contentViewTop = w.findViewById(Window.ID_ANDROID_CONTENT).getTop();
		//the height of the titleBar
		int titleBarHeight = contentViewTop - statusBarHeight;
		
		Log.v(container.className, "statusBar/height= "+statusBarHeight+" , titleBar/height = "+titleBarHeight);
		
		container.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Decoding without density scaling and at full sample size keeps the bitmap at the
		// resource's pixel size, so the ratio below works from real pixels.
		options.inScaled = false;
		options.inSampleSize = 1;
		
		SoftReference<Bitmap> bitmapTmp = new SoftReference<Bitmap>(BitmapFactory.decodeResource(container.getResources(), container.splashImageId, options));
		int iw = bitmapTmp.get().getWidth();
		int ih = bitmapTmp.get().getHeight();
		float ratio;
		
		// real height to display image
		float displayHeight = container.screenHeight - statusBarHeight - titleBarHeight;
		
		// The image is scaled to the height: a taller one shrinks, a shorter one grows; an image of
		// 500 against 1020 is scaled by 1020/500, about 2.04.
		if (ih > displayHeight){
			ratio = displayHeight / ih;
		} else {
			ratio = displayHeight / ih;
		}
		
		Bitmap bitmap = Bitmap.createScaledBitmap(bitmapTmp.get(), Math.round(iw * ratio), Math.round(ih * ratio), true);
		
		SoftReference<Bitmap> srcBmp = new SoftReference<Bitmap>(bitmap);
		bitmap = null;
		
		// crop bitmap if necessary
		iw = srcBmp.get().getWidth();
		ih = srcBmp.get().getHeight();
		
		// Any width beyond screenWidth is cut off evenly from both sides; for example width 1200
		// against 1080 gives diff 120, left 60 and width 1080.
		int diff = iw - container.screenWidth;
		if (diff > 0){
			// This is integer division, so an odd diff drops half a pixel.
			float newLeft = diff / 2;
			float newWidth = iw - newLeft * 2;	
			srcBmp = new SoftReference<Bitmap>(Bitmap.createBitmap(srcBmp.get(), Math.round(newLeft), 0, Math.round(newWidth), ih));
			iw = srcBmp.get().getWidth();
			ih = srcBmp.get().getHeight();
		}
		
		container.imageView.setImageBitmap(srcBmp.get());
		srcBmp = null;
	}
}
