/*
 * Reuses VideoViewActivity's playback as it is, and changes only which layout is loaded and which
 * view its lookups of rstpVideoView reach.
 */
package net.pelnonor.indotv.ui;

import android.view.View;

import net.pelnonor.indotv.R;

/**
 * Plays the "uri" extra of the "station" extra like VideoViewActivity, in the Vitamio layout whose
 * video view is vitamioView.
 */
public class VitamioViewActivity extends VideoViewActivity {

	@Override
	public void setContentView(int layoutResID) {
		// Whatever layout id the parent passes, this layout is the one loaded.
		super.setContentView(R.layout.activity_vitamio_view);
	}

	@Override
	public <T extends View> T findViewById(int id) {
		return super.findViewById(id == R.id.rstpVideoView ? R.id.vitamioView : id);
	}
}
