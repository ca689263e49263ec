package com.telbero.android.lib.view.custom.layer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telbero.android.lib.AnimResources;
import com.telbero.android.lib.IdResources;
import com.telbero.android.lib.LayoutResources;
import com.telbero.android.lib.ui.HtmlPatterns;

/**
 * This Class displays an overlay with customizable text.
 */
public class SGInterjectionOverlay extends RelativeLayout implements HtmlPatterns {
	
	/**
	 * Null until init receives a non-null context.
	 */
	private Context context;
	private TextView loadingText;

    public SGInterjectionOverlay(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
    
    public SGInterjectionOverlay(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
    
    public SGInterjectionOverlay(final Context context) {
		super(context);
		init(context);
	}
    
	/**
	 * Hides the overlay with a fade out animation
	 */
	private void hideWithAnimation(){
    	// The 300 ms duration overrides whatever duration the animation resource sets.
    	Animation fadeOut = AnimationUtils.loadAnimation(context, AnimResources.sg_fade_out);
    	fadeOut.setDuration(300);
    	// The listener only sets the visibility to GONE and does not detach the overlay, so show()
    	// can make it visible again.
    	fadeOut.setAnimationListener(new OverlayHideListener(this));
    	startAnimation(fadeOut);
	}
	
	/**
	 * Shows the overlay using the current layout.
	 * Override this method to add an entering animation.
	 */
    public void show(){
    	setVisibility(View.VISIBLE);
    }
	
	/**
	 * Does the initial view inflation and member variable assignment.
	 * 
	 * @param context
	 */
	protected void init(final Context context){
		// With a null context nothing is inflated and loadingText stays null.
		if(context !=null){
			this.context = context;
			
			inflate(this.context, LayoutResources.sg_push_notification_overlay, this);
			
			// Needs the inflated layout to contain this id, or setInterjectionText will fail.
			loadingText = (TextView) findViewById(IdResources.tvPushOverlayLoadingText);
		}
	}
	
	/**
	 * Hides the overlay using the current hiding layout.
	 * Override this method to add a exiting animation.
	 */
    public void hide(){
    	hideWithAnimation();
    }
        
    /**
     * Sets the text for the loading text view.
     * 
     * @param text
     */
    public void setInterjectionText(final String text){
    	// A null text leaves the current text as it is.
    	if(text !=null){
    		loadingText.setText(text);
    	}
    }
    
}
