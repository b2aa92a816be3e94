package com.es.jupiter.ibabyview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Rows of the camera's schedule. Each row is the given layout; the rule's text goes into the
 * layout itself when it is a TextView, else into its android.R.id.text1.
 */
public class ScheduleAdapter extends ArrayAdapter<ScheduleObject> {
	private final int resource;

	/** ip is the camera's address, accepted for the caller; rows here only show the rules. */
	public ScheduleAdapter(Context context, int resource, ArrayList<ScheduleObject> objects, String ip) {
		super(context, resource, objects);
		this.resource = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView != null ? convertView
				: LayoutInflater.from(getContext()).inflate(resource, parent, false);
		TextView text = v instanceof TextView ? (TextView) v : (TextView) v.findViewById(android.R.id.text1);
		if (text != null)
			text.setText(getItem(position).toString());
		return v;
	}
}
