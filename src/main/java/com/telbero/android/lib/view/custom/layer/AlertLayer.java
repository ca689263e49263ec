package com.telbero.android.lib.view.custom.layer;

import android.os.CountDownTimer;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telbero.android.lib.IdResources;
import com.telbero.android.lib.LayoutResources;
import com.telbero.android.lib.controller.cmdhandler.SGCommandHandler;
import com.telbero.android.lib.controller.utils.DeviceUtils;
import com.telbero.android.lib.model.NavigationItem;
import com.telbero.android.lib.model.commands.SGCommand;
import com.telbero.android.lib.util.DeviceInfo;
import com.telbero.android.lib.view.SGActivityAbstract;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Includes logic for showing and fading out an alert layer
 */
public class AlertLayer extends AbstractLayer implements View.OnClickListener {
	
	/**
	 * These field initializers run after the AbstractLayer constructor, so layerView is already
	 * inflated.
	 */
	private TextView headerView = (TextView) layerView.findViewById(IdResources.tvAlertHeader);
	private TextView messageView = (TextView) layerView.findViewById(IdResources.tvAlertMessage);
	
	private ViewGroup buttonWrapper = (ViewGroup) layerView.findViewById(IdResources.llAlertBtnWrapper);
	
	private CountDownTimer dismissTimer;
	
	private String headerText;
	private String messageText;
	private String dismissButtonText;
	
	private List<NavigationItem> buttons;
	private NavigationItem primaryButton;
	
	private int buttonMargin = DeviceUtils.dpToPx(10, DeviceInfo.getDensityDpi());
	
	private int minButtonWidth = DeviceUtils.dpToPx(70, DeviceInfo.getDensityDpi());
	/**
	 * Example: a 1080 px screen at 70 dp, which is 210 px at density 3, gives a half width of 330
	 * and a full width of 660.
	 */
	private int halfButtonWidth = (DeviceInfo.getScreenWidth()/2) - minButtonWidth;
	private int fullButtonWidth = DeviceInfo.getScreenWidth() - (minButtonWidth*2);
	
	Map<String, Object> timeoutCommand;

	private int timeoutMillis;
	
	/**
	 * Constructor.
	 * 
	 * @param activity
	 * 			The current root activity of the application.
	 * @param header
	 * 			The header title of the alert layer.
	 * @param message
	 * 			The message displayed inside the alert layer.
	 * @param buttons
	 * 			A LinkedList of NavigationItems to add as buttons to the alert layer.
	 * @param primary
	 * 			The NavigationItem holding the primary button to add to the alert layer. 
	 * @param timeoutMillis
	 * 			The amount of milliseconds for the timer. If set to 0, no timer will be initialized.
	 * @param timeoutCommand
	 * 			The command to perform when the timer finishes.
	 * @param okLabel
	 * 			The label of the dismiss button, or null for none.
	 */
	public AlertLayer(SGActivityAbstract activity, 
					  String header, 
					  String message, 
					  LinkedList<NavigationItem> buttons, 
					  NavigationItem primary, 
					  int timeoutMillis, 
					  Map<String, Object> timeoutCommand,
					  String okLabel) {
		
		super(activity, LayoutResources.sg_layer_alert);
		
		this.dismissButtonText = okLabel;

		this.headerText = header;
		this.messageText = message;
		
		this.buttons = buttons;
		this.primaryButton = primary;
		this.timeoutMillis = timeoutMillis;
		this.timeoutCommand = timeoutCommand;
		
		setupAnimationListeners();
	}
	
	/**
	 * Creates and runs a new CountDownTimer.
	 * 
	 * @param timeoutMillis
	 */
	protected void startTimer(int timeoutMillis){
		
		if(dismissTimer != null){
			dismissTimer.cancel();
			dismissTimer = null;
		}
		
		// Since the interval is longer than the timeout, no tick comes before onFinish.
		dismissTimer = new AlertTimer(this, timeoutMillis, timeoutMillis+1).start();
	}
	
	/**
	 * Handles the buttonCick events. Categorizes the button
	 * by a tag that the button holds.
	 * 
	 * @param button
	 */
	public void onButtonTapped(final View button){
		
		if(button!=null){
			Object tag = button.getTag();
			
			if(tag!=null){
				// perform commands that button holds
				if(tag instanceof Map<?, ?>){
					 Map<String, Object> cmd = (Map<String, Object>) tag;
					 SGCommandHandler.getInstance().performCommand(new SGCommand(cmd), null);
					 provokeDismiss();
				// tag 5 means the button is just a simple cancel button
				} else if(tag instanceof Integer && ((Integer) tag) == 5){
					provokeDismiss();
				}
			}
		}
	}
	
	/**
	 * Adds a navigation item button to the buttonWrapper layout.
	 * 
	 * @param parent
	 * 		  Layout on which the button should get added.
	 * @param item
	 * 		  The NavigationItem holding the data for the button.
	 * @param btnWidth
	 * 		  The width of the button.
	 * @param btnHeight
	 * 		  The height of the button.
	 */
	protected void addButton(final ViewGroup parent, final NavigationItem item, final int btnWidth, final int btnHeight){
		
		if(parent!=null && item!=null){
						
			String label = item.getTitle();
			Map<String, Object> cmd = item.getCommand();			
			
			Button btn = (Button) View.inflate(activity, LayoutResources.sg_layer_button, null);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(btnWidth, btnHeight);
			btn.setLayoutParams(lp);
			// Half margins on each side, so two buttons next to each other are one full margin
			// apart.
			lp.setMargins((buttonMargin/2), buttonMargin, (buttonMargin/2), buttonMargin);
			lp.gravity = Gravity.CENTER;
			btn.setText(label);
			btn.setOnClickListener(this);
			
			// tag view for buttonTapped callback
			if(cmd!=null){
				btn.setTag(cmd);
			} else {
				btn.setTag(5);
			}
			
			parent.addView(btn);
		}
	}
	
	/**
	 * Sets listeners for the animations.
	 */
	protected void setupAnimationListeners(){
		enterAnimation.setAnimationListener(new AlertShowListener(this));
		exitAnimation.setAnimationListener(new AlertHideListener(this));
	}
	
	/**
	 * Updates the header view based on the
	 * available header text.
	 */
	protected void updateHeader(){
		if(headerText!=null && headerText.trim().length() > 0){
			headerView.setText(headerText);
			headerView.setVisibility(View.VISIBLE);
		} else {
			headerView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Updates the message view based on the
	 * available message text.
	 */
	protected void updateMessage(){
		if(messageText!=null && messageText.trim().length() > 0){
			messageView.setText(messageText);
			messageView.setVisibility(View.VISIBLE);
		} else {
			messageView.setVisibility(View.GONE);
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.telbero.android.lib.view.custom.layer.AbstractLayer#attach()
	 */
	@Override
	public void attach() {
		
		super.attach();
		
		// If the layer is still entering or the activity is finishing, no buttons are built and
		// the layer is dismissed instead.
		if(!entering && !activity.isFinishing()){
			
			//inflate successful, proceed
			updateHeader();
			updateMessage();
				
			// add ok button
			if(dismissButtonText != null){
				addButton(buttonWrapper, new NavigationItem(dismissButtonText), fullButtonWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
			}
			
			if(timeoutMillis > 0){
				startTimer(timeoutMillis);
			}
			
			// add custom buttons
			int btnCount = (buttons!=null)?buttons.size():0;
			
			LinearLayout pairedNavItems = new LinearLayout(activity);
			pairedNavItems.setOrientation(LinearLayout.HORIZONTAL);
			pairedNavItems.setGravity(Gravity.CENTER);
			// The horizontal row is always added, even when it stays empty.
			buttonWrapper.addView(pairedNavItems);
			
			// add primary button
			if(hasPrimaryButton()){
				// A primary button with exactly one other button shares the row at half width;
				// otherwise it goes full width on its own line.
				if(btnCount == 1){
					addButton(pairedNavItems, primaryButton, halfButtonWidth, ViewGroup.LayoutParams.MATCH_PARENT);	
				} else {
					addButton(buttonWrapper, primaryButton, fullButtonWidth, ViewGroup.LayoutParams.WRAP_CONTENT);					
				}
			}
			
			if(buttons != null && buttons.size() > 0){
				// add the other buttons, check if we need 2 buttons to fill for full width
				for(int i=0; i < btnCount; i++){
					if(i==0 && btnCount == 1 && hasPrimaryButton()){
						addButton(pairedNavItems, buttons.get(i), halfButtonWidth, ViewGroup.LayoutParams.MATCH_PARENT);
					} else if(btnCount == 2 && !hasPrimaryButton()){
						addButton(pairedNavItems, buttons.get(i), halfButtonWidth, ViewGroup.LayoutParams.MATCH_PARENT);
					} else {
						addButton(buttonWrapper, buttons.get(i), fullButtonWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
					}
				}
			}
			
			layerView.startAnimation(enterAnimation);
			
		} else {
			provokeDismiss();
		}
	}
	
	public boolean hasPrimaryButton(){
		return (primaryButton != null);
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.telbero.android.lib.view.custom.layer.AbstractLayer#dismiss()
	 */
	@Override
	public void dismiss(){
		super.dismiss();
		
		// Cancelling stops onFinish from running commands after the layer is gone.
		if(dismissTimer != null){
			Log.v(tag, "cancel timer");
			dismissTimer.cancel();
			dismissTimer = null;
		}

		// release objects
		buttons = null;
		timeoutCommand = null;
		primaryButton = null;
	}

	/*
	 * (non-Javadoc)
	 * @see com.telbero.android.lib.view.custom.layer.AbstractLayer#provokeDismiss()
	 */
	@Override
	public void provokeDismiss() {
        super.provokeDismiss();
        
        // While the exit animation is already running, or the activity is finishing, dismissal
        // happens right away; otherwise the hide listener calls dismiss when the animation ends.
        if(!exiting && !activity.isFinishing()){
    		//exit animation, removal handled by the animation listener
        	layerView.startAnimation(exitAnimation);
        } else {
        	dismiss();
        }
	}

	/*
	 * (non-Javadoc)
	 * @see com.telbero.android.lib.view.custom.layer.AbstractLayer#isCancelable()
	 */
	@Override
	public boolean isCancelable() {
		return true;
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		onButtonTapped(v);
	}
}
