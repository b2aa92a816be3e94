package com.es.jupiter.ibabyview;

/**
 * One rule of the camera's schedule (ScheduleRecord.Rule<index>.*), values as the camera sends
 * them; a field the reply lacks stays null.
 */
public class ScheduleObject {
	public String index;
	public String week;
	public String time;
	public String command;
	public String enabled;

	/** The row text, for example "Rule 1: Sat 23:59 REC (on)"; missing fields are left out. */
	@Override
	public String toString() {
		StringBuilder text = new StringBuilder("Rule " + index + ":");
		for (String part : new String[] { week, time, command })
			if (part != null && part.length() > 0)
				text.append(' ').append(part);
		return text.append("1".equals(enabled) ? " (on)" : " (off)").toString();
	}
}
