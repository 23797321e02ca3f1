/*
 * Hands every file in the assets folder, one after another, to a single DBPopulator and closes
 * that populator at the end.
 */
package net.pelnonor.indotv.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

import net.pelnonor.indotv.db.DBPopulator;

/**
 * Loads every Indovision schedule file of the assets folder "indovision" through one DBPopulator.
 */
public class IndovisionPopulator {

	private static final String FOLDER = "indovision";

	private Context mContext;

	public IndovisionPopulator(Context context) {
		mContext = context;
	}

	public void parseChannels() {
		DBPopulator populator = new DBPopulator(mContext);
		try {
			for (String file : mContext.getAssets().list(FOLDER)) {
				InputStream is = mContext.getAssets().open(FOLDER + "/" + file);
				populator.populate(is);
				is.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		populator.close();
	}
}
