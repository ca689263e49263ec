package com.telbero.android.lib.view.custom.layer;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.telbero.android.lib.AnimResources;
import com.telbero.android.lib.controller.listener.LayerListener;
import com.telbero.android.lib.controller.listener.ViewStateListener;
import com.telbero.android.lib.ui.HtmlPatterns;
import com.telbero.android.lib.view.SGActivityAbstract;

/**
 * Abstract layer class from which all the other layer classes
 * inherit from.
 */
public abstract class AbstractLayer implements HtmlPatterns, ViewStateListener {

	protected SGActivityAbstract activity;
	protected String tag = getClass().getSimpleName();
	protected Animation enterAnimation, exitAnimation;
	protected boolean entering, exiting;
	protected int layoutId;
	protected ViewGroup rootContent;
	protected SGLayerView layerView;
	protected LayerListener listener;
	protected ViewGroup container;
	
	/**
	 * @param activity
	 * 			The root activity of the application.
	 * @param layoutRes
	 * 			The layout id this layer uses.
	 */
	public AbstractLayer(SGActivityAbstract activity, int layoutRes) {
		this.activity = activity;
		this.layoutId = layoutRes;

		// Adjust-resize makes the window shrink for the keyboard, which SGLayerView's height
		// comparison relies on.
		this.activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		
		entering = false;
		exiting = false;
		
		// cache this, so we can add the layerView
		rootContent = (ViewGroup) this.activity.getWindow().getDecorView().findViewById(android.R.id.content);
		
		loadEnterAnimation(AnimResources.sg_fade_in);
		loadExitAnimation(AnimResources.sg_fade_out);
		
		// With a layout id of -1 no layerView is created, and attach and dismiss do nothing with
		// views.
		if(layoutId != -1){
			layerView = (SGLayerView) View.inflate(this.activity, this.layoutId, null);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.telbero.android.lib.controller.listener.ViewStateListener#onKeyboardShown()
	 */
	public void onKeyboardShown(){
		Log.v(tag, "onKeyboardShown");
	}
	
	/**
	 * Sets the layer listener which the layer
	 * gets removed from and added to this listener.
	 * 
	 * @param layerListener
	 * 				   The listener that holds the layers. 
	 */
	public void setListener(LayerListener layerListener){
		if(layerListener != null){
			this.listener = layerListener;
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.telbero.android.lib.controller.listener.ViewStateListener#onKeyboardHidden()
	 */
	public void onKeyboardHidden(){
		Log.v(tag, "onKeyboardHidden");
	}
	
	/**
	 * Loads the entering animation.
	 * 
	 * @param enterAnimResId
	 * 	      The id of the animation.
	 */
	public void loadEnterAnimation(int enterAnimResId){
		if(enterAnimResId != -1){
			enterAnimation = AnimationUtils.loadAnimation(activity, enterAnimResId);
		}
	}

	/**
	 * Loads the exiting animation.
	 * 
	 * @param exitAnimResId
	 * 		  The id of the animation.
	 */
	public void loadExitAnimation(int exitAnimResId){
		if(exitAnimResId != -1){
			exitAnimation = AnimationUtils.loadAnimation(activity, exitAnimResId);
		}
	}
	
	/**
	 * Adds the layer to the root view.
	 * Finds the appropriate root depending on the current
	 * active root view.
	 */
	public void attach(){
		if(layerView != null){
			layerView.addLayer(this);
			
			// find root
			container = rootContent;
			// Climbs to the highest ViewGroup ancestor so the layer covers everything, including
			// the decor.
			while(container != null && container.getParent() != null && container.getParent() instanceof ViewGroup){
				container = (ViewGroup) container.getParent();
			}
			
			container.addView(layerView);
			
			if(listener != null){
				// The listener counts an attached layer as showing until dismiss tells it otherwise.
				listener.onLayerAttached(this);
			}
		}
	}
	
	/**
	 * Removes the layer from the root view.
	 */
	public void dismiss(){
		if(container != null && layerView != null){
			// The removal is posted to the UI thread, because dismiss can be reached from timer or
			// animation callbacks.
			activity.runOnUiThread(new LayerRemoveRunnable(this));
		}
		
		if(listener != null){
			listener.onLayerDismissed(this);
		}
	}
	
	/**
	 * This should initiate the layers removal.
	 */
	public void provokeDismiss(){
		Log.v(tag, "super.call provokeDismiss: "+this);
	}
	
	/**
	 * Indicates if the layer is cancelable or not.
	 * 
	 * @return
	 * 		A boolean on whether or not the layer can be
	 * 		canceled.
	 */
	public boolean isCancelable(){
		return false;
	}
}
