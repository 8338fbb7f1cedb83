/*
 * Turns a chosen task type into either an in-place change of the task being edited or a launch of
 * the task editor for a new task. A type choice arrives in onTaskTypePicked; codes 2 to 5 open a
 * two-option picker whose answer returns through apItemPickerItemPicked, and typed text or a URL
 * returns through onTextEdited. Contact and location choices go out through the host activity's
 * startActivityForResult, so the host must hand its results to handleActivityResult. All paths
 * share the public activity, parentTask, editedTask and listener fields, which must be set before
 * the first callback. Type details are stored as a text block: a header line, "key: value" lines
 * and an end line.
 */
package com.wellerix.todopro.activity.tasks;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.util.Log;

import com.wellerix.todopro.R;
import com.wellerix.todopro.activity.APItemPicker;
import com.wellerix.todopro.activity.StringEditorDialog;
import com.wellerix.todopro.database.TodoTask;
import com.wellerix.todopro.database.TodoTaskTypeHelper;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

/**
 * Acts as the listener for the type picker, the item picker and the text editor dialogs it
 * creates, passing itself as their listener so each user step comes back into this object.
 */
public class TaskTypeHandler implements TaskTypePicker.TaskTypePickerListener, APItemPicker.APItemPickerListener, StringEditorDialog.TextEditorListener {

	/**
	 * Request codes for startActivityForResult; handleActivityResult matches on these exact
	 * values, so they must stay distinct from any other request codes the host activity uses.
	 */
	private static final int CONTACT_CALL_TYPE_PICKER_RESULT = 1001;
	private static final int CONTACT_EMAIL_TYPE_PICKER_RESULT = 1002;
	private static final int CONTACT_SMS_TYPE_PICKER_RESULT = 1003;
	private static final int CONTACT_LOCATION_TYPE_PICKER_RESULT = 1004;
	private static final int LOCATION_PICKER_RESULT = 1010;
	
	/**
	 * Needed by every path for dialogs, string resources, the fragment manager and intents; a null
	 * activity makes any callback throw.
	 */
	public FragmentActivity activity = null;
	/**
	 * When set, every new task launched from here carries its task_id as the parent id extra; it
	 * also decides whether a project or checklist may be created at all.
	 */
	public TodoTask parentTask = null;
	/**
	 * When set, choices rewrite this task's task_type and type_data in place instead of launching
	 * the editor; it is also the source of prefilled text in the editor dialogs.
	 */
	public TodoTask editedTask = null;
	/**
	 * Optional; every notification is skipped when null, and it fires only on the editing path,
	 * never when a new task is launched.
	 */
	public TaskTypeHandlerListener listener = null;
	
	/**
	 * Receives the new type code right after editedTask has been changed, so the caller can
	 * refresh its view of that task.
	 */
	public interface TaskTypeHandlerListener {
		public void taskTypeChanged(int taskType);
	}
	
	/**
	 * Entry point for a picked type code. Types 0, 1 and 7 need no extra data and take effect at
	 * once; 2 to 5 ask whether to use a contact or a manual value; 6 asks for a web address; any
	 * other code only shows an alert. Example: code 3 with no edited task shows the picker titled
	 * with the SMS string and pickerId 3.
	 */
	@Override
	public void onTaskTypePicked(int taskType) {
		switch ( taskType ) {
		case 0:
			// Switching an edited task to a plain task drops its type_data, so any stored contact
			// or URL details are lost.
			if ( editedTask != null ) {
				editedTask.task_type = 0;
				editedTask.type_data = null;
				if ( listener != null )
					listener.taskTypeChanged(0);
			} else {
				// Without an edited task, we are creating a new task
				Intent intent = new Intent(activity, TaskEditor.class);
				// A plain task may sit under any parent, so the parent id is passed whenever one
				// is set.
				intent.putExtra("com.wellerix.todopro.TODO_TASK_TYPE", 0);
				if ( parentTask != null ) {
					intent.putExtra("com.wellerix.todopro.TODO_TASK_PARENT_ID", parentTask.task_id);
				}
				activity.startActivity(intent);
			}
			break;
		case 1:
			if ( editedTask != null ) {
				// Task being edited, make it a project
				if ( editedTask.isSubtask() == false ) {
					editedTask.task_type = 1;
					editedTask.type_data = null;
					if ( listener != null )
						listener.taskTypeChanged(1);
				}
			} else if ( parentTask != null ) {
				// A project cannot be put inside another task, show an alert dialog
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
			 
				// With a parent set, a new project is refused: the dialog only informs, and no
				// task is created.
				alertDialogBuilder.setTitle("Request not possible");
				alertDialogBuilder.setMessage("We've made a mistake and almost allowed you to put a project inside another projects or checklist which would not work!  Let us know you if you see this message.");
				alertDialogBuilder.setCancelable(true);
				alertDialogBuilder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
					}
				});
			 
				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.show();
			} else {
				// Without an edited task, we are creating a new task
				Intent intent = new Intent(activity, TaskEditor.class);
				// No parent id is added because this branch runs only when parentTask is null.
				intent.putExtra("com.wellerix.todopro.TODO_TASK_TYPE", 1);
				activity.startActivity(intent);
			}
			break;
		case 2: {
			// The order of choices matters: index 0 means pick a contact and index 1 means enter a
			// value, which is exactly how apItemPickerItemPicked reads the index.
			ArrayList<String> choices = new ArrayList<String>();
			choices.add("Select a Contact");
			choices.add("Enter a Phone Number");
			
			APItemPicker  newPicker = new APItemPicker();
			newPicker.items = choices;
			newPicker.listener = this;
			newPicker.title = activity.getString(R.string.task_type_call);
			// The picker id echoes the type code so apItemPickerItemPicked can tell call, SMS,
			// email and visit answers apart.
			newPicker.pickerId = taskType;
			newPicker.show(activity.getSupportFragmentManager(), "phoneNumberPicker");
			}
			break;
		case 3: {
			ArrayList<String> choices = new ArrayList<String>();
			choices.add("Select a Contact");
			choices.add("Enter a Phone Number");
			
			APItemPicker  newPicker = new APItemPicker();
			newPicker.items = choices;
			newPicker.listener = this;
			newPicker.title = activity.getString(R.string.task_type_sms);
			newPicker.pickerId = taskType;
			newPicker.show(activity.getSupportFragmentManager(), "phoneNumberPicker");
			}			
			break;
		case 4:  {
			ArrayList<String> choices = new ArrayList<String>();
			choices.add("Select a Contact");
			choices.add("Enter an Email Address");
			
			APItemPicker  newPicker = new APItemPicker();
			newPicker.items = choices;
			newPicker.listener = this;
			newPicker.title = activity.getString(R.string.task_type_email);
			newPicker.pickerId = taskType;
			newPicker.show(activity.getSupportFragmentManager(), "emailPicker");
			}
			break;
		case 5:  {
			ArrayList<String> choices = new ArrayList<String>();
			choices.add("Select a Contact");
			// For a visit, the second choice opens the location picker rather than a text editor.
			choices.add("Select a Location");
			
			APItemPicker  newPicker = new APItemPicker();
			newPicker.items = choices;
			newPicker.listener = this;
			newPicker.title = activity.getString(R.string.task_type_visit);
			newPicker.pickerId = taskType;
			newPicker.show(activity.getSupportFragmentManager(), "phoneNumberPicker");
			}
			break;
		case 6:  {
			StringEditorDialog textEditor = new StringEditorDialog();
			textEditor.title = activity.getString(R.string.task_type_web);
			textEditor.stringHint = activity.getString(R.string.task_type_url_hint);
			textEditor.editorId = taskType;
			textEditor.listener = this;
			if ( editedTask != null && editedTask.task_type == TodoTask.TASK_TYPE_URL ) {
				ArrayList<String> sites = TodoTaskTypeHelper.parseItemsFromTaskType(editedTask.type_data);
				if ( sites != null && sites.size() > 0 ) {
					String urlSite = sites.get(0);
					urlSite = urlSite.substring(urlSite.indexOf(":") + 1).trim();
					textEditor.string = urlSite;
				}
			}
			// URI keyboard variation for entering web addresses.
			textEditor.keyboardInputType = InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_URI;
			textEditor.show(activity.getSupportFragmentManager(), "EditWebAddress");
			}
			break;
		case 7:
			// An edited task becomes a checklist at once, with its type_data cleared, whatever its
			// parent.
			if ( editedTask != null ) {
				editedTask.task_type = 7;
				editedTask.type_data = null;
				if ( listener != null )
					listener.taskTypeChanged(7);
			} else {
				// Only a checklist parent blocks a new checklist; any other parent, or none, lets
				// the editor open with the parent id when there is one.
				if ( parentTask != null && parentTask.isChecklist() ) {
					// throw alert dialog
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
				 
					alertDialogBuilder.setTitle("Request not possible");
					alertDialogBuilder.setMessage("We've made a mistake and almost allowed you to put a checklist inside another checklist which would not work!  Let us know you if you see this message.");
					alertDialogBuilder.setCancelable(true);
					alertDialogBuilder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int id) {
						}
					});
				 
					AlertDialog alertDialog = alertDialogBuilder.create();
					alertDialog.show();
				} else {
					// Without an edited task and without being in a checklist, we are creating a new task
					Intent intent = new Intent(activity, TaskEditor.class);
					intent.putExtra("com.wellerix.todopro.TODO_TASK_TYPE", 7);
					if ( parentTask != null ) {
						intent.putExtra("com.wellerix.todopro.TODO_TASK_PARENT_ID", parentTask.task_id);
					}
					activity.startActivity(intent);
				}
			}
			break;
		default:
			// Any unhandled type code ends here; the task and listener are left untouched.
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
			 
			alertDialogBuilder.setTitle("Feature not implemented");
			alertDialogBuilder.setMessage("That feature has not yet been implemented but will be coming soon.");
			alertDialogBuilder.setCancelable(true);
			alertDialogBuilder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
				}
			});
			 
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
			break;
		}
		
	}

	//
	//
	//  activity result when a contact is picked for an operation
	//
	//
	public Boolean handleActivityResult( int requestCode, int resultCode, Intent data ) {
		// Only successful results are processed. Returns true when the request code is one of the
		// five handled here, even when processing stopped early or failed, and false otherwise,
		// including a cancelled result, so the host can route the result elsewhere.
		if (resultCode == activity.RESULT_OK) {
			switch ( requestCode ) {
			case LOCATION_PICKER_RESULT: {
				// The location picker returns its text in the "Address" extra, stored under the
				// key "other". Example: "Central Station" gives type_data "---- Task Type:
				// Location ----\nother: Central Station\n---- End Task Type ----" and the name
				// "Visit Central Station".
				String address = data.getStringExtra("Address");
				StringBuilder sb = new StringBuilder();
				sb.append("---- Task Type: Location ----\n");
				sb.append(String.format("other: %s\n", address));
				sb.append("---- End Task Type ----");
				
				// The name is built on both paths but used only when launching the editor; an
				// edited task keeps its existing name.
				String newTaskName = String.format("Visit %s", address);
				if ( editedTask != null ) {
					editedTask.task_type = 5;
					editedTask.type_data = sb.toString();
					if ( listener != null )
						listener.taskTypeChanged(5);
				} else {
					Intent intent = new Intent(activity, TaskEditor.class);
					intent.putExtra("com.wellerix.todopro.TODO_TASK_TYPE", 5);
					intent.putExtra("com.wellerix.todopro.TODO_TASK_NAME", newTaskName);
					intent.putExtra("com.wellerix.todopro.TODO_TASK_TYPE_DATA", sb.toString());
					if ( parentTask != null ) {
						intent.putExtra("com.wellerix.todopro.TODO_TASK_PARENT_ID", parentTask.task_id);
					}
					activity.startActivity(intent);
				}
				return true;
			}
			case CONTACT_CALL_TYPE_PICKER_RESULT:
				// Any exception from here on, such as a missing URI or a failing contact lookup,
				// is logged and swallowed, and the result still counts as handled.
				try {
					// Get the URI and query the content provider for the phone number
					Uri result = data.getData();
					// The last path segment of the picked contact URI is taken as the contact id
					// for every helper lookup below.
					String id = result.getLastPathSegment();
					String contactName = TodoTaskTypeHelper.getContactName(id);
					// An unresolved contact name ends handling quietly, with no dialog and no
					// change.
					if ( contactName == null )
						return true;
					// A null result means the contact has no phone numbers; the user is told, and
					// neither the task nor the listener is touched.
					String callTaskData = TodoTaskTypeHelper.getPhoneNumberTypeData(id);
					if ( callTaskData == null ) {
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
						 
						alertDialogBuilder.setTitle("No Phone Numbers");
						alertDialogBuilder.setMessage(contactName + " has no phone numbers and cannot be called.");
						alertDialogBuilder.setCancelable(true);
						alertDialogBuilder.setPositiveButton("Close",null);
						AlertDialog alertDialog = alertDialogBuilder.create();
						alertDialog.show();
						
						return true;
					}
					
					// The helper's text is inserted as-is between the header and contact lines and
					// the end line, so any line breaks it needs must come from the helper itself.
					StringBuilder sb = new StringBuilder();
					sb.append("---- Task Type: Call ----\n");
					sb.append(String.format("contact: %s\n", contactName));
					sb.append(callTaskData);
					sb.append("---- End Task Type ----");
					
					String newTaskName = String.format("Call %s", contactName);
					if ( editedTask != null ) {
						editedTask.task_type = 2;
						editedTask.type_data = sb.toString();
						if ( listener != null )
							listener.taskTypeChanged(2);
					} else {
						Intent intent = new Intent(activity, TaskEditor.class);
						intent.putExtra("com.wellerix.todopro.TODO_TASK_TYPE", 2);
						intent.putExtra("com.wellerix.todopro.TODO_TASK_NAME", newTaskName);
						intent.putExtra("com.wellerix.todopro.TODO_TASK_TYPE_DATA", sb.toString());
						if ( parentTask != null ) {
							intent.putExtra("com.wellerix.todopro.TODO_TASK_PARENT_ID", parentTask.task_id);
						}
						activity.startActivity(intent);
					}
				} catch ( Exception e ) {
					Log.e("TodoTasksView", "Failed to get contact phone information", e);
				}
				return true;
				
			// Same flow as the call case, but reads the contact's email data and stores type 4
			// under an "Email" header.
			case CONTACT_EMAIL_TYPE_PICKER_RESULT:
				try {
					// Get the URI and query the content provider for the email addresses
					Uri result = data.getData();
					String id = result.getLastPathSegment();
					String contactName = TodoTaskTypeHelper.getContactName(id);
					if ( contactName == null )
						return true;
					String emailTaskData = TodoTaskTypeHelper.getEmailTypeData(id);
					if ( emailTaskData == null ) {
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
						 
						alertDialogBuilder.setTitle("No Email Addresses");
						alertDialogBuilder.setMessage(contactName + " has no email addresses and cannot be emailed.");
						alertDialogBuilder.setCancelable(true);
						alertDialogBuilder.setPositiveButton("Close",null);
						AlertDialog alertDialog = alertDialogBuilder.create();
						alertDialog.show();
						
						return true;
					}

					StringBuilder sb = new StringBuilder();
					sb.append("---- Task Type: Email ----\n");
					sb.append(String.format("contact: %s\n", contactName));
					sb.append(emailTaskData);
					sb.append("---- End Task Type ----");
					
					String newTaskName = String.format("Email %s", contactName);
					if ( editedTask != null ) {
						editedTask.task_type = 4;
						editedTask.type_data = sb.toString();
						if ( listener != null )
							listener.taskTypeChanged(4);
					} else {
						Intent intent = new Intent(activity, TaskEditor.class);
						intent.putExtra("com.wellerix.todopro.TODO_TASK_TYPE", 4);
						intent.putExtra("com.wellerix.todopro.TODO_TASK_NAME", newTaskName);
						intent.putExtra("com.wellerix.todopro.TODO_TASK_TYPE_DATA", sb.toString());
						if ( parentTask != null ) {
							intent.putExtra("com.wellerix.todopro.TODO_TASK_PARENT_ID", parentTask.task_id);
						}
						activity.startActivity(intent);
					}
				} catch ( Exception e ) {
					Log.e("TodoTasksView", "Failed to get contact phone information", e);
				}
				return true;
				
			// Reuses the phone number lookup from the call case; only the header, the name prefix
			// and the stored type 3 differ.
			case CONTACT_SMS_TYPE_PICKER_RESULT:
				try {
					// Get the URI and query the content provider for the phone number
					Uri result = data.getData();
					String id = result.getLastPathSegment();
					String contactName = TodoTaskTypeHelper.getContactName(id);
					if ( contactName == null )
						return true;
					String callTaskData = TodoTaskTypeHelper.getPhoneNumberTypeData(id);
					if ( callTaskData == null ) {
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
						 
						alertDialogBuilder.setTitle("No Phone Numbers");
						alertDialogBuilder.setMessage(contactName + " has no phone numbers and cannot be messaged.");
						alertDialogBuilder.setCancelable(true);
						alertDialogBuilder.setPositiveButton("Close",null);
						AlertDialog alertDialog = alertDialogBuilder.create();
						alertDialog.show();
						
						return true;
					}
					
					StringBuilder sb = new StringBuilder();
					sb.append("---- Task Type: SMS ----\n");
					sb.append(String.format("contact: %s\n", contactName));
					sb.append(callTaskData);
					sb.append("---- End Task Type ----");
					
					String newTaskName = String.format("SMS %s", contactName);
					if ( editedTask != null ) {
						editedTask.task_type = 3;
						editedTask.type_data = sb.toString();
						if ( listener != null )
							listener.taskTypeChanged(3);
					} else {
						Intent intent = new Intent(activity, TaskEditor.class);
						intent.putExtra("com.wellerix.todopro.TODO_TASK_TYPE", 3);
						intent.putExtra("com.wellerix.todopro.TODO_TASK_NAME", newTaskName);
						intent.putExtra("com.wellerix.todopro.TODO_TASK_TYPE_DATA", sb.toString());
						if ( parentTask != null ) {
							intent.putExtra("com.wellerix.todopro.TODO_TASK_PARENT_ID", parentTask.task_id);
						}
						activity.startActivity(intent);
					}
				} catch ( Exception e ) {
					Log.e("TodoTasksView", "Failed to get contact phone information", e);
				}
				return true;
				
			// Stores the same type 5 as the location picker result, but with a "contact:" line
			// followed by the contact's address data instead of a single "other:" line.
			case CONTACT_LOCATION_TYPE_PICKER_RESULT:
				try {
					// Get the URI and query the content provider for the addresses
					Uri result = data.getData();
					String id = result.getLastPathSegment();
					String contactName = TodoTaskTypeHelper.getContactName(id);
					if ( contactName == null )
						return true;
					String addrTaskData = TodoTaskTypeHelper.getAddressTypeData(id);
					if ( addrTaskData == null ) {
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
						 
						alertDialogBuilder.setTitle("No Addresses");
						alertDialogBuilder.setMessage(contactName + " has no addresses and cannot be used to visit a location.");
						alertDialogBuilder.setCancelable(true);
						alertDialogBuilder.setPositiveButton("Close",null);
						AlertDialog alertDialog = alertDialogBuilder.create();
						alertDialog.show();
						
						return true;
					}

					StringBuilder sb = new StringBuilder();
					sb.append("---- Task Type: Location ----\n");
					sb.append(String.format("contact: %s\n", contactName));
					sb.append(addrTaskData);
					sb.append("---- End Task Type ----");
					
					String newTaskName = String.format("Visit %s", contactName);
					if ( editedTask != null ) {
						editedTask.task_type = 5;
						editedTask.type_data = sb.toString();
						if ( listener != null )
							listener.taskTypeChanged(5);
					} else {
						Intent intent = new Intent(activity, TaskEditor.class);
						intent.putExtra("com.wellerix.todopro.TODO_TASK_TYPE", 5);
						intent.putExtra("com.wellerix.todopro.TODO_TASK_NAME", newTaskName);
						intent.putExtra("com.wellerix.todopro.TODO_TASK_TYPE_DATA", sb.toString());
						if ( parentTask != null ) {
							intent.putExtra("com.wellerix.todopro.TODO_TASK_PARENT_ID", parentTask.task_id);
						}
						activity.startActivity(intent);
					}
				} catch ( Exception e ) {
					Log.e("TodoTasksView", "Failed to get contact address information", e);
				}
				return true;
			}
		} else {
			// gracefully handle failure
			Log.d("TodoTasksView", "The resultCode was not RESULT_OK");
		}
		// Reached for cancelled results and for request codes not handled above.
		return false;
	}

	/**
	 * Routes a picker answer by pickerId, the type code set in onTaskTypePicked, and by index, the
	 * choice position. Index 0 launches the system contact picker with the matching request code;
	 * index 1 opens a text editor whose editorId carries the type on to onTextEdited. Index values
	 * other than 0 and 1 and unknown picker ids do nothing.
	 */
	@Override
	public void apItemPickerItemPicked(int pickerId, int index,	ArrayList<String> items) {
		switch ( pickerId ) {
		case 2:
			switch ( index ) {
			case 0: {
				// Select a contact
				Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
				// The contact picker result goes to the host activity, which has to forward it to
				// handleActivityResult with this request code.
				activity.startActivityForResult(contactPickerIntent, CONTACT_CALL_TYPE_PICKER_RESULT);
				}
				break;
			case 1: {
				StringEditorDialog textEditor = new StringEditorDialog();
				textEditor.title = activity.getString(R.string.task_type_call);
				textEditor.stringHint = activity.getString(R.string.task_type_call_hint);
				// Editor id 2 sends the typed number to the call branch of onTextEdited.
				textEditor.editorId = 2;
				textEditor.listener = this;
				// An existing call or SMS task prefills the number, so switching between the two
				// keeps it; the value is the text after the first colon of the first parsed item,
				// trimmed.
				if ( editedTask != null && (editedTask.task_type == TodoTask.TASK_TYPE_CALL || editedTask.task_type == TodoTask.TASK_TYPE_SMS) ) {
					ArrayList<String> strings = TodoTaskTypeHelper.parseItemsFromTaskType(editedTask.type_data);
					if ( strings != null && strings.size() > 0 ) {
						String item = strings.get(0);
						item = item.substring(item.indexOf(":") + 1).trim();
						textEditor.string = item ;
					}
				}
				// Phone keyboard for number entry.
				textEditor.keyboardInputType = InputType.TYPE_CLASS_PHONE;
				textEditor.show(activity.getSupportFragmentManager(), "EditPhoneNumber");
			}
				break;
			default:
				break;
			}
			break;
		case 4:
			switch ( index ) {
			case 0: {
				// Select a contact
				Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
				activity.startActivityForResult(contactPickerIntent, CONTACT_EMAIL_TYPE_PICKER_RESULT);
				}
				break;
			case 1: {
				StringEditorDialog textEditor = new StringEditorDialog();
				textEditor.title = activity.getString(R.string.task_type_email);
				textEditor.stringHint = activity.getString(R.string.task_type_email_hint);
				// Editor id 4 sends the typed address to the email branch of onTextEdited.
				textEditor.editorId = 4;
				textEditor.listener = this;
				// Only an existing email task prefills the editor, using the same first-item,
				// after-first-colon rule.
				if ( editedTask != null && editedTask.task_type == TodoTask.TASK_TYPE_EMAIL ) {
					ArrayList<String> strings = TodoTaskTypeHelper.parseItemsFromTaskType(editedTask.type_data);
					if ( strings != null && strings.size() > 0 ) {
						String item = strings.get(0);
						item = item.substring(item.indexOf(":") + 1).trim();
						textEditor.string = item ;
					}
				}
				textEditor.keyboardInputType = InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
				textEditor.show(activity.getSupportFragmentManager(), "EditEmailAddress");
			}
				break;
			default:
				break;
			}
			break;
		case 3:
			switch ( index ) {
			case 0: {
				// Select a contact
				Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
				activity.startActivityForResult(contactPickerIntent, CONTACT_SMS_TYPE_PICKER_RESULT);
				}
				break;
			case 1: {
				StringEditorDialog textEditor = new StringEditorDialog();
				textEditor.title = activity.getString(R.string.task_type_sms);
				// The SMS editor shares the call hint string, since both take a phone number.
				textEditor.stringHint = activity.getString(R.string.task_type_call_hint);
				// Editor id 3 sends the typed number to the SMS branch of onTextEdited.
				textEditor.editorId = 3;
				textEditor.listener = this;
				if ( editedTask != null && (editedTask.task_type == TodoTask.TASK_TYPE_CALL || editedTask.task_type == TodoTask.TASK_TYPE_SMS) ) {
					ArrayList<String> strings = TodoTaskTypeHelper.parseItemsFromTaskType(editedTask.type_data);
					if ( strings != null && strings.size() > 0 ) {
						String item = strings.get(0);
						item = item.substring(item.indexOf(":") + 1).trim();
						textEditor.string = item ;
					}
				}
				textEditor.keyboardInputType = InputType.TYPE_CLASS_PHONE;
				textEditor.show(activity.getSupportFragmentManager(), "EditPhoneNumber");
			}
				break;
			default:
				break;
			}			
			break;
		case 5:
			switch ( index ) {
			case 0: {
				// Select a contact
				Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
				activity.startActivityForResult(contactPickerIntent, CONTACT_LOCATION_TYPE_PICKER_RESULT);
				}
				break;
			case 1: {
				// Select an arbitrary location
				Intent intent = new Intent(activity, LocationPicker.class);
				activity.startActivityForResult(intent, LOCATION_PICKER_RESULT);
			}
				break;
			default:
				break;
			}
			
			
			break;
		default:
			break;
		}
	}

	/**
	 * Receives text typed in an editor opened by this class. Empty text does nothing, and editor
	 * ids other than 2, 3, 4 and 6 are ignored. Typed values are stored under the key "other",
	 * except URLs, which use "url".
	 */
	@Override
	public void onTextEdited(int editorId, String text) {
		switch ( editorId ) {
		case 2:
			if ( text.length() != 0 ) {
				StringBuilder sb = new StringBuilder();
				sb.append("---- Task Type: Call ----\n");
				// Example: typing "555 0100" gives type_data "---- Task Type: Call ----\nother:
				// 555 0100\n---- End Task Type ----" and the task name "Call 555 0100".
				sb.append(String.format("other: %s\n", text));
				sb.append("---- End Task Type ----");
				
				String newTaskName = String.format("Call %s", text);
				if ( editedTask != null ) {
					editedTask.task_type = 2;
					editedTask.type_data = sb.toString();
					if ( listener != null )
						listener.taskTypeChanged(2);
				} else {
					Intent intent = new Intent(activity, TaskEditor.class);
					intent.putExtra("com.wellerix.todopro.TODO_TASK_TYPE", 2);
					intent.putExtra("com.wellerix.todopro.TODO_TASK_NAME", newTaskName);
					intent.putExtra("com.wellerix.todopro.TODO_TASK_TYPE_DATA", sb.toString());
					if ( parentTask != null ) {
						intent.putExtra("com.wellerix.todopro.TODO_TASK_PARENT_ID", parentTask.task_id);
					}
					activity.startActivity(intent);
				}
			}
			break;
		case 4:
			if ( text.length() != 0 ) {
				StringBuilder sb = new StringBuilder();
				sb.append("---- Task Type: Email ----\n");
				// The typed address is stored as entered; nothing here checks its format.
				sb.append(String.format("other: %s\n", text));
				sb.append("---- End Task Type ----");
				
				String newTaskName = String.format("Email %s", text);
				if ( editedTask != null ) {
					editedTask.task_type = 4;
					editedTask.type_data = sb.toString();
					if ( listener != null )
						listener.taskTypeChanged(4);
				} else {
					Intent intent = new Intent(activity, TaskEditor.class);
					intent.putExtra("com.wellerix.todopro.TODO_TASK_TYPE", 4);
					intent.putExtra("com.wellerix.todopro.TODO_TASK_NAME", newTaskName);
					intent.putExtra("com.wellerix.todopro.TODO_TASK_TYPE_DATA", sb.toString());
					if ( parentTask != null ) {
						intent.putExtra("com.wellerix.todopro.TODO_TASK_PARENT_ID", parentTask.task_id);
					}
					activity.startActivity(intent);
				}
			}
			break;
		case 3:
			if ( text.length() != 0 ) {
					StringBuilder sb = new StringBuilder();
					sb.append("---- Task Type: SMS ----\n");
					// Same record as the call branch but under an "SMS" header, with type 3 and an
					// "SMS" name prefix.
					sb.append(String.format("other: %s\n", text));
					sb.append("---- End Task Type ----");
					
					String newTaskName = String.format("SMS %s", text);
					if ( editedTask != null ) {
						editedTask.task_type = 3;
						editedTask.type_data = sb.toString();
						if ( listener != null )
							listener.taskTypeChanged(3);
					} else {
						Intent intent = new Intent(activity, TaskEditor.class);
						intent.putExtra("com.wellerix.todopro.TODO_TASK_TYPE", 3);
						intent.putExtra("com.wellerix.todopro.TODO_TASK_NAME", newTaskName);
						intent.putExtra("com.wellerix.todopro.TODO_TASK_TYPE_DATA", sb.toString());
						if ( parentTask != null ) {
							intent.putExtra("com.wellerix.todopro.TODO_TASK_PARENT_ID", parentTask.task_id);
						}
						activity.startActivity(intent);
					}
				}
			break;
		case 6:
			if ( text.length() != 0 ) {
					// Prefix a scheme when the text is not a valid URL
					String urlText = text;
					try {
						new URL(urlText);
					} catch ( MalformedURLException e ) {
						urlText = "http://" + text;
					}
					StringBuilder sb = new StringBuilder();
					sb.append("---- Task Type: URL ----\n");
					sb.append(String.format("url: %s\n", urlText));
					sb.append("---- End Task Type ----");
					
					// The task name uses the text as typed, not the prefixed URL, so "example.com"
					// gives "Visit example.com".
					String newTaskName = String.format("Visit %s", text);
					if ( editedTask != null ) {
						// Stores type 6, the same code that onTaskTypePicked uses to open this URL
						// editor.
						editedTask.task_type = 6;
						editedTask.type_data = sb.toString();
						if ( listener != null )
							listener.taskTypeChanged(6);
					} else {
						Intent intent = new Intent(activity, TaskEditor.class);
						intent.putExtra("com.wellerix.todopro.TODO_TASK_TYPE", 6);
						intent.putExtra("com.wellerix.todopro.TODO_TASK_NAME", newTaskName);
						intent.putExtra("com.wellerix.todopro.TODO_TASK_TYPE_DATA", sb.toString());
						if ( parentTask != null ) {
							intent.putExtra("com.wellerix.todopro.TODO_TASK_PARENT_ID", parentTask.task_id);
						}
						activity.startActivity(intent);
					}
				}			
			break;
		}
	}
}
