/*
 * Static helpers used across the app for collaborator lookups, JSON filter parsing, dialogs,
 * connectivity and device checks, time arithmetic, diagnostic logging and string formatting. The
 * methods are mostly independent and share no static state. getWindowRelativeDate is the one
 * interactive path: it builds a two-picker dialog, pre-selects it from a text phrase using
 * stripNonDigits, and posts the choice as a DateRelativeEvent on the app bus. The filter readers
 * take a JSON string and turn it into display text, and they swallow parse errors, returning
 * whatever was built before the failure.
 */
package com.wellerix.todopro.util;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.wellerix.todopro.R;
import com.wellerix.todopro.TodoApp;
import com.wellerix.todopro.data.diagnostic.DiagnosticBean;
import com.wellerix.todopro.data.diagnostic.DiagnosticData;
import com.wellerix.todopro.data.model.Invitation;
import com.wellerix.todopro.data.model.TodoObject;
import com.wellerix.todopro.data.model.User;
import com.wellerix.todopro.util.event.DateRelativeEvent;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Utils {
	ArrayList<Integer> iconIds = new ArrayList<Integer>();

	/**
	 * Builds a relative-date JSON with the literal "%s" as its type. For example, ("week", 2)
	 * gives type "%s", relation "relative", period "week" and value 2, with keys in whatever order
	 * JSONObject emits them. A JSONException is only printed, so a partly filled object can still
	 * be returned.
	 */
	public static String createJSON(String period, int valueNum) {
		JSONObject json = new JSONObject();
		try {
			json.put("type",  "%s");
			json.put("relation",  "relative");
			json.put("period", period);
			json.put("value", valueNum);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	/**
	 * Index 0 of collabUsers is never examined. Each later entry is matched by its invitee if it
	 * is not a User, or by its email address if it is. The entry is cast to Invitation, so any
	 * other non-User type throws ClassCastException.
	 */
	public static boolean searchArrayList(String email, ArrayList<TodoObject> collabUsers) {
		for (int i = 1; i < collabUsers.size(); i++) {
			if (i<collabUsers.size()) {
				if (!(collabUsers.get(i) instanceof User)) {
					if (((Invitation)collabUsers.get(i)).invitee.equals(email)) {
						return true;
					} 
				} else {
					if (((User)collabUsers.get(i)).getEmail_address().equals(email)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	public static boolean searchArrayList2(ArrayList<Invitation> collabInv,	ArrayList<TodoObject> collabUsers) {
		// The flag stays true once set, because break only leaves the inner loop and the outer
		// loop keeps running without resetting it.
		boolean isExists = false; 
		for (int i = 0; i < collabInv.size(); i++) {
			String email = collabInv.get(i).invitee;
			// Index 0 of collabUsers is skipped. Only invitations are compared; users are passed
			// over.
			for (int j = 1; j < collabUsers.size(); j++) {
				if (j<collabUsers.size()) {
					if (collabUsers.get(j) instanceof Invitation && ((Invitation)collabUsers.get(j)).invitee.equals(email)) {
						isExists=true;
						break;
					} 
				}
			}
		}
		return isExists; 
	}

	/**
	 * Treats a device as a tablet when the default WebView user agent lacks "Mobile". A new
	 * WebView is built on every call.
	 */
	public static boolean isTabletDevice(Context cnt) {
		WebView wv = new WebView(cnt);
		String userAgent = wv.getSettings().getUserAgentString();
		return !userAgent.contains("Mobile");
	}

	/**
	 * The context is not used. Because of the "*" in the pattern, an empty or all-blank string
	 * counts as a number: " 42 " and "" give true, "-1" and "4.2" give false.
	 */
	public static boolean isNumber(Context cnt, String number) {
		number = number.trim();
		return number.matches("^[0-9]*$");
	}

	/**
	 * Only the last element's string form is returned, since each pass overwrites responseString.
	 * An empty array or a parse failure gives "".
	 */
	public static String getJSONArray(String jsonString) {
		String responseString = "";
		// Swaps an escaped defaultList value of "Inbox" for a fixed identifier string before
		// parsing. The match only works on text whose quotes are backslash-escaped.
		jsonString = jsonString.replace("\\\"defaultList\\\":\\\"Inbox\\\"", "\\\"defaultList\\\":\\\"9F6338F5-94C7-4B04-8E24-8F829UNFILED\\\"");
		try {
			JSONArray jArray = new JSONArray(jsonString);
			for (int i = 0; i < jArray.length(); i++) {
				responseString = jArray.get(i).toString();
				Log.i("", responseString);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return responseString;
	}

	public static void getWindowRelativeDate(final Context mContext, String str) {

		List<String> lsListValue = new ArrayList<String>(); //  Period names - a value list
		LinearLayout.LayoutParams params = null;
		LinearLayout.LayoutParams firstParams = null;
		LinearLayout.LayoutParams secondParams = null;
		LinearLayout linearLayout = null;
		try {
			linearLayout = new LinearLayout(mContext);
			linearLayout.setOrientation(LinearLayout.HORIZONTAL);
			// Amount picker: positions 1..199 map to the entries of dates_relative_values_new.
			// setDisplayedValues needs at least 199 entries for this range.
			final NumberPicker aNumberPicker2 = new NumberPicker(mContext);
			aNumberPicker2.setMinValue(1);
			aNumberPicker2.setMaxValue(199);

			String[] values = mContext.getResources().getStringArray(R.array.dates_relative_values_new);
			aNumberPicker2.setDisplayedValues(values);
			aNumberPicker2.setValue(1);
			aNumberPicker2.setScaleY((float) 1.2);
			aNumberPicker2.setScaleX((float) 1.2);

			try {
				// Calls the picker's non-public changeValueByOne(true) through reflection. Any
				// failure is only printed, and the dialog is still built.
				Method method = aNumberPicker2.getClass().getDeclaredMethod("changeValueByOne", boolean.class);
				method.setAccessible(true);
				method.invoke(aNumberPicker2, true);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Unit picker: positions 1..4 show the datess_relative entries, which the later
			// branches treat as day, week, month and year in that order.
			final NumberPicker aNumberPicker1 = new NumberPicker(mContext);

			aNumberPicker1.setMaxValue(4);
			aNumberPicker1.setMinValue(1);
			aNumberPicker1.setScaleY((float) 1.2);
			aNumberPicker1.setScaleX((float) 1.2);

			String[] datesValues = mContext.getResources().getStringArray(R.array.datess_relative);
			lsListValue.clear();
			for (String aValue : datesValues) {
				lsListValue.add(aValue);
			}

			String[] mListArrayValues = new String[lsListValue.size()];
			mListArrayValues = lsListValue.toArray(mListArrayValues);

			aNumberPicker1.setDisplayedValues(mListArrayValues);

			params = new LinearLayout.LayoutParams(60, 60);
			params.gravity = Gravity.CENTER;

			firstParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			firstParams.weight = 1.0f;

			secondParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			secondParams.weight = 1.0f;

			linearLayout.setLayoutParams(params);
			linearLayout.addView(aNumberPicker2, firstParams);
			linearLayout.addView(aNumberPicker1, secondParams);

			AlertDialog alertDialog = null;
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle(mContext.getString(R.string.label_select_date_range));
			builder.setView(linearLayout);

			builder.setCancelable(false).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					Log.i("Util","Key : "+ aNumberPicker2.getValue());
					Log.i("Util","Value : "+ aNumberPicker1.getValue());
					// The event takes the unit position (1-4) first and the amount position
					// (1-199) second, which is the reverse of the order logged above.
					TodoApp.getBus().post(new DateRelativeEvent(aNumberPicker1.getValue(),aNumberPicker2.getValue()));
				}
			})
			.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();

				}
			});

			alertDialog = builder.create();
			alertDialog.show();

			// The pickers are set after show(); they are live views, so the dialog updates in
			// place. For "3 days before", digits is "3", value becomes "-3" and the unit becomes
			// 1.
			String value = "";
			String digits = Utils.stripNonDigits(str);
			if (str!=null ) {
				if (str.contains("before")) value = "-"+digits;
				else value = digits;
			}

			// Period unit - day, week, month, year
			if (str!=null && str.contains("day")) aNumberPicker1.setValue(1);
			else if (str!=null && str.contains("week")) aNumberPicker1.setValue(2);
			else if (str!=null && str.contains("month")) aNumberPicker1.setValue(3);
			else if (str!=null && str.contains("year")) aNumberPicker1.setValue(4);

			// Value of the Key - 1, 2, ...etc
			if (value!=null && value.length()>0) {
				// Picker position is the array index plus one. For value "-3" found at index 4,
				// the amount picker is set to 5. If nothing matches, the amount picker keeps its
				// earlier value.
				for (int i = 0, cont=0; i < values.length; i++) {
					cont=i+1;
					if (values[i].equalsIgnoreCase(value)) {
						aNumberPicker2.setValue(cont);
						break;
					}
				}
			}

		} catch (Exception e) {
			// Any failure while building the dialog is only logged; the caller gets no signal.
			Log.e("Error : ", e.getMessage());
		}
	}

	public static String stripNonDigits(  CharSequence input /* Extracts digits */ ) {

		StringBuilder sb = new StringBuilder(  input.length() /* Output expected length */ );
		for(int i = 0; i < input.length(); i++){
			char c = input.charAt(i);
			// Code points 48 to 57 are the ASCII digits '0' to '9', so "in 12 weeks" gives "12".
			// Other Unicode digits are dropped.
			if( c > 47 && c < 58 ){
				sb.append( c );
			}
		}

		return sb.toString();
	}

	/**
	 * Returns one asterisk per character, so "abc" gives "***"; an empty string gives "".
	 */
	public static String replaceText(String text){
		StringBuilder passwordShow= new StringBuilder();
		if (!text.equalsIgnoreCase("")) {
			for(int i=0;i<text.length();i++) {
				passwordShow.append("*");
			}
		}
		return passwordShow.toString();
	}

	public static Long convertSringToLong(String longString){		
		// Parse failures propagate as NumberFormatException. The result is the input times 1000,
		// so "5" gives 5000.
		long quantity = Long.parseLong(longString);	
		quantity=(quantity * 1000 );
		return quantity;		
	}

	private Utils() {
	}

	/** Checks if the SDK is GINGERBREAD or newer. */
	public static boolean hasGingerbread() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
	}

	/** Checks if the SDK is HONEYCOMB or newer. */
	public static boolean hasHoneycomb() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	/** Checks if the SDK is HONEYCOMB_MR1 or newer. */
	public static boolean hasHoneycombMR1() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
	}

	/** Checks if the SDK is ICE_CREAM_SANDWICH or newer. */
	public static boolean hasICS() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}

	/** Checks if device is currently connected to the internet. */
	public static boolean haveInternet(Context ctx) {
		ConnectivityManager cm =
				(ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return false;
		}
		// Roaming connections are still reported as connected.
		if (info.isRoaming()) {
			// here is the roaming option you can change it if you want to
			// disable internet while roaming, just return false
			return true;
		}
		return true;
	}

	public static void showDialogNoInternet(Context appContext) {
		AlertDialog.Builder builder = new AlertDialog.Builder(appContext);

		builder.setTitle(R.string.label_sync_error_internet_title);
		builder.setMessage(R.string.label_sync_error_internet).setCancelable(false)
		.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	public static void showDialogNoInternetNoAppCompat(Context appContext) {
		// Builds the same no-internet dialog as showDialogNoInternet with the same resources.
		AlertDialog.Builder builder = new AlertDialog.Builder(appContext);

		builder.setTitle(R.string.label_sync_error_internet_title);
		builder.setMessage(R.string.label_sync_error_internet).setCancelable(false)
		.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	public static boolean validateJson(JSONObject json){
		// Any JSONObject passes; a null does not.
		if (json instanceof JSONObject) {
			return true;
		}
		if (json instanceof List) {
			return false;
		}
		return false;
	}

	public static void validateJson2(String json){
		// Only logs the detected kind. Text that trims to empty makes charAt(0) throw, and a first
		// character other than '[' or '{' logs nothing.
		if (json.trim().charAt(0) == '['){
			Log.e("Response is : ", "JSONArray");
		}else if (json.trim().charAt(0) == '{'){
			Log.e("Response is : ", "JSONObject");
		}
	}

	/**
	 * Collects every R.drawable field whose name starts with "img_", logs each resolved ID, and
	 * returns one of those names chosen at random.
	 */
	public static String getIconIds(Resources resources, Context mContext) {
		Field[] drawableFields =R.drawable.class.getFields();
		List<String> resourceNames = new ArrayList<String>();
		for (int i=0; i<drawableFields.length;i++){
			if(drawableFields[i].getName().startsWith("img_")){
				Log.i("DTS",""+ resources.getIdentifier(drawableFields[i].getName(),"drawable",mContext.getPackageName()) );
				resourceNames.add(drawableFields[i].getName());
			} 
		}
		
		// This reduces to nextInt(size), an index from 0 to size-1. With no "img_" drawables,
		// nextInt(0) throws IllegalArgumentException.
		int randomNum = new Random().nextInt((resourceNames.size()-1 - 0) + 1) + 0;
		return resourceNames.get(randomNum);
	}

	public static boolean checkEmail(String email) {
		String regExpn = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
		Pattern pattern = Pattern.compile(regExpn);
		Matcher matcher = pattern.matcher(email);
		if (matcher.matches()) {
			return true;
		} else {
			return false;
		}
	}

	public static String getTagsFilter(String filter){
		JSONObject json;
		StringBuilder tempTags = new StringBuilder();
		try {
			// Expects an outer "tags" whose value is itself JSON holding a "tags" array. For
			// {"tags":{"tags":["a","b"]}}, getString gives the inner object's text, which is
			// parsed again, and the result is "a,b".
			json = new JSONObject(filter);
			if (json.has("tags") ) {
				String tagsStr = json.getString("tags");
				JSONObject jsonTags = new JSONObject(tagsStr);
				String comparatorStr = "";
				if (jsonTags.has("comparator")) comparatorStr = jsonTags.getString("comparator");
				if (jsonTags.has("tags")) {
					String mTags = jsonTags.getString("tags");
					JSONArray jsonArrayTags = new JSONArray(mTags);
					for (int idx=0; idx<jsonArrayTags.length(); idx++){
						tempTags.append(jsonArrayTags.get(idx));
						Log.i("", jsonArrayTags.get(idx)+"");
						// Adds a comma after every element except the last. An empty or
						// one-element array adds none.
						if (jsonArrayTags.length()>1 && idx<jsonArrayTags.length()-1) {
							tempTags.append(",");
						}
					}
				}
			}
		} catch (Exception e) {
			Log.e("Error", e.getMessage() );
		}
		String tagString = tempTags.toString();
		// If the built text ends in a comma, that comma is dropped. Empty text gives index -1, so
		// nothing is checked.
		int index = tagString.length()-1;
		String temp = index >= 0 ? tagString.substring(index) : null;
		if (temp!=null && temp.equals(",")) {
			tagString = tagString.substring(0, index);
		}
		return tagString;
	}

	/**
	 * Removes only the first occurrence and leaves sb unchanged when it is absent.
	 */
	public static void deleteString(StringBuilder sb, String toDelete) {
		int delStart = sb.indexOf(toDelete); 
		if (delStart < 0)
			return;
		sb.delete(delStart, delStart + toDelete.length());
	}

	public static boolean isAppIsInBackground(Context context) {
		boolean isInBackground = true;
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Above KITKAT_WATCH, the app is in the foreground when any foreground-importance process
		// lists this package. On older releases, only the package of the top activity of the most
		// recent task is compared.
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.KITKAT_WATCH) {
			List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
			if (runningProcesses!=null){
				for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
					if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
						for (String activeProcess : processInfo.pkgList) {
							if (activeProcess.equals(context.getPackageName())) {
								isInBackground = false;
							}
						}
					}
				}
			}
		} else {
			List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);   
			ComponentName componentInfo = taskInfo.get(0).topActivity;
			if (componentInfo.getPackageName().equals(context.getPackageName())) {
				isInBackground = false;
			}
		}
		return isInBackground;
	}

	public static String getNameFilter(String filter){
		JSONObject json;
		StringBuffer mResult = new StringBuffer();
		try {
			// Wraps bare input into an object. For example, name:{"comparator":"and"} becomes
			// {"name":{"comparator":"and"}}. Every "name" in the text is replaced, not just the
			// first.
			if(!filter.contains("{\"name") ) {
				filter = filter.replace("name", "{\"name\"")+"}";
			}
			json = new JSONObject(filter);
			if (json.has("name") ) {
				String nameStr = json.getString("name");
				JSONObject jsonName = new JSONObject(nameStr);
				String comparatorStr = null;
				if (jsonName.has("comparator")) {
					comparatorStr = jsonName.getString("comparator");
				}
				if (jsonName.has("searchTerms")) {
					String mSearchTerms = jsonName.getString("searchTerms");
					JSONArray jsonArrayTerms = new JSONArray(mSearchTerms);
					// Renders at most three terms, and entries with a null text are skipped. With
					// "and", texts a, b, c give "a" and "b" and "c", with the quotes shown. With
					// "or", the second term adds a fixed ` " or " ...` without its text, giving
					// `"a" or " ...`. A single term is closed with a trailing quote.
					for (int idx=0; idx<jsonArrayTerms.length(); idx++){
						JSONObject objects = jsonArrayTerms.getJSONObject(idx);
						if (!objects.isNull("text")) {
							String mText = objects.getString("text");
							if (idx==0) {
								mResult.append("\"");
								mResult.append(mText);
							}
							if (idx==1) {
								if (comparatorStr!=null && comparatorStr.equalsIgnoreCase("or")) {
									mResult.append("\" or \" ...");
								} else {
									mResult.append("\" and \""+mText+"\"");
								}
							}
							if (idx==2) {
								if (comparatorStr!=null && comparatorStr.equalsIgnoreCase("or")) {
									mResult.append("\" or \" ...");
								} else {
									mResult.append(" and \""+mText+"\"");
								}
							}
							if (jsonArrayTerms.length()==1) {
								mResult.append("\"");
							}
						}
					}
				}	
			}
		} catch (Exception e) {
			Log.e("Error", e.getMessage() );
		}
		return mResult.toString();
	}

	/**
	 * Same parsing and rendering as getNameFilter, but keyed on "note": bare input is wrapped, and
	 * up to three "searchTerms" are joined with "and" or a fixed "or ..." suffix.
	 */
	public static String getNoteFilter(String filter){
		JSONObject json;
		StringBuffer mResult = new StringBuffer();
		try {
			if(!filter.contains("{\"note") ) {
				filter = filter.replace("note", "{\"note\"")+"}";
			}
			json = new JSONObject(filter);
			if (json.has("note") ) {
				String nameStr = json.getString("note");
				JSONObject jsonName = new JSONObject(nameStr);
				String comparatorStr = null;
				if (jsonName.has("comparator")) {
					comparatorStr = jsonName.getString("comparator");
				}
				if (jsonName.has("searchTerms")) {
					String mSearchTerms = jsonName.getString("searchTerms");
					JSONArray jsonArrayTerms = new JSONArray(mSearchTerms);
					for (int idx=0; idx<jsonArrayTerms.length(); idx++){
						JSONObject objects = jsonArrayTerms.getJSONObject(idx);
						if (!objects.isNull("text")) {
							String mText = objects.getString("text");
							if (idx==0) {
								mResult.append("\"");
								mResult.append(mText);
							}
							if (idx==1) {
								if (comparatorStr!=null  && comparatorStr.equalsIgnoreCase("or")) {
									mResult.append("\" or \" ...");
								} else {
									mResult.append("\" and \""+mText+"\"");
								}
							}
							if (idx==2) {
								if (comparatorStr!=null && comparatorStr.equalsIgnoreCase("or")) {
									mResult.append("\" or \" ...");
								} else {
									mResult.append(" and \""+mText+"\"");
								}
							}
							if (jsonArrayTerms.length()==1) {
								mResult.append("\"");
							}
						}
					}
				}	
			}
		} catch (Exception e) {
			Log.e("Error", e.getMessage() );
		}
		return mResult.toString();
	}

	/**
	 * Returns whole minutes, truncated toward zero; 150000 ms gives 2. A null argument throws
	 * during unboxing, which is caught, so 0 is returned.
	 */
	public static long minDifference(Long startDate, Long endDate) {
		long diff = 0l;
		long min = 0;
		try {
			diff = endDate - startDate;
			min = (diff/(60 * 1000)) ;
		} catch (Exception e) {
			Log.e("Error", " hoursDifference: "+e.getMessage());
		}
		return min;
	}

	public static long hoursDifference(Long startDate, Long endDate) {
		long diff = 0l;
		long hours = 0;
		try {
			diff = endDate - startDate;
			// Gives only the hours left over after whole days. A difference of 26 hours gives 2,
			// and 24 hours gives 0. The divisor 86,400,000 still fits in an int.
			hours = (diff % (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
		} catch (Exception e) {
			Log.e("Error", " hoursDifference: "+e.getMessage());
		}
		return hours;
	}

	public static int countChars(String str, String toFind) {
		int count = 0;
		int idx = 0;
		// Each search resumes one character after the last match, so overlapping matches count:
		// "aaa" with "aa" gives 2. An empty toFind matches at every position, giving length plus
		// 1.
		while ((idx = str.indexOf(toFind, idx)) != -1) {
			count++;
			idx++;
		}
		return count;
	}

	public static void insertLogsOLD(String text, Context mContext) {
		String mDate = "";
		Calendar gmtCal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		// The timestamp is GMT. In SimpleDateFormat, a "yyy" run still prints the full year.
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyy HH:mm:ss z", Locale.US);
		mDate = sdf.format(gmtCal.getTime());
		DiagnosticBean diagnosticBean = new DiagnosticBean();
		diagnosticBean.setDate(mDate);
		diagnosticBean.setName(text);
		DiagnosticData.instance(mContext).setInsertLogs(diagnosticBean);
	}

	public static void insertLogsOLD2(String text, Context mContext) {
		String mDate = "";
		Date currentDate = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyy HH:mm:ss", Locale.US);
		mDate = sdf.format(currentDate.getTime());
		DiagnosticBean diagnosticBean = new DiagnosticBean();
		diagnosticBean.setDate(mDate);
		diagnosticBean.setName(text);
		DiagnosticData.instance(mContext).setInsertLogs(diagnosticBean);
	}

	public static void insertLogs(String text, Context mContext) {
		String mDate = "";
		Date currentDate = new Date();
		// Date's month is zero-based, hence the +1, and its year counts from 1900. Fields use
		// local time with no zero padding, so single-digit days, months, hours, minutes and
		// seconds print as one digit.
		int month = currentDate.getMonth() + 1;
		String day = currentDate.getDate()+"";
		int year = currentDate.getYear()+1900;
		String time = currentDate.getHours()+":"+ currentDate.getMinutes() + ":" + currentDate.getSeconds();
		mDate = day+"-"+month+"-"+year+" "+time;
		DiagnosticBean diagnosticBean = new DiagnosticBean();
		diagnosticBean.setDate(mDate);
		diagnosticBean.setName(text);
		DiagnosticData.instance(mContext).setInsertLogs(diagnosticBean);
	}

	public static String getDeviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		// The manufacturer is left out when the model string already begins with it, which avoids
		// a repeated name.
		if (model.startsWith(manufacturer)) {
			return model;
		} else {
			return manufacturer + " " + model;
		}
	}

	public static String getAndroidVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getUserName() {
		// Reads "TDOUsername" from the default shared preferences of the application context; the
		// result is null when the key was never stored.
		SharedPreferences mSettings = PreferenceManager.getDefaultSharedPreferences(TodoApp.getContext());		
		String userName = mSettings.getString("TDOUsername", null);
		return userName;

	}

	public static String getVersionTodoCloud(Context mContext) {
		String versionName = "";
		String OS = Build.VERSION.RELEASE;
		PackageInfo pInfo = null;
		try {
			pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// The result is the version name, then " Build:", then the numeric version code.
		versionName = pInfo.versionName + " Build:" + pInfo.versionCode;
		return versionName;
	}

	public static String capitalize(final String line) {
		// Splitting on single spaces leaves empty pieces where spaces repeat. Those are skipped
		// and get no separator, so "hELLO  wORLD" gives "Hello World".
		String[] words = line.toLowerCase().split(" ");
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < words.length; i++) {
			String word = words[i];
			if(i>0 && word.length()>0) result.append(" " );
			if (word.length()>0) result.append( word.substring(0, 1).toUpperCase() + word.substring(1)   );
		}
		return result.toString(); 
	}

}
