package com.es.jupiter.ibabyview;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

public class ScheduleHtmlParser {

	/**
	 * Reads the "ScheduleRecord.Rule<N>.<Field>=<value>" lines of a schedule_record.asp reply
	 * (lines end with a newline or a <br>; anything before "ScheduleRecord." is ignored) into one
	 * ScheduleObject per rule number, in rule order. Week, Time, Command and Enabled are kept;
	 * other fields and other lines are skipped. For example "ScheduleRecord.Rule2.Time=8:30"
	 * sets time "8:30" on rule "2".
	 */
	public static ArrayList<ScheduleObject> parse(String html) {
		Map<Integer, ScheduleObject> rules = new TreeMap<Integer, ScheduleObject>();
		if (html == null)
			return new ArrayList<ScheduleObject>();
		for (String line : html.split("(?i)<br\\s*/?>|\\r?\\n")) {
			int at = line.indexOf("ScheduleRecord.Rule");
			int eq = line.indexOf('=', at);
			if (at < 0 || eq < 0)
				continue;
			String[] key = line.substring(at + "ScheduleRecord.Rule".length(), eq).split("\\.");
			if (key.length != 2 || !key[0].matches("\\d+"))
				continue;
			int n = Integer.parseInt(key[0]);
			ScheduleObject rule = rules.get(n);
			if (rule == null) {
				rule = new ScheduleObject();
				rule.index = key[0];
				rules.put(n, rule);
			}
			String value = line.substring(eq + 1).trim();
			if (key[1].equals("Week"))
				rule.week = value;
			else if (key[1].equals("Time"))
				rule.time = value;
			else if (key[1].equals("Command"))
				rule.command = value;
			else if (key[1].equals("Enabled"))
				rule.enabled = value;
		}
		return new ArrayList<ScheduleObject>(rules.values());
	}
}
