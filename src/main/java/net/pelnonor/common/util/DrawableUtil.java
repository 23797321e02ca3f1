/*
 * Stateless helpers for screen measurements and press feedback on drawables. setClickedAnimation
 * builds on setState: it takes a button's current background, makes a tinted drawable from it and
 * installs a state list that shows the tinted one while pressed. StateDrawable is a layer drawable
 * that changes its colour filter as its view state changes.
 */
package net.pelnonor.common.util;

import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.DisplayMetrics;
import android.widget.Button;

public class DrawableUtil
{

	
	public static int convertDptoPixel(int dp, DisplayMetrics metrics)
	{
		float density = metrics.density;

		// Adding 0.5 before the cast rounds to the nearest pixel. For example, 3 dp at density 1.5
		// gives 4.5 + 0.5 = 5, where truncation alone would give 4.
		int pixels = (int) (dp * density + 0.5f);

		return pixels;
	}
	
	public static StateListDrawable setState(Drawable unselected, Drawable selected)
	{
		StateListDrawable drawables = new StateListDrawable();
		// A negative attribute means that state must be absent. The four entries cover every
		// focused and pressed combination: pressed shows selected, unpressed shows unselected.
		drawables.addState(new int[] { android.R.attr.state_focused, -android.R.attr.state_pressed }, unselected);
		drawables.addState(new int[] { android.R.attr.state_focused, android.R.attr.state_pressed }, selected);
		drawables.addState(new int[] { -android.R.attr.state_focused, android.R.attr.state_pressed }, selected);
		drawables.addState(new int[] { -android.R.attr.state_focused, -android.R.attr.state_pressed }, unselected);

		return drawables;
	}
	
	public static Point getScreenCenterPixels(DisplayMetrics metrics)
	{

		Point p = new Point();
		// Integer division drops an odd pixel, so a height of 1921 gives 960.
		p.x = metrics.widthPixels / 2;
		p.y = metrics.heightPixels / 2;

		return p;
	}
	
	public static void setClickedAnimation(Button btn)
	{
		// getCurrent picks the drawable shown right now, so a state-list background is reduced to
		// its active entry.
		Drawable currentBackground = btn.getBackground().getCurrent();
		
		Drawable clone = currentBackground.getConstantState().newDrawable();
		// A multiplier of all ones keeps the colours, and the second value is added on top. The
		// filter is set on the new drawable from the constant state, which setState then shows
		// while pressed.
		clone.setColorFilter(new LightingColorFilter(0xffffffff, 0xffaa0000));
		
		StateListDrawable newBackground = DrawableUtil.setState(currentBackground, clone);
		btn.setBackgroundDrawable(newBackground);
	}
	
	public class StateDrawable extends LayerDrawable
	{

	    public StateDrawable(Drawable[] layers)
	    {
	        super(layers);
	    }

	    @Override
	    protected boolean onStateChange(int[] states)
	    {
	        // A selected state anywhere in the array wins and stops the loop. Each non-selected
	        // state before it sets the other filter, and an empty array leaves the filter
	        // unchanged.
	        for(int state : states)
	        {
	            if(state == android.R.attr.state_selected)
	            {
	                super.setColorFilter(Color.argb(0xff, 0xff, 0xc3, 0x00), PorterDuff.Mode.SRC_ATOP);
	                break;
	            }
	            else
	            {
	                super.setColorFilter(0xff888888, PorterDuff.Mode.SRC_ATOP);
	            }
	        }
	        return super.onStateChange(states);
	    }

	    @Override
	    public boolean isStateful()
	    {
	        // Returning true makes the framework pass view states to onStateChange.
	        return true;
	    }
	}

}
