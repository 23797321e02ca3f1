/*
 * Shows an indeterminate, non-cancelable progress dialog that closes itself after a number of
 * seconds. The static show methods build the dialog and call startTime, which posts a message to
 * delayHandler one second later. Each message lowers mTimeOut and posts the next one, until the
 * count reaches zero; then a toast appears and dismiss runs. dismiss clears pending messages, so
 * the countdown stops however the dialog is closed.
 */
package net.pelnonor.common.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

//Custom Progress Bar Dialog with Timeout
public class ProgressDialogWithTimeout extends ProgressDialog
{
    /**
     * Counts down in whole seconds. The single-argument constructor leaves it at 30.
     */
    private int mTimeOut = 30; //default Timeout 30 seconds
    
    private static final int DELAY_FLAG = 0;
    final Handler delayHandler;
    
    protected void startTime()
    {
        // The first tick arrives one second after this call. A timeout of 3 therefore closes after
        // about 3 seconds, counting 2, 1, then 0.
        delayHandler.sendEmptyMessageDelayed(DELAY_FLAG, 1000);
    };
    
    public static ProgressDialog show(Context context, CharSequence title,	CharSequence message)
    {
    	// Hides ProgressDialog's static show with the same parameters, so calls made through this
    	// class get the timed dialog.
    	return show_2(context, title, message);
    }
    
    public static ProgressDialogWithTimeout show_2(Context context, CharSequence title,	CharSequence message)
    {
    	ProgressDialogWithTimeout dialog = new ProgressDialogWithTimeout(context);
    	dialog.setTitle(title);
    	dialog.setMessage(message);
    	dialog.setIndeterminate(true);
    	dialog.startTime();
    	dialog.setCancelable(false);
    	dialog.show();
    	return dialog;
    }
    
    public static ProgressDialogWithTimeout show(Context context, CharSequence title, CharSequence message, int timeOutInSeconds)
    {
    	ProgressDialogWithTimeout dialog = new ProgressDialogWithTimeout(context, timeOutInSeconds);
    	dialog.setTitle(title);
    	dialog.setMessage(message);
    	dialog.setIndeterminate(true);
    	dialog.setCancelable(false);
    	dialog.startTime();
    	dialog.show();
    	return dialog;
    }
    
    public ProgressDialogWithTimeout(final Context context)
    {
        super(context);
        // The handler is bound to the creating thread's looper, so the dialog must be built on a
        // thread that has one.
        delayHandler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                // A timeout of zero or less still waits one tick, because the first decrement
                // already leaves it at or below zero.
                mTimeOut--;
                
                //We are still waiting
                if (mTimeOut > 0)
                {
                    delayHandler.sendEmptyMessageDelayed(DELAY_FLAG, 1000);
                }
                else  //Take action after default timeout
                {	
                    Toast.makeText(context, "Timed Out, Please Try Again", Toast.LENGTH_SHORT).show();
                    //Timeout,close dialog prompt
                    dismiss();
                }
            }
        };
    }
    
    public ProgressDialogWithTimeout(Context context, int timeOutInSeconds)
    {
        this(context);
        // Set after the base constructor, before any tick is sent, so the countdown starts from
        // this value.
        this.mTimeOut = timeOutInSeconds;
    }

	@Override
	public void dismiss() 
	{
		// Removing queued ticks stops a dismissed dialog from toasting or dismissing again later.
		delayHandler.removeMessages(DELAY_FLAG);
		super.dismiss();
	}
    
}
