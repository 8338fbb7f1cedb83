/*
 * Reads a contact's details from the Android contacts provider through the application context and
 * formats them as text. The phone, email and address methods each query one data kind by contact
 * id, map each row's numeric type to a label, and emit one "Label: value" line for each row that
 * has both. They return null rather than an empty string when no line is produced. getContactName
 * returns the display name of the first matching row. parseItemsFromTaskType goes the other way,
 * splitting a newline-separated block into trimmed item lines.
 */
package com.wellerix.todopro.database;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.wellerix.todopro.TodoProApp;

import java.util.ArrayList;

public class TodoTaskTypeHelper {
	/**
	 * Queries the generic data table by contact id and reads the display name from the first row;
	 * the result is null if the contact has no rows.
	 */
	public static String getContactName (String contact_id) 
	{
		String result = null;
		
		Context aContext = TodoProApp.getContext();
		
		Cursor phones = aContext.getContentResolver().query(
				ContactsContract.Data.CONTENT_URI, null,
				ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?",
				new String[]{contact_id}, null);
		if (phones.moveToFirst()) {
			int index = phones.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
			String contactName = phones.getString(index);
			result = contactName;
		}
		phones.close();
		return (result);
	}
	/**
	 * Example: a row with type 2 and number 555-0100 yields the line "Mobile: 555-0100\n"; rows
	 * missing a number are skipped.
	 */
	public static String getPhoneNumberTypeData (String contact_id)
	{
		StringBuilder theReturnString = new StringBuilder();
		
		Context aContext = TodoProApp.getContext();
		
		int i;
		int count;
		Cursor phones = aContext.getContentResolver().query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
				ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?",
				new String[]{contact_id}, null);
		count = phones.getCount();
		for (i=0; i<count; i++) {
			
			String phoneType = null;
			String phoneNumber = null;
			int index;
			String existingString = null;
			
			phones.moveToPosition(i);
		 
			index = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
			if (index != -1) {
				phoneNumber = phones.getString(index);
			}
			index = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);
			if (index != -1) {
				int type = phones.getInt(index);
				// Codes other than those listed become "Other"; when the type column is missing,
				// phoneType stays null and the row is skipped.
				switch (type) {
				case 1:
					phoneType = "Home";
					break;
				case 2:
					phoneType = "Mobile";
					break;
				case 3:
					phoneType = "Work";
					break;
				case 12:
					phoneType = "Main";
					break;
				case 17:
					phoneType = "Work Mobile";
					break;
				default:
					phoneType = "Other";
					break;
				}
			}
			if (phoneNumber != null && phoneType != null) {
				existingString = String.format("%s: %s\n", phoneType, phoneNumber);
				theReturnString.append(existingString);
			}
		}
		phones.close();

		String result = null;
		
		String returnString = theReturnString.toString();
		
		// An empty builder means no row produced a line, so callers get null.
		if (returnString.length() > 0) {
			result = returnString;
		}
		
		return (result);
	}
	/**
	 * Follows the same steps as getPhoneNumberTypeData over email rows, with its own codes: 1, 2
	 * and 4 get labels and any other code becomes "Other".
	 */
	public static String getEmailTypeData (String contact_id)
	{
		StringBuilder theReturnString = new StringBuilder();
		
		Context aContext = TodoProApp.getContext();
		
		int i;
		int count;
		Cursor phones = aContext.getContentResolver().query(
				ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
				ContactsContract.CommonDataKinds.Email.CONTACT_ID + "=?",
				new String[]{contact_id}, null);
		count = phones.getCount();
		for (i=0; i<count; i++) {
			
			String emailType = null;
			String email = null;
			int index;
			String existingString = null;
			
			phones.moveToPosition(i);
		 
			index = phones.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);
			if (index != -1) {
				email = phones.getString(index);
			}
			index = phones.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE);
			if (index != -1) {
				int type = phones.getInt(index);
				switch (type) {
				case 1:
					emailType = "Home";
					break;
				case 2:
					emailType = "Work";
					break;
				case 4:
					emailType = "Mobile";
					break;
				default:
					emailType = "Other";
					break;
				}
			}
			if (email != null && emailType != null) {
				existingString = String.format("%s: %s\n", emailType, email);			
				theReturnString.append(existingString);
			}
		}
		phones.close();

		String result = null;
		
		String returnString = theReturnString.toString();
		
		if (returnString.length() > 0) {
			result = returnString;
		}
		
		return (result);
	}
	public static String getAddressTypeData (String contact_id)
	{
		StringBuilder theReturnString = new StringBuilder();
		
		Context aContext = TodoProApp.getContext();
		
		int i;
		int count;
		Cursor phones = aContext.getContentResolver().query(
				ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI, null,
				ContactsContract.CommonDataKinds.StructuredPostal.CONTACT_ID + "=?",
				new String[]{contact_id}, null);
		count = phones.getCount();
		for (i=0; i<count; i++) {
			
			String addressType = null;
			String address = null;
			int index;
			String existingString = null;
			
			phones.moveToPosition(i);
		 
			index = phones.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS);
			if (index != -1) {
				address = phones.getString(index);
				if (address != null) {
					// Newlines inside a formatted address become spaces, so each address stays on
					// a single line of the result.
					address = address.replace("\n", " ");
				}
			}
			index = phones.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.TYPE);
			if (index != -1) {
				int type = phones.getInt(index);
				switch (type) {
				case 1:
					addressType = "Home";
					break;
				case 2:
					addressType = "Work";
					break;
				default:
					addressType = "Other";
					break;
				}
			}
			if (address != null && addressType != null) {
				existingString = String.format("%s: %s\n", addressType, address);			
				theReturnString.append(existingString);
			}
		}
		phones.close();

		String result = null;
		
		String returnString = theReturnString.toString();
		
		if (returnString.length() > 0) {
			result = returnString;
		}
		
		return (result);
	}
	/**
	 * Null input gives null; otherwise the result is a list, possibly empty, of trimmed non-blank
	 * lines. The prefix checks are case-sensitive and test only the start of the line, so
	 * "Contact:" is kept. Example: "contact: 12\nMobile: 555-0100\n----\n" gives one item,
	 * "Mobile: 555-0100".
	 */
	public static ArrayList<String> parseItemsFromTaskType(String type_data)
	{
		// Items are delimited by new lines; separator, contact and name lines are skipped.
	    ArrayList<String> result = null;
	    if (type_data != null) {
	    	result = new ArrayList<String>();    	
	    
	    	String[] lines = type_data.split("\n");
	    	int i;
	    	for (i = 0; i < lines.length; i++) {
	    		String line;
	    		line = lines[i].trim();
	    		if (line.length() != 0) {
	    			if (line.regionMatches(0, "----", 0, 4) == true) {
	    				continue;
	    			}
	    			if (line.regionMatches(0, "contact:", 0, 8) == true) {
	    				continue;
	    			}
	    			if (line.regionMatches(0, "name:", 0, 5) == true) {
	    				continue;
	    			}
	    			result.add(line);
	    		}
	    	}    	
	    }
    	return (result);     	
	}
}
