/*
 * Builds a horizontal bar from an inflated layout that holds a title text, up to three image
 * buttons and a home button. Both constructors inflate the layout first. Then updateButtons gives
 * each optional button its background or removes it, and wires the home button to onClick, which
 * calls backToMainMenu. The three drawables stay in fields because setActionIntent1 to 3 check
 * them later to know whether their button still exists. The nested Action types pair a drawable id
 * with a click behaviour and do not touch the bar's own buttons.
 */
package net.pelnonor.common.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import net.pelnonor.indotv.R;

public class ActionBar extends LinearLayout implements View.OnClickListener
{
	
	/**
	 * Backgrounds read from XML attributes. A null value means the matching button is taken out of
	 * the bar and cannot be found by id again.
	 */
	private Drawable 	mBtn1, mBtn2, mBtn3;
	/**
	 * When true, the home button is hidden rather than removed, so lookups by its id still work.
	 */
	private boolean     mHomeDisabled;
	
	
	public interface Action 
	{
		public int getDrawable();
		public void performAction(View view);
	}
	
	public ActionBar(Context context, AttributeSet attrs)
	{
		
		super(context, attrs);
		
		// Inflation must come before the attributes are read, because setText and updateButtons
		// look up views that exist only once the layout is attached to this bar.
		initConstructor(context);
		
		TypedArray tArray;
		
		// Attribute indices: 0 text, 1-3 button drawables, 4 home disabled
		tArray = context.obtainStyledAttributes(attrs, net.pelnonor.common.R.styleable.MRActionBar);
		String text = tArray.getString(0);
		if (text != null)
		{
			setText(text);
		}
		
		mBtn1 = tArray.getDrawable(1);
		mBtn2 = tArray.getDrawable(2);
		mBtn3 = tArray.getDrawable(3);
		
		
		mHomeDisabled = tArray.getBoolean(4, false);
		
		updateButtons();
		
		// Recycled only after every index has been read, because reads after recycle are not
		// allowed.
		tArray.recycle();
		
		
	}
	
	public ActionBar(Context context)
	{
		super(context);
		initConstructor(context);
		// With no attributes all three drawables are null, so this leaves only the text and the
		// home button in the bar.
		updateButtons();
	}
	
	private void initConstructor(Context context)
	{
		setOrientation(HORIZONTAL);
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing this bar as root attaches the inflated views directly as its children.
		inflater.inflate(R.layout.activity_alarm_schedule_list, this);
	}
	
	private void updateButtons()
	{
		// The optional buttons are removed from this inner container, so each removal assumes the
		// button is its direct child.
		LinearLayout ll = (LinearLayout) findViewById(R.color.white);
		
		ImageButton button1 = (ImageButton)findViewById(R.color.base);
		if (mBtn1 != null)
		{
			button1.setBackgroundDrawable(mBtn1);
		}
		else 
		{
			ll.removeView(button1);	
		}
		
		ImageButton button2 = (ImageButton)findViewById(R.color.orange);
		if (mBtn2 != null)
		{
			button2.setBackgroundDrawable(mBtn2);
		}
		else 
		{
			ll.removeView(button2);
		}
		
		ImageButton button3 = (ImageButton)findViewById(R.color.blue);
		if (mBtn3 != null)
		{
			button3.setBackgroundDrawable(mBtn3);
		}
		else 
		{
			ll.removeView(button3);
		}
		
		if (mHomeDisabled)
		{
			ImageButton button4 = (ImageButton)findViewById(R.color.light_blue);
			// GONE keeps the view in the tree, unlike the removals above, so setDefaultListener
			// can still find it just after.
			button4.setVisibility(View.GONE);
		}
		
		setDefaultListener();
		
		// Asks for a new measure and redraw, because children may have been removed or re-skinned.
		requestLayout();
		invalidate();
		
	}
	
	public void setDefaultListener()
	{
	
		ImageButton btnHome = (ImageButton)findViewById(R.color.light_blue);
		// Every click is routed to this bar, so onClick has to tell the home button apart by its
		// id.
		btnHome.setOnClickListener(this);
	}
	
	private void setText(String text)
	{
		TextView tv = (TextView) findViewById(R.color.black);
		tv.setText(text);
		
		requestLayout();
		invalidate();
		
	}
	
	public void backToMainMenu()
	{
		Context context = getContext();
		
		Intent homeIntent = new Intent();
		homeIntent.setAction(CommonAction.HOME_ACTION);
		// CLEAR_TOP drops activities stacked above an existing target in its task. NEW_TASK is
		// needed because getContext may not be an Activity.
		homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity( homeIntent );
	}
	
	
	//Handle on Click Listener
	@Override
	public void onClick(View view)
	{
		switch(view.getId())
		{
			// Only the home button is registered with this listener, so other ids fall through and
			// nothing happens.
			case R.color.light_blue:
				backToMainMenu();
				break;
		}
			
	}
	
	public void setActionIntent1(final Context context, final Class<?> activityClass)
	{
		// The guard matters because a button removed in updateButtons is no longer a child, so
		// getButton1 would find nothing. With no drawable this call does nothing.
		if (mBtn1 != null)
		{
			getButton1().setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					Intent i = new Intent(context, activityClass);
					context.startActivity(i);
				}
			});
		}
			
	}
	
	/**
	 * Same rule as setActionIntent1, applied to the second button and mBtn2.
	 */
	public void setActionIntent2(final Context context, final Class<?> activityClass)
	{
		if (mBtn2 != null)
		{
			getButton2().setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					Intent i = new Intent(context, activityClass);
					context.startActivity(i);
				}
			});
		}
	}
	
	/**
	 * Same rule as setActionIntent1, applied to the third button and mBtn3.
	 */
	public void setActionIntent3(final Context context, final Class<?> activityClass)
	{
		if (mBtn3 != null)
		{
			getButton3().setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					Intent i = new Intent(context, activityClass);
					context.startActivity(i);
				}
			});
		}
	}
	
	
	/**
	 * Starts a fixed intent when performed. If no activity can handle it, a short toast appears
	 * instead of an exception.
	 */
	public static class IntentAction extends AbstractAction 
	{
		private Context mContext;
		private Intent mIntent;

		public IntentAction(Context context, Intent intent, int drawable)
		{
			super(drawable);
			mContext = context;
			mIntent = intent;
		}

		@Override
		public void performAction(View view)
		{
			try
			{
				mContext.startActivity(mIntent);
			}
			catch (ActivityNotFoundException e)
			{
				Toast.makeText(mContext, "Activity Not Found !", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Keeps the drawable id given at construction, so subclasses only have to supply
	 * performAction.
	 */
	public static abstract class AbstractAction implements Action 
	{
		private final int mDrawable;

		public AbstractAction(int drawable)
		{
			mDrawable = drawable;
		}

		@Override
		public int getDrawable()
		{
			return mDrawable;
		}
	}
	
	/**
	 * Looks the button up on every call, and returns null once updateButtons has removed it.
	 */
	public ImageButton getButton1()
	{
		ImageButton button = (ImageButton)findViewById(R.color.base);
		return button;
	}
	
	public ImageButton getButton2()
	{
		ImageButton button = (ImageButton)findViewById(R.color.orange);
		return button;
	}
	
	public ImageButton getButton3()
	{
		ImageButton button = (ImageButton)findViewById(R.color.blue);
		return button;
	}
	
}
