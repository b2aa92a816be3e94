/*
 * Turns a text response of "Root.Motion.M<n>.<Field>=<value>" lines into motion-window objects for
 * n from 0 to 3. For each index it scans every line and fills fields from the matching keys. An
 * object joins the result only when its SensitivityThreshold line is read, so a window without
 * that line is dropped. Lines after the threshold still update the already-added object, since the
 * same reference is stored. substringBetweene extracts the field key, and parseContent reads
 * values from table cells instead.
 */
package com.es.jupiter.ibabyview;

import java.util.ArrayList;

public class MotionDetectionHtmlParser {

	public static ArrayList<MotionDetectionObject> parse(String html) {
		ArrayList<MotionDetectionObject> objects = new ArrayList<MotionDetectionObject>();

		String[] htmlArray = html.split("\n");
		for (int j = 0; j < 4; j++) {
			MotionDetectionObject object = new MotionDetectionObject();

			for (int i = 0; i < htmlArray.length; i++) {
				// A line for M10 also contains "M1", but its key then begins with "0" and matches
				// no case.
				if (htmlArray[i].contains("Root.Motion.M" + j)) {
					// Takes the text between the prefix and the next "=", e.g.
					// "Root.Motion.M2.X=40" gives ".X" and the value 40.
					String str = substringBetweene(htmlArray[i], "Root.Motion.M" + j, "=");
					if (str.equals(".Enabled")) {
						String temp[] = htmlArray[i].split("=");
						object.setStatus(Integer.parseInt(temp[1]));
					} else if (str.equals(".Name")) {
						// A value such as "Window1" splits on "=Window", leaving 1.
						String temp[] = htmlArray[i].split("=Window");
						object.setWindow(Integer.parseInt(temp[1]));
					} else if (str.equals(".ImageSource")) {
						// image source is ignored
					} else if (str.equals(".X")) {
						String temp[] = htmlArray[i].split("=");
						object.setX(Integer.parseInt(temp[1]));
					} else if (str.equals(".Y")) {
						String temp[] = htmlArray[i].split("=");
						object.setY(Integer.parseInt(temp[1]));
					} else if (str.equals(".Width")) {
						String temp[] = htmlArray[i].split("=");
						object.setWidth(Integer.parseInt(temp[1]));
					} else if (str.equals(".Height")) {
						String temp[] = htmlArray[i].split("=");
						object.setHeight(Integer.parseInt(temp[1]));
					} else if (str.equals(".SensitivityThreshold")) {
						String temp[] = htmlArray[i].split("=");
						object.setThreshold(Integer.parseInt(temp[1]));
						objects.add(object);
					}
				}
			}
		}

		return objects;
	}

	private static MotionDetectionObject parseContent(String target) {
		MotionDetectionObject object = new MotionDetectionObject();

		String[] items = target.split("</td>");
		// The piece after the last </td> is skipped; cell 0 matches no case.
		for (int i = 0; i < items.length - 1; i++) {
			String temp = substringBetweene(items[i], "20px;\">", "<br>");

			switch (i) {
			case 1:
				object.setX(Float.parseFloat(temp));
				break;
			case 2:
				object.setY(Float.parseFloat(temp));
				break;
			case 3:
				object.setWidth(Float.parseFloat(temp));
				break;
			case 4:
				object.setHeight(Float.parseFloat(temp));
				break;
			case 5:
				object.setThreshold(Integer.parseInt(temp));
				break;
			}
		}
		return object;
	}

	/**
	 * Returns the text after the first open marker and before the next close marker, e.g.
	 * ("a[b]c", "[", "]") gives "b"; null if any argument is null or a marker is missing.
	 */
	public static String substringBetweene(String str, String open, String close) {
		if (str == null || open == null || close == null) {
			return null;
		}

		int start = str.indexOf(open);

		if (start != -1) {
			int end = str.indexOf(close, open.length() + start);
			if (end != -1) {
				return str.substring(open.length() + start, end);
			}
		}

		return null;
	}
}
