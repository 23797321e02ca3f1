/*
 * Shows the activity_flash_view layout as a screen with no further state or behaviour.
 */
package net.pelnonor.common.ui;

import android.app.Activity;
import android.os.Bundle;

import net.pelnonor.indotv.R;

public class SimpleAddActivity extends Activity
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_flash_view);
	}

	
}
