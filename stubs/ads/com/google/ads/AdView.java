package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Stand-in for the ad service's banner view: the ad service itself is not part of this project, so
 * this plain view only takes the banner's place in the layout and shows that an ad would be there.
 */
public class AdView extends TextView {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Fixed text; the real view shows loaded ads.
		setText("Advertisement");
	}
}
