/*
 * Shows a scrolling run of month grids, one CalendarView per list row, covering 100 years on
 * either side of the current month. The adapter works out each row's month from its position. init
 * opens on the current month and clears the selected day that all CalendarViews share, and setDate
 * scrolls to a date's month and marks that day. Taps in any grid come back through onDateSet and
 * go on to the listener.
 */
package com.wellerix.todopro.activity;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.Calendar;
import java.util.Date;

//
// A Calendar ListView is one long list of Calendar Views
// Each Calendar View draws an entire month
// Input for setting the selected day to a given date
//

public class CalendarListView extends ListView implements CalendarView.OnDateSetListener {
	
	public interface OnDateSetListener {
		void onDateSet(CalendarListView view, Date date);
	}
	
	
	//
	// CalendarAdapter, each item is an independent Calendar View for one month
	//
	public class CalendarAdapter extends BaseAdapter{

		// 200 years worth
        public int getCount() {
            // 2400 rows, with position 1200 showing the current month.
            return MONTH_COUNT;
        }
        /**
         * Rows are not clickable as list items; day taps are handled by each CalendarView's own
         * touch code.
         */
        public boolean isEnabled(int position) {
            return false;
        }
        public Object getItem(int position) {
            return position;
        }
        public long getItemId(int position) {
            return position;
        }
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout ll = (LinearLayout) convertView;
            CalendarView mv;
            if(ll == null){
                ll = new LinearLayout(getContext());
                ll.setOrientation(LinearLayout.VERTICAL);
                mv = new CalendarView(getContext(), null);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT); 
                params.setMargins(0, 20, 0, 20);
                params.gravity = Gravity.CENTER_HORIZONTAL;
                mv.setLayoutParams(params);
                
                // Set only when the row is created, so recycled rows keep this callback.
                mv.listener = getOuter();

                ll.addView(mv); 
            }else{
                mv = (CalendarView)(ll.getChildAt(0));
            }
            Calendar cal = Calendar.getInstance();
            // Pinning to the 1st before adding months lands each row on the first of its month;
            // position 1203 gives 1203 - 1200 = +3 months from now.
            cal.set(Calendar.DATE, 1);
            int monthDiff = position + MONTH_COUNT_OFFSET;
            cal.add(Calendar.MONTH, monthDiff);
            mv.setCalendar(cal);
            return ll;
        }
    }

	private Date date;
    private static int MONTH_COUNT_OFFSET = -1 * 100 * 12;
    private static int MONTH_COUNT = 2 * 100 * 12;

    private CalendarAdapter adapter;
	public OnDateSetListener listener;

	
    public CalendarListView(Context context) {
        super(context);
        init();
    }   

    public CalendarListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();

    }

    public CalendarListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    
    public void setDate(Date date) {
        this.date = date;

        if (this.date != null) {
        	Calendar aCal = Calendar.getInstance();
        	aCal.setTime(this.date);
        	int monthOffset = getMonthOffsetFromNow(aCal);
        	
        	// The offset is now minus target, so a date three months ahead gives -3 and selection
        	// 1200 + 3 = 1203, the row for that month.
        	this.setSelection((MONTH_COUNT / 2) - monthOffset);
        	// Marks the day in the static selection shared by all CalendarViews, so the matching
        	// cell is drawn selected when its row binds.
        	CalendarView.setSelectedDay(date);
        }
    }
    
    // we need to forward callback from child calendar views to outer container
    protected CalendarListView getOuter() {
    	return this;
    }
    
    /**
     * Whole months from cal to now, positive when cal is in the past; the day of month is ignored.
     * Now in January with cal in December of the year before gives 0 - 11 + 12 = 1.
     */
    private int getMonthOffsetFromNow(Calendar cal) 
    {
    	Calendar nowCal = Calendar.getInstance();
    	int nowCalMonth = nowCal.get(Calendar.MONTH);
    	int calMonth = cal.get(Calendar.MONTH);
    	
    	int nowCalYear = nowCal.get(Calendar.YEAR);
    	int calYear = cal.get(Calendar.YEAR);
    	
    	int monthOffset = 0;
    	
    	monthOffset = nowCalMonth - calMonth;
    	if (nowCalYear != calYear) {
    		monthOffset += (nowCalYear * 12) - (calYear * 12);
    	}
    	
    	return monthOffset;
    }
    
    public void onDateSet(CalendarView view, Date date) {
    	if (listener != null)
    		listener.onDateSet(this, date);
    }

    protected void init() {
    	adapter = new CalendarAdapter();    	
        this.setAdapter(adapter);        
        this.setBackgroundColor(Color.WHITE);
        this.setDivider(null);    
        // Open on the current month and clear any selection left by an earlier calendar.
        this.setSelection(MONTH_COUNT / 2);  
        CalendarView.setSelectedDay(null);
	}
	

}
