/*
 * Displays remote recording entries, given as maps with Name, Type and Path, as rows with a type
 * icon and a delete button. Delete clicks forward the row's entry to ELCamActivity.itemDelete.
 * Rows are cached per position in map rather than recycled through convertView, so each position
 * is inflated once and reused afterwards. viewTag always holds the tag of the row bound most
 * recently.
 */
package com.es.jupiter.ibabyview;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RFLAdapter extends BaseAdapter {
	/** Remember our context so we can use it when constructing views. */
	public Activity mContext;
	/** Layout Inflater */
	private LayoutInflater layoutInflater;
	/**
	 * Overwritten on every getView call.
	 */
	ViewRecTag viewTag;
	ArrayList<HashMap<String, String>> pList;
	
	/**
	 * Keyed by position and never cleared, so it keeps one view for every position shown.
	 */
	private Map<Integer, View> map = new HashMap<Integer, View>();

	public RFLAdapter(Activity listActivity,
			ArrayList<HashMap<String, String>> data) {
		super();
		this.mContext = listActivity;
		this.layoutInflater = LayoutInflater.from(mContext);
		pList = data;
	}

	public int getCount() {
		// Return the number of items in the Adapter
		
		return pList.size();
	}

	public Object getItem(int position) {
		// Return the data item at position

		return pList.get(position);
	}

	public long getItemId(int position) {
		// Will return the ID of the item in the list. This is useful if your
		// data has a unique id
		return position;
	}

	// *******************************************************************************************************************************
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// convertView is ignored; the cached view for this position is used instead.
		View v = map.get(position);   
		if (v != null) {

			viewTag = (ViewRecTag) v.getTag();
		} else {
			v = layoutInflater.inflate(R.layout.remote_rec_cell, null);

			viewTag = new ViewRecTag(
					(ImageView)v.findViewById(R.id.IV_RecCell_type),
					(TextView)v.findViewById(R.id.TV_RecCellName),
					(ImageView)v.findViewById(R.id.IV_RecCell_Delete));
			v.setTag(viewTag);
		}

		HashMap<String, String> item = pList.get(position);
		String rec_name = item.get("Name").toString();
		String rec_type = item.get("Type").toString();
		item.get("Path").toString();
		if (rec_name != null)
			viewTag.tV_cell_name.setText(rec_name);
		else {
			viewTag.tV_cell_name.setText("???");
		}	
		// Type "file", as produced by PraseHtml.getPKMP4List, gets the play icon and a visible
		// delete button; every other type gets the list icon and a hidden one.
		if (rec_type.equals("file")) {
			viewTag.iV_mediaType.setImageResource(R.drawable.icon_play);
			viewTag.iv_delete.setVisibility(View.VISIBLE);
			
		}
		else {
			viewTag.iV_mediaType.setImageResource(R.drawable.icon_list);
			viewTag.iv_delete.setVisibility(View.INVISIBLE);
		}	
		
		// delete button
		viewTag.iv_delete.setOnClickListener(new Item_Click(position));
		return v;
	}
	
	/**
	 * Remembers the position captured when the row was bound, so a click deletes that row's entry.
	 */
	class Item_Click implements View.OnClickListener {

		private int position;

		Item_Click(int pos) {
			position = pos;
		}
		@Override
		public void onClick(View v) {
			int vid = v.getId();
	
			// Every row inflates the same layout, so this id check passes for the delete button of
			// any row.
			if (vid == viewTag.iv_delete.getId()) {	
			  HashMap<String, String> item = pList.get(position);
			  String rec_name = item.get("Name").toString();
			  String rec_type = item.get("Type").toString();
			  String rec_path = item.get("Path").toString();

			  ELCamActivity.itemDelete(rec_name, rec_type, rec_path);
			}
		}
	}

	// ===================================================================
	class ViewRecTag {
		/**
		 * Child views of one row, looked up once at inflation and kept in the view's tag so later
		 * binds skip findViewById.
		 */
		public ImageView iV_mediaType;
		public TextView  tV_cell_name;
		public ImageView iv_delete;
		
		
		public ViewRecTag(ImageView mediaType, TextView nameView,
				ImageView deleteView) 
		{
			this.iV_mediaType = mediaType;
			this.tV_cell_name = nameView;
			this.iv_delete = deleteView;
			
		}
	}
}
