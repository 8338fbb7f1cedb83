package com.wellerix.todopro.ui.listaddedit.attributes

import android.app.AlertDialog
import android.app.ProgressDialog
import android.graphics.Color
import android.os.AsyncTask
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.wellerix.todopro.R
import com.wellerix.todopro.TodoApp
import com.wellerix.todopro.data.model.Invitation
import com.wellerix.todopro.data.model.TodoList
import com.wellerix.todopro.data.model.TodoObject
import com.wellerix.todopro.data.model.User
import com.wellerix.todopro.data.remote.IconCacheHandler
import com.wellerix.todopro.data.remote.TodoConnectionException
import com.wellerix.todopro.data.remote.WebService
import com.wellerix.todopro.util.Utils
import com.github.ivbaranov.mli.MaterialLetterIcon

/**
 * The list passed in is later replaced by LoadMembers with the copy reloaded by the same list id.
 */
class MembersAdapter(internal var activity: ListMembersActivity, internal var list: TodoList) : RecyclerView.Adapter<MembersAdapter.MemberHolder>() {
    internal var newTaskPressedCallback: NewTaskPressedCallback? = null
    /**
     * Shared by refresh and refreshAddRecord: it is shown on the UI thread before the background
     * fetch, then dismissed and cleared in the posted runnable, which dereferences it with !!.
     */
    internal var progressDialog: ProgressDialog? = null
    /**
     * Rows in display order, each either a User or an Invitation; onBindViewHolder casts anything
     * that is not a User to Invitation. Entries are only appended here, never removed.
     */
    internal var members = ArrayList<TodoObject>()
    /**
     * Members last fetched by LoadMembers, replaced only when that fetch returns at least one
     * user, so an empty or failed fetch keeps the previous contents. Refresh and refresh() copy it
     * into members.
     */
    var usersData = ArrayList<User>()

    interface NewTaskPressedCallback {
        fun taskPressed(position: Int)
    }

    /**
     * Without a connection nothing is loaded: the activity's progress is hidden and the dialog's
     * OK button closes the activity.
     */
    init {
        if (Utils.haveInternet(TodoApp.getContext())) {

            LoadMembers("").execute()
        } else {
            activity.hideProgress()
            val builder = AlertDialog.Builder(activity)
            builder.setMessage(R.string.label_sync_error_internet)
                    .setPositiveButton(activity.getString(R.string.ok)) { dialog, id ->
                        dialog.cancel()
                        activity.finish()
                    }
            builder.create().show()

        }

    }

    /**
     * Fetches pending invitations and appends only those whose invitee Utils.searchArrayList does
     * not match against members. For example, three invitations where one invitee already has a
     * row add two rows. Does nothing while the activity is finishing. A connection failure is
     * logged and leaves added empty, so the dialog still closes and no rows are added.
     */
    fun refreshAddRecord() {
        if (!activity.isFinishing) {
            var invitations: ArrayList<Invitation>

            progressDialog = ProgressDialog.show(activity, null, activity.getString(R.string.getting_members), true)
            progressDialog!!.setCancelable(true)

            val bgThread = Thread(Runnable {
                // Filled on the worker thread and handed to the UI thread, where members is
                // changed.
                val added = ArrayList<Invitation>()
                try {
                    invitations = WebService.getInstance().pendingInvitationsForList(this.list)
                    if (invitations.size != 0) {
                        for (i in 0..(invitations.size - 1)) {
                            if (Utils.searchArrayList(invitations[i].invitee, members)) {
                                Log.e("Search", "Email exist in the list")
                            } else {
                                invitations?.let {
                                    added.add(it[i])
                                }
                            }
                        }
                    }

                } catch (e: TodoConnectionException) {
                    Log.d("MembersAdapter", e.message, e)
                }

                // The dialog and the adapter are touched on the main thread, so the result is
                // posted to the main looper.
                val uiThread = Handler(Looper.getMainLooper())
                uiThread.post {
                    members.addAll(added)
                    progressDialog!!.dismiss()
                    progressDialog = null
                    notifyDataSetChanged()
                }
            })
            bgThread.start()
        }
    }


    /**
     * Appends usersData before fetching invitations, adding to members rather than replacing it.
     * If the fetch fails, only the users are added and the dialog is still dismissed.
     */
    fun refresh() {
        members.addAll(usersData)

        progressDialog = ProgressDialog.show(activity, null, activity.getString(R.string.getting_members), true)
        progressDialog!!.setCancelable(true)

        val bgThread = Thread(Runnable {
            var invitations: ArrayList<Invitation>? = null
            try {
                // Kept aside here; members is only written on the UI thread, right before the
                // notify below.
                invitations = WebService.getInstance().pendingInvitationsForList(list)
            } catch (e: TodoConnectionException) {
                Log.d("MembersAdapter", e.message, e)
            }

            val uiThread = Handler(Looper.getMainLooper())
            uiThread.post {
                invitations?.let { members.addAll(it) }
                notifyDataSetChanged()
                progressDialog!!.dismiss()
                progressDialog = null
            }
        })
        bgThread.start()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MembersAdapter.MemberHolder {
        val inflater = activity.layoutInflater
        val view = inflater.inflate(R.layout.member_item, parent, false)
        return MemberHolder(view)
    }

    /**
     * Rows that are not User are cast to Invitation and always get the grey letter icon. It uses
     * the invitee's initials or, when the invitee is null or empty, the inviter's.
     */
    override fun onBindViewHolder(holder: MemberHolder, position: Int) {
        var user: User? = null
        var invitation: Invitation? = null
        val obj = members[position]
        if (obj is User) {
            user = obj
        } else {
            invitation = obj as Invitation
            holder.mIcon!!.visibility = View.VISIBLE
            holder.icon!!.visibility = View.GONE
            holder.mIcon!!.setInitialsNumber(2)
            holder.mIcon!!.setLetterSize(14)
            holder.mIcon!!.setShapeColor(Color.parseColor("#aaaaaa"))
            holder.mIcon!!.letterColor = Color.WHITE
            if (invitation!!.invitee != null && invitation.invitee!!.isNotEmpty()) {
                holder.mIcon!!.letter = invitation.invitee
                holder.mIcon!!.setInitials(true)
                holder.mIcon!!.visibility = View.VISIBLE
                holder.mIcon!!.shapeType = MaterialLetterIcon.Shape.CIRCLE
            } else if (invitation.inviter != null && invitation.inviter!!.isNotEmpty()) {
                holder.mIcon!!.letter = invitation.inviter
                holder.mIcon!!.setInitials(true)
                holder.mIcon!!.visibility = View.VISIBLE
                holder.mIcon!!.shapeType = MaterialLetterIcon.Shape.CIRCLE
            }
        }

        // A user shows as the name, a space, then the "me" string or an empty string, e.g. "Ann "
        // for another user; an invitation shows its invitee.
        var name = if (user != null) String.format("%s %s", user.name, if (user.isMeUser) activity.getString(R.string.me) else "") else invitation!!.invitee
        holder.name!!.text = name

        // 10 stands for a pending invitation, which has no user role
        val roleNo = if (user == null) 10 else user.user_role
        // Roles other than the three User constants and 10 map to null, which leaves the status
        // text empty.
        var roleName: String? = roleNo.let {
            if (it == User.USER_ROLE_MEMBER) {
                activity!!.getString(R.string.role_member)
            } else if (it == User.USER_ROLE_OWNER) {
                activity!!.getString(R.string.role_owner)
            } else if (it == User.USER_ROLE_VIEWER) {
                activity!!.getString(R.string.role_viewer)
            } else if (it == 10) {
                activity.getString(R.string.role_invited)
            } else {
                null
            }
        }
        holder.status!!.text = roleName

        // Color is chosen by comparing the displayed label, so owners and members are black, while
        // viewers, invitations and unmapped roles are gray.
        if (roleName == activity.getString(R.string.role_owner) || roleName == activity.getString(R.string.role_member)) {
            holder.status!!.setTextColor(Color.BLACK)
            holder.name!!.setTextColor(Color.BLACK)
        } else {
            holder.status!!.setTextColor(Color.GRAY)
            holder.name!!.setTextColor(Color.GRAY)
        }

        // Users get their cached picture by user_id when IconCacheHandler has one; otherwise the
        // grey letter icon is built from the displayed name.
        if (user != null) {
            val icon = IconCacheHandler.getCachedImage(user.user_id)
            if (icon != null) {
                holder.icon!!.setImageBitmap(icon)
                holder.icon!!.visibility = View.VISIBLE
                holder.mIcon!!.visibility = View.GONE
            } else {
                holder.mIcon!!.visibility = View.VISIBLE
                holder.icon!!.visibility = View.GONE
                holder.mIcon!!.setInitialsNumber(2)
                holder.mIcon!!.setLetterSize(14)
                holder.mIcon!!.setShapeColor(Color.parseColor("#aaaaaa"))
                holder.mIcon!!.letterColor = Color.WHITE
                if (name != null && name.isNotEmpty()) {

                    holder.mIcon!!.letter = name
                    holder.mIcon!!.setInitials(true)
                    holder.mIcon!!.visibility = View.VISIBLE
                    holder.mIcon!!.shapeType = MaterialLetterIcon.Shape.CIRCLE
                }
            }
        }

        // The first argument tells the activity which kind of row was tapped. 0 is passed with the
        // user's name, id, email and role, plus empty invitation fields. 1 is passed with the
        // invitation's inviter, ids, invitee, timestamp and invited role. The last flag is true
        // only for invitations.
        holder.itemView.setOnClickListener {
            if (obj is User) {
                user = obj
                activity.taskPressed(0, user!!.name, user!!.user_id, user!!.email_address, "", "", 0, user!!.user_role, false)
            } else {
                invitation = obj as Invitation
                activity.taskPressed(1, invitation!!.inviter, invitation!!.invited_userid, invitation!!.invitee, invitation!!.invitation_id, invitation!!.invited_userid, invitation!!.lTimestamp, invitation!!.invited_role, true)
            }
        }
    }

    override fun getItemCount(): Int {
        return members.size
    }

    /**
     * Looks up the four row views once; the casts throw if member_item lacks any of these ids or
     * they have other types.
     */
    inner class MemberHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var name: TextView
        internal var status: TextView
        internal var icon: ImageView
        internal var mIcon: MaterialLetterIcon

        init {
            name = itemView.findViewById<View>(R.id.name) as TextView
            status = itemView.findViewById<View>(R.id.status) as TextView
            icon = itemView.findViewById<View>(R.id.icon) as ImageView
            mIcon = itemView.findViewById<View>(R.id.iconSomeone) as MaterialLetterIcon
        }
    }

    /**
     * First step of the initial load, started from init; it always returns false and the result is
     * not used.
     */
    internal inner class LoadMembers(internal var email: String) : AsyncTask<Void, Void, Boolean>() {
        var errorCode: Int = 0
        internal var errorDesc: String? = null
        internal var message: String? = null
        internal var aUser = ArrayList<User>()

        override fun doInBackground(vararg params: Void): Boolean? {
            try {
                list = TodoList.getList(list.list_id!!)

                aUser = WebService.getInstance().getMembersForListTest(list)
            } catch (e: TodoConnectionException) {
                // Only a positive error code is kept, so onPostExecute can react to it.
                if (e.errorCode > 0) {
                    errorCode = e.errorCode
                }
                Log.d("ListMembersActivity", "doInBackground: failed to send email invite $email")
            }
            return false
        }

        override fun onPostExecute(success: Boolean?) {
            // This error code opens the dialog from UtilSmart.expiredDialog before the load
            // continues.
            if (errorCode == 4706) {
                val smart = UtilSmart()
                smart.expiredDialog(activity, TodoApp.getContext())
            }

            if (aUser.size > 0) {
                usersData = aUser
            }

            // Refresh starts only after usersData is settled, so its onPreExecute copies the
            // newest members.
            activity.invite_link()

            Refresh("").execute()
        }
    }

    /**
     * Second step of the initial load. Users are appended on the UI thread before the background
     * fetch and invitations after it, so within one run all users come before the invitations.
     */
    internal inner class Refresh(internal var email: String) : AsyncTask<Void, Void, Boolean>() {
        internal var message: String? = null
        internal var aUser = ArrayList<User>()
        internal var invitations: ArrayList<Invitation>? = null

        override fun onPreExecute() {
            super.onPreExecute()
            members.addAll(usersData)
            activity!!.isFinishing
        }

        override fun doInBackground(vararg params: Void): Boolean? {
            try {
                invitations = WebService.getInstance().pendingInvitationsForList(list)
            } catch (e: TodoConnectionException) {
                Log.d("MembersAdapter", e.message, e)
            }

            return false
        }

        override fun onPostExecute(success: Boolean?) {
            invitations?.let { members.addAll(it) }
            notifyDataSetChanged()
            // Ends the progress the activity showed for the initial load, even when the invitation
            // fetch failed and only users were added.
            activity.hideProgress()
        }
    }
}
