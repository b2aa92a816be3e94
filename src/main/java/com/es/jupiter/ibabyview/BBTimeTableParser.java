/*
 * Turns a flat array of schedule key=value lines into BBTimeTableObj rules numbered from 1.
 * Element 0 is skipped. Each following group of four lines is read in a fixed order: week, time,
 * command, enabled. The rule-numbered key prefix is stripped from each line.
 */
package com.es.jupiter.ibabyview;

import java.util.ArrayList;

public class BBTimeTableParser {

	public static ArrayList<BBTimeTableObj> parserTimeTable(String [] defaultStringArray){
		
		ArrayList<BBTimeTableObj> retArray = new ArrayList<BBTimeTableObj>();
		
		// Leftover lines that don't fill a group of four are ignored; for example 10 lines give
		// (10-1)/4 = 2 rules.
		int allDataNum = (defaultStringArray.length-1)/4;
		for(int i=0 ; i<allDataNum ; i++ ){
			
			BBTimeTableObj tempObj = new BBTimeTableObj();
			tempObj.ruleIndex = String.valueOf(i+1);
			for(int j=(i*4)+1 ; j<=(i+1)*4 ; j++){
				if(j == (i*4)+1){
					tempObj.ruleDays = defaultStringArray[j].replace("ScheduleRecord.Rule"+String.valueOf(i+1)+".Week=", "");
				}
				if(j == (i*4)+2){
					String targetTime = defaultStringArray[j].replace("ScheduleRecord.Rule"+String.valueOf(i+1)+".Time=", "");
					// A "*" time is kept as is; otherwise the hour and minute are zero-padded when
					// below 10, so "9:5" becomes "09:05".
					if(targetTime.equals("*")){
						tempObj.ruleTime = "*";
					}else{
						String [] time = targetTime.split(":");
						String hr = time[0];
						String min = time[1];
						
						hr = Integer.valueOf(hr)<10?"0"+Integer.valueOf(hr):hr;
						min = Integer.valueOf(min)<10?"0"+Integer.valueOf(min):min;
						
						tempObj.ruleTime = hr +":"+min;
					}
				}
				if(j == (i*4)+3){
					tempObj.ruleCommand = defaultStringArray[j].replace("ScheduleRecord.Rule"+String.valueOf(i+1)+".Command=", "");
				}
				if(j == (i*4)+4){
					// Only the exact value "1" enables the rule; any other text leaves fireUp
					// false.
					if(defaultStringArray[j].replace("ScheduleRecord.Rule"+String.valueOf(i+1)+".Enabled=", "").equals("1")){
						tempObj.fireUp = true;
					}else{
						tempObj.fireUp = false;
					}
				}
			}
			retArray.add(tempObj);
		}
		return retArray;
	}
}
