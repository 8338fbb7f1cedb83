package com.wellerix.todopro.activity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Draws one month as a grid of day cells with a title row and a weekday header row, and selects a
 * day on tap.
 */
public class CalendarView extends View{

	private static final int minCellWidth = 20;
	private Calendar theCal;		// month for which we are building calendar
	private int originalMonth;		// month being displayed
	private CellDescriptor[] cells;
	private String monthName;
	private int cellWidth = 60;
	private int borderWidth = 2;
	
	/**
	 * Selection is static and shared by every CalendarView, so tapping in one month clears the
	 * highlight in another.
	 */
	private static Calendar selectedCal;
	private static CellDescriptor selectedCell;
	
	// 	Anything we care about in each cell of calendar
	//	when drawing, computing layout, touch picking 
	//	calendar cell
	private class CellDescriptor {
		public int value;
		public boolean isSelectable;
		public boolean isCurrentMonth;
		public boolean isToday;
		public boolean isSelected;
		public Date date;
		public View parent;
	}
	
	public interface OnDateSetListener {
		void onDateSet(CalendarView view, Date date);
	}
	
	private int numberOfWeeks = 5;
	private  String[] dayNames;  
	public OnDateSetListener listener;
	PointF last = new PointF ();
	PointF start = new PointF ();
    /**
     * Pixel distance a touch may move between down and up and still count as a tap.
     */
    static final int CLICK = 30;
	
	
	private Paint linePaint;
	private Paint dayCellPaint;
	private Paint outCellPaint;
	private Paint todayCellPaint;
	private Paint selectedCellPaint;
	private Paint todayTextPaint;
	private Paint dayTextPaint;
	private Paint outTextPaint;
	private Paint weekTitlePaint;
	private Paint monthTitlePaint;
	
	private RectF paintBounds;
	

	/**
	 * Paints are always null here, so each is created; sizes are set later in updatePaint.
	 */
	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		if (linePaint == null) {
			linePaint = new Paint (Paint.ANTI_ALIAS_FLAG);
			linePaint.setColor(Color.LTGRAY);
		}
		
		if (dayCellPaint == null) {
			dayCellPaint = new Paint (Paint.ANTI_ALIAS_FLAG);
			dayCellPaint.setColor(Color.rgb(245,245,245));
		}
		
		if (outCellPaint == null) {
			outCellPaint = new Paint (Paint.ANTI_ALIAS_FLAG);
			outCellPaint.setColor(Color.rgb(230,230,233));
		}
		
		if (todayCellPaint == null) {
			todayCellPaint = new Paint (Paint.ANTI_ALIAS_FLAG);
			todayCellPaint.setColor(Color.rgb(150,150,150));
		}
		
		if (selectedCellPaint == null) {
			selectedCellPaint = new Paint (Paint.ANTI_ALIAS_FLAG);
			selectedCellPaint.setColor(Color.rgb(55,155,255));
		}
		
		if (todayTextPaint == null) {
			todayTextPaint = new Paint (Paint.ANTI_ALIAS_FLAG);
			todayTextPaint.setColor(Color.WHITE);
			todayTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
		}
		
		if (dayTextPaint == null) {
			dayTextPaint = new Paint (Paint.ANTI_ALIAS_FLAG);
			dayTextPaint.setColor(Color.GRAY);
			dayTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
		}

		if (outTextPaint == null) {
			outTextPaint = new Paint (Paint.ANTI_ALIAS_FLAG);
			outTextPaint.setColor(Color.LTGRAY);
			outTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
		}
		
		if (weekTitlePaint == null) {
			weekTitlePaint = new Paint (Paint.ANTI_ALIAS_FLAG);
			weekTitlePaint.setColor(Color.GRAY);
			weekTitlePaint.setTypeface(Typeface.DEFAULT_BOLD);
		}
		

		if (monthTitlePaint == null) {
			monthTitlePaint = new Paint (Paint.ANTI_ALIAS_FLAG);
			monthTitlePaint.setColor(Color.DKGRAY);
			monthTitlePaint.setTypeface(Typeface.DEFAULT_BOLD);
		}
		
		
		// 
		// build array of short day names, starting with the locale's first day of week
		// this is made array instead of building every time view is drawn
		//
		setCalendar(null);
		dayNames = new String[7];
		SimpleDateFormat sdf = new SimpleDateFormat("EEE");
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek());
		
		dayNames[0] = sdf.format(cal.getTime());
		cal.add(Calendar.DAY_OF_YEAR, 1);
		dayNames[1] = sdf.format(cal.getTime());
		cal.add(Calendar.DAY_OF_YEAR, 1);
		dayNames[2] = sdf.format(cal.getTime());
		cal.add(Calendar.DAY_OF_YEAR, 1);
		dayNames[3] = sdf.format(cal.getTime());
		cal.add(Calendar.DAY_OF_YEAR, 1);
		dayNames[4] = sdf.format(cal.getTime());
		cal.add(Calendar.DAY_OF_YEAR, 1);
		dayNames[5] = sdf.format(cal.getTime());
		cal.add(Calendar.DAY_OF_YEAR, 1);
		dayNames[6] = sdf.format(cal.getTime());
		cal.add(Calendar.DAY_OF_YEAR, 1);
		
		paintBounds = new RectF();
		updatePaint();
	}
	
	protected void updatePaint() {
		if (linePaint != null) {
			linePaint.setStrokeWidth(borderWidth);
		}
		if (dayCellPaint != null) {
			dayCellPaint.setStrokeWidth(borderWidth);
		}
		if (outCellPaint != null) {
			outCellPaint.setStrokeWidth(borderWidth);
		}
		if (todayCellPaint != null) {
			todayCellPaint.setStrokeWidth(borderWidth);
		}
		if (selectedCellPaint != null) {
			selectedCellPaint.setStrokeWidth(borderWidth);
		}
		if (todayTextPaint != null) {
			todayTextPaint.setStrokeWidth(borderWidth);
			// Text sizes scale with the cell width: 0.4 for day numbers, 0.3 for weekday names,
			// 0.5 for the month title.
			int fontHeight = (int) (cellWidth * 0.4);
			todayTextPaint.setTextSize(fontHeight);
		}
		if (dayTextPaint != null) {
			dayTextPaint.setStrokeWidth(borderWidth);
			int fontHeight = (int) (cellWidth * 0.4);
			dayTextPaint.setTextSize(fontHeight);
		}
		if (outTextPaint != null) {
			outTextPaint.setStrokeWidth(borderWidth);
			int fontHeight = (int) (cellWidth * 0.4);
			outTextPaint.setTextSize(fontHeight);
		}
		if (weekTitlePaint != null) {
			weekTitlePaint.setStrokeWidth(borderWidth);
			int fontHeight = (int) (cellWidth * 0.3);
			weekTitlePaint.setTextSize(fontHeight);
		}
		if (monthTitlePaint != null) {
			monthTitlePaint.setStrokeWidth(borderWidth);
			int fontHeight = (int) (cellWidth * 0.5);
			monthTitlePaint.setTextSize(fontHeight);
		}
	}
	/**
	 * Stores the date only; cells pick up the highlight when rebuilt by fillCallendarCells.
	 */
	public static void setSelectedDay(Date selectedDate) {
		// Enable drawing selected cell with different color

		if (selectedDate != null) {
			selectedCal = Calendar.getInstance();
			selectedCal.setTime(selectedDate);
		}
		else {
			// the selection is shared by all calendar views, so clear the selected cell too
			selectedCal = null;
			selectedCell = null;
		}
	}
	
	/**
	 * Takes the calendar object itself without copying, and rebuilds the cells and layout for its
	 * month.
	 */
	public void setCalendar(Calendar calendar) {
		if (calendar == null) {
			theCal = Calendar.getInstance();
		}
		else {
			theCal = calendar;
		}

		// number of weeks the month spans
		Calendar firstCal = (Calendar) theCal.clone();
		firstCal.set(Calendar.DAY_OF_MONTH, 1);
		int leadDays = (firstCal.get(Calendar.DAY_OF_WEEK) - firstCal.getFirstDayOfWeek() + 7) % 7;
		numberOfWeeks = (leadDays + theCal.getActualMaximum(Calendar.DAY_OF_MONTH) + 6) / 7;
		originalMonth = theCal.get(Calendar.MONTH);

		// Build month name
		SimpleDateFormat monthdf = new SimpleDateFormat("MMMM yyyy");
		monthName = monthdf.format(theCal.getTime());
		
		fillCallendarCells();
		
		requestLayout();
	}

	// calendar view has fixed number of cells, so we can hold this information 
	// when model is updated we recalculate the cell array
	private void fillCallendarCells() {
		// Get convenience object for today 
		Calendar todayCal = Calendar.getInstance();
			
		// Create one cell descriptor for each slot
		int cellCount = numberOfWeeks * 7;
		// Cell index is week * 7 + day, matching cellIndexForPoint and onDraw.
		cells = new CellDescriptor[cellCount];
		Calendar cellCal = Calendar.getInstance();
		cellCal.setTime(theCal.getTime());

		// Start at the locale's first day of week in the first week of the month,
		// which may be a day of the previous month
		int firstDayOfWeek = cellCal.getFirstDayOfWeek();
		cellCal.set(Calendar.DAY_OF_MONTH, 1);		
    	// Day of month 1 is set first so the week arithmetic starts in the displayed month.
    	cellCal.add(Calendar.DAY_OF_YEAR, -((cellCal.get(Calendar.DAY_OF_WEEK) - firstDayOfWeek + 7) % 7));
		
		for (int cellNum = 0; cellNum < cellCount; cellNum ++) {

			CellDescriptor cell = new CellDescriptor();
			cells[cellNum] = cell;
		

			// Start updating all desc properties

			// this is the value of this particular cell
			int thisMonth = cellCal.get(Calendar.MONTH);
			cell.date = cellCal.getTime();			
			cell.value = cellCal.get(Calendar.DAY_OF_MONTH);
			cell.isCurrentMonth = (thisMonth == originalMonth);
			cell.isSelected = false;
			cell.parent = this;
			
			// Get information for today
			if ((cellCal.get(Calendar.YEAR) == todayCal.get(Calendar.YEAR)) 
					&& (cellCal.get(Calendar.DAY_OF_YEAR) == todayCal.get(Calendar.DAY_OF_YEAR))) {
				cell.isToday = true;
			}
			else {
				cell.isToday = false;		
			}

			
			if (selectedCal != null && 
					(cellCal.get(Calendar.YEAR) == selectedCal.get(Calendar.YEAR)) 
					&& (cellCal.get(Calendar.DAY_OF_YEAR) == selectedCal.get(Calendar.DAY_OF_YEAR))
					&& cell.isCurrentMonth) {
				cell.isSelected = true;
				selectedCell = cell;			
			}
								
			// Stepping by a day at a time crosses month and year ends.
			cellCal.add(Calendar.DAY_OF_YEAR, 1);
		}	
	}

	
	// maps a point in view space to the index of the day cell below it
	private int cellIndexForPoint(PointF point) {
		int pointX = (int) point.x;
		int pointY = (int) point.y;
		
		// Each column is cellWidth plus a 2 pixel line; the first row of height cellWidth is the
		// header. Example: cellWidth 60, point (130, 200) gives day 2, week 2, index 16.
		if (pointY < cellWidth) {
			return -1;
		}
		int day = pointX / (cellWidth + 2);
		int week = (pointY - cellWidth) / (cellWidth + 2);
		int dayOffset = (week * 7) + day;
		return dayOffset;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
	    PointF curr = new PointF(event.getX(), event.getY());

	    switch (action) {
	    	case MotionEvent.ACTION_DOWN:
	            last.set(curr);
	            start.set(last);
	            break;
	            
	    	case MotionEvent.ACTION_UP:
            		// A movement of CLICK pixels or more on either axis is treated as a scroll,
            		// not a tap.
            		int xDiff = (int) Math.abs(curr.x - start.x);
                    int yDiff = (int) Math.abs(curr.y - start.y);
                    
                    if (xDiff < CLICK && yDiff < CLICK) {
		    	    	int cellIndex = cellIndexForPoint(curr);
		    	    	// If touch Did not land outside the bounds of view
		    	    	if (cellIndex >= 0 && cellIndex < cells.length) {

		    	    		// Handle deselection of old cell
		    	    		if (selectedCell != null) {
		    	    			// Set prev cell selection to be off
		    	    			// and only invalidate when its view exists 
		    	    			selectedCell.isSelected = false;
		    	    			// The previous cell may belong to another month view, which is
		    	    			// redrawn to drop its highlight.
		    	    			if (selectedCell.parent != null) {
		    	    				selectedCell.parent.invalidate();
		    	    			}
		    	    		}

		    	    		// Setting new selected cell
		    	    		CellDescriptor cell = cells[cellIndex];
		    	    		cell.isSelected = true;
		    	    		selectedCell = cell;
		    	    		setSelectedDay(cell.date);
		    	    		
		    	    		this.invalidate();
		    	    		if (listener != null) {
		    	    			listener.onDateSet(this, cell.date);
		    	    		}
		    	    	}
                    }
	            break;
	    		
	    	case MotionEvent.ACTION_CANCEL:
                break;
	    }
	    
		// Consuming all events is needed to receive the ACTION_UP that follows ACTION_DOWN.
		return true;
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
	    int widthMode = MeasureSpec.getMode(widthMeasureSpec);
	    int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // find view width and height into which we need to fit
        int minWidth = 148;
        // Height is one header plus one row per week at minCellWidth, with a line between rows.
        // Example: 5 weeks gives 6 * 20 + 7 = 127.
        int minHeight = ((numberOfWeeks + 1) * minCellWidth) + (numberOfWeeks + 2);
	    
	    // Below the minimum size the view falls back to fixed small cells instead of shrinking
	    // further.
	    if (((measuredWidth < minWidth) && (widthMode != MeasureSpec.UNSPECIFIED)) || 
	    		((measuredHeight < minHeight) && (heightMode != MeasureSpec.UNSPECIFIED))) 
        {
	        cellWidth = 21;
	        borderWidth = 1;
	    	updatePaint();
	        
	        setMeasuredDimension((7 * cellWidth) + ((7+1) * 2), ((numberOfWeeks + 1) * cellWidth) + ((numberOfWeeks + 2) * 2));
	    }
	    else {
            // we have more place to get bigger than minimum cell size
	        
	    	// Calculate width for cell
            cellWidth = (measuredWidth / 7) - 3;
            borderWidth = 2;
	    	updatePaint();
	    
            // Calculate dimensions for view
            int viewWidth = (7 * cellWidth) + ((7+1) * borderWidth);
            int viewHeight = ((numberOfWeeks + 1) * cellWidth) + ((numberOfWeeks + 2) * borderWidth);
            
	        setMeasuredDimension(viewWidth, viewHeight);
	    }

	}

	
	protected void onDraw(Canvas canvas) {
		int cellWidth = this.cellWidth;
        // Line and cell positions step by cellWidth + 2, the fixed line gap used by touch mapping,
        // even when borderWidth is 1.
        int linePosition = cellWidth + 2;
        
        //
        // Draw all horizontal lines below the header row 
        for (int y = 1; y <= (numberOfWeeks + 1); ++y) {
        	canvas.drawLine(1, linePosition, getMeasuredWidth() - 1, linePosition, linePaint);
        	linePosition += (cellWidth + 2);
        }
        
        //
        // Draw all vertical lines covering the 7 columns of calendar
        // 2 extra lines are cap at start and end
        linePosition = 1;
        // Eight vertical lines give the left and right edges of the 7 columns.
        for (int x = 0; x <= 7; ++x) {
        	canvas.drawLine(linePosition, cellWidth + 1, linePosition, getMeasuredHeight() - 1, linePaint);
        	linePosition += (cellWidth + 2);
        }

        //
        // Draw first line cells containing the names of the days, they are shown dimmed like a header
        
        // Set place for first day name
        paintBounds.left = 1;
        paintBounds.top = (float) (cellWidth * 0.7);
        paintBounds.right = cellWidth + 1;
        paintBounds.bottom = cellWidth + 1;

        for (int day = 0; day < 7; ++day) {
        	PointF p = getTextCenterToDraw(dayNames[day], paintBounds, weekTitlePaint);
        	canvas.drawText(dayNames[day], p.x, p.y, weekTitlePaint);
        	
            paintBounds.left += (cellWidth + 2);
        	paintBounds.right += (cellWidth + 2);
        }
        
        //
        // Draw Month name in the middle

        // Set region and metrics of where the month name will be drawn
        paintBounds.left = 0;
        paintBounds.right = getMeasuredWidth();
        paintBounds.top = 0;
        paintBounds.bottom = (float) (cellWidth * 0.5);

        // Draw month name text string
        PointF p = getTextCenterToDraw(monthName, paintBounds, monthTitlePaint);
        canvas.drawText(monthName, p.x, p.y, monthTitlePaint);


        //
        // Draw all weeks middle tiles
        for (int week = 0; week < numberOfWeeks; ++week){

        	// Draw cell rectangles and its value
            for (int day = 0; day < 7; ++day) {
            	// Set place for this day cell
            	paintBounds.left = (day * cellWidth) + ((day+1) * 2);
            	paintBounds.right = ((day+1) * cellWidth) + ((day+1) * 2);
            	paintBounds.top =  ((week+1) * cellWidth) + ((week+1) * 2) + 1;
            	paintBounds.bottom = ((week+2) * cellWidth) + ((week+1) * 2) + 1;
            	
            	// The master logical index of each cell
            	int dayOffset = (week * 7) + day;
            	
            	// Now we are ready to draw the rect at the area specified above
            	CellDescriptor cell = cells[dayOffset];
            	// Selected cells are drawn first so the selection wins over the today and
            	// outside-month styles.
            	String dayValue = String.format("%d", cell.value);

            	// We will need to compute text bounds each time in order to position text rectangle
            	PointF p2d = getTextCenterToDraw(dayValue, paintBounds, dayTextPaint);
            	
            	if (cell.isSelected == true) {
                	canvas.drawRect(paintBounds, selectedCellPaint);
                	canvas.drawText(dayValue, p2d.x, p2d.y, todayTextPaint);
            	}
            	else if (cell.isCurrentMonth){
                	if (cell.isToday) {
                		canvas.drawRect(paintBounds, todayCellPaint);
                    	canvas.drawText(dayValue, p2d.x, p2d.y, todayTextPaint);
                	}
                	else {
                		canvas.drawRect(paintBounds, dayCellPaint);
                    	canvas.drawText(dayValue, p2d.x, p2d.y, dayTextPaint);
                	}
                }
                else {
                	canvas.drawRect(paintBounds, outCellPaint);
                	canvas.drawText(dayValue, p2d.x, p2d.y, outTextPaint);
                }
            }
        }
	}
	
	
	// Helper for text drawing
	public static PointF getTextCenterToDraw(String text, RectF region, Paint paint) {
	    Rect textBounds = new Rect();
	    paint.getTextBounds(text, 0, text.length(), textBounds);
	    float x = region.centerX() - (textBounds.width() * 0.5f);
	    float y = region.centerY() + (textBounds.height() * 0.5f);

	    return new PointF(x, y);
	}
}
