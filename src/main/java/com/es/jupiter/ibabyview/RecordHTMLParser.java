/*
 * Splits an HTML directory listing on a fixed row prefix and keeps the leading characters of each
 * piece as an entry name. Pieces beginning with "." or "<" are skipped, and parseRecordList also
 * skips "putty". The methods differ only in how much they keep: eight characters, two characters,
 * or twenty-one joined to a base URL.
 */
package com.es.jupiter.ibabyview;

import android.util.SparseArray;

import java.util.ArrayList;

public class RecordHTMLParser {
	public static ArrayList<String> parseRecordList(String html) {
		String[] temp = html
				.split("<TR><TD></TD><TD><A HREF=\"");
		ArrayList<String> objects = new ArrayList<String>();

		for (int i = 0; i < temp.length; i++) {
			if (temp[i].startsWith(".") || temp[i].startsWith("putty") || temp[i].startsWith("<"))
				continue;
			// Joins characters 0–4, 4–6 and 6–8, which is simply the first eight, e.g. "12345678/"
			// gives "12345678".
			String target = temp[i].substring(0, 4) + temp[i].substring(4, 6)
					+ temp[i].substring(6, 8);
			objects.add(target);
		}
			
		return objects;
	}
	
	public static ArrayList<String> parseRecordListHour(String html) {
		String[] temp = html
				.split("<TR><TD></TD><TD><A HREF=\"");
		ArrayList<String> objects = new ArrayList<String>();

		for (int i = 0; i < temp.length; i++) {
			if (temp[i].startsWith(".") || temp[i].startsWith("<"))
				continue;
			
			String target =  temp[i].substring(0, 2);
			objects.add(target);
		}
			
		return objects;
	}
	
	public static SparseArray<ArrayList<String>> parseRecordFile(String html, String url) {
		String[] temp = html
				.split("<TR><TD></TD><TD><A HREF=\"");
		ArrayList<String> objects = new ArrayList<String>();

		for (int i = 0; i < temp.length; i++) {
			if (temp[i].startsWith(".") || temp[i].startsWith("<"))
				continue;
			String target = url + "/" +  temp[i].substring(0, 21);
			objects.add(target);
		}
		SparseArray<ArrayList<String>> obj = new SparseArray<ArrayList<String>>();
		// The whole list is stored under key 0.
		obj.append(0, objects);
		return obj;
	}
}
