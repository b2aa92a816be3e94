package com.es.jupiter.ibabyview;

import android.app.Activity;
import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The recordings of one minute folder, as RecordHTMLParser.parseRecordFile gives them: one row
 * per key, each key holding the URLs of one recording (a video and maybe its .jpg snapshot). A row
 * shows the file name of the video, the file a tap downloads.
 */
public class RecordListAdapter extends BaseAdapter {
	private final Context context;
	private final SparseArray<ArrayList<String>> records;

	/** owner is the activity that handles the row taps; the caller sets that listener itself. */
	public RecordListAdapter(Context context, Activity owner, SparseArray<ArrayList<String>> obj) {
		this.context = context;
		this.records = obj;
	}

	public int getCount() {
		return records == null ? 0 : records.size();
	}

	public Object getItem(int position) {
		return records.valueAt(position);
	}

	public long getItemId(int position) {
		return records.keyAt(position);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
		String name = "";
		for (String url : records.valueAt(position)) {
			name = url.substring(url.lastIndexOf('/') + 1);
			if (!url.contains("jpg"))
				break;
		}
		((TextView) v.findViewById(android.R.id.text1)).setText(name);
		return v;
	}
}
