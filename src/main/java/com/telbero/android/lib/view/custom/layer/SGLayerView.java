package com.telbero.android.lib.view.custom.layer;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RelativeLayout;

import com.telbero.android.lib.controller.listener.ViewStateListener;
import com.telbero.android.lib.util.DeviceInfo;

import java.util.ArrayList;

/**
 * Custom View class that is used to detect if the keyboard is currently showing or not.
 * It uses onMeasure logic, normally used for positioning the views according to it's parent size.
 * To detect the keyboard status, we compare the proposed height with the actual height of the view
 * (actual height = view height - soft keyboard height)
 */
public class SGLayerView extends RelativeLayout {
	
	/**
	 * Layers that are told when the keyboard state changes; nulls are never added.
	 */
	protected ArrayList<ViewStateListener> layers;
	private String tag = getClass().getSimpleName();
	
	public SGLayerView(final Context context){
		this(context, null);
	}
	
	public SGLayerView(final Context context, final AttributeSet attrs){
		super(context, attrs);
		
		layers = new ArrayList<ViewStateListener>();
        
        // disable overscrolling
		if(!isInEditMode() && DeviceInfo.isGingerbreadOrLater()) {
        	setOverScrollMode(OVER_SCROLL_NEVER);
		}
	}
	
	public SGLayerView(final Context context, final AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		
		layers = new ArrayList<ViewStateListener>();

        // disable overscrolling
		if(!isInEditMode() && DeviceInfo.isGingerbreadOrLater()) {
        	setOverScrollMode(OVER_SCROLL_NEVER);
		}
	}
	
    /**
     * Keyboard hidden maps to onKeyboardHidden on each layer.
     */
    protected void notifyKeyboardHidden(){
    	for(ViewStateListener layer : layers){
    		layer.onKeyboardHidden();
    	}
    }
    
    public void addLayer(ViewStateListener layer){
    	if(layer != null){
    		layers.add(layer);
    	}
    }
    
    /**
     * Keyboard shown maps to onKeyboardShown on each layer.
     */
    protected void notifyKeyboardShown(){
    	for(ViewStateListener layer : layers){
    		layer.onKeyboardShown();
    	}
    }
    
    public void removeLayer(ViewStateListener layer){
    	if(layer != null){
    		layers.remove(layer);
    	}    	
    }

    /**
     * This gets called before layout.
     * Meaning, if the keyboard is showing, we are getting a 
     * wrong getHeight() or RelativeLayout. We compare it to
     * the proposed height to detect the keyboard status.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		final int proposedheight = MeasureSpec.getSize(heightMeasureSpec);
	    // getHeight() still returns the height from the previous layout, so comparing it with the
	    // new spec shows whether the view was resized.
	    final int actualHeight = getHeight();

	    // Shrinking to a smaller proposal reports the keyboard as shown, growing reports it as
	    // hidden, and equal heights report nothing.
	    if (actualHeight > proposedheight){
	    	notifyKeyboardShown();
	    } else if(actualHeight < proposedheight){
	    	notifyKeyboardHidden();
	    }
	    
	    Log.v(tag, "onMeasure(), actualHeight: "+actualHeight+", proposedHeight: "+proposedheight);
    }
}
