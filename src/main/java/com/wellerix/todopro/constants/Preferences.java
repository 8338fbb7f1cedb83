/*
 * Declares four enums of fixed option values with no fields or methods, so each constant carries
 * only its name and ordinal, and inserting or reordering entries shifts every later ordinal.
 */
package com.wellerix.todopro.constants;

public final class Preferences {

	public static enum DefaultDueDate {
		
		NONE,
		TODAY,
		TOMORROW,
		IN_TWO_DAYS,
		IN_THREE_DAYS,
		IN_FOUR_DAYS,
		IN_FIVE_DAYS,
		IN_SIX_DAYS,
		IN_ONE_WEEK;
		
	}
	
	public static enum DefaultPriority {
		
		NONE,
		LOW,
		MEDIUM,
		HIGH;
		
	}
	
	public static enum DefaultAlertOffset {
		
		NONE,
		ZERO_MINUTES_BEFORE,
		FIVE_MINUTES_BEFORE,
		FIFTEEN_MINUTES_BEFORE,
		THIRTY_MINUTES_BEFORE,
		ONE_HOUR_BEFORE,
		TWO_HOURS_BEFORE,
		ONE_DAY_BEFORE,
		TWO_DAYS_BEFORE;
		
	}
	
	public static enum ShowCompletedFor {
		
		ALL,
		ONE_DAY,
		TWO_DAYS,
		THREE_DAYS,
		ONE_WEEK,
		TWO_WEEKS,
		ONE_MONTH,
		ONE_YEAR;
		
	}
	
}
