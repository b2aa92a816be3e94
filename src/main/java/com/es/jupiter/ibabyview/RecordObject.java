package com.es.jupiter.ibabyview;

import java.util.ArrayList;

/**
 * One recording rule as stored in DBForChannelStroage: the 1-based rule index, the time, the
 * command, the enabled text and the days it applies to.
 */
public class RecordObject {
	public String index;
	public String time;
	public String command;
	public String enable;
	public ArrayList<String> days = new ArrayList<String>();

	public RecordObject(String index, String time, String command, String enable) {
		this.index = index;
		this.time = time;
		this.command = command;
		this.enable = enable;
	}
}
