/*
 * Tells whether the plug-in package is installed. When it is missing, it also opens a dialog whose
 * Install button shows the package's store page, and the caller gets false straight away.
 */
package net.pelnonor.indotv.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

/**
 * Checks that the Vitamio player plug-in app is installed. Without it a dialog offers its market
 * page.
 */
public class VitamioChecker {

	private static final String TAG = "VitamioChecker";
	private static final String PACKAGE = "io.vov.vitamio";

	private Activity mActivity;

	public VitamioChecker(Activity activity) {
		mActivity = activity;
	}

	public boolean check() {
		try {
			// getPackageInfo throws NameNotFoundException for a missing package, so reaching this
			// return means the package is installed.
			mActivity.getPackageManager().getPackageInfo(PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			Log.w(TAG, "Vitamio not found");
		}
		// show() does not block, so false is returned while the dialog is still open.
		new AlertDialog.Builder(mActivity)
			.setMessage("This stream needs the Vitamio plug-in. Install it from the market?")
			.setPositiveButton("Install", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					mActivity.startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("market://details?id=" + PACKAGE)));
				}
			})
			.setNegativeButton("No", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// No only closes the dialog; nothing else is started.
					dialog.cancel();
				}
			})
			.show();
		return false;
	}
}
