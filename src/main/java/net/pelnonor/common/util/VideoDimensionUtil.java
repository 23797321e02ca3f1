/*
 * Maps an aspect mode to centred FrameLayout parameters for a video view. The ratio modes keep the
 * full screen width and derive the height with integer division. ORIGINAL wraps the content, and
 * any other value fills the parent.
 */
package net.pelnonor.common.util;

import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.FrameLayout;

public class VideoDimensionUtil
{

	public static final int FOUR_TO_THREE = 0;
	public static final int SIXTEEN_TO_NINE = 1;
	public static final int ORIGINAL = 2;
	public static final int MAXIMUM = 3;

	public static FrameLayout.LayoutParams getParams(int FLAG, DisplayMetrics metrics)
	{

		FrameLayout.LayoutParams dimensions;
		int height;
		int width;

		switch (FLAG)
		{

			case FOUR_TO_THREE:
				width = metrics.widthPixels;
				// For a width of 1080 this gives 810.
				height = width * 3 / 4;
				
				dimensions = new FrameLayout.LayoutParams(width, height);
				dimensions.gravity = Gravity.CENTER;
				
				break;

			case SIXTEEN_TO_NINE:
				
				width = metrics.widthPixels;
				// 1080 * 9 / 16 is 607.5, truncated to 607.
				height = width * 9 / 16;
				dimensions = new FrameLayout.LayoutParams(width, height);
				dimensions.gravity = Gravity.CENTER;
				break;

			case ORIGINAL:
				dimensions = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
				dimensions.gravity = Gravity.CENTER;
				
				break;

			// Falls through, so MAXIMUM and unknown flags both fill the parent.
			case MAXIMUM:
				
			default:
				dimensions = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
				dimensions.gravity = Gravity.CENTER;
				break;
		}

		return dimensions;
	}
	

}
