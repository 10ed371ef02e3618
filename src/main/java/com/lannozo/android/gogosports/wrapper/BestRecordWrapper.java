/*
 * Public fields for one best record: description, score and target columns with their values, and
 * the sport id and type, defaulting to empty or zero.
 */
package com.lannozo.android.gogosports.wrapper;

public class BestRecordWrapper {
	public String description;
	public String scoreColumn;
	public long score;
	public String targetColumn;
	public long targetUnit;
	public int sportId;
	public String sportType;
	
	public BestRecordWrapper(){
		description = "";
		scoreColumn = "";
		score = 0;
		targetColumn = "";
		targetUnit = 0;
		sportId = 0;
		sportType = "";
	}
}
