/*
 * Shows one list member or one pending invitation, taken from the fragment arguments, and lets the
 * viewer change that person's role, resend the invitation or remove the person. onCreateView reads
 * the arguments and fills the name, email and last-sent labels. It then sets which controls are
 * visible and what the owner switch does in three passes: by entry type, by the entry's role, and
 * last by the viewer's stored role combined with the entry's role and invited flag. Each action
 * goes through a helper that checks connectivity and then either starts an AsyncTask calling
 * WebService or shows an offline dialog. Role tasks undo the switch on failure, and removal tasks
 * end the host activity with RESULT_OK.
 */
package com.wellerix.todopro.ui.listaddedit.attributes;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AlertDialog.Builder;
import androidx.fragment.app.Fragment;

import com.wellerix.todopro.R;
import com.wellerix.todopro.TodoApp;
import com.wellerix.todopro.data.remote.TodoConnectionException;
import com.wellerix.todopro.data.remote.WebService;
import com.wellerix.todopro.ui.lists.ListsPresenter;
import com.wellerix.todopro.ui.settings.ToggleSwitch;
import com.wellerix.todopro.util.WellerixPref;
import com.wellerix.todopro.util.Utils;
import com.github.ivbaranov.mli.MaterialLetterIcon;
import com.github.ivbaranov.mli.MaterialLetterIcon.Shape;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Keeps the entry's identifiers and role in fields so that the dialog callbacks and AsyncTasks,
 * which run after onCreateView has returned, can read them.
 */
public class ListMemberDetailFragment extends Fragment implements OnClickListener {

	private View view;
	private TextView tv_remove_invitation;
	/**
	 * userID and syncID pick the member and list for role changes and removal. invitationId is
	 * read only when type is 1 and stays null otherwise.
	 */
	private String userID, invitationId, invitedUserID;
	private String email, name, syncID;

	/**
	 * Invitation send time in seconds; getDate multiplies it by 1000 before formatting.
	 */
	private long timeStamp;
	/**
	 * role belongs to the shown entry, and userCurrentRole is the viewer's own role from
	 * WellerixPref. Both are compared with USER_ROLE_MEMBER and USER_ROLE_OWNER.
	 */
	private int role, userCurrentRole;
	static int optSortOrder = 0, optDueDate = 2;
	private ListsPresenter mListsPresenter;
	ToggleSwitch check_owner;
	/**
	 * Comes from the arguments and, together with the two roles, chooses the branch of the last
	 * layout pass.
	 */
	public boolean isInvited;
	/**
	 * Display strings. For an invitation, sName holds the email and sEmail holds the label_invited
	 * text built from the name argument.
	 */
	private String sEmail = "";
	private String sName = "";

	private WellerixPref wellerixPref;
	/**
	 * Set to true by UpdateInvitation and UpdateRole as soon as their request starts, whether or
	 * not it then succeeds.
	 */
	public boolean refresh = false;
	/**
	 * 1 marks a pending invitation; any other value is handled as a member.
	 */
	private int type;

	/**
	 * True when the entry's userID equals the stored current user id, ignoring case. It stays
	 * false when userID is null.
	 */
	private boolean me;
	/**
	 * Role codes sent to WebService: 1 for member, 2 for owner.
	 */
	private int USER_ROLE_MEMBER = 1, USER_ROLE_OWNER = 2;

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_det_members, container, false);
		mListsPresenter = new ListsPresenter();
		wellerixPref = new WellerixPref(getActivity());
		check_owner = (ToggleSwitch) view.findViewById(R.id.check_owner);
		tv_remove_invitation = (TextView) view.findViewById(R.id.tv_remove_invitation);

		TextView lastSent = null;
		String LastSentValue = "";

		Bundle args = getArguments();

		if (args != null) {
			type = getArguments().getInt("type");
			name = getArguments().getString("name");
			// Defaults to an empty string when no id is stored.
			String currentUserId = PreferenceManager.getDefaultSharedPreferences(TodoApp.getContext()).getString("TDOMeUserId",
					"");
			userCurrentRole = wellerixPref.getCurrentUserRole();
			userID = getArguments().getString("userID");
			syncID = getArguments().getString("syncID");
			isInvited = getArguments().getBoolean("isInvited");

			if(userID != null) {
				me = currentUserId.equalsIgnoreCase(userID);
			}

			if (type == 1) {
				email = getArguments().getString("email");
				invitationId = getArguments().getString("invitationId");
				invitedUserID = getArguments().getString("invitedUserID");
				timeStamp = getArguments().getLong("timeStamp");
				role = getArguments().getInt("role");
				// If getDate fails, the label is still built, with an empty date part.
				LastSentValue = getString(R.string.label_last_sent, getDate(timeStamp));
				sName = email;
				sEmail = getString(R.string.label_invited, name);


			} else {
				// For members the name argument is the headline and the email argument goes
				// underneath.
				role = getArguments().getInt("role");
				sEmail = getArguments().getString("email");
				sName = name;
			}
		}

		TextView username = (TextView) view.findViewById(R.id.tv_username);
		username.setText(sName);
		TextView emailTv = (TextView) view.findViewById(R.id.tv_email);
		emailTv.setText(sEmail);

		lastSent = (TextView) view.findViewById(R.id.tv_lastsent);
		// Stays empty for members; the passes below decide whether it is visible.
		lastSent.setText(LastSentValue);

		MaterialLetterIcon iconSomeOne = (MaterialLetterIcon) view.findViewById(R.id.iconSomeone);
		final RelativeLayout resend = (RelativeLayout) view.findViewById(R.id.rl_resend_invitation);
		final RelativeLayout remove_invitation = (RelativeLayout) view.findViewById(R.id.rl_remove_invitation);

		resend.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String message = getString(R.string.label_resend_invit_text, sName);

				// Dialog
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setMessage(message);
				builder.setCancelable(false).setNegativeButton(R.string.cancel, null)
						.setPositiveButton(R.string.label_resend, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								// Only the positive button starts the resend; Cancel just closes
								// the dialog.
								resendInvitation(invitationId);
								dialog.cancel();
							}
						});
				AlertDialog alert = builder.create();
				alert.show();
			}
		});

		remove_invitation.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				String message = "";
				// The current label text chooses both the message here and the action below. The
				// role passes set this label, so the label and the action stay matched.
				if (tv_remove_invitation.getText().toString()
						.equalsIgnoreCase(getString(R.string.label_remove_invitation))) {
					message = getString(R.string.label_remove_invit_text, sName);
				} else {
					message = getString(R.string.label_remove_member_text, sName);

				}

				// Dialog
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setMessage(message);
				builder.setCancelable(false).setNegativeButton(R.string.cancel, null)
						.setPositiveButton(R.string.label_remove_invitation, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								// Runs the same label test again when the user confirms, so the
								// invitation delete and the member removal cannot be mixed up.
								if (tv_remove_invitation.getText().toString()
										.equalsIgnoreCase(getString(R.string.label_remove_invitation))) {
									deleteInv(invitationId);

								} else {
									deleteMember(userID, syncID);
								}

								dialog.cancel();
							}
						});
				AlertDialog alert = builder.create();
				alert.show();

			}
		});

		// First pass, by entry type: a member row hides the resend and last-sent rows.
		if (type == 0) {
			lastSent.setVisibility(View.GONE);
			resend.setVisibility(View.GONE);
			if (role == USER_ROLE_MEMBER)
				remove_invitation.setVisibility(View.VISIBLE);
			else
				remove_invitation.setVisibility(View.GONE);
			// Disables the switch for any member who is not an owner; the viewer-role pass below
			// may enable it again.
			if (role == USER_ROLE_OWNER)
				check_owner.setChecked(true);
			else
				check_owner.setEnabled(false);

		} else {
		
			lastSent.setVisibility(View.VISIBLE);
			resend.setVisibility(View.VISIBLE);
			remove_invitation.setVisibility(View.VISIBLE);

			check_owner.setChecked(false);
			// A click on an invitation's switch sends the new role for that invitation.
			// setOnClickListener keeps only the last listener set, so later passes can replace
			// this one.
			check_owner.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					updateInvitation(invitationId);
				}
			});
			if (role == USER_ROLE_MEMBER)
				remove_invitation.setVisibility(View.GONE);
			else
				remove_invitation.setVisibility(View.GONE);

		}

		// The icon shows up to two initials taken from sName, which is the email for an
		// invitation.
		iconSomeOne.setInitialsNumber(2);
		iconSomeOne.setLetterSize(14);
		iconSomeOne.setShapeColor(Color.parseColor("#aaaaaa"));
		iconSomeOne.setLetterColor(Color.WHITE);
		iconSomeOne.setLetter(sName);
		iconSomeOne.setInitials(true);
		iconSomeOne.setVisibility(View.VISIBLE);
		iconSomeOne.setShapeType(Shape.CIRCLE);
		
		

		// Second pass, by entry role. For an invitation it sets the checked state from the role,
		// replacing the unchecked state set earlier: an invitation with role 2 shows checked.
		if (type == 0) {
			if (role == USER_ROLE_OWNER)
				check_owner.setChecked(true);
			else
				check_owner.setEnabled(false);
		}else{
			if (role == USER_ROLE_OWNER)
				check_owner.setChecked(true);
			else
				check_owner.setChecked(false);
		}
			
			// Third pass, by the viewer's own role. A viewer role or entry role other than 1 or 2
			// leaves the state from the first two passes unchanged.
			if(userCurrentRole == USER_ROLE_MEMBER){
				
				if(role == USER_ROLE_MEMBER){

					if(!isInvited){
						remove_invitation.setVisibility(View.GONE);
						check_owner.setEnabled(true);
						check_owner.setChecked(false);
						resend.setVisibility(View.GONE);
						lastSent.setVisibility(View.GONE);

						tv_remove_invitation.setText(R.string.label_remove_invitation);
						// Returning true from onTouch consumes every touch, so the switch still
						// looks enabled but cannot be toggled or clicked. A member viewer gets
						// this in each branch below.
						check_owner.setOnTouchListener(new OnTouchListener() {
							public boolean onTouch(View v, MotionEvent event){
								if(event.getAction() == MotionEvent.ACTION_UP)
									Log.i("Tag","");
								return true;
							}
						});
					}else{
						remove_invitation.setVisibility(View.GONE);
						check_owner.setEnabled(true);
						check_owner.setChecked(false);
						resend.setVisibility(View.GONE);
						lastSent.setVisibility(View.GONE);

						tv_remove_invitation.setText(R.string.label_remove_invitation);
						// Consumes touches the same way; both cases do nothing before returning
						// true.
						check_owner.setOnTouchListener(new OnTouchListener() {
							public boolean onTouch(View v, MotionEvent event){
								int action = event.getAction();
								switch (action) {
									case MotionEvent.ACTION_DOWN:
										break;

									case MotionEvent.ACTION_UP:

										break;
								}
								return true;
							}
						});
					}
				}else if(role == USER_ROLE_OWNER){

					// The checked state is not reset here, so an owner entry keeps the checked
					// state set by the earlier passes.
					if(!isInvited){
						remove_invitation.setVisibility(View.GONE);
						check_owner.setEnabled(true);

						resend.setVisibility(View.GONE);
						lastSent.setVisibility(View.GONE);

						tv_remove_invitation.setText(R.string.label_remove_invitation);
						check_owner.setOnTouchListener(new OnTouchListener() {
							public boolean onTouch(View v, MotionEvent event){
								if(event.getAction() == MotionEvent.ACTION_UP)
									Log.i("Tag","");
								return true;
							}
						});
					}else{
						remove_invitation.setVisibility(View.GONE);
						check_owner.setEnabled(true);
						check_owner.setChecked(false);
						resend.setVisibility(View.GONE);
						lastSent.setVisibility(View.GONE);

						tv_remove_invitation.setText(R.string.label_remove_invitation);
						check_owner.setOnTouchListener(new OnTouchListener() {
							public boolean onTouch(View v, MotionEvent event){
								if(event.getAction() == MotionEvent.ACTION_UP)
									Log.i("Tag","");
								return true;
							}
						});

					}

				}


			}
		
		
			else if(userCurrentRole == USER_ROLE_OWNER){
			
			// Viewer is an owner: from here the entry's role and invited flag decide which actions
			// are offered.
			if(role==USER_ROLE_OWNER){

				if(!isInvited){
					remove_invitation.setVisibility(View.GONE);
					check_owner.setEnabled(true);

					resend.setVisibility(View.GONE);
					lastSent.setVisibility(View.GONE);

					tv_remove_invitation.setText(R.string.label_remove_invitation);
					// The only owner cannot give up their own role
					if(wellerixPref.getMoreRoleMembers() || !me){
						check_owner.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {

								// The listener set at 374 replaces this one for any entry that is
								// not the viewer. So this confirmation is reached only on the
								// viewer's own row when getMoreRoleMembers() is true.
								if(wellerixPref.getMoreRoleMembers() && me) {
									Builder builder = new Builder(getActivity());
									builder.setMessage(R.string.label_change_role_desc);
									builder.setCancelable(false);
									builder.setNegativeButton(R.string.cancel,
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog,
																	int which) {
													// Cancel sets the switch back to checked, so it
													// again shows the viewer's unchanged owner role.
													check_owner.setChecked(true);
												}

											});
									builder.setPositiveButton(R.string.label_change_role,
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog,
																	int which) {
													dialog.dismiss();
													// UpdateRole reads the switch when it is built and
													// sends the role to syncID and userID, so the empty
													// argument has no effect on the request.
													UpdateRole("");
												}
											});
									builder.show();
								}
							}
						});
					}else {
						// Reached only on the viewer's own row when getMoreRoleMembers() is false:
						// touches are consumed, so the switch cannot be changed.
						check_owner.setOnTouchListener(new OnTouchListener() {
							public boolean onTouch(View v, MotionEvent event) {
								if (event.getAction() == MotionEvent.ACTION_UP)
									Log.i("Tag", "");
								return true;
							}
						});

					}
					// For another owner this replaces any earlier listener, so a click changes the
					// role at once with no dialog. The relabel also makes the remove row delete
					// the member rather than an invitation.
					if(!me){
						remove_invitation.setVisibility(View.VISIBLE);
						tv_remove_invitation.setText(R.string.label_remove_member);
						check_owner.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {

								UpdateRole("");

							}
						});


					}
				}else{
					// A pending owner invitation shown to an owner: every control is visible, and
					// the switch changes the role carried by the invitation.
					remove_invitation.setVisibility(View.VISIBLE);
					check_owner.setEnabled(true);
					resend.setVisibility(View.VISIBLE);
					lastSent.setVisibility(View.VISIBLE);

					tv_remove_invitation.setText(R.string.label_remove_invitation);
					check_owner.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							updateInvitation(invitationId);
						}
					});

					}
				}else if(role==USER_ROLE_MEMBER){

					// A member shown to an owner: the remove row removes the member, and the
					// switch changes the member's role on the list.
					if(!isInvited){
						remove_invitation.setVisibility(View.VISIBLE);
						check_owner.setEnabled(true);
						resend.setVisibility(View.GONE);
						lastSent.setVisibility(View.VISIBLE);

						tv_remove_invitation.setText(R.string.label_remove_member);
						check_owner.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {

								UpdateRole("");

							}
						});

					}else{
						// A pending member invitation: resend and remove act on invitationId, and
						// the switch changes the invitation's role.
						remove_invitation.setVisibility(View.VISIBLE);
						check_owner.setEnabled(true);
						resend.setVisibility(View.VISIBLE);
						lastSent.setVisibility(View.VISIBLE);

						tv_remove_invitation.setText(R.string.label_remove_invitation);
						check_owner.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
							updateInvitation(invitationId);
							}
						});
					}
				}
			}


		return view;
	}

	/**
	 * Starts UpdateInvitation only when Utils.haveInternet reports a connection. Otherwise it
	 * shows the offline dialog and sends nothing.
	 */
	private void updateInvitation(String invitationId) {
		if (Utils.haveInternet(getActivity())) {
			UpdateInvitation updateInvit = new UpdateInvitation(invitationId);
			updateInvit.execute();
		} else {

			internetOfflineDialog();
		}
	}
	/**
	 * Follows the same connectivity gate as updateInvitation, then starts the UpdateRole task.
	 */
	private void UpdateRole(String invitationId) {
		if(Utils.haveInternet(getActivity())) {
			UpdateRole updateRole = new UpdateRole(invitationId);
			updateRole.execute();
		} else {

			internetOfflineDialog();
		}
	}

	/**
	 * Follows the same gate and starts deleteShareList, which removes userID from the list
	 * identified by syncID.
	 */
	private void deleteMember(String userID, String syncID){
		if(Utils.haveInternet(getActivity())) {
			deleteShareList deleteRole = new deleteShareList(userID,syncID);
			deleteRole.execute();
		} else {

			internetOfflineDialog();
		}

	}
	/**
	 * Follows the same gate and starts DeleteInvite for the pending invitation.
	 */
	private void deleteInv(String invitationId){
		if(Utils.haveInternet(getActivity())) {
			DeleteInvite delInvite = new DeleteInvite(invitationId);
			delInvite.execute();
		} else {

			internetOfflineDialog();
		}
	}
	/**
	 * Sends a new role for a pending invitation while a progress dialog is shown, and undoes the
	 * switch if the server does not confirm.
	 */
	public class UpdateInvitation extends AsyncTask<Void, Void, Boolean> {
		String invitationID;
		/**
		 * Built together with the task, so the task must be created while the fragment is attached
		 * to an activity.
		 */
		private final ProgressDialog dialog = new ProgressDialog(getActivity());
		private boolean isChecked;

		public UpdateInvitation(String invitationId) {
			this.invitationID = invitationId;
			// Takes the switch state on the UI thread; doInBackground uses this copy instead of
			// touching the view.
			this.isChecked = check_owner.isChecked();
		}

		@Override
		protected void onPreExecute() {
			this.dialog.setMessage(getText(R.string.label_updating_dialog_text));
			this.dialog.show();
		}

		@Override
		protected Boolean doInBackground(Void... args) {
			boolean updateResp = false;

			try {
				refresh = true;
				// Checked sends role 2 (owner); unchecked sends role 1 (member).
				if (isChecked)
					updateResp = WebService.getInstance().updatePendingInvitationWithRole(invitationID, USER_ROLE_OWNER);
				else
					updateResp = WebService.getInstance().updatePendingInvitationWithRole(invitationID, USER_ROLE_MEMBER);
			} catch (TodoConnectionException e) {
				// On a connection failure updateResp stays false, so onPostExecute undoes the
				// switch.
				Log.d("ListMembersActivity", "doInBackground: failed to updatePending Invitation " + email);
			}

			return updateResp;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			if (this.dialog.isShowing()) {
				this.dialog.dismiss();
			}
			// Example: the switch was turned on (isChecked true) and the call returned false, so
			// the switch is set back to unchecked.
			if (!success) {
				check_owner.setChecked(!isChecked);
			}
		}
	}
	/**
	 * Removes a member from the shared list. It shows no progress dialog, and a false result
	 * changes nothing on screen.
	 */
	public class deleteShareList extends AsyncTask<Void, Void, Boolean> {
		private boolean isChecked;
		String userId,syncId;

		public deleteShareList(String usrId, String syncID) {
			this.userId = usrId;
			this.syncId = syncID;

		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Boolean doInBackground(Void... args) {
			boolean updateResp = false;

			try {
				updateResp =  WebService.getInstance().removeUserFromList2(userId,syncId);
			} catch (TodoConnectionException e) {
				Log.d("ListMembersActivity", "doInBackground: failed to updatePending Invitation ");
			}

			return updateResp;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			Activity activity = getActivity();
			// The fragment may have left its activity by the time the request ends; then nothing
			// is done.
			if(success && activity != null){
				Intent result = new Intent();
				activity.setResult(Activity.RESULT_OK, result);
				activity.finish();
			}
		}
	}
	/**
	 * Works like UpdateInvitation but targets an existing member through the fragment's syncID and
	 * userID instead of an invitation.
	 */
	public class UpdateRole extends AsyncTask<Void, Void, Boolean> {
		String invitationID;
		private final ProgressDialog dialog = new ProgressDialog(getActivity());
		private boolean isChecked;

		public UpdateRole(String invitationId) {
			this.invitationID = invitationId;
			this.isChecked = check_owner.isChecked();
		}

		@Override
		protected void onPreExecute() {
			this.dialog.setMessage(getText(R.string.label_updating_member_text));
			this.dialog.show();
		}

		@Override
		protected Boolean doInBackground(Void... args) {
			boolean updateResp = false;


			try {
				refresh = true;
				if (isChecked)
					updateResp = WebService.getInstance().setRoleOnListForUser2(USER_ROLE_OWNER, syncID, userID);
				else
					updateResp = WebService.getInstance().setRoleOnListForUser2(USER_ROLE_MEMBER, syncID, userID);
			} catch (TodoConnectionException e) {
				// A failure leaves updateResp false, so onPostExecute flips the switch back.
				Log.d("ListMembersActivity", "doInBackground: failed to updatePending Invitation " + email);
			}


			return updateResp;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			if (this.dialog.isShowing()) {
				this.dialog.dismiss();
			}
			if (!success) {
				check_owner.setChecked(!isChecked);
			}

		}
	}

	/**
	 * Deletes a pending invitation. Unlike the other tasks it catches any Exception, so every
	 * error becomes a false result.
	 */
	public class DeleteInvite extends AsyncTask<Void, Void, Boolean> {
		String invitationID;

		public DeleteInvite(String invitationId) {
			this.invitationID = invitationId;
		}

		@Override
		protected Boolean doInBackground(Void... args) {
			boolean response = false;

			try {
				response = WebService.getInstance().deletePendingInvitation(invitationID);
			} catch (Exception e) {
				Log.d("ListMembersActivity", "doInBackground: failed to delete invitation " + email);
			}
			return response;
		}

		@Override
		protected void onPostExecute(final Boolean response) {
			// Both outcomes end by setting RESULT_OK and finishing the activity; a failure only
			// adds a dialog the user must acknowledge first.
			if (response) {
				Intent result = new Intent();
				getActivity().setResult(Activity.RESULT_OK, result);
				getActivity().finish();
			} else {
				Builder builder = new Builder(getActivity());
				builder.setTitle(R.string.label_delete_failed);
				builder.setMessage(R.string.label_delete_failed_desc);
				builder.setCancelable(false);
				builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent result = new Intent();
						getActivity().setResult(Activity.RESULT_OK, result);
						getActivity().finish();
					}
				});
				builder.show();
			}
		}
	}

	/**
	 * Asks the server to send the invitation again. The result is used only to close the progress
	 * dialog, and no message follows.
	 */
	public class ResendInvitation extends AsyncTask<Void, Void, Boolean> {
		String invitationID;
		private final ProgressDialog dialog = new ProgressDialog(getActivity());

		public ResendInvitation(String invitationId) {
			this.invitationID = invitationId;
		}

		@Override
		protected void onPreExecute() {
			this.dialog.setMessage(getText(R.string.label_resend_dialog_text));
			this.dialog.show();
		}

		@Override
		protected Boolean doInBackground(Void... args) {
			boolean response = false;

			try {
				response = WebService.getInstance().resendInvitation(invitationID);
			} catch (TodoConnectionException e) {
				Log.d("ListMembersActivity", "doInBackground: failed to delete invitation " + email);
			}
			return response;
		}

		@Override
		protected void onPostExecute(final Boolean response) {
			if (this.dialog.isShowing()) {
				this.dialog.dismiss();
			}
		}
	}

	/**
	 * Follows the same connectivity gate as the other helpers and starts ResendInvitation.
	 */
	private void resendInvitation(String invitationId) {
		if (Utils.haveInternet(getActivity())) {
			ResendInvitation resendInviSync = new ResendInvitation(invitationId);
			resendInviSync.execute();
		} else {

			internetOfflineDialog();
		}
	}

	/**
	 * Shown by every action helper when there is no connection. OK only closes it, leaving the
	 * screen unchanged.
	 */
	public void internetOfflineDialog() {
		// Dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.label_sync_error_internet);
		builder.setMessage(R.string.label_nointernet);
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

			}

		});
		builder.show();
	}

	private String getDate(long date) {
		try {
			// A fixed English locale keeps day and month names in English whatever the device
			// language. hh with aa gives a 12-hour clock with an AM/PM marker.
			SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM dd, hh:mm aa", new Locale("en"));
			// Turns seconds into milliseconds for Date: a timeStamp of 1500 becomes 1500000 ms.
			return sdf.format(new Date(date * 1000L));
		} catch (Exception e) {
			// Any formatting error gives an empty string instead of an exception.
			return "";
		}
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {

		}
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);


	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

}
