/*
 * Shows a list of UserContent in rows that are single text views, and writes each item's label
 * over the text ArrayAdapter set.
 */
package net.pelnonor.indotv.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import net.pelnonor.indotv.model.UserContent;

/**
 * Rows of a user channel's contents, each showing the content's label.
 */
public class UserContentAdapter extends ArrayAdapter<UserContent> {

	public UserContentAdapter(Context context, int textViewResourceId, List<UserContent> objects) {
		super(context, textViewResourceId, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast only holds when the row layout passed as textViewResourceId has a TextView as
		// its root.
		TextView view = (TextView) super.getView(position, convertView, parent);
		view.setText(getItem(position).getLabel());
		return view;
	}
}
