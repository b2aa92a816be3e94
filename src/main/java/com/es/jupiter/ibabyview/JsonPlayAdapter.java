/*
 * Supplies list rows for a collection of records, each a map with "Name" and "Type" entries; every
 * row shows the name and an icon chosen by the type.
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

public class JsonPlayAdapter extends BaseAdapter{
	static ArrayList<String> sList;
	public Activity mContext;
	/**
	 * Holds the tag of the row most recently built or updated by getView.
	 */
	ViewRecTag viewTag;
	ArrayList<HashMap<String,String>> pList;
    private LayoutInflater layoutInflater;
    /**
     * Looked up by position in getView; a view found there is reused with its stored tag.
     */
    private Map<Integer, View> map = new HashMap<Integer, View>();
    
    public JsonPlayAdapter(Activity listActivity, ArrayList<HashMap<String,String>> data) {
        mContext = listActivity;
        layoutInflater = LayoutInflater.from(mContext);
        pList = data;
    }
    
    @Override
    public int getCount() {
        return pList.size();
    }

    @Override
    public Object getItem(int position) {
        return pList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = map.get(position);
        // When no view is stored for the position, a remote_rec_cell row is inflated and a
        // ViewRecTag holding its icon and name views is attached as the tag.
        if (v == null) {
        	v = layoutInflater.inflate(R.layout.remote_rec_cell, null);

        	viewTag = new ViewRecTag((ImageView) v.findViewById(R.id.IV_RecCell_type), (TextView) v.findViewById(R.id.TV_RecCellName));
        	v.setTag(viewTag);
        } else
        	viewTag = (ViewRecTag) v.getTag();

        HashMap<String,String> item = pList.get(position);
        String rec_name = item.get("Name").toString();
        String rec_type = item.get("Type").toString();

        if(rec_name != null)
        	viewTag.tV_cell_name.setText(rec_name);
        else
        	viewTag.tV_cell_name.setText("???");
                
        // "video" and "picture" get the play icon; any other type gets the list icon.
        if(rec_type.equals("video") || rec_type.equals("picture"))            	
        	viewTag.iV_mediaType.setImageResource(R.drawable.icon_play);
        else
        	viewTag.iV_mediaType.setImageResource(R.drawable.icon_list);
        return v;
    }
    
    /**
     * Holds the icon and name views of one row so getView can update them without searching the
     * layout again.
     */
    class ViewRecTag
    {
    	ImageView  iV_mediaType;
    	TextView   tV_cell_name;
    	
    	public ViewRecTag(ImageView  iv_mediaType, TextView tv_cell_name)
    	{
    		iV_mediaType =iv_mediaType;
    		tV_cell_name =tv_cell_name;
    	}
    }
}
