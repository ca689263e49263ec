package com.telbero.android.lib.view.custom.layer;

import android.os.CountDownTimer;
import android.util.Log;

import com.telbero.android.lib.controller.cmdhandler.SGCommandHandler;
import com.telbero.android.lib.controller.cmdhandler.SGCommandHandlerInterface;
import com.telbero.android.lib.model.commands.SGCommand;

/**
 * Timer that runs the alert's commands when time is up and then starts the dismissal.
 */
class AlertTimer extends CountDownTimer {
	
	final AlertLayer alert;
	
	AlertTimer(final AlertLayer alert, long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.alert = alert;
	}

	/*
	 * (non-Javadoc)
	 * @see android.os.CountDownTimer#onTick(long)
	 */
	@Override
	public void onTick(long millisUntilFinished) {
		//nothing to do on tick;
	}

	/*
	 * (non-Javadoc)
	 * @see android.os.CountDownTimer#onFinish()
	 */
	@Override
	public void onFinish() {
		// make sure activity is still running before executing commands
		if(alert.activity!= null && !alert.activity.isFinishing()){
			
			// Commands run before provokeDismiss, because dismiss sets timeoutCommand to null.
			if(alert.timeoutCommand != null){
				SGCommandHandlerInterface cmdHandler = SGCommandHandler.getInstance();
				if(cmdHandler!=null){
					cmdHandler.performCommand(new SGCommand(alert.timeoutCommand), null);
				}				
			}
			
			Log.v(alert.tag, "timer finished");
			alert.provokeDismiss();
		}
	}
}
