/*
 * Saves bitmaps as PNG files in the app's private files directory, under a name the caller picks,
 * and reads them back by that name. Saving and reading must therefore use the same name, and
 * saving under an existing name replaces that file.
 */
package net.pelnonor.indotv.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Keeps downloaded images in the app's private files, under their image name.
 */
public class ImageStoreUtil {

	/**
	 * Returns null when the image has not been stored.
	 */
	public static Bitmap getImage(Context context, String name) {
		File file = new File(context.getFilesDir(), name);
		if (!file.exists()) {
			return null;
		}
		return BitmapFactory.decodeFile(file.getPath());
	}

	public static void saveImage(Context context, String name, Bitmap bitmap) {
		try {
			FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), name));
			// PNG is lossless, so the quality value of 100 does not change the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
