package com.es.jupiter.ibabyview;

/**
 * One schedule rule as parsed. Strings hold the value after the key prefix, and fireUp is true
 * only when Enabled is "1".
 */
public class BBTimeTableObj {

	/*---------------------
	ScheduleRecord.MaxRules=0
		ScheduleRecord.Rule1.ActionType=0
		ScheduleRecord.Rule1.Command=REC
		ScheduleRecord.Rule1.Duration=0
		ScheduleRecord.Rule1.Enabled=0
		ScheduleRecord.Rule1.Time=235:59
		ScheduleRecord.Rule1.Week=Sat
		ScheduleRecord.Rule2.ActionType=0
		ScheduleRecord.Rule2.Command=REC
		ScheduleRecord.Rule2.Duration=0
		ScheduleRecord.Rule2.Enabled=0
		ScheduleRecord.Rule2.Time=235:59
	 -----------------------*/
	
	public String ruleIndex;
	public String ruleCommand;
	public String ruleTime;
	public String ruleDays;
	public boolean fireUp;
	
}
