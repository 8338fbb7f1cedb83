package com.wellerix.todopro.ui.lists;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.wellerix.todopro.R;
import com.wellerix.todopro.TodoApp;
import com.wellerix.todopro.data.local.ListSqlRepository;
import com.wellerix.todopro.data.model.TodoList;
import com.wellerix.todopro.data.model.User;
import com.wellerix.todopro.data.model.smartlist.SmartList;
import com.wellerix.todopro.data.remote.TodoConnectionException;
import com.wellerix.todopro.data.remote.WebService;
import com.wellerix.todopro.data.todo.TodoDatabase;
import com.wellerix.todopro.data.tour.TourBean;
import com.wellerix.todopro.data.tour.TourData;
import com.wellerix.todopro.ui.listaddedit.regular.ListEditActivity;
import com.wellerix.todopro.ui.listaddedit.smart.ListSmartEditActivity;
import com.wellerix.todopro.ui.signin.pay.PayCheckActivity;
import com.wellerix.todopro.ui.taskaddedit.attributes.ListInvitationActivity;
import com.wellerix.todopro.ui.tasks.EditInboxActivity;
import com.wellerix.todopro.ui.tasks.rearrange.ItemTouchHelperAdapter;
import com.wellerix.todopro.ui.tasks.rearrange.OnStartDragListener;
import com.wellerix.todopro.util.OnSwipeTouchListener;
import com.wellerix.todopro.util.WellerixPref;
import com.wellerix.todopro.util.ColorFactory;
import com.wellerix.todopro.util.Constants;
import com.wellerix.todopro.util.TourGuidePref;
import com.wellerix.todopro.util.Utils;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The swipe adapter base supplies mItemManger, which tracks which row's swipe layout is open so
 * closeAllItems, closeAllExcept and closeItem can act on them. The ItemTouchHelperAdapter
 * interface is what lets the drag helper drive onItemMove, onItemDropped and onItemDismiss.
 */
public class ListsAdapter extends RecyclerSwipeAdapter<ListsAdapter.ListHolder> implements ItemTouchHelperAdapter {

    /**
     * Row type codes returned by getItemViewType. Every type inflates the same item_list layout,
     * so the code only decides which parts of that layout onBindViewHolder reveals or inflates
     * from stubs.
     */
    private static final int VIEW_TYPE_LIST = 0;
    private static final int VIEW_TYPE_LIST_HEADER = 1;
    private static final int VIEW_TYPE_LIST_ADD = 2;
    private static final int VIEW_TYPE_SMARTLIST = 3;
    private static final int VIEW_TYPE_SPACER = 4;

    /**
     * Sync id markers for rows that are not real lists: HEADER tags section headers and add rows,
     * SPACER tags spacer rows. Both are compared case-sensitively.
     */
    private static final String HEADER = "Header";
    private static final String SPACER = "spacer";

    /**
     * Display order is exactly this array's order. setData, addAll, clear, drag swaps and spacer
     * removal all change it in place, and every position handed to the view comes from it.
     */
    public ArrayList<TodoList> items;
    private ListsPresenter mListsPresenter;
    private ListsFragment mFragment;
    private final Context context;

    private OnStartDragListener onStartDragListener;
    /**
     * The row being dragged. A long press sets it, and so does the first onItemMove if no long
     * press did. onItemDropped clears it after using its class to pick which section to renumber.
     */
    private TodoList origin = null;
    private ListSqlRepository repository = new ListSqlRepository();

    /**
     * The row most recently bound or clicked. Each bind and each click overwrites it, so its value
     * only holds inside the handler that has just assigned it.
     */
    private TodoList list;
    /**
     * Filled while the delete dialog is built and read again when its positive button is pressed.
     * The button handler passes it to deleteShareList.
     */
    private String meUserId = null;
    /**
     * Chosen while the delete dialog is built and read on confirm. 0 deletes the list, 1 opens the
     * list edit screen, and 2 runs deleteShareList for the current user.
     */
    private int shareLst = 0;
    /**
     * Index of the "Add a smart list" row. Binding that row and getAddSmartListPosition both
     * refresh it.
     */
    public int addSmartListPosition;
    private int targetListPosition = -1;
    /**
     * Index just past the "Lists" header, set when that header is bound. The renumbering after a
     * confirmed delete starts here, and the value stays -1 until the header has been bound once.
     */
    private int listStartIndex = -1;

    private WellerixPref wellerixPref;
    private TourGuidePref tourGuidePref;

    public boolean dragging = false;
    /**
     * Set when any spacer row is bound, and reset by addAll. The drop and delete renumbering loops
     * only look for stray spacers to remove while this is true.
     */
    private boolean arrayContainSpacers = false;
    /**
     * Tour entries for the add-task and add-list tours. They are re-read each time a holder is
     * created, and binding the add rows compares their sizes.
     */
    private ArrayList<TourBean> dataAddTask, dataAddList;
    View inflatedHeader;
    RelativeLayout.LayoutParams params;
    String vname = "";
    private Handler _handler;

    /**
     * When false, binding skips every background count query and leaves the count views as they
     * were.
     */
    boolean executeCalc = true;
    boolean firstTime = false;

    /**
     * The fragment is kept for three roles: it inflates and starts activities, it hosts the spacer
     * dialog and tour menu, and it acts as the OnStartDragListener that starts drags.
     */
    ListsAdapter(ListsFragment fragment, ListsPresenter listsPresenter, Context context) {
        this.mFragment = fragment;
        this.mListsPresenter = listsPresenter;
        items = new ArrayList<TodoList>();
        this.context = context;
        wellerixPref = new WellerixPref(this.context);
        tourGuidePref = new TourGuidePref(this.context);
        onStartDragListener = fragment;
    }

    /**
     * Checks run in a fixed order and the first match wins. A HEADER row whose name contains
     * "Lists" becomes a header. Otherwise a HEADER row whose name contains "Add" becomes an add
     * row. Then a SmartList becomes a smart row, a SPACER row becomes a spacer, and anything else
     * is a regular list. For example, "Smart Lists" with sync id "Header" is a header, while "Add
     * a smart list" is an add row because its lowercase "list" does not match "Lists".
     */
    @Override
    public int getItemViewType(int position) {
        int itemType = VIEW_TYPE_LIST;
        if (items.get(position).getName().contains("Lists") &&
                HEADER.equals(items.get(position).getSync_id())) { //checks for ListHeader
            itemType = VIEW_TYPE_LIST_HEADER;
        } else if (items.get(position).getName().contains("Add") &&
                HEADER.equals(items.get(position).getSync_id())) // "Add" list check
            itemType = VIEW_TYPE_LIST_ADD;
        else if (items.get(position) instanceof SmartList) {// smart list check
            itemType = VIEW_TYPE_SMARTLIST;
        } else if (items.get(position).getSync_id() != null &&
                SPACER.equals(items.get(position).getSync_id())) {
            itemType = VIEW_TYPE_SPACER;
        }
        return itemType;
    }


    @Override
    public void onViewRecycled(ListHolder holder) {
        super.onViewRecycled(holder);
    }

    /**
     * All view types share one layout, and the tour data is fetched again for each new holder, so
     * its sizes reflect the tour state at that moment.
     */
    @Override
    public ListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this.mFragment.getActivity()).inflate(R.layout.item_list, parent, false);
        dataAddTask = TourData.instance(TodoApp.getContext()).getTourDataFilter("wellerix.tourGuideAddTask.2g.9.9.1.a.e");
        dataAddList = TourData.instance(TodoApp.getContext()).getTourDataFilter("wellerix.tourGuideAddList.2g.9.9.1.a.e");
        return new ListHolder(view);
    }


    /**
     * A partial bind. The first payload must be a Bundle. A "name" key rewrites only addText from
     * the current item, and other keys are ignored. With no payloads, super is called, which falls
     * through to the full two-argument bind below.
     */
    @Override public void onBindViewHolder(final ListHolder holder, int position, List<Object> payloads) {
        Log.d("butt", "payload " + payloads.toString());
        if (!payloads.isEmpty()) {
            Bundle b = (Bundle) payloads.get(0);
            for (String key : b.keySet()) {
                if (key.equals("name")) {
                    holder.addText.setText(items.get(position).getName());
                }
            }
        } else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    @Override
    public void onBindViewHolder(final ListHolder holder, final int position) {
        // Returns without binding when the array is empty or the position lies beyond its size.
        if (items == null || items.size() <= 0 || position > items.size()) {
            return;
        }

        list = items.get(position);
        // Holders are reused across row types, so the spacer, the swipe details and their touch
        // listener are reset before the type-specific setup decides what to show.
        holder.spacer.setVisibility(View.GONE);
        holder.details.setVisibility(View.GONE);
        holder.details.setOnTouchListener(null);

        switch (getItemViewType(position)) {
            // Smart lists get the same row setup as regular ones. Delete is hidden for the
            // Everything id, the "Inbox" name and the invitations label. Edit is hidden for
            // invitations with GONE, so no space is kept for it.
            case VIEW_TYPE_SMARTLIST:
                setupRegularListHolder(list, holder);
                boolean canDelete = !list.getList_id().equals(wellerixPref.getListEverythingId());
                canDelete = canDelete && !list.getName().equals("Inbox"); // The inbox never gets deleted
                canDelete = canDelete && !list.getName().equals(TodoApp.getContext().getString(R.string.label_list_invitation)); // same for the lists invitations
                holder.delete_rec.setVisibility(canDelete ? View.VISIBLE : View.GONE);
                boolean canEdit = !list.getName().equals(TodoApp.getContext().getString(R.string.label_list_invitation));
                holder.edit.setVisibility(canEdit ? View.VISIBLE : View.GONE);
                break;
            case VIEW_TYPE_SPACER:
                // Marks the array as holding spacers, which switches on spacer cleanup in
                // onItemDropped and in the delete renumbering.
                arrayContainSpacers = true;
                holder.spacer.setVisibility(View.VISIBLE);
                holder.itemView.setOnClickListener(null);
                // A spacer has no swipe details, so a long press on the whole row records it as
                // origin and starts the drag directly.
                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        ListsAdapter.this.dragging = true;
                        origin = items.get(holder.getAdapterPosition());
                        new GradientDrawable();
                        onStartDragListener.onStartDrag(holder);
                        return true;
                    }
                });
                break;
            // Add rows show a caption. The two add rows get localized captions, rows named by icon
            // get the matching localized name, and any other row shows its raw name.
            case VIEW_TYPE_LIST_ADD:
                //an "Add" list has to be added to our list array to make room for long press to add a new list
                //"Add a list" -- "Add a smart list"
                if (list.getName().equals("Add a smart list")) {
                    vname = TodoApp.getContext().getString(R.string.add_smart_list);
                    addSmartListPosition = position;
                    // While the add-task tour has entries and the add-list tour has none, the
                    // add-list tour overlay on the smart-list add row is hidden.
                    if (holder!=null && holder.tour_todo_addList!=null) {
                        if (dataAddTask.size() > 0 && dataAddList.size() == 0) {
                            holder.tour_todo_addList.setVisibility(View.GONE);
                        }
                    }
                } else if (list.getName().equals("Add a list")) {
                    vname = TodoApp.getContext().getString(R.string.add_new_list);
                    // Under the same tour condition, binding the "Add a list" row stores the
                    // add-list tour entry.
                    if (dataAddTask.size() > 0 && dataAddList.size() == 0) {
                        TourData.instance(TodoApp.getContext()).setInsertTour("wellerix.tourGuideAddList.2g.9.9.1.a.e");
                    }
                }
                else if (list.getIconName().equalsIgnoreCase("menu-inbox")) {
                    vname = context.getString(R.string.inbox);
                } else if (list.getIconName().equalsIgnoreCase("menu-everything")) {
                    vname = context.getString(R.string.everything);
                } else if (list.getIconName().equalsIgnoreCase("menu-focus")) {
                    vname = context.getString(R.string.focus_list);
                } else if (list.getIconName().equalsIgnoreCase("menu-important")) {
                    vname = context.getString(R.string.important);
                } else if (list.getIconName().equalsIgnoreCase("menu-someday")) {
                    vname = context.getString(R.string.someday);
                }else {
                    vname = list.getName();
                }

                // findViewById only finds the stub before its first inflate, because inflating
                // replaces the stub. On later binds of the same holder it returns null, and the
                // addText found the first time is reused.
                holder.stub_new_list = (ViewStub) holder.itemView.findViewById(R.id.stub_new_list);
                if (holder.stub_new_list != null) {
                    View expandedView = holder.stub_new_list.inflate();
                    holder.addText = (TextView) expandedView.findViewById(R.id.add_text);
                    holder.addText.setText(vname);
                }
                // Both add rows get a trailing space after the caption, while other add-type rows
                // show vname as is.
                if (list.getName().equals("Add a smart list")) {
                    holder.addText.setText(vname+" ");
                }else if (list.getName().equals("Add a list")) {
                    holder.addText.setText(vname+" ");
                }else
                    holder.addText.setText(vname);

                //long clicking on the add list view should prompt the user to add some sort of spacer
                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        closeAllItems();
                        if (items.get(position).getName().contains("smart")) {
                            Log.i("Tag", "");
                        } else {
                            mFragment.addSpacerDialog();
                        }
                        return false;
                    }
                });
                break;
            case VIEW_TYPE_LIST_HEADER:
                //we need to know where our list starts to determine spacer placement
                if (list.getSync_id() != null && list.getSync_id().equals(HEADER) && list.getName().equals("Lists")) {
                    listStartIndex = items.indexOf(list) + 1;
                }
                vname ="";
                holder.stub_header = (ViewStub)holder.itemView.findViewById(R.id.stub_header);
                if (holder.stub_header!=null)
                {
                    // The header stub is inflated only on the first header bind of this holder.
                    // inflatedHeader is a single field shared by all holders, so it reflects
                    // whichever header was inflated last.
                    inflatedHeader = holder.stub_header.inflate();
                    // The header text is set 20 ms later, after the stub has inflated. The direct
                    // setText below covers the case where headerName already exists.
                    final String header = TodoApp.getContext().getString(list.getName().equals("Lists") ? R.string.lists : R.string.smart_lists);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            holder.headerName = (TextView)holder.itemView.findViewById(R.id.header_name);
                            if (holder.headerName!=null)
                            holder.headerName.setText(header);
                        }
                    }, 20);
                }

                // The "Smart Lists" header also sets its text at once once any header has been
                // inflated. The "Lists" header relies on headerName having been found by an
                // earlier delayed lookup.
                if (list.getName().equals("Smart Lists")) {
                    vname = TodoApp.getContext().getString(R.string.smart_lists);
                    if (inflatedHeader!=null) {
                        holder.headerName = (TextView) holder.itemView.findViewById(R.id.header_name);
                        if (holder.headerName!=null)
                             holder.headerName.setText(vname);
                    }
                } else if (list.getName().equals("Lists")) {
                    vname = TodoApp.getContext().getString(R.string.lists);
                    if (holder.headerName!=null)
                        holder.headerName.setText(vname);
                }

                // Headers do not react to taps, so the holder's default click handler is detached
                // here.
                holder.itemView.setOnClickListener(null);
                break;
            default: // VIEW_TYPE_LIST
                // Regular lists follow the same delete rules as smart lists. Edit is hidden with
                // INVISIBLE here, so its space is kept and the row's layout does not shift.
                setupRegularListHolder(list, holder);
                canDelete = !list.getList_id().equals(wellerixPref.getListEverythingId());
                canDelete = canDelete && !list.getName().equals("Inbox"); // The inbox never gets deleted
                canDelete = canDelete && !list.getName().equals(TodoApp.getContext().getString(R.string.label_list_invitation)); // same for the lists invitations
                holder.delete_rec.setVisibility(canDelete ? View.VISIBLE : View.GONE);
                canEdit = !list.getName().equals(TodoApp.getContext().getString(R.string.label_list_invitation));
                holder.edit.setVisibility(canEdit ? View.VISIBLE : View.INVISIBLE);
                break;
        }

        // Registers this row's swipe layout with the item manager under its position, so open and
        // closed state follows the position and the close calls can find the row.
        mItemManger.bindView(holder.details, position);
    }

    /**
     * Sets up a smart or regular list row: name colour, swipe behaviour, long-press drag,
     * localized name, icon tint, member icon and the two counts. The counts load asynchronously.
     */
    private void setupRegularListHolder(final TodoList list, final ListHolder holder) {
        // The name colour is the list's colour darkened by the factor 0.3.
        holder.name.setTextColor(ColorFactory.getDarkerColor(list.getColor(), 0.3f));
        holder.details.setShowMode(SwipeLayout.ShowMode.LayDown);
        holder.details.setSwipeEnabled(true);
        // A left swipe on this row closes every other open row, so at most one row shows its edit
        // and delete buttons.
        holder.details.setOnTouchListener(new OnSwipeTouchListener(context) {
            @Override
            public void onSwipeLeft() {
                super.onSwipeLeft();
                closeAllExcept(holder.details);
            }
        });
        // A long press starts a drag unless the row is the invitations list, the Everything list
        // or the fixed list id. The white fill with a 1-pixel black border marks the lifted row.
        // Returning false for the excluded rows leaves the press unconsumed.
        holder.detailTop.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!list.getName().equals("List Invitations")  && !list.getList_id().equals(wellerixPref.getListEverythingId())  && !list.getList_id().equals("9F6338F5-94C7-4B04-8E24-8F829UNFILED")){
                    dragging = true;
                    origin = list;
                    GradientDrawable d = new GradientDrawable();
                    d.setColor(Color.WHITE);
                    d.setStroke(1, Color.BLACK);
                    holder.itemView.setBackground(d);
                    onStartDragListener.onStartDrag(holder);
                    return true;
                }
                return false;
            }
        });
        holder.details.setVisibility(View.VISIBLE);

        // Picks the shown name. The exact names "Inbox" and "Everything" come first. Then the icon
        // names, compared case-insensitively, map to localized strings, so an icon named
        // "MENU-FOCUS" still shows the focus list string. Any other list shows its stored name.
        String name;
        if (list != null && list.getName() != null && list.getName().equals("Inbox")) {
            name = TodoApp.getContext().getString(R.string.inbox);
        } else if (list.getName().equals("Everything")) {
            name = TodoApp.getContext().getString(R.string.everything);
        } else if (list.getIconName().equalsIgnoreCase("menu-inbox")) {
            name = context.getString(R.string.inbox);
        } else if (list.getIconName().equalsIgnoreCase("menu-everything")) {
            name = context.getString(R.string.everything);
        }else if (list.getIconName().equalsIgnoreCase("menu-focus")) {
            name = context.getString(R.string.focus_list);
        }else if (list.getIconName().equalsIgnoreCase("menu-important")) {
            name = context.getString(R.string.important);
        }else if (list.getIconName().equalsIgnoreCase("menu-someday")) {
            name = context.getString(R.string.someday);
        } else {
            name = list.getName();
        }

        holder.name.setText(name);

        int iconRes = list.getIconId(mFragment.getActivity());
        holder.icon.setImageResource(iconRes);
        // Every list but the invitations list gets its own colour as the icon tint. The
        // invitations list has its filter set to 0, so its icon keeps its drawn colours.
        int lstColor = ColorFactory.INSTANCE.parse(list.getColor());
        if (list.getName()!=null && !list.getName().equals(mFragment.getString(R.string.label_list_invitation))) {
            holder.icon.setColorFilter(lstColor);
        }
        else {
            holder.icon.setColorFilter(0);
        }

        if (list instanceof SmartList) {
            SmartList smList=(SmartList) list;
            // A smart list whose filter JSON has the completed type shows no counts. Both stubs
            // are inflated first, so that count and overdueCount exist before they are set to
            // GONE.
            if (smList.jsonFilterString!=null && smList.jsonFilterString.contains("\"type\":\"completed\"")) {
                Log.e("Tag", "Hide Counts"+list.getTaskCount());

                holder.stub_overdue = (ViewStub) holder.itemView.findViewById(R.id.stub_overdue);
                if (holder.stub_overdue != null) {
                    View expandedView = holder.stub_overdue.inflate();
                    holder.overdueCount = (TextView) expandedView.findViewById(R.id.overdue_task_count);
                }
                holder.overdueCount.setVisibility(View.GONE);

                holder.stub_count = (ViewStub) holder.itemView.findViewById(R.id.stub_count);
                if (holder.stub_count != null) {
                    View expandedView = holder.stub_count.inflate();
                    holder.count = (TextView) expandedView.findViewById(R.id.task_count);
                }
                holder.count.setVisibility(View.GONE);
            }
            else if (executeCalc) {
                //Calculating counts for each smartlist
                try {
                    // Each count runs its query on the IO scheduler and delivers the result on the
                    // main thread. Errors are swallowed, so a failed query leaves the row's
                    // previous count showing.
                    Observable.fromCallable(() -> calcOverdueTaskSmartList(list))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Observer<Integer>() {
                                @Override
                                public void onCompleted() {
                                }

                                @Override
                                public void onError(Throwable e) {
                                }

                                @Override
                                public void onNext(Integer response) {
                                    // By the time the query returns, the holder may have been
                                    // recycled for another list. isBoundTo drops any result whose
                                    // list no longer sits at the holder's current position.
                                    if (!isBoundTo(holder, list)) return;
                                    holder.stub_overdue = (ViewStub) holder.itemView.findViewById(R.id.stub_overdue);
                                    if (holder.stub_overdue != null) {
                                        View expandedView = holder.stub_overdue.inflate();
                                        holder.overdueCount = (TextView) expandedView.findViewById(R.id.overdue_task_count);
                                    }
                                    // A positive count is shown as a number in the default locale.
                                    // Zero makes the view INVISIBLE, which keeps its space so the
                                    // row does not shift.
                                    if (response > 0) {
                                        holder.overdueCount.setText(String.format(Locale.getDefault(), "%d", response));
                                        holder.overdueCount.setVisibility(View.VISIBLE);
                                    }
                                    else {
                                        holder.overdueCount.setVisibility(View.INVISIBLE);
                                    }
                                }
                            });
                } catch (Exception e) {
                    Log.e("exc", "" + e);
                }
                // The smart list's task count follows the same pattern and the same guard as its
                // overdue count.
                Observable.fromCallable(() -> calcSmartList(list))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<Integer>() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                            }

                            @Override
                            public void onNext(Integer response) {
                                if (!isBoundTo(holder, list)) return;
                                if (list.getName().equalsIgnoreCase("Today") || list.getName().contains("Today")) {
                                    SmartList smartList = (SmartList) list;
                                    Log.e("smartList>>", ">>>" + smartList.jsonFilterString + "===" + smartList.filterGroups);
                                }
                                holder.stub_count = (ViewStub) holder.itemView.findViewById(R.id.stub_count);
                                if ((holder.stub_count != null)) {
                                    View expandedView = holder.stub_count.inflate();
                                    holder.count = (TextView) expandedView.findViewById(R.id.task_count);
                                }
                                if (response > 0) {
                                    Log.e("smartList>>", ">>>count" + response);
                                    holder.count.setText(String.format(Locale.getDefault(), "%d", response));
                                    holder.count.setVisibility(View.VISIBLE);
                                }
                                else {
                                    holder.count.setVisibility(View.INVISIBLE);
                                }
                            }
                        });
            }
        }
        else {
            // Shows the member icon when any user is counted for this list's sync id.
            if (User.Companion.userCountForListSyncID(list) > 0) {
                holder.icon_member.setVisibility(View.VISIBLE);
            } else {
                holder.icon_member.setVisibility(View.GONE);
            }
            //Calculating counts for each list
            if (executeCalc) {
                // Regular lists get the same asynchronous count pattern, running calcList for the
                // task count and calcOverdueList for the overdue count.
                Observable.fromCallable(() -> calcList(list))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<Integer>() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                            }

                            @Override
                            public void onNext(Integer response) {
                                if (!isBoundTo(holder, list)) return;
                                holder.stub_count = (ViewStub) holder.itemView.findViewById(R.id.stub_count);
                                if (holder.stub_count != null) {
                                    View expandedView = holder.stub_count.inflate();
                                    holder.count = (TextView) expandedView.findViewById(R.id.task_count);
                                }
                                if (response > 0) {
                                    holder.count.setText(String.format(Locale.getDefault(), "%d", response));
                                    holder.count.setVisibility(View.VISIBLE);
                                } else {
                                    if (list.getName() != null && list.getName().equals(mFragment.getString(R.string.label_list_invitation))) {
                                        holder.count.setText("" + TodoApp.invitedPend);
                                        holder.count.setVisibility(View.VISIBLE);
                                    } else
                                        holder.count.setVisibility(View.INVISIBLE);

                                }
                            }
                        });

                Observable.fromCallable(() -> calcOverdueList(list))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<Integer>() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                            }

                            @Override
                            public void onNext(Integer response) {
                                if (!isBoundTo(holder, list)) return;
                                holder.stub_overdue = (ViewStub) holder.itemView.findViewById(R.id.stub_overdue);
                                if (holder.stub_overdue != null) {
                                    View expandedView = holder.stub_overdue.inflate();
                                    holder.overdueCount = (TextView) expandedView.findViewById(R.id.overdue_task_count);
                                }
                                if (response > 0) {
                                    holder.overdueCount.setText(String.format(Locale.getDefault(), "%d", response));
                                    holder.overdueCount.setVisibility(View.VISIBLE);
                                } else {
                                    holder.overdueCount.setVisibility(View.INVISIBLE);
                                }
                            }
                        });
            }

            // Runs after the name was set above, so a regular row named "Smart Lists" shows the
            // localized smart lists label instead.
            if (list.getName()!=null && list.getName().equals("Smart Lists")){
                holder.name.setText(TodoApp.getContext().getString(R.string.smart_lists));
            }
        }
    }

    /**
     * These static wrappers are what the fromCallable lambdas call on the IO thread. The two
     * smart-list wrappers cast their argument, so they accept only SmartList rows.
     */
    static int calcOverdueTaskSmartList(TodoList list){
        return TodoList.Companion.getOverdueTaskCountForSmartList((SmartList) list);
    }
    static int calcSmartList(TodoList list){
        return TodoList.Companion.taskCountForSmartList2((SmartList) list);
    }
    /**
     * calcList and calcOverdueList call the same query and differ only in the boolean flag they
     * pass.
     */
    static int calcList(TodoList list){
        return TodoList.Companion.taskCountForList(list, false);
    }
    static int calcOverdueList(TodoList list){
        return TodoList.Companion.taskCountForList(list, true);
    }

    /**
     * Returns true only if the holder still has a position, that position is inside the array, and
     * the row there has the same list id. A holder that was removed, or is waiting for layout,
     * reports NO_POSITION.
     */
    private boolean isBoundTo(ListHolder holder, TodoList list) {
        int pos = holder.getAdapterPosition();
        return pos != RecyclerView.NO_POSITION && pos < items.size()
                && list.getList_id().equals(items.get(pos).getList_id());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Empties the array and redraws everything, without any diff.
     */
    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    private void onListUpdated(DiffUtil.DiffResult result, List<TodoList> list) {
        result.dispatchUpdatesTo(this);
        items.clear();
        items.addAll(list);
    }

    private void difcalc(List<TodoList> newList){
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(new SearchDiffCallback(items, newList));
    }

    /**
     * The diff compares the old array with newList, and the change notices go out before the array
     * is replaced. newList is copied into items, so later changes to newList do not reach the
     * adapter.
     */
    public void setData(List<TodoList> newList){
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(new SearchDiffCallback(items, newList));
        result.dispatchUpdatesTo(this);
        items.clear();
        items.addAll(newList);
    }

    /**
     * Appends with a full redraw and clears the spacer flag. The flag stays false until a spacer
     * row is bound again.
     */
    public void addAll(List<? extends TodoList> newList) {
        items.addAll(newList);
        arrayContainSpacers = false;
        notifyDataSetChanged();
    }

    /**
     * Finds the "Add a smart list" header and starts looking two rows later, past that row and the
     * Lists header. It picks the first non-smart row, before the last index, that has a sync id
     * and whose next row is neither a spacer nor missing a sync id. Each row from the index after
     * that row up to the last index (not included) gets its sort order raised by one and is saved.
     */
    public void placeSpacer() {
        //we are going to add a spacer after our smart lists, if we have not done so already
        int total = items.size() - 1;
        int position = -1;
        int addSmartListNum = -1;

        for (TodoList list : items) {
            //filters through our arraylist to find the add a smart list item, since the addnewlist item is at the end of the smartlists
            if (list.getSync_id()!=null && (list.getSync_id().equals(HEADER) && list.getName().equals(
                    "Add a smart list"))) {
                // Example: with "Add a smart list" at index 5, the search starts at index 7. If
                // rows 7 and 8 are both plain lists, position becomes 8, and rows 8 to total-1
                // each have their order raised by one.
                addSmartListNum = items.indexOf(list) + 2;
            }
            /*first normal list is the item after the add smart list Header, and since we want
             *to break from for loop once we are in the lists section, we break out of for loop
             */
            if (list instanceof SmartList || addSmartListNum == -1 || items.indexOf(list) < addSmartListNum || items.indexOf(list) >= total) {
                continue;
            } //ignore regular lists if we havent found the spacer, ie we are in the smartlist section
            if (list.getSync_id() != null && !list.getSync_id().equals(SPACER) && items.get(items.indexOf(list)+1).getSync_id() != null && !SPACER.equals(items.get(items.indexOf(list)+1).getSync_id())) {
                position = items.indexOf(list) + 1;
                break;
            }
        }


        if (position != -1) {
            for (int i = position; i < total; i++) {
                TodoList listOne = items.get(i);

                // A row with no sync id is reloaded from storage by its list id before its order
                // is changed, so the copy saved is the stored one.
                if (listOne.getSync_id() == null) {
                    listOne = TodoList.Companion.getList(listOne.getList_id());
                }

                int order = listOne.getSortOrder();
                order++;
                listOne.setSortOrder(order);
                // Only rows with a sync id that is not a spacer are marked for push to the server.
                // Spacers keep their new order locally only.
                if (listOne.getSync_id() != null && !listOne.getSync_id().equals(SPACER)) {
                    listOne.setPushToServer(true);
                }
                repository.update(listOne);
            }
        }

        // Reloads whatever placeSpacer found; if no position was found, this reload is all it
        // does.
        mListsPresenter.loadFeed(true);
    }

    /**
     * Moves happen only onto rows other than the invitations list, the Everything list and the
     * fixed list id. Among those, only rows with a sync id other than "Header" are swapped, so
     * headers and rows without a sync id block the drag. Each swap exchanges two rows in the array
     * and notifies the move, and nothing is saved until the drop.
     */
    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        if (!items.get(toPosition).getName().equals(TodoApp.getContext().getString(R.string.label_list_invitation)) && !items.get(toPosition).getList_id().equals(wellerixPref.getListEverythingId()) && !items.get(toPosition).getList_id().equals("9F6338F5-94C7-4B04-8E24-8F829UNFILED")) {
            if (origin == null) {
                origin = items.get(fromPosition);
            }
            //this condition prevents you from stepping on the "LISTS" header
            if (items.get(toPosition).getSync_id() != null && !items.get(toPosition).getSync_id().equals("Header")) {
                if (fromPosition > toPosition) {
                    targetListPosition = toPosition + 1;
                } else {
                    targetListPosition = toPosition - 1;
                }
                Collections.swap(items, fromPosition, toPosition);
                notifyItemMoved(fromPosition, toPosition);
            }
        }
    }

    /**
     * Finds three landmarks: the number of smart lists, the first Everything row and the "Add a
     * smart list" row. It then renumbers either the smart section or the regular section,
     * depending on what was dragged, saves each row and reloads.
     */
    @Override
    public void onItemDropped() {
        dragging = false;
        int total = this.items.size() - 1;
        int position = -1;
        int addSmartListPosition = -1;
        int lowestInbox = -1;

        int numSmartLists = 0;

        for (TodoList list : items) {
            if (list instanceof SmartList)
                numSmartLists++;

            if (lowestInbox == -1) {
                if (list.getList_id().equals(wellerixPref.getListEverythingId())) {
                    lowestInbox = items.indexOf(list);
                }
            }
            if (addSmartListPosition == -1) {
                if (list.getSync_id() != null && list.getSync_id().equals(HEADER) && list.getName().equals(
                        context.getResources().getString(R.string.add_smart_list))) {
                    addSmartListPosition = items.indexOf(list);
                    position = items.indexOf(list) + 2;
                }
            }
        }
        //if we have not found lowest inbox position
        if (lowestInbox == -1)
            lowestInbox = 2;

        //if we have not found the add smart list item
        if (addSmartListPosition == -1) {
            addSmartListPosition = lowestInbox + numSmartLists;
            //skips the add smart list item and the lists header
            position = addSmartListPosition + 2;
        }

        // A dragged smart list renumbers every row from the first Everything row up to the add
        // row. Orders start at 1, and every row in that range, whatever its type, is marked for
        // push and saved.
        if (origin instanceof SmartList) { //if you are dragging a smart list, move it into correct position in list
            int order = 1;
            for (int i = lowestInbox; i < addSmartListPosition; i++) {
                TodoList listOne = items.get(i);

                // A row with no sync id is reloaded as a smart list by its id before it is saved.
                if (listOne.getSync_id() == null) {
                    listOne = TodoList.Companion.getSmartList(listOne.getList_id());
                }

                listOne.setSortOrder(order);

                listOne.setPushToServer(true);
                repository.update(listOne);
                order++;
            }
        } else {
            int order = 1;
            // The last item is skipped, which matches the end "Add a list" row. Removing a spacer
            // inside this loop shifts later items down, so the index and bound step back to visit
            // the row that moves in.
            for (int i = position; i < total; i++) {
                TodoList listOne = items.get(i);
                // Example: rows 7 list A, 8 spacer, 9 list B, 10 "Add a list", with total 10. The
                // spacer is neither first nor at total-1, and B follows it, so it stays. A, the
                // spacer and B get orders 1, 2 and 3.
                if (arrayContainSpacers) {
                    if (listOne.getSync_id() != null && listOne.getSync_id().equals("spacer")) {
                        //if we are at first item, deletespacer, first regular list can never be a spacer
                        if (items.indexOf(listOne) == position) {
                            listOne.setPushToServer(false);
                            TodoList.Companion.removeListFromDatabase(listOne, false);
                            items.remove(listOne);
                            i--;
                            total--;
                            continue;
                        }//if we are at last item in array, delete spacer, last list cannot be spacer
                        else if (items.indexOf(listOne) == total-1) {
                            listOne.setPushToServer(false);
                            TodoList.Companion.removeListFromDatabase(listOne, false);
                            items.remove(listOne);
                            i--;
                            total--;
                            continue;
                        }
                        //if we are in the middle of array and a list comes before and after spacer, its all good.
                        else if (i < total) {
                            // When the next row is also a spacer, this spacer is deleted from
                            // storage but left in the array. It takes no order number, and the
                            // next row is checked on the following pass.
                            TodoList listTwo = items.get(i+1);
                            //two spacers together, delete this one. delete first one by default
                            if (listTwo.getSync_id()!=null && listTwo.getSync_id().equals("spacer")) {
                                listOne.setPushToServer(false);
                                listOne.setSortOrder(1);
                                TodoList.Companion.removeListFromDatabase(listOne, false);
                                continue;
                            }
                        }
                    }
                }

                if (listOne.getSync_id() == null) {
                    listOne = TodoList.Companion.getList(listOne.getList_id());
                }

                // Order increases only for rows that are kept, so the saved orders have no gaps.
                // Only real lists, not spacers or headers, are marked for push.
                listOne.setSortOrder(order);
                if (listOne.getSync_id() != null && !listOne.getSync_id().equals("spacer") && !listOne.getSync_id().equals("Header"))
                    listOne.setPushToServer(true);
                repository.update(listOne);
                order++;
            }
        }
        // Clearing origin means the next drag's first onItemMove records a fresh origin if no long
        // press set one.
        origin = null;
        mListsPresenter.loadFeed(true);
    }

    /**
     * Example: manufacturer "abc" with model "abc Z1" gives "Abc Z1", and model "Z1" gives "Abc
     * Z1" built from both. The startsWith test is case-sensitive.
     */
    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }


    /**
     * Empty or null input gives an empty string. Only the first character is upper-cased, and the
     * rest is kept as is.
     */
    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    /**
     * Matches the localized "add smart list" caption, ignoring case, and stores the index in the
     * field. With no match it returns 0 and leaves the field unchanged, so a missing row cannot be
     * told apart from index 0.
     */
    public int getAddSmartListPosition() {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getName().equalsIgnoreCase(context.getString(R.string.add_smart_list))) {
                addSmartListPosition = i;
                return i;
            }
        }
        return 0;
    }

    /**
     * The id is just the position, so a row's id changes whenever it moves.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Swipe-to-dismiss from the touch helper changes nothing. Rows are removed only through the
     * delete button flow.
     */
    @Override
    public void onItemDismiss(int position) {

    }


    /**
     * Views looked up once per holder. The count, overdue, header and add-caption views start out
     * null and are filled when their stubs are inflated during binding. tour_todo_addList is only
     * null-checked before use during binding.
     */
    public class ListHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView icon, icon_member;
        TextView count, overdueCount, name, headerName, addText;
        SwipeLayout details;
        View addList, detailTop, header, spacer, edit, delete_rec, editDelete, bottomPadding;

        ViewStub stub_count, stub_overdue, stub_header, stub_spacer, stub_new_list, stub_tour_addlist;
        RelativeLayout tour_todo_addList;

        /**
         * Adapter position taken when delete is tapped. It is read again 250 ms later to build the
         * dialog and once more on confirm.
         */
        private int post = 0;


        ListHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.icon);
            icon_member = (ImageView) itemView.findViewById(R.id.icon_member);
            name = (TextView) itemView.findViewById(R.id.list_name);
            details = (SwipeLayout) itemView.findViewById(R.id.list_details);
            detailTop = itemView.findViewById(R.id.detail_top);
            header = itemView.findViewById(R.id.header);
            spacer = itemView.findViewById(R.id.spacer);
            edit = itemView.findViewById(R.id.edit_button);
            delete_rec = itemView.findViewById(R.id.delete_button);
            editDelete = itemView.findViewById(R.id.edit_delete_container);
            bottomPadding = itemView.findViewById(R.id.bottomPadding);

            // A single listener serves the whole row, the top part, edit and delete. onClick tells
            // them apart by view id, and taps on the row itself fall to the default branch.
            itemView.setOnClickListener(this);
            detailTop.setOnClickListener(this);
            edit.setOnClickListener(this);
            delete_rec.setOnClickListener(this);
        }


        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                // The swipe row is closed first, and the dialog appears after a delay. The list is
                // then read from the position saved in post, not from the holder's current
                // position.
                case R.id.delete_button:
                    list = items.get(getAdapterPosition());
                    post = getAdapterPosition();
                    closeItem(getAdapterPosition());
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);

                            list = items.get(post);

                            // Smart lists get a plain delete message. For a list with members, the
                            // user id stored under "TDOMeUserId" decides the rest: a positive
                            // member count for that user gives choice 1, which opens the list edit
                            // screen, and otherwise choice 2 removes the user from the list. Lists
                            // without members get a plain delete confirmation.
                            if (list instanceof SmartList) {
                                shareLst = 0;
                                builder.setMessage(R.string.delete_smartlist_msg)
                                        .setPositiveButton(R.string.delete, null);
                            } else if (User.Companion.userCountForListSyncID(list) > 0) {
                                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(TodoApp.getContext());
                                meUserId = prefs.getString("TDOMeUserId", null);
                                if (User.Companion.userCountMemberForUserID(meUserId, list.getList_id()) > 0) {
                                    shareLst = 1;
                                    builder.setMessage(R.string.label_remove_sharelist_descr)
                                            .setTitle(R.string.label_remove_sharelist_title)
                                            .setPositiveButton(R.string.label_manage_member, null);

                                } else {
                                    shareLst = 2;
                                    builder.setMessage(R.string.label_remove_sharelist2_desc)
                                            .setTitle(context.getString(R.string.label_remove_sharelist2_title, list.getName()))
                                            .setPositiveButton(R.string.label_remove_sharelist2_button, null);
                                }
                            } else {
                                shareLst = 0;
                                builder.setMessage(R.string.delete_list_msg)
                                        .setTitle(R.string.confirm_delete)
                                        .setPositiveButton(R.string.delete, null);
                            }
                            // The dialog cannot be cancelled by tapping outside it, and the
                            // negative button only cancels it.
                            AlertDialog alertDialog = builder.setCancelable(false)
                                    .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    })
                                    .create();
                            // The positive button got a null listener when it was built and is
                            // rewired after the dialog is shown. This stops the dialog from
                            // closing on its own, so the handler closes it itself at the end.
                            alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                                @Override
                                public void onShow(final DialogInterface dialog) {
                                    Button b = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                                    b.setTextColor(Color.RED);
                                    b.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            Log.i("Tag", "position: " + post);
                                            list = items.get(post);
                                            // If the list being removed is the one stored as the
                                            // current list id, the preferences are switched to the
                                            // fixed list id and the two related flags are reset.
                                            if (wellerixPref.getMListId().equalsIgnoreCase(list.getList_id())) {
                                                wellerixPref.setMListId("9F6338F5-94C7-4B04-8E24-8F829UNFILED");
                                                wellerixPref.setUseList(1);
                                                wellerixPref.set_List(0);
                                            }

                                            if (shareLst == 2) {
                                                new deleteShareList(meUserId, list.getSync_id()).execute();
                                            } else if (shareLst == 1) {
                                                closeAllItems();
                                                Intent intent = new Intent(mFragment.getActivity(), ListEditActivity.class);
                                                intent.putExtra(Constants.EXTRA_LIST_ID, list.getList_id());
                                                mFragment.startActivityForResult(intent, Constants.RC_EDIT_LIST);
                                            } else if (shareLst == 0) {
                                                if (list instanceof SmartList) {
                                                    repository.remove(list);
                                                } else {
                                                    // Renumbers the regular section from listStartIndex,
                                                    // using the same spacer rules as onItemDropped. Here
                                                    // total is recomputed from the array on every pass.
                                                    // Any exception is printed and the delete goes ahead
                                                    // anyway.
                                                    try {
                                                        int order = 1;
                                                        for (int i = listStartIndex; i < getItemCount() - 1; i++) {
                                                            TodoList listOne = items.get(i);
                                                            if (arrayContainSpacers) {
                                                                int total = items.size() - 1;
                                                                if (listOne.getSync_id() != null && listOne.getSync_id().equals("spacer")) {
                                                                    //if we are at first item, deletespacer, first regular list can never be a spacer
                                                                    if (items.indexOf(listOne) == listStartIndex) {
                                                                        listOne.setPushToServer(false);
                                                                        TodoList.Companion.removeListFromDatabase(listOne, false);
                                                                        items.remove(listOne);
                                                                        i--;
                                                                        continue;
                                                                    }//if we are at last item in array, delete spacer, last list cannot be spacer
                                                                    else if (items.indexOf(listOne) == total-1) {
                                                                        listOne.setPushToServer(false);
                                                                        TodoList.Companion.removeListFromDatabase(listOne, false);
                                                                        items.remove(listOne);
                                                                        i--;
                                                                        continue;
                                                                    }
                                                                    //if we are in the middle of array and a list comes before and after spacer, its all good.
                                                                    else if (i < total) {
                                                                        TodoList listTwo = items.get(i+1);
                                                                        //two spacers together, delete this one. delete first one by default
                                                                        if (listTwo.getSync_id()!=null && listTwo.getSync_id().equals("spacer")) {
                                                                            listOne.setPushToServer(false);
                                                                            listOne.setSortOrder(1);
                                                                            TodoList.Companion.removeListFromDatabase(listOne, false);
                                                                            continue;
                                                                        }
                                                                    }
                                                                }
                                                            }

                                                            if (listOne.getSync_id() == null) {
                                                                listOne = TodoList.Companion.getList(listOne.getList_id());
                                                            }


                                                            // The confirmed list itself is removed after the loop.
                                                            if (!listOne.getList_id().equals(list.getList_id())) {
                                                                listOne.setSortOrder(order);

                                                                if (listOne.getSync_id() != null && !listOne.getSync_id().equals("spacer") && !listOne.getSync_id().equals("Header"))
                                                                    listOne.setPushToServer(true);

                                                                repository.update(listOne);
                                                                order++;
                                                            }

                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    // With no connection, the list is removed for offline sync and its tasks
                                                    // are deleted locally straight away; a failed renumbering above does not
                                                    // keep it.
                                                    if (Utils.haveInternet(context)) {
                                                        // With a connection the list is removed through the
                                                        // repository, and the feed reload then runs.
                                                        repository.remove(list);
                                                    } else {
                                                        repository.removeOffline(list);
                                                        TodoDatabase.instance(TodoApp.getContext()).deleteTaskListId(list.getList_id());
                                                    }
                                                }


                                                mListsPresenter.loadFeed(true);
                                            }
                                            alertDialog.dismiss();
                                        }
                                    });
                                }
                            });
                            alertDialog.show();
                        }
                    }, 250); //delay is in milliseconds
                    break;
                // When the row's swipe is closed, a tap opens the list. Smart lists other than the
                // one named by LIST_NAME_EVERYTHING first go through the payment check. The
                // invitations list opens its own screen with its own request code. When the swipe
                // is open, the tap closes it with animation instead.
                case R.id.detail_top:
                    list = items.get(getAdapterPosition());
                    if (details.getOpenStatus() == SwipeLayout.Status.Close) {
                        closeAllItems();
                        if (list instanceof SmartList && !list.getName().equals(Constants.LIST_NAME_EVERYTHING)) {
                            if (!PayCheckActivity.showWhatsNeeded(mFragment.getActivity(), true, 1)) { //opens the list only when nothing more is needed from the user
                                mListsPresenter.onListClicked(list);

                            }
                        } else {
                            if (list.getName() != null && list.getName().equals(TodoApp.getContext().getString(R.string.label_list_invitation))) {
                                Intent intent = new Intent(mFragment.getActivity(), ListInvitationActivity.class);
                                intent.putExtra(Constants.EXTRA_LIST_ID, list.getList_id());
                                mFragment.startActivityForResult(intent, Constants.RC_EDIT_LIST_INV);
                            } else {
                                mListsPresenter.onListClicked(list);
                            }
                        }
                    } else {
                        details.close(true);
                    }
                    break;
                case R.id.edit_button:
                    // Position 0 always gets the inbox editor, whatever list is there. Smart lists
                    // also get a flag extra, and the invitations list returns under its own
                    // request code so the fragment can tell the results apart.
                    list = items.get(getAdapterPosition());
                    closeAllItems();
                    Intent intent;
                    if (getAdapterPosition() == 0) {
                        //we are in the inbox which has its own edit screen
                        intent = new Intent(mFragment.getActivity(), EditInboxActivity.class);
                    } else if (list instanceof SmartList) {
                        intent = new Intent(mFragment.getActivity(), ListSmartEditActivity.class);
                    } else if (list.getName() != null && list.getName().equals(TodoApp.getContext().getString(R.string.label_list_invitation))) {
                        intent = new Intent(mFragment.getActivity(), ListInvitationActivity.class);
                    } else {
                        intent = new Intent(mFragment.getActivity(), ListEditActivity.class);
                    }

                    if (list instanceof SmartList) {
                        intent.putExtra(Constants.EXTRA_IS_SMART_LIST, true);
                    }
                    intent.putExtra(Constants.EXTRA_LIST_ID, list.getList_id());
                    if (list.getName()!=null &&list.getName().equals(TodoApp.getContext().getString(R.string.label_list_invitation))) {
                        mFragment.startActivityForResult(intent, Constants.RC_EDIT_LIST_INV);
                    }
                    else {
                        mFragment.startActivityForResult(intent, Constants.RC_EDIT_LIST);
                    }
                    break;

                // Hides the add-list tour overlay, stores the add-list tour entry and asks the
                // fragment to show its tour menu.
                case R.id.tour_addList:
                    tour_todo_addList.setVisibility(View.GONE);
                    TourData.instance(TodoApp.getContext()).setInsertTour("wellerix.tourGuideAddList.2g.9.9.1.a.e");
                    mFragment.getTourTodoMenu();
                    break;

                default:
                    // Taps on an add row land here. A name containing "smart", case-sensitive,
                    // starts a new smart list, and any other name starts a regular list.
                    closeAllItems();
                    list = items.get(getAdapterPosition());
                    if (list.getName().contains("smart")) {
                        mListsPresenter.onAddSmartListClicked();
                    } else
                    {
                        mListsPresenter.onAddListClicked();
                    }
            }
        }
    }


    /**
     * Every row uses the same swipe layout id, which the item manager uses to find each row's
     * SwipeLayout.
     */
    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.list_details;
    }

    /**
     * Removes a user from a shared list on the server, with a progress dialog shown while the
     * request runs. An AsyncTask runs only once, so each removal needs a new instance.
     */
    public class deleteShareList extends AsyncTask<Void, Void, Boolean> {
        private final ProgressDialog dialog = new ProgressDialog(context);
        String userId, syncId;
        private boolean isChecked;

        public deleteShareList(String user, String sync) {
            userId = user;
            syncId = sync;
        }

        protected void onPreExecute() {
            dialog.setMessage(context.getText(R.string.label_deleting_dialog_text));
            dialog.show();
        }

        @Override
        protected Boolean doInBackground(final Void... args) {
            boolean userRemoved = false;
            try {
                // A connection failure is logged and leaves the result false. Other failures are
                // not caught here.
                userRemoved = WebService.getInstance().removeUserFromList2(userId, syncId);
            } catch (TodoConnectionException e) {
                Log.d("ListMembersActivity", "doInBackground: failed to updatePending Invitation ");
            }

            return userRemoved;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }

            // Local sync runs whether or not the removal succeeded, and the feed is reloaded 500
            // ms later.
            repository.syncData();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mListsPresenter.loadFeed(true);
                }
            }, 500);
        }
    }
}
