/*
 * Keeps one app-wide multi-selection of tasks and checklist items (taskitos) and applies one bulk
 * edit to all of them on a background thread. Callers toggle items in and out, set mode, then show
 * a picker. The picker calls back into one of the listener methods, and each of those builds a
 * PerformActionHandler holding the picked value and runs it. The handler reads mode and the live
 * selection from this instance, reports start and finish to the TaskMultiSelectorListener, and
 * clears the selection and its kind counters afterwards. Moving out of a project or checklist
 * needs no picker, so those actions have their own perform methods that set mode themselves.
 */
package com.wellerix.todopro.activity.tasks;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.wellerix.todopro.activity.CalendarPicker;
import com.wellerix.todopro.activity.ContextEditor;
import com.wellerix.todopro.activity.ContextPicker;
import com.wellerix.todopro.activity.TagEditor;
import com.wellerix.todopro.activity.TagPicker;
import com.wellerix.todopro.activity.lists.ListPicker;
import com.wellerix.todopro.database.TodoContext;
import com.wellerix.todopro.database.TodoContextNone;
import com.wellerix.todopro.database.TodoList;
import com.wellerix.todopro.database.TodoObject;
import com.wellerix.todopro.database.TodoTag;
import com.wellerix.todopro.database.TodoTagNone;
import com.wellerix.todopro.database.TodoTask;
import com.wellerix.todopro.database.TodoTaskito;
import com.wellerix.todopro.utils.APDate;

import java.util.ArrayList;
import java.util.Date;

public class TaskMultiSelector implements CalendarPicker.OnDatePickedListener, ListPicker.OnListPickedListener, ProjectChecklistPicker.ProjectChecklistPickerListener, ContextPicker.ContextPickerListener, TagPicker.TagPickerListener {

	/**
	 * The handler switches on these values. With ACTION_MODE_NONE it sends no start notice and
	 * changes no item, but onPostExecute still clears the selection and sends the finish notice.
	 */
	public final static int ACTION_MODE_NONE = 0;
	public final static int ACTION_MODE_START_DATE = 1;
	public final static int ACTION_MODE_DUE_DATE = 2;
	public final static int ACTION_MODE_MOVE_LIST = 3;
	public final static int ACTION_MODE_MOVE_IN_PROJECT = 4;
	public final static int ACTION_MODE_MOVE_OUT_PROJECT = 5;
	public final static int ACTION_MODE_MOVE_IN_CHECKLIST = 6;
	public final static int ACTION_MODE_MOVE_OUT_CHECKLIST = 7;
	public final static int ACTION_MODE_MOVE_IN_CONTEXT = 8;
	public final static int ACTION_MODE_ADD_TAGS = 9;
	
	/**
	 * Created lazily by sharedInstance, so every screen that asks for it reads and changes the
	 * same selection.
	 */
	private static TaskMultiSelector instance;
	/**
	 * These counters track how many selected items have each kind, letting selectionHas* answer
	 * without rescanning the list; they change only in toggleTaskSelection and reset in
	 * enable(false) and when a bulk action clears the selection.
	 */
	private int projectCount = 0;
	private int checklistCount = 0;
	private int subtaskCount = 0;
	private int taskitoCount = 0;
	/**
	 * Public so callers can set it directly, and it stays set across actions. mode must be set
	 * before the picker calls back, because the handler reads it only when it runs.
	 */
	public TaskMultiSelectorListener listener = null;
	public int mode = ACTION_MODE_NONE;
	/**
	 * Used only by the context and tag editor callbacks to start an activity. enable(false) sets
	 * it back to null, so it must be set again before those callbacks can fire.
	 */
	public Activity currentActivity = null;
	private Boolean enabled = false;
	/**
	 * Holds each item at most once, because toggleTaskSelection adds an item only when contains()
	 * reports it absent.
	 */
	private ArrayList<TodoObject> selectedTasks = new ArrayList<TodoObject>();

	private TaskMultiSelector() {

	}

	public static synchronized TaskMultiSelector sharedInstance() {
		if (instance == null) {
			instance = new TaskMultiSelector();
		}

		return instance;
	}

	/**
	 * Disabling drops the selection, the counters and the activity. Enabling leaves any current
	 * selection as it is.
	 */
	public void enable(Boolean enable) {
		enabled = enable;
		if (!enabled) {
			selectedTasks.clear();
			projectCount = 0;
			checklistCount = 0;
			subtaskCount = 0;
			taskitoCount = 0;
			currentActivity = null;
		}
	}

	public Boolean enabled() {
		return enabled;
	}

	public int size() {
		return selectedTasks.size();
	}

	public Boolean selectionHasSubtask() {
		return (subtaskCount > 0) ? true : false;
	}

	public Boolean selectionHasProject() {
		return (projectCount > 0) ? true : false;
	}

	public Boolean selectionHasChecklist() {
		return (checklistCount > 0) ? true : false;
	}

	public Boolean selectionHasTaskito() {
		return (taskitoCount > 0) ? true : false;
	}

	public void toggleTaskSelection(TodoObject task) {

		if (selectedTasks.contains(task)) {
			selectedTasks.remove(task);
			if (task instanceof TodoTask) {
				TodoTask theTask = (TodoTask) task;
				if (theTask.isProject()) {
					projectCount--;
				}
				if (theTask.isChecklist()) {
					checklistCount--;
				}
				if (theTask.isSubtask()) {
					subtaskCount--;
				}
			} else if (task instanceof TodoTaskito) {
				taskitoCount--;
			}
		} else {
			selectedTasks.add(task);
			if (task instanceof TodoTask) {
				TodoTask theTask = (TodoTask) task;
				if (theTask.isProject()) {
					projectCount++;
				}
				if (theTask.isChecklist()) {
					checklistCount++;
				}
				if (theTask.isSubtask()) {
					subtaskCount++;
				}
			} else if (task instanceof TodoTaskito) {
				taskitoCount++;
			}
		}

	}

	public Boolean taskIsSelected(TodoObject task) {
		return (selectedTasks.contains(task));
	}

	// //////////////////////////////////////////////////////////////////////////
	// OnDatePickedListener Methods
	// //////////////////////////////////////////////////////////////////////////
	@Override
	public void onNoDatePicked() {
		// A null date clears the start date in START_DATE mode. In DUE_DATE mode it clears the due
		// date, and also the due-time flag when that flag is set.
		PerformActionHandler actionHandler = new PerformActionHandler();
		actionHandler.pickedDate = null;
		actionHandler.execute((Void) null);
	}

	@Override
	public void onDatePicked(Date pickedDate) {
		// The picked date is normalized through APDate before use. A null date stays null.
		Date date = null;
		if (pickedDate != null) {
			date = APDate.normalizeDate(pickedDate);
		}
		PerformActionHandler actionHandler = new PerformActionHandler();
		actionHandler.pickedDate = date;
		actionHandler.execute((Void) null);
	}

	/**
	 * No target has to be picked, so the mode is set here and the handler runs at once.
	 */
	public void performMoveOutOfProject() {
		mode = ACTION_MODE_MOVE_OUT_PROJECT;
		PerformActionHandler actionHandler = new PerformActionHandler();
		actionHandler.execute((Void) null);
	}

	public void performMoveOutOfChecklist() {
		mode = ACTION_MODE_MOVE_OUT_CHECKLIST;
		PerformActionHandler actionHandler = new PerformActionHandler();
		actionHandler.execute((Void) null);
	}
	
	@Override
	public void onListPicked(TodoList list) {
		PerformActionHandler actionHandler = new PerformActionHandler();
		actionHandler.pickedList = list;
		actionHandler.execute((Void) null);
	}

	@Override
	public void onProjectChecklistPicked(TodoTask task) {
		PerformActionHandler actionHandler = new PerformActionHandler();
		actionHandler.pickedTask = task;
		actionHandler.execute((Void) null);
	}
	
	@Override
	public void onContextPicked(TodoContext todoContext) {
		PerformActionHandler actionHandler = new PerformActionHandler();
		actionHandler.pickedContext = todoContext;
		actionHandler.execute((Void) null);
	}

	/**
	 * currentActivity must be non-null here, or startActivity throws.
	 */
	@Override
	public void onShowContextEditor() {
		// Show the context editor
		Intent intent = new Intent(this.currentActivity, ContextEditor.class);
		this.currentActivity.startActivity(intent);
	}
	
	@Override
	public void onTagsPicked(ArrayList<TodoTag> tags) {
		PerformActionHandler actionHandler = new PerformActionHandler();
		actionHandler.pickedTags = tags;
		actionHandler.execute((Void) null);
	}
	
	@Override
	public void onShowTagEditor() {
		// Show the new tag editor
		Intent intent = new Intent(this.currentActivity, TagEditor.class);
		this.currentActivity.startActivity(intent);
	}

	/**
	 * One instance per action, because an AsyncTask can be executed only once. The caller fills in
	 * the picked fields before execute, and doInBackground reads only the field that suits the
	 * current mode.
	 */
	public class PerformActionHandler extends AsyncTask<Void, Void, Boolean> {

		public Date pickedDate = null;
		public TodoList pickedList = null;
		public TodoTask pickedTask = null;
		public TodoContext pickedContext = null;
		public ArrayList<TodoTag> pickedTags = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// These early returns skip only the start notice. doInBackground and onPostExecute
			// still run.
			if (mode == ACTION_MODE_NONE) {
				return;
			} else if (size() == 0) {
				return;
			}

			if (listener != null) {
				switch (mode) {
				case ACTION_MODE_START_DATE:
					listener.onTaskMSActionStarted("Setting start dates...");
					break;
				case ACTION_MODE_DUE_DATE:
					listener.onTaskMSActionStarted("Setting due dates...");
					break;
				case ACTION_MODE_MOVE_LIST:
					listener.onTaskMSActionStarted("Moving tasks to list...");
					break;
				case ACTION_MODE_MOVE_IN_PROJECT:
					listener.onTaskMSActionStarted("Moving tasks to project...");
					break;
				case ACTION_MODE_MOVE_OUT_PROJECT:
					listener.onTaskMSActionStarted("Moving tasks out of project...");
					break;
				case ACTION_MODE_MOVE_IN_CHECKLIST:
					listener.onTaskMSActionStarted("Moving tasks to checklist...");
					break;
				case ACTION_MODE_MOVE_OUT_CHECKLIST:
					listener.onTaskMSActionStarted("Moving tasks out of checklist...");
					break;
				case ACTION_MODE_MOVE_IN_CONTEXT:
					listener.onTaskMSActionStarted("Assigning tasks to context...");
					break;
				case ACTION_MODE_ADD_TAGS:
					listener.onTaskMSActionStarted("Adding tags to tasks...");
					break;
				default:
					listener.onTaskMSActionStarted("Making Changes...");
					break;
				}
			}
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			// This is the same list object as selectedTasks, not a copy. onPostExecute clears it
			// after the loop finishes.
			ArrayList<TodoObject> items = selectedTasks;
			for (int x = 0; x < items.size(); x++) {
				TodoObject item = items.get(x);
				TodoTask task;
				TodoTaskito taskito;

				switch (mode) {
					case ACTION_MODE_START_DATE:
						if (item instanceof TodoTask) {
							task = (TodoTask) item;
							// Projects keep their dates in the project_* fields, and other tasks
							// use start_date and due_date. The same split applies to due dates
							// below.
							if (task.isProject()) {
								task.project_start_date = this.pickedDate;
							} else {
								task.start_date = this.pickedDate;
							}
							task.dirty = true;
							TodoTask.updateTask(task, true);
						}
						break;
					case ACTION_MODE_DUE_DATE:
						if (item instanceof TodoTask) {
							task = (TodoTask) item;
							if (task.isProject()) {
								// When the task has a due time, the picked day is combined with
								// the existing due date through APDate.setTimeOnDate. Clearing the
								// date also clears the has-due-time flag, so no time is left
								// without a date.
								if (task.hasProjectDueTime()) {
									if (this.pickedDate != null) {
										task.project_due_date = APDate.setTimeOnDate(this.pickedDate, task.project_due_date);
									} else {
										task.project_due_date = null;
										task.setHasDueTime(false);	
									}
								} else {
									task.project_due_date = this.pickedDate;
								}
							} else {
								if (task.hasDueTime()) {
									if (this.pickedDate != null) {
										task.due_date = APDate.setTimeOnDate(this.pickedDate, task.due_date);
									} else {
										task.due_date = null;
										task.setHasDueTime(false);
									}
								} else {
									task.due_date = this.pickedDate;
								}
							}
							task.dirty = true;
							TodoTask.updateTask(task, true);
						}
						break;
					case ACTION_MODE_MOVE_LIST:
						if (item instanceof TodoTask) {
							task = (TodoTask) item;
							if (!task.isSubtask()) {
								// Subtasks are not moved to another list on their own
								task.list_id = this.pickedList.list_id;
								task.dirty = true;
								TodoTask.updateTask(task, true);
								// A project's child tasks are given the new list too, through
								// updateChildTasksList.
								if (task.isProject()) {
									TodoTask.updateChildTasksList(task, true);	
								}
							}
						}
						break;
					case ACTION_MODE_MOVE_IN_PROJECT:
						if (item instanceof TodoTask){
							task = (TodoTask) item;
							// Projects are skipped, so a project is never placed inside another
							// project.
							if (!task.isProject()) {
								// Move the task into this project (set parent_id)
								task.parent_id = this.pickedTask.task_id;
								task.list_id = this.pickedTask.list_id;
								// Only recurrence values 0 and 100 are replaced, with 9 and no
								// advanced recurrence. Any other recurrence is kept.
								if (task.recurrence == 0 || task.recurrence == 100) {
									task.recurrence = 9;
									task.advanced_recurrence = null;
								}
								if (task.context_id == null) {
									// If the task doesn't have the context, give it its parents context
									task.context_id = this.pickedTask.context_id;
								}
								task.dirty = true;
								TodoTask.updateTask(task, true);
							}
							break;
						} else if (item instanceof TodoTaskito) {
							taskito = (TodoTaskito) item;
							
							// A taskito is turned into a new subtask that carries over only its
							// name and completion date. The new subtask is added first, then the
							// taskito is deleted.
							task = new TodoTask();
							task.name = taskito.name;
							task.completion_date = taskito.completion_date;
							
							task.parent_id = this.pickedTask.task_id;
							task.list_id = this.pickedTask.list_id;
							if (task.recurrence == 0 || task.recurrence == 100) {
								task.recurrence = 9;
								task.advanced_recurrence = null;
							}
							if (task.context_id == null) {
								// If the task doesn't have the context, give it its parents context
								task.context_id = this.pickedTask.context_id;
							}
							task.dirty = true;
							TodoTask.addTask(task, true);
							
							TodoTaskito.deleteTaskito(taskito);
						}
						break;
					case ACTION_MODE_MOVE_OUT_PROJECT:
						if (item instanceof TodoTask) {
							task = (TodoTask) item;
							// Only subtasks whose parent can still be loaded are moved. Each one
							// loses its parent link and recurrence, and the parent is saved again
							// afterwards.
							if (task.isSubtask()) {
								TodoTask parentTask = TodoTask.todoTaskForTaskId(task.parent_id);
								if (parentTask != null) {
									task.parent_id = null;
									task.recurrence = 0;
									task.advanced_recurrence = null;
									task.dirty = true;
									TodoTask.updateTask(task, true);

									parentTask.dirty = true;
									TodoTask.updateTask(parentTask, false);
								}
							}
						}
						break;
					case ACTION_MODE_MOVE_IN_CHECKLIST:
						if (item instanceof TodoTask) {
							task = (TodoTask) item;
							// Projects and checklists cannot become checklist items. Any other
							// task is rebuilt as a taskito that keeps only its name and completion
							// date, and then the task itself is deleted.
							if (!task.isProject() && !task.isChecklist()) {
							
								taskito = new TodoTaskito();
								taskito.name = task.name;
								taskito.completion_date = task.completion_date;
								taskito.parent_id = this.pickedTask.task_id;
								taskito.dirty = true;
								TodoTaskito.addTaskito(taskito, true);
								
								TodoTask.deleteTask(task);
							}
							
						} else if (item instanceof TodoTaskito) {
							// A taskito that is already selected is simply given the picked
							// checklist as its new parent.
							taskito = (TodoTaskito) item;
							taskito.parent_id = this.pickedTask.task_id;
							taskito.dirty = true;
							TodoTaskito.updateTaskito(taskito, true);
						}
						break;
					case ACTION_MODE_MOVE_OUT_CHECKLIST:
						// A taskito becomes a top-level task in its parent's list, and the parent
						// is saved afterwards. Taskitos whose parent cannot be found are left
						// untouched.
						if (item instanceof TodoTaskito) {
							taskito = (TodoTaskito) item;
							TodoTask parentTask = TodoTask.todoTaskForTaskId(taskito.parent_id);
							if (parentTask != null) {
								
								task = new TodoTask();
								task.name = taskito.name;
								task.completion_date = taskito.completion_date;
								task.list_id = parentTask.list_id;
								task.dirty = true;
								TodoTask.addTask(task, true);
								
								TodoTaskito.deleteTaskito(taskito);

								TodoTask.updateTask(parentTask, false);
							}
						}
						break;
					case ACTION_MODE_MOVE_IN_CONTEXT:
						if (item instanceof TodoTask) {
							task = (TodoTask) item;

							if (this.pickedContext == null || this.pickedContext == TodoContextNone.sharedInstance()) {
								task.context_id = null;
							} else {
								task.context_id = this.pickedContext.context_id;
							}
							task.dirty= true;
							TodoTask.updateTask(task, false);
						}
						break;
					case ACTION_MODE_ADD_TAGS:
						if (item instanceof TodoTask) {
							task = (TodoTask) item;
							
							// Only a lone None tag clears the task's tags. In every other case
							// each picked tag is added, and tags the task already has are kept.
							if (this.pickedTags.size() == 1 && this.pickedTags.get(0) == TodoTagNone.sharedInstance()) {
								// There is only one selected tag and it is none? Clear all tags from this task
								TodoTag.clearTagsForTask(task);
							} else {
								for (int index = 0; index < this.pickedTags.size(); index++) {		
									TodoTag tag = this.pickedTags.get(index);
									TodoTag.addTagToTask(tag, task);
								}
							}
							task.dirty = true;
							TodoTask.updateTask(task, false);
						}
						break;
					default:
						break;
				}
			}

			// This always returns true, so onPostExecute always clears the selection.
			return true;
		}

		@Override
		protected void onPostExecute(Boolean success) {
			// The counters are reset together with the list so that the selectionHas* methods stay
			// in step with it.
			if (success) {
				selectedTasks.clear();
				projectCount = 0;
				checklistCount = 0;
				subtaskCount = 0;
				taskitoCount = 0;
			}

			if (listener != null) {
				listener.onTaskMSActionFinished();
			}
		}

		@Override
		protected void onCancelled() {
			if (listener != null) {
				listener.onTaskMSActionFinished();
			}
		}
	}

	/**
	 * onTaskMSActionStarted receives a short status message for the current mode.
	 */
	public interface TaskMultiSelectorListener {
		public void onTaskMSActionStarted(String action);

		public void onTaskMSActionFinished();
	}
}
