package com.wellerix.todopro.ui.taskaddedit.attributes;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.wellerix.todopro.R;
import com.wellerix.todopro.TodoApp;
import com.wellerix.todopro.data.activelist.ActiveListData;
import com.wellerix.todopro.data.model.Notification;
import com.wellerix.todopro.data.model.TodoList;
import com.wellerix.todopro.data.model.TodoTask;
import com.wellerix.todopro.data.model.TodoTaskito;
import com.wellerix.todopro.data.model.User;
import com.wellerix.todopro.ui.signin.pay.CirclePageIndicator;
import com.wellerix.todopro.ui.signin.pay.PayCheckActivity;
import com.wellerix.todopro.ui.tasks.TasksFragment;
import com.wellerix.todopro.util.WellerixPref;
import com.wellerix.todopro.util.ColorFactory;
import com.wellerix.todopro.util.Constants;
import com.wellerix.todopro.util.ResourceProvider;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

/**
 * Acts as the TaskActionHandler for the pages created by TaskActionsViewPagerAdapter: pages call
 * handleAction with a menu id and can query the selection flags and sizes through the getters
 * below.
 */
public class TaskActionsFragment extends Fragment implements TaskActionPageFragment.TaskActionHandler {

	/**
	 * Created in onCreateView and null before that, which is why both selection setters check it
	 * before refreshing the pages.
	 */
	TaskActionsViewPagerAdapter adapter;
	/**
	 * Request codes for startActivityForResult. onActivityResult applies a result only for the due
	 * date, start date and assign codes; the tag and print codes just lead to the shared close and
	 * reload.
	 */
	private static final int REQUEST_CODE_SET_DUE_DATE = 6;
	private static final int REQUEST_CODE_SET_START_DATE = 7;
	private static final int REQUEST_CODE_ADD_TAG = 12;
	private static final int REQUEST_CODE_ASSIGN = 13;
	private static final int REQUEST_CODE_PRINT = 14;


	RelativeLayout layout;


	/**
	 * First-run drag-and-drop hint and the normal panel body; one of the two is visible, chosen by
	 * the stored drag-first-time preference.
	 */
	private LinearLayout ft_drag_drop;
	private LinearLayout white_square;
	private TextView tv_got_it;
	private WellerixPref wellerixPref;

	/**
	 * The current selection. The setters replace these references rather than copying the lists,
	 * and isTaskito decides which list delete, duplicate, print and move work on.
	 */
	private ArrayList<TodoTaskito> mSelectedTaskitos = new ArrayList<TodoTaskito>();
	private ArrayList<TodoTask> mSelectedTasks = new ArrayList<TodoTask>(); 
	/**
	 * Owning list screen. dismiss, delete and the reload after most actions call into it, so
	 * setFragment has to run before any action does.
	 */
	private TasksFragment mFragment;
	/**
	 * Task whose taskitos are selected; read when taskitos are turned into subtasks or moved into
	 * another checklist.
	 */
	private TodoTask mParentTask;

	CirclePageIndicator circlePageIndicator;
	ViewPager viewPager;

	/**
	 * elapsedRealtime of the last accepted action tap, compared in isItemClicked.
	 */
	private long mItemLastClicked = 0;

	ResourceProvider resourceProvider = new ResourceProvider();

	/**
	 * Summary flags over mSelectedTasks, rebuilt by checkArrayContent; isTaskito is set only by
	 * setTaskito and is not touched there.
	 */
	private boolean isTaskito = false;;
	private boolean isSubtask = false;
	private boolean isChecklist = false;
	private boolean isSubChecklist = false;
	private boolean isProject = false;
	private boolean isAssigned = false;
	private boolean noAssigned = false;
	private boolean hasDate = false;
	private boolean noDate = false;
	private boolean isNormal = false;
	private boolean hasRepeat = false;
	private boolean noRepeat = false;
	/**
	 * True while an action's dialog or started activity still has to finish. handleAction then
	 * skips its own close and reload, and the dialog buttons or onActivityResult reset it.
	 */
	public boolean waitForResponse = false;

	/**
	 * Size of the most recent selection passed to either setter.
	 */
	int arraySize = 0;

	/**
	 * Color string for the panel background and the tag screen; onCreateView parses it only when
	 * setColor has supplied a non-empty value.
	 */
	private String mListColor = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		ViewGroup rootView = (ViewGroup) inflater.inflate(
				R.layout.task_action_fragment, container, false);

		wellerixPref = new WellerixPref(getActivity());

		// A tap that reaches the root view closes the panel through dismiss, the same path a
		// finished action takes.
		rootView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		white_square = (LinearLayout) rootView.findViewById(R.id.white_square);
		ft_drag_drop = (LinearLayout) rootView.findViewById(R.id.ft_drag_drop);
		tv_got_it = (TextView) rootView.findViewById(R.id.tv_got_it);
		// The hint stays until tv_got_it is tapped. That tap stores the preference, so later
		// openings go straight to the action pages.
		if (!wellerixPref.getDragFirstTime()) {
			ft_drag_drop.setVisibility(View.VISIBLE);
			white_square.setVisibility(View.GONE);
		}else {
			ft_drag_drop.setVisibility(View.GONE);
			white_square.setVisibility(View.VISIBLE);
		}
		
		tv_got_it.setOnClickListener(new View.OnClickListener() {
			

			@Override
			public void onClick(View v) {
				wellerixPref.setDragFirstTime(true);
				ft_drag_drop.setVisibility(View.GONE);
				white_square.setVisibility(View.VISIBLE);	
			}
		});
		

		viewPager = (ViewPager)rootView.findViewById(R.id.pager);
		layout =  (RelativeLayout)rootView.findViewById(R.id.main_layout);

		// setColor has to run before the view is created for the background to change; a later
		// call affects only listColor and the tag screen.
		if(!mListColor.isEmpty()){
			layout.setBackgroundColor(ColorFactory.INSTANCE.parse(mListColor));
		}

		// The pager adapter is built with this fragment as its TaskActionHandler, and the
		// indicator is bound to the pager after the adapter is set.
		adapter = new TaskActionsViewPagerAdapter(getActivity().getSupportFragmentManager(), this);

		viewPager.setAdapter(adapter);

		circlePageIndicator = (CirclePageIndicator)rootView.findViewById(R.id.indicator);
		circlePageIndicator.setViewPager(viewPager);


		return rootView;
	}



	/**
	 * Applies the date or assignee returned by DatePickerActivity or AssignActivity to every
	 * non-null selected task. Whatever the result or request code, the method ends by clearing
	 * waitForResponse, closing the panel and reloading the list, so a cancelled picker also closes
	 * the panel.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REQUEST_CODE_SET_DUE_DATE) {
				for (TodoTask task : mSelectedTasks) {
					// Projects and checklists keep their dates in the project_* fields; ordinary
					// tasks use due_date and start_date.
					if(task != null && (task.isProject() || task.isChecklist())){
						task.project_due_date = (Date) data.getSerializableExtra(Constants.EXTRA_SELECTED_DATE);

						// Keeps start no later than due. A start on day 10 with a new due date of
						// day 8 is pulled back to day 8.
						if(task != null && task.project_start_date != null){
							if(task.project_start_date.after(task.project_due_date)){
								task.project_start_date =  task.project_due_date;
							}
						}

					}else{
						if(task != null){
							task.due_date = (Date) data.getSerializableExtra(Constants.EXTRA_SELECTED_DATE);

							if(task != null && task.start_date != null && task.due_date != null){
								if(task.start_date.after(task.due_date)){
									task.start_date =  task.due_date;
								}
							}

						}
					}
					if(task != null){
						task.pushToServer = true;
						// updateTask gets true when the task has a parent and false for a
						// top-level task; most handlers below repeat this pattern.
						if(task.parent_id != null)
							TodoTask.updateTask(task, true);
						else
							TodoTask.updateTask(task, false);
					}
				}
			}else if (requestCode == REQUEST_CODE_SET_START_DATE) {
				for (TodoTask task : mSelectedTasks) {
					if(task != null){
						// The new start date is stored as picked; this branch does not compare it
						// with the due date.
						if(task.isProject() || task.isChecklist()){
							task.project_start_date = (Date) data.getSerializableExtra(Constants.EXTRA_SELECTED_DATE);
						}else{
							task.start_date = (Date) data.getSerializableExtra(Constants.EXTRA_SELECTED_DATE);
						}
						task.pushToServer = true;
						if(task.parent_id != null)
							TodoTask.updateTask(task, true);
						else
							TodoTask.updateTask(task, false);
					}
				}
			}else if (requestCode == REQUEST_CODE_ASSIGN) {
				for (TodoTask task : mSelectedTasks) {
					if(task != null){
						// The picker returns the chosen user id under the "user_id" extra; a
						// missing extra gives null, which leaves the task unassigned.
						task.assigned_user_id = data.getStringExtra("user_id");
						task.pushToServer = true;
						if(task.parent_id != null)
							TodoTask.updateTask(task, true);
						else
							TodoTask.updateTask(task, false);
					}
				}
			}
		}
		waitForResponse = false;
		dismiss();
		if (mFragment != null)
			mFragment.reloadCurrent();
	}

	/**
	 * Closes the panel. TasksFragment gets its bottom bar back and its editing mode toggled before
	 * this fragment is removed. Needs an attached activity, because getActivity is dereferenced.
	 */
	public void dismiss() {

		if(mFragment != null){
			mFragment.hideBottomBar(false);
			mFragment.toggleEditing();
		}


		getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
	}

	/**
	 * Replaces the task selection, recomputes the flags and, once the pages exist, refreshes them
	 * so they see the new flags. An empty list leaves the earlier flags as they were, because
	 * checkArrayContent works only on a non-empty selection.
	 */
	public void setSelectedTasks(ArrayList<TodoTask> mSelectedItems) {

		this.mSelectedTasks = mSelectedItems;

		arraySize = mSelectedTasks.size();

		checkArrayContent();
		if(adapter != null){
			adapter.notifyDataSetChanged();
			viewPager.destroyDrawingCache();
		}

	}

	/**
	 * Replaces the taskito selection and refreshes the pages. The task flags are not recomputed
	 * here, so they keep their values from the last setSelectedTasks call.
	 */
	public void setSelectedTaskitos(ArrayList<TodoTaskito> mSelectedItems) {

		this.mSelectedTaskitos = mSelectedItems;

		arraySize = mSelectedTaskitos.size();
		if(adapter != null){
			adapter.notifyDataSetChanged();
			viewPager.destroyDrawingCache();
		}

	}

	/**
	 * Stores the screen that receives reload, delete and bottom-bar calls.
	 */
	public void setFragment(TasksFragment fragment) {

		this.mFragment = fragment;
	}

	/**
	 * Stores the task that owns the selected taskitos.
	 */
	public void setParentTask(TodoTask task) {

		this.mParentTask = task;
	}

	/**
	 * Chooses whether delete, duplicate, print and move act on the taskito list instead of the
	 * task list.
	 */
	public void setTaskito(boolean value) {

		this.isTaskito = value;
	}

	/**
	 * Must be called before onCreateView for the background color to take effect.
	 */
	public void setColor(String color) {

		this.mListColor = color;
	}

	/**
	 * Derives the selection flags. Each flag turns true once any task matches, so a mixed
	 * selection can have both isAssigned and noAssigned, or both hasRepeat and noRepeat, set. Null
	 * entries are skipped by every check.
	 */
	private void checkArrayContent() {
		if(mSelectedTasks.size() > 0){
			isProject = false;
			isChecklist = false;
			isSubChecklist = false;
			isSubtask = false;
			isAssigned = false;
			noAssigned = false;
			hasDate = false;
			noDate = false;
			isNormal = false;
			hasRepeat = false;
			noRepeat = false;
			// Once a project without project_due_date has been seen, hasDate is forced to false
			// and stays false for every later task in the loop.
			boolean undatedProject = false;
			for (TodoTask task : mSelectedTasks) {
				if(task != null && task.isProject())
					isProject = true;
				if(task != null && task.isChecklist())
					isChecklist = true;
				if(task != null && task.isChecklist() && task.isSubtask())
					isSubChecklist = true;
				if(task != null && task.isSubtask() && !task.isChecklist()){
					isSubtask = true;
				}
				if(task != null && task.assigned_user_id != null){
					isAssigned = true;
				}
				if(task != null && task.assigned_user_id == null){
					noAssigned = true;
				}
				// A non-project counts as dated by due_date, and a project by project_due_date or
				// due_date, but the undated-project rule below can override it. Example: a task
				// due on day 3 followed by a project with only due_date sets hasDate true, then
				// false, and noDate stays false, so both end false.
				if((task != null && !task.isProject() && task.due_date != null) ||
				    (task != null && task.isProject() && task.project_due_date != null) ||
						(task != null && task.isProject() && task.due_date != null)){
					hasDate = !undatedProject;
				}

				// A project counts as undated here only when both of its due fields are null.
				if((task != null && !task.isProject() && task.due_date == null) ||
					(task != null && task.isProject() && task.project_due_date == null && task.due_date == null)){
					noDate = true;
				}
				if(task != null && !task.isChecklist() && !task.isProject()){
					isNormal = true;
				}
				
				// recurrence 0 counts as not repeating; any other value counts as repeating.
				if(task != null && task.recurrence != 0){
					hasRepeat = true;
				}
				
				if(task != null && task.recurrence == 0){
					noRepeat = true;
				}
				
				if(task != null && task.isProject()){
					if(task.project_due_date == null){
						undatedProject = true;
						hasDate = false;
					}
				}
				
			}
		}
	}

	/**
	 * Entry point for the action pages. A tap within 600 ms of the last accepted tap is dropped,
	 * and the menu id picks a handler. Actions that finish at once close the panel and reload the
	 * list at the end of this method; handlers that set waitForResponse leave that to their
	 * callbacks.
	 */
	@Override
	public void handleAction(int menuId) {
		if (isItemClicked()) {
			return;
		}

		switch (menuId) {
		case R.id.set_none:
			handleNoDate();
			break;
		case R.id.set_today:
			handleSetToday();
			break;
		case R.id.set_tomorrow:
			handleSetTomorrow();
			break;
		case R.id.set_next_week:
			handleNextWeek();
			break;
		case R.id.postpone:
			handlePostpone();
			break;
		// The date pickers, convert, move and list choice open a dialog or activity, so the panel
		// has to stay open until they return.
		case R.id.set_due_date:
			waitForResponse = true;
			handleDueDate();
			break;
		case R.id.start_date:
			waitForResponse = true;
			handleStartDate();
			break;
		case R.id.skip:
			handleSkip();
			break;
		case R.id.low_priority:
			handleLowPriority();
			break;
		case R.id.no_priority:
			handleNoPriority();
			break;
		case R.id.medium_priority:
			handleMediumPriority();
			break;
		case R.id.high_priority:
			handleHighPriority();
			break;
		case R.id.important:
			handleImportant();
			break;
		case R.id.change_to_task:
			waitForResponse = true;
			handleChangeToTask();
			break;
		case R.id.duplicate:
			handleDuplicate();
			break;
		case R.id.create_project:
			handleCreateProject();
			break;
		case R.id.create_checklist:
			handleCreateChecklist();
			break;
		case R.id.move_to_project:
			waitForResponse = true;
			handleMoveToProject();
			break;
		case R.id.move_to_checklist:
			waitForResponse = true;
			handleMoveToChecklist();
			break;		
		case R.id.move_from_project:
			handleMoveFromProject();
			break;
		case R.id.delete:
			handleDelete();
			break;
		case R.id.list:
			waitForResponse = true;
			handleList();
			break;
		case R.id.tags:
			handleTags();
			break;
		// Assign, tags and print set waitForResponse inside their handlers, and only when they
		// actually start an activity.
		case R.id.assign:
			handleAssign();
			break;
		case R.id.unassign:
			handleUnassign();
			break;
		case R.id.take_it:
			handleTakeIt();
			break;
		case R.id.print:
			handlePrint();
			break;
		default:
			break;
		}

		// mFragment must be set here, or reloadCurrent throws.
		if(!waitForResponse){
			dismiss();
			mFragment.reloadCurrent();
		}

	}

	/**
	 * Opens the due-date picker, preselecting the earliest due_date among the selected tasks.
	 * due_date is read for projects and checklists too. With no dated task, no date is
	 * preselected. Example: due days 9, none and 4 give day 4.
	 */
	private void handleDueDate() {
		Intent i = new Intent(getActivity(), DatePickerActivity.class);
		i.putExtra(Constants.EXTRA_TITLE, getString(R.string.due_date));
		i.putExtra(Constants.EXTRA_ISSTART_DATE, false);
		i.putExtra(Constants.EXTRA_ISCOMP_DATE, false);
		Date smallestDate = null;
		for (TodoTask task : mSelectedTasks) {
			if (smallestDate == null && task.due_date != null) {
				smallestDate =  task.due_date;
			}

			if (task.due_date != null){
				if(task.due_date.before(smallestDate))
					smallestDate = task.due_date;
			}

		}
		if (smallestDate != null)
			i.putExtra(Constants.EXTRA_SELECTED_DATE, smallestDate);

		startActivityForResult(i, REQUEST_CODE_SET_DUE_DATE);
	}

	/**
	 * Sets the due date of every selected task to the current moment, pulling any later start date
	 * back to it.
	 */
	private void handleSetToday() {
		Calendar calendar = Calendar.getInstance();
		Date today = calendar.getTime();

		if (mSelectedTasks.size() > 0) {
			for (TodoTask task : mSelectedTasks) {
				if(task.isProject() || task.isChecklist()){
					task.project_due_date = today;
					if(task.project_start_date != null){
						if(task.project_start_date.after(today))
							task.project_start_date = today;
					}
				}else{
					task.due_date = today;
					if(task.start_date != null){
						if(task.start_date.after(today))
							task.start_date = today;
					}
				}
				task.pushToServer = true;
				if(task.parent_id != null)
					TodoTask.updateTask(task, true);
				else
					TodoTask.updateTask(task, false);
			}
		}
	}

	private void handleSetTomorrow() {
		Calendar calendar = Calendar.getInstance();
		// Calendar.add on DAY_OF_YEAR rolls across month and year ends, so this gives the same
		// clock time one day later.
		calendar.add(Calendar.DAY_OF_YEAR, 1);
		Date tomorrow = calendar.getTime();
		if (mSelectedTasks.size() > 0) {
			for (TodoTask task : mSelectedTasks) {
				if(task.isProject() || task.isChecklist()){
					task.project_due_date = tomorrow;
					if(task.project_start_date != null){
						if(task.project_start_date.after(tomorrow))
							task.project_start_date = tomorrow;
					}
				}else{
					task.due_date = tomorrow;
					if(task.start_date != null){
						if(task.start_date.after(tomorrow))
							task.start_date = tomorrow;
					}
				}
				task.pushToServer = true;
				if(task.parent_id != null)
					TodoTask.updateTask(task, true);
				else
					TodoTask.updateTask(task, false);
			}
		}
	}

	private void handleNextWeek() {
		Calendar calendar = Calendar.getInstance();
		// Seven days from now; start dates after that are clamped as in handleSetToday.
		calendar.add(Calendar.DAY_OF_YEAR, 7);
		Date nextWeek = calendar.getTime();
		if (mSelectedTasks.size() > 0) {
			for (TodoTask task : mSelectedTasks) {
				if(task.isProject() || task.isChecklist()){
					task.project_due_date = nextWeek;
					if(task.project_start_date != null){
						if(task.project_start_date.after(nextWeek))
							task.project_start_date = nextWeek;
					}
				}else{
					task.due_date = nextWeek;
					if(task.start_date != null){
						if(task.start_date.after(nextWeek))
							task.start_date = nextWeek;
					}
				}
				task.pushToServer = true;
				if(task.parent_id != null)
					TodoTask.updateTask(task, true);
				else
					TodoTask.updateTask(task, false);
			}
		}
	}

	/**
	 * Removes all scheduling: it deletes the task's notifications, clears simple and advanced
	 * recurrence, and nulls every due and start field. Projects and checklists lose both their
	 * project_* and their plain dates.
	 */
	private void handleNoDate() {
		if (mSelectedTasks.size() > 0) {
			for (TodoTask task : mSelectedTasks) {
				
				if(task.haveNotification()){
					ArrayList<Notification> nfnsArray = Notification.Companion.notificationsForTask(task.task_id);
					if (nfnsArray != null && nfnsArray.size() > 0) {
						for (Notification notification : nfnsArray) {
							Notification.Companion.deleteNotification(notification);
						}
					}	
				}
				
				task.recurrence = 0;
				task.advanced_recurrence = null;
				
				if(task.isProject() || task.isChecklist()){
					if(task.project_due_date != null)
						task.project_due_date = null;
					
					if(task.due_date != null)
						task.due_date = null;
					
					if(task.project_start_date != null)
						task.project_start_date = null;
					
					if(task.start_date != null)
						task.start_date = null;
					
				}else{
					if(task.due_date != null)
						task.due_date = null;
					if(task.start_date != null)
						task.start_date = null;
				}

				task.pushToServer = true;
				if(task.parent_id != null)
					TodoTask.updateTask(task, true);
				else
					TodoTask.updateTask(task, false);
			}
		}
	}

	/**
	 * Moves the selection to a list picked in a dialog. Lists that ActiveListData reports as
	 * containing an active list are removed first, so they cannot be picked.
	 */
	private void handleList() {

		final ArrayList<TodoList> lists = TodoList.Companion.getLists(false, false, true);

		// An Iterator is used so entries can be removed during the scan without a
		// ConcurrentModificationException.
		Iterator<TodoList> iter = lists.iterator();
		while(iter.hasNext()) {
			TodoList list = iter.next();
			if(ActiveListData.instance(TodoApp.getContext()).containsActiveList(list.getList_id())){
			    iter.remove();
			}
		}


		// Row view: the icon and its tint come from the list, and the counter shows the list's
		// task count only when it is above zero.
		ArrayAdapter<TodoList> adapter = new ArrayAdapter<TodoList>(getContext(), R.layout.list_item, lists) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				ViewHolder holder;
				LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				// Recycled rows reuse the ViewHolder stored in the view tag, so findViewById runs
				// only when a row is first inflated.
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.list_item, parent, false);
					holder = new ViewHolder();
					holder.icon = (ImageView) convertView.findViewById(R.id.icon);
					holder.title = (TextView) convertView.findViewById(R.id.title);
					holder.counter = (TextView) convertView.findViewById(R.id.counter);

					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				TodoList list = lists.get(position);

				int count = TodoList.Companion.taskCountForList(list, false);

				holder.title.setText(list.getName());

				holder.icon.setImageResource(resourceProvider.getImageIdForIconName(getContext(), list.getIconName()));
				holder.icon.setColorFilter(ColorFactory.INSTANCE.parse(list.getColor()));

				if (count > 0)
					holder.counter.setText(String.valueOf(count));
				else
					holder.counter.setText("");

				return convertView;
			}

			class ViewHolder {
				TextView title;
				TextView counter;
				ImageView icon;
			}

		};

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setTitle(R.string.label_select_list);
		// Not cancelable, so neither back nor an outside tap can skip the buttons. Cancel resets
		// waitForResponse but leaves the panel open.
		builder.setCancelable(false);
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				waitForResponse = false;
				dialog.dismiss();
			}
		});
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The 'which' argument contains the index position
				// of the selected item
				TodoList list = lists.get(which);
				// A project with children moves its subtasks to the chosen list too, so the
				// project and its subtasks end up in the same list.
				if(mSelectedTasks != null && mSelectedTasks.size() > 0){
					for (TodoTask task : mSelectedTasks) {
						if (task.isProject() && task.child_count != 0) {
							TodoTask tasks[];
							tasks = TodoTask.subTasksArrayForParentTaskID(task.task_id, true, 2, false);
							if(tasks != null && tasks.length > 0){
								for (TodoTask child : tasks) {
									child.list_id = list.getList_id();
									child.pushToServer = true;
									TodoTask.updateTask(child,false);
								}
							}
						}

						task.list_id = list.getList_id();
						task.pushToServer = true;
						if(task.parent_id != null)
							TodoTask.updateTask(task, true);
						else
							TodoTask.updateTask(task, false);
					}

				}
				// This path clears waitForResponse and performs the close and reload that
				// handleAction skipped.
				waitForResponse = false;
				dismiss();
				mFragment.reloadCurrent();
			}
		});
		builder.show();
	}

	/**
	 * Assigns every selected task to the signed-in user.
	 */
	private void handleTakeIt() {
		String userId = User.Companion.getCurrent().getUser_id();

		if (mSelectedTasks.size() > 0) {
			for (TodoTask task : mSelectedTasks) {
				task.assigned_user_id = userId;
				task.pushToServer = true;
				if(task.parent_id != null)
					TodoTask.updateTask(task, true);
				else
					TodoTask.updateTask(task, false);
			}
		}
	}

	/**
	 * Opens AssignActivity unless PayCheckActivity.showWhatsNeeded returns true. In that case
	 * waitForResponse stays false, so handleAction closes the panel. The isAssigned flag and an
	 * assignee id go along as extras.
	 */
	private void handleAssign() {
		if (!PayCheckActivity.showWhatsNeeded(getActivity(), true, 1)) {
			waitForResponse = true;
			String userAssignedId = "";

			if (mSelectedTasks.size() > 0) {
				for (TodoTask task : mSelectedTasks) {
					// The loop keeps overwriting, so the id passed is that of the last selected
					// task, possibly null.
					userAssignedId = task.assigned_user_id;
				}
			}

			Intent i = new Intent(getActivity(), AssignActivity.class);
			i.putExtra("assigned", isAssigned);
			i.putExtra("userAssigned", userAssignedId);
			startActivityForResult(i, REQUEST_CODE_ASSIGN);
		}
	}

	/**
	 * Clears the assignee of every selected task.
	 */
	private void handleUnassign() {

		if (mSelectedTasks.size() > 0) {
			for (TodoTask task : mSelectedTasks) {
				task.assigned_user_id = null;
				task.pushToServer = true;
				if(task.parent_id != null)
					TodoTask.updateTask(task, true);
				else
					TodoTask.updateTask(task, false);
			}
		}
	}

	/**
	 * Opens AddTagActivity with the selected task ids and the list color, behind the same
	 * PayCheckActivity check as assign. Tagging is done in that activity; onActivityResult only
	 * closes the panel and reloads the list.
	 */
	private void handleTags() {
		if (!PayCheckActivity.showWhatsNeeded(getActivity(), true, 3)) {
			waitForResponse = true;
			Intent i = new Intent(getActivity(), AddTagActivity.class);

			i.putExtra("color",mListColor);

			ArrayList<String> taskIDList = new ArrayList<String>();
			for (TodoTask task : mSelectedTasks) {
				taskIDList.add(task.task_id);
			}
			i.putStringArrayListExtra("task_ids", taskIDList);

			startActivityForResult(i, REQUEST_CODE_ADD_TAG);
		}
	}

	/**
	 * An empty selection leaves the dismiss to handleAction.
	 */
	private void handleDelete() {
		if(isTaskito){
			if(mSelectedTaskitos.size() > 0){
				for (TodoTaskito taskito : mSelectedTaskitos) {
					TodoTaskito.deleteTaskito(taskito);
				}
			}

		}else{
			if(mSelectedTasks.size() > 0){
				mFragment.deleteTasks(mSelectedTasks);
			}
		}
	}

	/**
	 * Opens PrintActivity with either taskito ids or task ids, chosen by isTaskito. When both
	 * selections are empty, nothing opens and handleAction closes the panel.
	 */
	private void handlePrint() {
		if(mSelectedTasks.size() > 0 || mSelectedTaskitos.size() > 0){
			waitForResponse = true;
			Intent i = new Intent(getActivity(), PrintActivity.class);
			if(isTaskito){
				ArrayList<String> taskitoIDList = new ArrayList<String>();
					for (TodoTaskito taskito : mSelectedTaskitos) {
						taskitoIDList.add(taskito.taskito_id);
					}
				i.putStringArrayListExtra("taskito_ids", taskitoIDList);
			}else{
				ArrayList<String> taskIDList = new ArrayList<String>();
					for (TodoTask task : mSelectedTasks) {
						taskIDList.add(task.task_id);
					}
				i.putStringArrayListExtra("task_ids", taskIDList);
			}

			startActivityForResult(i, REQUEST_CODE_PRINT);


		}

	}

	/**
	 * Moves a repeating task to its next occurrence. It computes the gap between the old and the
	 * next due date and adds that same gap to the due and start dates, which keeps the
	 * start-to-due distance. A task with no due date or with recurrence 0 is left alone.
	 */
	private void handleSkip() {

		for (TodoTask task : mSelectedTasks){
			if((task.isProject() && task.project_due_date != null) ||
					(!task.isProject() && task.due_date != null)){

				if(task.recurrence != 0){
					Calendar calendar = Calendar.getInstance();

					Date oldDueDate;

					if(task.isProject() && task.project_due_date != null){
						oldDueDate = task.project_due_date;
					}else{
						oldDueDate = task.due_date;
					}

					Date newDueDate = new Date();

					calendar.setTime(oldDueDate);
					// recurrence values of 100 and above carry an offset of 100
					switch(task.recurrence < 100 ? task.recurrence : task.recurrence - 100) {
					// Example: recurrence 102 becomes 2, so the due date moves by one calendar
					// month. Calendar clamps day 31 to the last day of a shorter following month.
					case 1:
						calendar.add(Calendar.DAY_OF_YEAR, 7);
						newDueDate = calendar.getTime();
						break;
					case 2:
						calendar.add(Calendar.MONTH, 1);
						newDueDate = calendar.getTime();
						break;
					case 3:
						calendar.add(Calendar.YEAR, 1);
						newDueDate = calendar.getTime();
						break;
					case 4:
						calendar.add(Calendar.DAY_OF_YEAR, 1);
						newDueDate = calendar.getTime();
						break;
					case 5:
						calendar.add(Calendar.WEEK_OF_MONTH, 2);
						newDueDate = calendar.getTime();
						break;
					case 6:
						calendar.add(Calendar.MONTH, 2);
						newDueDate = calendar.getTime();
						break;
					case 7:
						calendar.add(Calendar.MONTH, 6);
						newDueDate = calendar.getTime();
						break;
					case 8:
						calendar.add(Calendar.MONTH, 3);
						newDueDate = calendar.getTime();
						break;
					// Cases 9 and 50 make newDueDate equal to oldDueDate, so dateDiff is 0 and the
					// dates keep their values, though the task is still saved.
					case 9:
						newDueDate = oldDueDate;
						break;
					case 50:
						oldDueDate = getDateForAdvancedRecurrence(task);
						newDueDate = oldDueDate;
						break;
					// For any other value, newDueDate keeps the current time set above, so the
					// dates shift by the distance from the old due date to now.
					default:
						break;
					}

					// Example: recurrence 1 with due day 3 and start day 1 gives a dateDiff of
					// seven days, so due becomes day 10 and start day 8.
					long dateDiff = newDueDate.getTime() - oldDueDate.getTime();

					// For a project the shift goes to project_due_date when present, otherwise to
					// due_date, and to project_start_date if set.
					if(task.isProject()){
						if(task.project_due_date != null){
							task.project_due_date = new Date((task.project_due_date.getTime() + dateDiff)); 
						}else{
							task.due_date = new Date((task.due_date.getTime() + dateDiff));
						}

						if(task.project_start_date != null)
							task.project_start_date = new Date((task.project_start_date.getTime() + dateDiff));

					}else{

						task.due_date = new Date((task.due_date.getTime() + dateDiff));

						if(task.start_date != null)
							task.start_date = new Date((task.start_date.getTime() + dateDiff)); 
					}

					task.pushToServer = true;
					if(task.parent_id != null)
						TodoTask.updateTask(task, true);
					else
						TodoTask.updateTask(task, false);
				}
			}
		}
	}

	/**
	 * Toggles the star of each selected task, so a mixed selection flips each task on its own
	 * rather than setting a common value.
	 */
	private void handleImportant() {
		if (mSelectedTasks.size() > 0) {
			for (TodoTask task : mSelectedTasks) {
				if(task.isProject() || task.isChecklist()){
					task.project_starred = !task.project_starred;
				}else{
					task.starred = !task.starred;
				}	
				task.pushToServer = true;
				if(task.parent_id != null)
					TodoTask.updateTask(task, true);
				else
					TodoTask.updateTask(task, false);
			}
		}
	}

	/**
	 * Duplicates the selection. Taskitos are copied under their current parent. A task copy also
	 * gets copies of its notifications, of a project's subtasks with their checklist items, and of
	 * a checklist's items; each copy points at the new copy of its parent.
	 */
	private void handleDuplicate() {
		if(isTaskito){
			if (mSelectedTaskitos.size() > 0) {
				for (TodoTaskito taskito : mSelectedTaskitos) {
					TodoTaskito taskitoCopy = taskito.copy();

					// Each taskito copy is added, hasTaskitosToSubmit is called, and then
					// updateTaskito runs with true; every taskito copy below goes through the same
					// three steps.
					TodoTaskito.addTaskito(taskitoCopy, false);
					TodoTaskito.hasTaskitosToSubmit();
					TodoTaskito.updateTaskito(taskitoCopy, true);
				}
			}
		}else{
			if (mSelectedTasks.size() > 0) {
				for (TodoTask task : mSelectedTasks) {
					TodoTask taskCopy = task.copy();
					taskCopy.pushToServer = true;
					TodoTask.addTask(taskCopy, true);
	
					// Notifications are looked up by the original task id and re-created under the
					// copy's id.
					if (task.haveNotification()) {
						copyNotification(task.task_id, taskCopy.task_id);
					}
	
					if (task.isProject() && task.child_count > 0) {
						TodoTask taskitosArray[];
						taskitosArray = TodoTask.subTasksArrayForParentTaskID(task.task_id, true, 2, false);
						for (TodoTask childTask : taskitosArray) {
							TodoTask childTaskCopy = childTask.copy();
							// The child copy points at the new project copy, so the original
							// project's children stay untouched.
							childTaskCopy.parent_id = taskCopy.task_id;
							childTaskCopy.pushToServer = true;
	
							TodoTask.addTask(childTaskCopy, true);
	
							// copy the notifications too
							if (childTask.haveNotification()) {
								copyNotification(childTask.task_id, childTaskCopy.task_id);
							}
	
							if (childTask.isChecklist() && childTask.child_count > 0) {
								TodoTaskito tasklistsSubArray[];
								
								tasklistsSubArray = TodoTaskito.getTaskitosForParentTaskID(childTask.task_id, true);
								for (TodoTaskito taskito : tasklistsSubArray) {
									TodoTaskito taskitoCopy = taskito.copy();
	
									taskitoCopy.parent_id = childTaskCopy.task_id;
	
									TodoTaskito.addTaskito(taskitoCopy, false);
									TodoTaskito.hasTaskitosToSubmit();
									TodoTaskito.updateTaskito(taskitoCopy, true);
								}
	
							}
	
						}
					}
	
					if (task.isChecklist() && task.child_count > 0) {
						TodoTaskito tasklistsArray[];
						tasklistsArray = TodoTaskito.getTaskitosForParentTaskID(task.task_id, true);
						for (TodoTaskito taskito : tasklistsArray) {
							TodoTaskito taskitoCopy = taskito.copy();
							taskitoCopy.parent_id = taskCopy.task_id;
	
							TodoTaskito.addTaskito(taskitoCopy, false);
							TodoTaskito.hasTaskitosToSubmit();
							TodoTaskito.updateTaskito(taskitoCopy, true);
	
						}
					}
				}
			}
		}	
	}

	/**
	 * Both move actions share one picker; the flag chooses checklists or projects as targets.
	 */
	private void handleMoveToChecklist() {
		showMoveToProjectDialog(true);
	}

	private void handleMoveToProject() {
		showMoveToProjectDialog(false);
	}

	/**
	 * Converts each selected task into a project, behind the PayCheckActivity check.
	 */
	private void handleCreateProject() {
		if (!PayCheckActivity.showWhatsNeeded(getActivity(), true, 1)) {
			if (mSelectedTasks.size() > 0) {
				for (TodoTask task : mSelectedTasks) {
					TodoTask.convertTaskToProject(task);
				}
			}
		}
	}

	/**
	 * Taskitos are turned into subtasks of mParentTask. Selected subtasks that are not projects
	 * become top-level tasks, and their former parent is saved as well.
	 */
	private void handleMoveFromProject() {
		if(isTaskito){
			if (mSelectedTaskitos.size() > 0) {
				for (TodoTaskito taskito : mSelectedTaskitos) {
					TodoTask.convertTaskitoToSubtask(mParentTask, taskito, false);
				}
			}
		}else{
			if (mSelectedTasks.size() > 0) {
				for (TodoTask task : mSelectedTasks) {

					if(task.isSubtask() && !task.isProject()){
						TodoTask parentTask = TodoTask.todoTaskForTaskId(task.parent_id);
						task.parent_id = null;
						// A recurrence of 9 is reset to 0 once the task no longer has a parent.
						if (task.recurrence == 9) {
							task.recurrence = 0;
						}
						parentTask.pushToServer = true;
						task.pushToServer = true;
	
						TodoTask.updateTask(parentTask, false);
						TodoTask.updateTask(task, false);
	
					}
				}
			}
		}
	}

	private void handlePostpone() {

		Calendar calendar = Calendar.getInstance();

		if (mSelectedTasks.size() > 0) {
			for (TodoTask task : mSelectedTasks) {
				TodoTask.postponeTask(task);
			}
		}
	}

	/**
	 * Asks for confirmation before converting the selected projects back to tasks. Switch
	 * converts, closes the panel and reloads the list; Cancel only clears waitForResponse and
	 * leaves the panel open.
	 */
	private void handleChangeToTask() {

		AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
		dialog.setTitle(R.string.convert_to_task_dialog_title);

		dialog.setMessage(R.string.convert_to_task_dialog);
		dialog.setCancelable(false);
		dialog.setPositiveButton(R.string.switch_btn, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				for (TodoTask task : mSelectedTasks) {
					TodoTask.convertProjectToTask(task);
				}
				waitForResponse = false;
				dismiss();
				mFragment.reloadCurrent();
			}
		});

		dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				waitForResponse = false;
				arg0.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Converts each selected task into a checklist; this action does no pay check.
	 */
	private void handleCreateChecklist() {
		if (mSelectedTasks.size() > 0) {
			for (TodoTask task : mSelectedTasks) {
				TodoTask.convertToChecklist(task);
			}
		}
	}

	private void handleStartDate() {
		Intent i = new Intent(getActivity(), DatePickerActivity.class);
		i.putExtra(Constants.EXTRA_TITLE, getString(R.string.start_date));
		i.putExtra(Constants.EXTRA_ISSTART_DATE, true);
		i.putExtra(Constants.EXTRA_ISCOMP_DATE, false);
		// Passes the earliest due date as an upper bound and the earliest start date as the
		// preselected date. Projects and checklists use their project_* fields.
		Date smallestDate = null;
		Date earliestStartDate = null;
		// Example: start days 5 and 2 with due days 9 and 6 send day 6 as EXTRA_DUE_DATE and day 2
		// as EXTRA_SELECTED_DATE.
		for (TodoTask task : mSelectedTasks) {

			if(task.isProject() || task.isChecklist()){

				if (smallestDate == null && task.project_due_date != null) {
					smallestDate =  task.project_due_date;
				}
				if (earliestStartDate == null && task.project_start_date != null){
					earliestStartDate = task.project_start_date;
				}

				if (task.project_due_date != null){
					if(task.project_due_date.before(smallestDate))
						smallestDate = task.project_due_date;
				}
				if (task.project_start_date != null){
					if(task.project_start_date.before(earliestStartDate))
						earliestStartDate = task.project_start_date;
				}


			}else{
				if (smallestDate == null && task.due_date != null) {
					smallestDate =  task.due_date;
				}
				if (earliestStartDate == null && task.start_date != null){
					earliestStartDate = task.start_date;
				}

				if (task.due_date != null){
					if(task.due_date.before(smallestDate))
						smallestDate = task.due_date;
				}
				if (task.start_date != null){
					if(task.start_date.before(earliestStartDate))
						earliestStartDate = task.start_date;
				}
			}

		}
		if (smallestDate != null)
			i.putExtra(Constants.EXTRA_DUE_DATE, smallestDate);

		if (earliestStartDate != null)
			i.putExtra(Constants.EXTRA_SELECTED_DATE, earliestStartDate);

		startActivityForResult(i, REQUEST_CODE_SET_START_DATE);
	}

	/**
	 * The four priority handlers store 0 through 3 in project_priority for projects and
	 * checklists, or in priority otherwise. Unlike the other handlers, they pass false to
	 * updateTask even for subtasks.
	 */
	private void handleNoPriority() { 
		if (mSelectedTasks.size() > 0) {
			for (TodoTask task : mSelectedTasks) {
				if(task.isProject() || task.isChecklist()){
					task.project_priority = 0;
				}else{
					task.priority = 0;
				}
				task.pushToServer = true;
				TodoTask.updateTask(task, false);
			}
		}
	}

	/**
	 * Stores 1, using the same field choice as handleNoPriority.
	 */
	private void handleLowPriority() {
		if (mSelectedTasks.size() > 0) {
			for (TodoTask task : mSelectedTasks) {
				if(task.isProject() || task.isChecklist()){
					task.project_priority = 1;
				}else{
					task.priority = 1;
				}
				task.pushToServer = true;
				TodoTask.updateTask(task, false);
			}
		}
	}

	/**
	 * Stores 2, using the same field choice as handleNoPriority.
	 */
	private void handleMediumPriority() {
		if (mSelectedTasks.size() > 0) {
			for (TodoTask task : mSelectedTasks) {
				if(task.isProject() || task.isChecklist()){
					task.project_priority = 2;
				}else{
					task.priority = 2;
				}
				task.pushToServer = true;
				TodoTask.updateTask(task, false);
			}
		}
	}

	/**
	 * Stores 3, using the same field choice as handleNoPriority.
	 */
	private void handleHighPriority() {
		if (mSelectedTasks.size() > 0) { 
			for (TodoTask task : mSelectedTasks) {
				if(task.isProject() || task.isChecklist()){
					task.project_priority = 3;
				}else{
					task.priority = 3;
				}
				task.pushToServer = true;
				TodoTask.updateTask(task, false);
			}
		}
	}

	/**
	 * Used by handleSkip for recurrence 50. advancedRecurrenceTypeForString picks the interval
	 * processor: types 52, 53 and 54 go to the named processors, and anything else goes to the
	 * unknown one.
	 */
	private Date getDateForAdvancedRecurrence(TodoTask taskToSave)
	{
		Date theNextDueDate;

		// the computed interval is only logged; the due date is returned unchanged
		Log.d("TaskActionFragment", " Interval = "
				+ (TodoTask.advancedRecurrenceTypeForString(taskToSave.advanced_recurrence) == 52
				? TodoTask.processRecurrenceForTaskAdvancedEveryXDaysWeeksMonths(taskToSave)
				: TodoTask.advancedRecurrenceTypeForString(taskToSave.advanced_recurrence) == 53
				? TodoTask.processRecurrenceForTaskAdvancedTheXOfEachMonth(taskToSave)
				: TodoTask.advancedRecurrenceTypeForString(taskToSave.advanced_recurrence) == 54
				? TodoTask.processRecurrenceForTaskAdvancedEveryMonTueEtc(taskToSave)
				: TodoTask.processRecurrenceForTaskAdvancedUnknown(taskToSave)) * 1000L);

		Date startDate = taskToSave.due_date;

		Calendar startCal = Calendar.getInstance();
		startCal.setTime(startDate);

		theNextDueDate = startCal.getTime();

		return theNextDueDate;
	}

	/**
	 * Copies every notification of task_id onto new_task_id, keeping its sound and marking the
	 * copy dirty; handleDuplicate uses it for both tasks and subtasks.
	 */
	private void copyNotification(String task_id, String new_task_id) {
		ArrayList<Notification> nfnsArray = Notification.Companion.notificationsForTask(task_id);

		if (nfnsArray != null && nfnsArray.size() > 0) {
			for (Notification notification : nfnsArray) {
				Notification notificationCopy = notification.copy();
				// put the correct sound
				notificationCopy.setSound_name(notification.getSound_name());
				// set the task id
				notificationCopy.setTask_id(new_task_id);
				notificationCopy.setDirty(true);

				Notification.Companion.addNotification(notificationCopy);
			}
		}
	}

	/**
	 * Shows the project or checklist picker built by createList and applies the move when a row is
	 * tapped. There are three cases: tasks moved into a checklist become its taskitos; selected
	 * taskitos go into another checklist or become subtasks of a project; tasks moved into a
	 * project become its subtasks and take its list.
	 */
	private void showMoveToProjectDialog(final Boolean isCheklist) {
		final ArrayList<ListWrapper> filtredList = createList(isCheklist);
		AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity());
		final MoveToProjectDialogAdapter adapter = new MoveToProjectDialogAdapter(getActivity(), filtredList);
		if(isCheklist){
			mBuilder.setTitle(R.string.label_select_checklist);
		}else{
			mBuilder.setTitle(R.string.label_select_project);
		}
		mBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				waitForResponse = false;
				dialog.dismiss();
			}
		});
		mBuilder.setCancelable(false);	
		// Row taps are not handled by the builder. The adapter's own listener, set below, receives
		// the tapped view with the target task as its tag.
		mBuilder.setAdapter(adapter, null);
		final Dialog dialog = mBuilder.create();
		adapter.setOnItemClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final Object taskHolder = v.getTag();
				if (taskHolder != null && taskHolder instanceof TodoTask) {
					TodoTask mTask = ((TodoTask)taskHolder);
					if(isCheklist && !isTaskito ){	

						for (TodoTask task : mSelectedTasks) {

							// A task that already has a parent gets its old parent saved first. It
							// is then attached to the checklist and converted, and the original
							// task is deleted only when convertTaskToTaskito returns true.
							if(task.isSubtask()){
								TodoTask parentTask = TodoTask.todoTaskForTaskId(task.parent_id);
								task.parent_id = null;
								parentTask.pushToServer = true;
								TodoTask.updateTask(parentTask, true);
							}

							task.parent_id = mTask.task_id;
							task.pushToServer = true;

							TodoTask.updateTask(task, true);

							if(TodoTask.convertTaskToTaskito(task)){
								TodoTask.deleteTask(task);
							}
						}

					}else if(isTaskito){
						if(isCheklist){
							// Picking the checklist the taskitos already belong to returns at
							// once, which leaves the dialog and the panel open.
							if(mTask.task_id.equals(mParentTask.task_id)){
								return;
							}

							// Taskitos are re-parented only when both the target and the current
							// parent are checklists.
							if(mTask.isChecklist() && mParentTask.isChecklist()){
								for (TodoTaskito taskito : mSelectedTaskitos) {
									taskito.parent_id = mTask.task_id;
									taskito.dirty = true;

									TodoTaskito.updateTaskito(taskito, true);
								}
							}
						}else{
							for (TodoTaskito taskito : mSelectedTaskitos) {
								TodoTask.convertTaskitoToSubtask(mTask, taskito, true);
							}
						}
						// The old and new parents are both saved; updateTask gets true for
						// whichever of them is itself a subtask.
						mParentTask.pushToServer = true;
						mTask.pushToServer = true;

						if(mParentTask.isSubtask()){
							TodoTask.updateTask(mParentTask, true);
						}else{
							TodoTask.updateTask(mParentTask, false);
						}

						if(mTask.isSubtask()){
							TodoTask.updateTask(mTask, true);
						}else{
							TodoTask.updateTask(mTask, false);
						}

					}else{

						for (TodoTask task : mSelectedTasks) {

							if(task.isSubtask()){
								// Picking the project a subtask already belongs to leaves that
								// subtask where it is.
								if(task.parent_id.equals(mTask.task_id)){
									continue;
								}else{
									if(task != null) {
										TodoTask oldParent = TodoTask.todoTaskForTaskId(task.parent_id);
										task.parent_id = null;
										if(oldParent != null) {
											oldParent.pushToServer = true;
											TodoTask.updateTask(oldParent, true);
										}
									}
								}

							}
							// The moved task also takes the project's list when the project has
							// one.
							if(task != null && mTask != null) task.parent_id = mTask.task_id;
							if(mTask != null && mTask.list_id != null){
								task.list_id = mTask.list_id;
							}

							task.pushToServer = true;
							TodoTask.updateTask(task, true);
						}
					}
					// Home-screen widgets are refreshed only when this runs on the main thread.
					if(TodoApp.isMainThread())
						TodoApp.updateHomeScreenWidgets();
					mFragment.reloadCurrent();
				}
				waitForResponse = false;
				dismiss();
				mFragment.reloadCurrent();
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * Debounce for handleAction. A tap within 600 ms of the last accepted one counts as a repeat,
	 * and a rejected tap does not move the timestamp. Example: a tap accepted at 1000 ms causes
	 * one at 1400 to be rejected, while one at 1700 is accepted because 700 ms have passed.
	 */
	private boolean isItemClicked() {

		boolean clicked;

		if (SystemClock.elapsedRealtime() - mItemLastClicked < 600) {
			clicked = true;
		} else {
			mItemLastClicked = SystemClock.elapsedRealtime();
			clicked = false;
		}

		return clicked;
	}

	/**
	 * Nothing is written to the bundle, and the base implementation is not called.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
	}

	/**
	 * These getters pass the flags from checkArrayContent and setTaskito to the action pages; they
	 * hold their values as of the last setSelectedTasks or setTaskito call.
	 */
	@Override
	public Boolean isTaskito() {
		return isTaskito;
	}

	@Override
	public Boolean isSubtask() {
		return isSubtask;
	}

	@Override
	public Boolean isChecklist() {
		return isChecklist;
	}

	@Override
	public Boolean isSubChecklist() {
		return isSubChecklist;
	}

	@Override
	public Boolean isProject() {
		return isProject;
	}
	@Override
	public Boolean isAssigned() {
		return isAssigned;
	}
	@Override
	public Boolean noAssigned() {
		return noAssigned;
	}
	@Override
	public Boolean hasDate() {
		return hasDate;
	}
	@Override
	public Boolean noDate() {
		return noDate;
	}
	@Override
	public Boolean isNormal() {
		return isNormal;
	}
	@Override
	public Boolean hasRepeat() {
		return hasRepeat;
	}
	
	@Override
	public Boolean noRepeat() {
		return noRepeat;
	}

	/**
	 * Sizes are read from the current selection lists, so, unlike the flags, they reflect the
	 * latest call to either setter.
	 */
	@Override
	public int taskitoArraySize() {
		return mSelectedTaskitos.size();
	}

	@Override
	public int taskArraySize() {

		return mSelectedTasks.size();
	}

	/**
	 * Lets the pages use the same color string the panel was given.
	 */
	@Override
	public String listColor() {

		return mListColor;
	}

	/**
	 * Groups every project, or every checklist when isCheckList is true, under the list it belongs
	 * to, in the order getLists returns. Lists left with no entry are dropped. A task whose
	 * list_id is null is also placed under the list whose id equals the fixed id compared below.
	 */
	public ArrayList<ListWrapper> createList(Boolean isCheckList){
		ArrayList<ListWrapper> list = new ArrayList<>();
		// Both queries run once per call, so the nested loop checks every task against every list.
		final ArrayList<TodoTask> tasks = TodoTask.allProjectsChecklists(isCheckList);

		final ArrayList<TodoList> lists = TodoList.Companion.getLists(false, false, true);
		for (int i = 0; i < lists.size(); i++){
			TodoList todoList = lists.get(i);
			ListWrapper wrapper = new ListWrapper(todoList.getName(),todoList.getList_id());
			for (int j = 0; j < tasks.size(); j++){
				TodoTask task = tasks.get(j);
				if(task.list_id != null && task.list_id.equals(wrapper.id)) {
					wrapper.taskList.add(task);
				}
				if (todoList.getList_id().equals("9F6338F5-94C7-4B04-8E24-8F829UNFILED") && task.list_id == null){
					wrapper.taskList.add(task);
				}
			}
			if (wrapper.taskList.size() > 0) {
				list.add(wrapper);
			}
		}

		return list;
	}

	/**
	 * One section of the move picker: a list's name and id, plus the projects or checklists filed
	 * under it.
	 */
	public class ListWrapper {
		public String name;
		public String id;
		ArrayList<TodoTask> taskList;
		ListWrapper(String _name, String _id){
			name = _name;
			id = _id;
			taskList = new ArrayList<>();
		}
	}

}
