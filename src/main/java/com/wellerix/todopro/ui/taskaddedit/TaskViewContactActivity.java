/*
 * Shows one contact from the Android contacts provider and lets the user call, text, email, edit
 * or share it as a vCard. Data arrives as intent extras (name, id, email, phone, title). The name
 * is resolved to a provider row id, and retrieveContact uses that id to load the photo and fill
 * the address, email, phone, event, IM, website and note sections by appending TextViews to their
 * layouts. On API 23+ each contacts read first passes through askForContactPermission, and
 * onRequestPermissionsResult resumes the flow after the user answers. Sharing runs
 * DownloadContactCardTask, which writes a .vcf into external storage, records it in filevcf and
 * hands it to data(). The shared state in sid, mPhone and mContactUri is set while loading and
 * later read by messaging, sharing and editing.
 */
package com.wellerix.todopro.ui.taskaddedit;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Contacts;
import android.provider.ContactsContract;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.wellerix.todopro.R;
import com.wellerix.todopro.ui.base.BaseActivity;
import com.wellerix.todopro.util.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Implements LoaderCallbacks so that a loader started on the contact URI ends in onLoadFinished,
 * which rebuilds every detail section from the provider.
 */
public class TaskViewContactActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    public static final int RESULT_EDIT_CONTACT  = 10;
    /**
     * sid holds the provider contact _ID as a decimal string, or null when the name lookup finds
     * no row. scontactName and sphone come from the extras, and semail is filled the same way on
     * the next line. mPhone is set by getFieldsContact to the last phone number it lists and stays
     * empty when the provider has no numbers.
     */
    private String sid="",scontactName="",mPhone="",sphone="",rphone="";
    private String semail;

    private TextView tv_contactName;
    /**
     * Section containers. getFieldsContact and getDataContactDB append label/value TextView pairs
     * to them, and onLoadFinished empties them before they are refilled.
     */
    private LinearLayout rl_phone,rl_address,rl_email,rl_event,rl_socialn,rl_website,rl_note;
    private CircleImageView contact_photo;
    /**
     * Each divider is hidden together with the section it belongs to when that section has no
     * rows. divider_1_1 is hidden as soon as any email row is shown.
     */
    private View divider_email,divider_address,divider_event,divider_socialn,divider_website,divider_note,divider_1_1;
    /**
     * The .vcf file last written by getVcardString or getVcard2String. data() attaches it, so one
     * of those methods must run first, which DownloadContactCardTask ensures.
     */
    private File filevcf;
    private View.OnClickListener editContact = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };
    /**
     * Projection and column positions for the CursorLoader that onCreateLoader builds on
     * mContactUri.
     */
    public interface ContactDetailQuery {

        String[] PROJECTION = buildProjection();

        /**
         * Picks DISPLAY_NAME_PRIMARY when Utils.hasHoneycomb() returns true and DISPLAY_NAME
         * otherwise. Either way the name column sits at position 1.
         */
        static String[] buildProjection() {
            return new String[]{
                    ContactsContract.Contacts._ID,
                    Utils.hasHoneycomb() ? ContactsContract.Contacts.DISPLAY_NAME_PRIMARY : ContactsContract.Contacts.DISPLAY_NAME,
            };
        }

        /**
         * Positions in PROJECTION: ID reads column 0 and DISPLAY_NAME reads column 1.
         */
        int ID = 0;
        int DISPLAY_NAME = 1;

        /**
         * Loader id matched by the only case in onCreateLoader.
         */
        int QUERY_ID = 1;
    }

    /**
     * Column set and selection for postal-address rows in the Data table. getFieldsContact queries
     * StructuredPostal.CONTENT_URI directly rather than through these constants.
     */
    public interface ContactAddressQuery {

        String[] PROJECTION = {
                ContactsContract.CommonDataKinds.StructuredPostal._ID,
                ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS,
                ContactsContract.CommonDataKinds.StructuredPostal.TYPE,
                ContactsContract.CommonDataKinds.StructuredPostal.LABEL,
        };

        /**
         * Literal MIME-type filter that keeps only StructuredPostal rows when querying the generic
         * Data table.
         */
        String SELECTION = ContactsContract.Data.MIMETYPE + "='" + ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE + "'";

        int ID = 0;
        int ADDRESS = 1;
        int TYPE = 2;
        int LABEL = 3;

        /**
         * onCreateLoader has no case for this id, so a loader created or restarted with 2 receives
         * null from it.
         */
        int QUERY_ID = 2;
    }

    @Override
    public String getLoggerTag() {
        return null;
    }

    /**
     * Request code 1 marks the storage-permission request. onRequestPermissionsResult routes its
     * grant back to shareContact().
     */
    private static final int REQUEST_CODE_SAVE_SDCARD = 1;
    /**
     * Request code 4 is used for every contacts-permission request. It also equals the requestType
     * that askForContactPermission handles as the name lookup, which is why onCreate passes it as
     * the type.
     */
    private static final int REQUEST_CODE_ADD_CONTACT = 4;
    private int pendingContactRequest = REQUEST_CODE_ADD_CONTACT;
    /**
     * Spinner made visible while DownloadContactCardTask writes the card and hidden again when the
     * task finishes.
     */
    ProgressBar pb_icon;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // The layout must be set before any findViewById below, and the toolbar must be installed
        // before getSupportActionBar returns it for the title and up-arrow calls.
        setContentView(R.layout.task_viewcontact_activity);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(getString(R.string.edit_task));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        try
        {
            tv_contactName=(TextView)findViewById(R.id.tv_contactname);
            rl_email=(LinearLayout)findViewById(R.id.rl_email);
            rl_phone=(LinearLayout)findViewById(R.id.rl_phone);
            divider_email=findViewById(R.id.divider_email);
            divider_address=findViewById(R.id.divider_address);
            divider_event=findViewById(R.id.divider_event);
            divider_socialn=findViewById(R.id.divider_socialn);
            divider_website=findViewById(R.id.divider_website);
            divider_note=findViewById(R.id.divider_note);
            divider_1_1=findViewById(R.id.divider_1_1);

            rl_address=(LinearLayout)findViewById(R.id.rl_address);
            rl_event=(LinearLayout)findViewById(R.id.rl_event);
            rl_socialn=(LinearLayout)findViewById(R.id.rl_socialn);
            rl_website=(LinearLayout)findViewById(R.id.rl_website);
            rl_note=(LinearLayout)findViewById(R.id.rl_note);
            TextView text = (TextView) findViewById(R.id.label_share_contact);
            String share=getString(R.string.share_label)+" "+getString(R.string.label_contact);
            text.setText(share);
            contact_photo= (CircleImageView) findViewById(R.id.contact_photo);
            pb_icon= (ProgressBar) findViewById(R.id.img_icon);
            RelativeLayout rl_share_contact=(RelativeLayout)findViewById(R.id.rl_share_contact);
            // Without extras nothing is loaded, and every section keeps the visibility it has in
            // the layout.
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                scontactName=bundle.getString("name");
                sid=bundle.getString("id");
                semail=bundle.getString("email");
                sphone=bundle.getString("phone");
                String title=bundle.getString("title");
                tv_contactName.setText(scontactName);
                // The title extra replaces the default edit_task toolbar title only when it is
                // non-null and non-empty.
                if(title!=null && !title.isEmpty()){
                    getSupportActionBar().setTitle(title);
                }

                // On API 23+, passing 4 as requestType makes askForContactPermission check
                // READ_CONTACTS, resolve the name to an id and fill the sections (or fall back to
                // the extras), all in one step.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
                    askForContactPermission(REQUEST_CODE_ADD_CONTACT);

                }
                else{
                    // The id extra read above is replaced by the name lookup. If no contact has
                    // exactly this display name, sid becomes null and no section is filled.
                    sid= getContactID(scontactName);
                    if(sid!=null){
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
                            askForContactPermission(REQUEST_CODE_SAVE_SDCARD);
                        }
                        else{
                            retrieveContact();
                        }
                    }
                }
            }
        }
        catch (Exception e){e.getMessage();}
    }

    /**
     * Queries Contacts for rows whose DISPLAY_NAME equals the given name and returns the _ID of
     * the first row, or null when none match. With two contacts of the same name, whichever row
     * the provider returns first wins.
     */
    private String getContactID(String display_Name) {
        Cursor phones = this.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, new String[] {ContactsContract.Contacts._ID}, ContactsContract.Contacts.DISPLAY_NAME +"=?", new String[] {display_Name}, null);

        String contactId=null;

        if(phones.moveToFirst())
            contactId = phones.getString(phones.getColumnIndex(ContactsContract.Contacts._ID));

        phones.close();

        return contactId;
    }

    /**
     * Runs one provider query per section. For each row it appends a blue type label followed by
     * black value text to that section's layout, and it hides a section and its divider when that
     * section has no rows. It adds views directly, so it must run on the UI thread; it is called
     * only from retrieveContact once sid is known.
     */
    private void getFieldsContact(String id){
        //Address
        ContentResolver cr = getContentResolver();
        String streetContactId = "contact_id = ?";
        String[] streetParams = {id};
        Cursor pStreetCur = cr.query(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI, null, streetContactId, streetParams, null);

        // With rows present the section is shown, and each row contributes a type label and then
        // up to two address lines.
        if(pStreetCur.getCount()>0)
        {
            rl_address.setVisibility(View.VISIBLE);
            while (pStreetCur.moveToNext())
            {

                String street = pStreetCur.getString(pStreetCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.STREET));
                String state = pStreetCur.getString(pStreetCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.REGION));
                String postCode = pStreetCur.getString(pStreetCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE));
                String city = pStreetCur.getString(pStreetCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.CITY));

                String mailingType= pStreetCur.getString(pStreetCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.TYPE));

                TextView contact_title=new TextView(TaskViewContactActivity.this);
                LinearLayout.LayoutParams vp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                contact_title.setLayoutParams(vp);

                // TYPE is compared as a string: "1" shows home, "2" work and "3" other. Any other
                // code, including a custom label type, shows "custom".
                if(mailingType.equalsIgnoreCase("1"))
                    contact_title.setText("home");
                else if(mailingType.equalsIgnoreCase("2"))
                    contact_title.setText("work");
                else if(mailingType.equalsIgnoreCase("3"))
                    contact_title.setText("other");
                else
                    contact_title.setText("custom");

                if(Build.VERSION.SDK_INT >= 23)
                    contact_title.setTextColor(ContextCompat.getColor(TaskViewContactActivity.this, R.color.light_blue));
                else
                    contact_title.setTextColor(getResources().getColor(R.color.light_blue));
                contact_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                contact_title.setPadding(0,10,0,0);
                rl_address.addView(contact_title);

                // The street line is added only when STREET has a value, so an address without a
                // street shows just the region, postcode and city line.
                if (street != null) {
                    TextView contact_detail_address=new TextView(TaskViewContactActivity.this);
                    LinearLayout.LayoutParams vp1=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                    contact_detail_address.setLayoutParams(vp1);
                    contact_detail_address.setText(street);
                    contact_detail_address.setTypeface(Typeface.DEFAULT);
                    contact_detail_address.setTextColor(Color.BLACK);
                    contact_detail_address.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    contact_detail_address.setPadding(0,1,0,0);

                    rl_address.addView(contact_detail_address);
                }

                // The second line joins region, postcode and city with single spaces after turning
                // nulls into empty strings. For example, region null, postcode "12345" and city
                // "Springfield" give " 12345 Springfield". The line is skipped only when all three
                // are null.
                if(state != null || postCode != null || city != null) {
                    TextView contact_detail_address1=new TextView(TaskViewContactActivity.this);
                    LinearLayout.LayoutParams vp1=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                    contact_detail_address1.setLayoutParams(vp1);

                    if (state == null)
                        state = "";
                    if (postCode == null)
                        postCode = "";
                    if (city == null)
                        city = "";
                    contact_detail_address1.setText(state + " " + postCode + " " + city);
                    contact_detail_address1.setTypeface(Typeface.DEFAULT);
                    contact_detail_address1.setTextColor(Color.BLACK);
                    contact_detail_address1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    contact_detail_address1.setPadding(0,1,0,0);

                    rl_address.addView(contact_detail_address1);
                }

            }
        }
        else
        {
            rl_address.setVisibility(View.GONE);
            divider_address.setVisibility(View.GONE);
        }
        // Closes the address cursor after both branches, so it is released whether or not rows
        // were found.
        if(pStreetCur!=null && !pStreetCur.isClosed())
            pStreetCur.close();

        //Email
        Cursor emailCur = getContentResolver().query(
                ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                null,
                ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
                new String[]{id}, null);

        // The null check and the row count together decide visibility. When emails exist,
        // divider_1_1 is hidden as well.
        if(emailCur!=null  && emailCur.getCount() > 0){
            rl_email.setVisibility(View.VISIBLE);
            divider_1_1.setVisibility(View.GONE);
            while (emailCur.moveToNext())
            {
                final String email = emailCur.getString(emailCur.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Email.DATA));
                final String emailType = emailCur.getString(emailCur.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Email.TYPE));
                Log.d("CONTACT", "Email: " + emailType+" "+email);

                TextView contact_title_email=new TextView(TaskViewContactActivity.this);
                LinearLayout.LayoutParams ve=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                contact_title_email.setLayoutParams(ve);
                String type=null;
                // Email TYPE "1" shows home, "2" work, "3" other and "4" mobile. A null TYPE or
                // any other code falls back to "home".
                if((emailType!=null) && emailType.equalsIgnoreCase("1"))
                {
                    type="home";
                }else if ((emailType!=null) && emailType.equalsIgnoreCase("2"))
                {
                    type="work";
                }else if ((emailType!=null) && emailType.equalsIgnoreCase("3"))
                {
                    type="other";
                }else if ((emailType!=null) && emailType.equalsIgnoreCase("4"))
                {
                    type="mobile";
                }else
                {
                    type="home";
                }
                contact_title_email.setText(type);
                if(Build.VERSION.SDK_INT >= 23)
                    contact_title_email.setTextColor(ContextCompat.getColor(TaskViewContactActivity.this, R.color.light_blue));
                else
                    contact_title_email.setTextColor(getResources().getColor(R.color.light_blue));
                contact_title_email.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                contact_title_email.setPadding(0,10,0,0);
                rl_email.addView(contact_title_email);

                TextView contact_detail_email=new TextView(TaskViewContactActivity.this);
                LinearLayout.LayoutParams ve1=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                contact_detail_email.setLayoutParams(ve1);
                contact_detail_email.setText(email);
                contact_detail_email.setTypeface(Typeface.DEFAULT);
                contact_detail_email.setTextColor(Color.BLACK);
                contact_detail_email.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                contact_detail_email.setPadding(0,5,0,0);
                // Tapping the address opens a mailto compose screen through sendEmail. The final
                // local captures this row's address, so each view keeps its own value.
                contact_detail_email.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendEmail(email);
                    }
                });
                contact_detail_email.setCompoundDrawablesWithIntrinsicBounds( 0, 0,R.drawable.ic_mail_blue_24dp, 0);
                contact_detail_email.setCompoundDrawablePadding(40);
                rl_email.addView(contact_detail_email);

            }
            emailCur.close();
        }
        else
        {
            rl_email.setVisibility(View.GONE);
            divider_email.setVisibility(View.GONE);
            if(emailCur!=null)
                emailCur.close();
        }

        //Phone
        Cursor pCur = this.getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id, null, null);

        // This section has no else branch, so with zero phone rows rl_phone keeps its layout
        // visibility and no divider is hidden.
        if(pCur.getCount()>0)
        {
            while (pCur.moveToNext()) {
                final String cNumber = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                String phoneType = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                // mPhone is overwritten on every row, so after the loop it holds the last number
                // returned. sendMessage and DownloadContactCardTask rely on it being non-empty
                // only when the provider has a number.
                mPhone=cNumber;

                TextView contact_title=new TextView(TaskViewContactActivity.this);
                LinearLayout.LayoutParams vp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                contact_title.setLayoutParams(vp);
                String type=null;
                // Phone TYPE codes "2" through "20" map to the labels below. "1", and any code not
                // listed such as a custom type, show "home".
                if(!phoneType.equalsIgnoreCase("1")){
                    if(phoneType.equalsIgnoreCase("2"))
                        type="mobile";
                    else if(phoneType.equalsIgnoreCase("3"))
                        type="work";
                    else if(phoneType.equalsIgnoreCase("4"))
                        type="fax work";
                    else if(phoneType.equalsIgnoreCase("5"))
                        type="fax home";
                    else if(phoneType.equalsIgnoreCase("6"))
                        type="pager";
                    else if(phoneType.equalsIgnoreCase("7"))
                        type="other";
                    else if(phoneType.equalsIgnoreCase("8"))
                        type="callback";
                    else if(phoneType.equalsIgnoreCase("9"))
                        type="car";
                    else if(phoneType.equalsIgnoreCase("10"))
                        type="company main";
                    else if(phoneType.equalsIgnoreCase("11"))
                        type="isdn";
                    else if(phoneType.equalsIgnoreCase("12"))
                        type="main";
                    else if(phoneType.equalsIgnoreCase("13"))
                        type="other fax";
                    else if(phoneType.equalsIgnoreCase("14"))
                        type="radio";
                    else if(phoneType.equalsIgnoreCase("15"))
                        type="telex";
                    else if(phoneType.equalsIgnoreCase("16"))
                        type="TTY TDD";
                    else if(phoneType.equalsIgnoreCase("17"))
                        type="work mobile";
                    else if(phoneType.equalsIgnoreCase("18"))
                        type="work pager";
                    else if(phoneType.equalsIgnoreCase("19"))
                        type="assistant";
                    else if(phoneType.equalsIgnoreCase("20"))
                        type="mms";
                    else
                        type="home";

                }
                else {
                    type="home";
                }

                contact_title.setText(type);
                if(Build.VERSION.SDK_INT >= 23)
                    contact_title.setTextColor(ContextCompat.getColor(TaskViewContactActivity.this, R.color.light_blue));
                else
                    contact_title.setTextColor(getResources().getColor(R.color.light_blue));
                contact_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                contact_title.setPadding(0,10,0,0);
                rl_phone.addView(contact_title);

                TextView contact_detail_phone=new TextView(TaskViewContactActivity.this);
                LinearLayout.LayoutParams vp1=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                contact_detail_phone.setLayoutParams(vp1);
                // A null or empty number leaves the value text blank, but the view is still added
                // and can still be tapped.
                if(cNumber!=null && cNumber.length()>0){
                    contact_detail_phone.setText(cNumber);
                }
                contact_detail_phone.setTypeface(Typeface.DEFAULT);
                contact_detail_phone.setTextColor(Color.BLACK);
                contact_detail_phone.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                contact_detail_phone.setPadding(0,5,0,0);
                // Tapping the number opens the dialer through call(), which does nothing for a
                // null number.
                contact_detail_phone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        call(cNumber);
                    }
                });
                contact_detail_phone.setCompoundDrawablesWithIntrinsicBounds( 0, 0,R.drawable.ic_call_blue_24dp, 0);
                contact_detail_phone.setCompoundDrawablePadding(40);
                rl_phone.addView(contact_detail_phone);
            }
            pCur.close();
        }

        // Covers the zero-row case, where the cursor was not closed inside the if above.
        if(pCur!=null && !pCur.isClosed())
            pCur.close();

        // Event rows come from the Data table, filtered by the Event MIME type and this contact
        // id. The id is concatenated into the where clause rather than bound, and the rows are
        // sorted by display name.
        String[] event_proj = {ContactsContract.Data.DATA1, ContactsContract.CommonDataKinds.Event.TYPE, ContactsContract.CommonDataKinds.Event.MIMETYPE};
        String event_where = ContactsContract.CommonDataKinds.Event.MIMETYPE + " = " + "'" + ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE + "'" + " and " + ContactsContract.Data.CONTACT_ID + " = " + id;
        Cursor cursor_event = getContentResolver().query(ContactsContract.Data.CONTENT_URI, event_proj, event_where, null, ContactsContract.Contacts.DISPLAY_NAME);

        if(cursor_event.getCount()>0)
        {
            while (cursor_event.moveToNext())
            {
                String eventData = cursor_event.getString(cursor_event.getColumnIndex(ContactsContract.CommonDataKinds.Event.DATA1));
                String eventType = cursor_event.getString(cursor_event.getColumnIndex(ContactsContract.CommonDataKinds.Event.TYPE));

                int colIndex = cursor_event.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Event.DATA1);
                String formattedDate = null;

                // Dates stored as yyyy-MM-dd are rewritten day-first, so "1990-07-04" becomes
                // "04/07/1990". If parsing fails, the error is logged and formattedDate stays
                // null, which leaves the value line empty.
                SimpleDateFormat input = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                SimpleDateFormat output = new SimpleDateFormat("dd/MM/yyyy",Locale.ENGLISH);
                try {
                    Date d = input.parse(cursor_event.getString(colIndex));
                    formattedDate = output.format(d);
                } catch (Exception e) {
                    Log.e("Error",e.getMessage());
                }

                TextView contact_title_event=new TextView(TaskViewContactActivity.this);
                LinearLayout.LayoutParams vp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                contact_title_event.setLayoutParams(vp);
                String type=null;

                // Event TYPE "1" shows anniversary, "3" birthday and "2" other. Every other code
                // shows custom.
                if (eventType.equalsIgnoreCase("1"))
                {
                    type="anniversary";
                }else if (eventType.equalsIgnoreCase("3"))
                {
                    type="birthday";
                }else if (eventType.equalsIgnoreCase("2"))
                {
                    type="other";
                }else
                {
                    type="custom";
                }
                contact_title_event.setText(type);
                if(Build.VERSION.SDK_INT >= 23)
                    contact_title_event.setTextColor(ContextCompat.getColor(TaskViewContactActivity.this, R.color.light_blue));
                else
                    contact_title_event.setTextColor(getResources().getColor(R.color.light_blue));
                contact_title_event.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                contact_title_event.setPadding(0,10,0,0);
                rl_event.addView(contact_title_event);

                TextView contact_detail_event=new TextView(TaskViewContactActivity.this);
                LinearLayout.LayoutParams vp1=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                contact_detail_event.setLayoutParams(vp1);
                contact_detail_event.setText(formattedDate);
                contact_detail_event.setTypeface(Typeface.DEFAULT);
                contact_detail_event.setTextColor(Color.BLACK);
                contact_detail_event.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                contact_detail_event.setPadding(0,5,0,0);
                rl_event.addView(contact_detail_event);
            }
            cursor_event.close();
        }
        else
        {
            rl_event.setVisibility(View.GONE);
            divider_event.setVisibility(View.GONE);
            cursor_event.close();
        }

        // IM rows are Data rows for this contact with the Im MIME type. Both the id and the MIME
        // type are bound as parameters.
        String[] parameters2 = new String[] { id, ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE };
        String where2 = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
        Cursor cursorSocial = getContentResolver().query(ContactsContract.Data.CONTENT_URI,null, where2, parameters2, null);

        if(cursorSocial.getCount()>0)
        {
            while (cursorSocial.moveToNext())
            {

                String data = cursorSocial.getString(cursorSocial.getColumnIndex(ContactsContract.Data.DATA1));
                // DATA5 holds the IM protocol code. "0" through "8" map to the service names
                // below, and any other code shows "Custom".
                String type = cursorSocial.getString(cursorSocial.getColumnIndex(ContactsContract.Data.DATA5));

                TextView contact_title_social=new TextView(TaskViewContactActivity.this);
                LinearLayout.LayoutParams vp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                contact_title_social.setLayoutParams(vp);
                String title=null;

                if (type.equalsIgnoreCase("0"))
                {
                    title="AIM";
                }
                else if (type.equalsIgnoreCase("1"))
                {
                    title="MSN";
                }
                else if (type.equalsIgnoreCase("2"))
                {
                    title="YAHOO";
                }
                else if (type.equalsIgnoreCase("3"))
                {
                    title="SKYPE";
                }
                else if (type.equalsIgnoreCase("4"))
                {
                    title="QQ";
                }
                else if (type.equalsIgnoreCase("5"))
                {
                    title="GOOGLE TALK";
                }
                else if (type.equalsIgnoreCase("6"))
                {
                    title="ICQ";
                }
                else if (type.equalsIgnoreCase("7"))
                {
                    title="JABBER";
                }
                else if (type.equalsIgnoreCase("8"))
                {
                    title="NETMEETING";
                }
                else
                {
                    title="Custom";
                }
                contact_title_social.setText(title+"");
                if(Build.VERSION.SDK_INT >= 23)
                    contact_title_social.setTextColor(ContextCompat.getColor(TaskViewContactActivity.this, R.color.light_blue));
                else
                    contact_title_social.setTextColor(getResources().getColor(R.color.light_blue));
                contact_title_social.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                contact_title_social.setPadding(0,10,0,0);
                rl_socialn.addView(contact_title_social);

                TextView contact_detail_social=new TextView(TaskViewContactActivity.this);
                LinearLayout.LayoutParams vp1=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                contact_detail_social.setLayoutParams(vp1);
                contact_detail_social.setText(data);
                contact_detail_social.setTypeface(Typeface.DEFAULT);
                contact_detail_social.setTextColor(Color.BLACK);
                contact_detail_social.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                contact_detail_social.setPadding(0,5,0,0);
                rl_socialn.addView(contact_detail_social);

            }
            cursorSocial.close();
        }
        else
        {
            rl_socialn.setVisibility(View.GONE);
            divider_socialn.setVisibility(View.GONE);
            cursorSocial.close();
        }
        // Only two columns are fetched: the website URL in DATA1 and its type code in DATA2.
        String[] projection3 = new String[] {
                ContactsContract.Data.DATA1,
                ContactsContract.Data.DATA2
        };
        String[] parameters3 = new String[] { id};
        String where3 = ContactsContract.Data.CONTACT_ID + " = ?  and "+ContactsContract.Data.MIMETYPE + " = '"+ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE+"'";
        Cursor cursorWebsite = getContentResolver().query(ContactsContract.Data.CONTENT_URI,projection3, where3, parameters3, null);

        if(cursorWebsite.getCount()>0)
        {
            rl_website.setVisibility(View.VISIBLE);
            while (cursorWebsite.moveToNext())
            {

                String data = cursorWebsite.getString(cursorWebsite.getColumnIndexOrThrow(ContactsContract.Data.DATA1));
                String type = cursorWebsite.getString(cursorWebsite.getColumnIndexOrThrow(ContactsContract.Data.DATA2));

                TextView contact_title_website=new TextView(TaskViewContactActivity.this);
                LinearLayout.LayoutParams vp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                contact_title_website.setLayoutParams(vp);
                String title=null;

                // Website type "1" shows homepage, "2" blog and so on up to "7" other. Unmatched
                // codes show custom.
                if (type.equalsIgnoreCase("1"))
                {
                    title="homepage";
                }
                else if (type.equalsIgnoreCase("2"))
                {
                    title="blog";
                }
                else if (type.equalsIgnoreCase("3"))
                {
                    title="profile";
                }
                else if (type.equalsIgnoreCase("4"))
                {
                    title="home";
                }
                else if (type.equalsIgnoreCase("5"))
                {
                    title="work";
                }
                else if (type.equalsIgnoreCase("6"))
                {
                    title="ftp";
                }
                else if (type.equalsIgnoreCase("7"))
                {
                    title="other";
                }else
                {
                    title="custom";
                }
                contact_title_website.setText(title+"");
                if(Build.VERSION.SDK_INT >= 23)
                    contact_title_website.setTextColor(ContextCompat.getColor(TaskViewContactActivity.this, R.color.light_blue));
                else
                    contact_title_website.setTextColor(getResources().getColor(R.color.light_blue));
                contact_title_website.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                contact_title_website.setPadding(0,10,0,0);
                rl_website.addView(contact_title_website);

                TextView contact_detail_website=new TextView(TaskViewContactActivity.this);
                LinearLayout.LayoutParams vp1=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                contact_detail_website.setLayoutParams(vp1);
                contact_detail_website.setText(data);
                contact_detail_website.setTypeface(Typeface.DEFAULT);
                contact_detail_website.setTextColor(Color.BLACK);
                contact_detail_website.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                contact_detail_website.setPadding(0,5,0,0);
                rl_website.addView(contact_detail_website);

            }
            cursorWebsite.close();
        }
        else
        {
            rl_website.setVisibility(View.GONE);
            divider_website.setVisibility(View.GONE);
            cursorWebsite.close();
        }

        Uri uri = ContactsContract.Data.CONTENT_URI;

        String selection = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";

        String[] projection_notes1 = new String[] { id, ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE};

        // Note rows for this contact, with the id and the Note MIME type bound through the
        // selection arguments.
        Cursor cursorNotes = getContentResolver().query(uri, null, selection, projection_notes1, null);

        // The notes section is shown when the query returns at least one row; with no note rows
        // the else branch hides the section. Inside the loop, null or empty
        // notes are skipped so that no bare "Notes" label appears.
        if(cursorNotes.getCount()>0){
            rl_note.setVisibility(View.VISIBLE);
            while(cursorNotes.moveToNext()){
                final String note = cursorNotes.getString(cursorNotes.getColumnIndexOrThrow(ContactsContract.Data.DATA1));

                if(note!=null && note.length()>0){
                    TextView contact_title_website=new TextView(TaskViewContactActivity.this);
                    LinearLayout.LayoutParams vp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                    contact_title_website.setLayoutParams(vp);

                    contact_title_website.setText("Notes");
                    if(Build.VERSION.SDK_INT >= 23)
                        contact_title_website.setTextColor(ContextCompat.getColor(TaskViewContactActivity.this, R.color.light_blue));
                    else
                        contact_title_website.setTextColor(getResources().getColor(R.color.light_blue));
                    contact_title_website.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    contact_title_website.setPadding(0,10,0,0);
                    rl_note.addView(contact_title_website);

                    TextView contact_detail_note=new TextView(TaskViewContactActivity.this);
                    LinearLayout.LayoutParams vp1=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                    contact_detail_note.setLayoutParams(vp1);
                    contact_detail_note.setText(note);
                    contact_detail_note.setTypeface(Typeface.DEFAULT);
                    contact_detail_note.setTextColor(Color.BLACK);
                    contact_detail_note.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    contact_detail_note.setPadding(0,5,0,0);
                    rl_note.addView(contact_detail_note);
                }

            }
            cursorNotes.close();
        }
        else
        {
            rl_note.setVisibility(View.GONE);
            divider_note.setVisibility(View.GONE);
            cursorNotes.close();
        }

    }
    /**
     * Does nothing when sid is null. Otherwise it loads the photo, records mContactUri for the
     * loader and the edit intent, and then fills the sections. A non-numeric sid makes new Long
     * throw NumberFormatException before any section is shown.
     */
    private void retrieveContact() {
        if(sid!=null) {
            Long lsid=new Long(sid);
            retrieveContactPhoto(lsid);
            mContactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,Long.parseLong(sid));
            getFieldsContact(sid);
        }
    }

    /**
     * Takes a View so it can be bound as a click handler. On API 23+ the storage permission is
     * checked first, and shareContact() then adds the contacts check before the card task runs.
     */
    public void shareContact(View view)  {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {

            askForWriteExternalPermission();
        }
        else
        {
            shareContact();
        }
    }

    /**
     * Prefers the number found in the provider (mPhone) over the phone extra. The number is
     * URI-encoded into an smsto: URI so characters such as '+' and spaces survive, and
     * ACTION_SENDTO opens an SMS app already addressed to it.
     */
    public void sendMessage(View view){
        String phoneNumber="";
        if(mPhone!=null && mPhone.length()>0)
            phoneNumber=mPhone;
        else
            phoneNumber=sphone;

        Intent smsIntent = new Intent(Intent.ACTION_SENDTO);
        smsIntent.setData(Uri.parse("smsto:"+Uri.encode(phoneNumber)));
        startActivity(smsIntent);
        overridePendingTransition(R.anim.slide_in_right,
                R.anim.slide_out_right);
    }

    /**
     * Opens a compose screen through a mailto: URI with the address appended as given. The subject
     * and body are passed under the plain keys "subject" and "body".
     */
    public void sendEmail(String email) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
        intent.putExtra("subject", "my subject");
        intent.putExtra("body", "my message");
        startActivity(intent);
    }

    /**
     * ACTION_DIAL only pre-fills the dialer and does not place the call, so no call permission is
     * requested. Uri.fromParts escapes the number as the scheme-specific part.
     */
    public void call(String mPhone){
        if (mPhone != null) {
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel",
                    mPhone, null)));
            overridePendingTransition(R.anim.slide_in_right,
                    R.anim.slide_out_right);
        }
    }
    /**
     * If the permission is already granted, sharing starts at once. Otherwise, when Android
     * reports that a rationale should be shown, a dialog explains first and the request is made on
     * dismiss; if not, the request is made directly. Both paths use REQUEST_CODE_SAVE_SDCARD so
     * that onRequestPermissionsResult resumes with shareContact().
     */
    public void askForWriteExternalPermission() {
        int permissionCheck=0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
            permissionCheck = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Write External Storage access needed");
                    builder.setPositiveButton(android.R.string.ok, null);
                    builder.setMessage("please confirm Write External Storage access");
                    // Requesting inside onDismiss means the system prompt appears only after the
                    // user closes the explanation, whether with OK or back.
                    builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        public void onDismiss(DialogInterface dialog) {
                            requestPermissions(
                                    new String[]
                                            {Manifest.permission.WRITE_EXTERNAL_STORAGE}
                                    , REQUEST_CODE_SAVE_SDCARD);
                        }
                    });
                    builder.show();
                }

                else
                {
                    ActivityCompat.requestPermissions(this,
                            new String[]
                                    {Manifest.permission.WRITE_EXTERNAL_STORAGE}
                            , REQUEST_CODE_SAVE_SDCARD);
                }
            } else {
                shareContact();
            }
        }
        else {
            shareContact();
        }
    }

    /**
     * Second stage of sharing. On API 23+, askForContactPermission(3) starts
     * DownloadContactCardTask once READ_CONTACTS is held; below that version the task starts
     * directly. A new task instance is created each time because an AsyncTask can be executed only
     * once.
     */
    private void shareContact() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
                askForContactPermission(3);
            }
            else
            {
                new DownloadContactCardTask().execute("");
            }
        }
        catch (Exception e)
        {
            Log.e("Error",""+ e.getMessage());
        }
    }

    /**
     * Opens the contact's photo stream from the provider. When the contact has no photo the stream
     * is null, and the layout's default image stays. The stream is closed after decoding, and an
     * IOException is only printed.
     */
    private void retrieveContactPhoto(long contactId) {
        try {
            InputStream photoDataStream = ContactsContract.Contacts.openContactPhotoInputStream(getContentResolver(),
                    ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId));
            if(photoDataStream!=null) {
                Bitmap photo = BitmapFactory.decodeStream(photoDataStream);
                contact_photo.setImageBitmap(photo);
            }
            if(photoDataStream!=null)
                photoDataStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.edit_contact, menu);
        return super.onCreateOptionsMenu(menu);
    }

    private Uri mContactUri;
    /**
     * The done action opens the system contact editor through editContactIntent, after the
     * contacts permission check on API 23+. Other items, including home-as-up, go to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_done ) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
                askForContactPermission(2);
            }
            else
            {
                editContactIntent();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);

    }

    /**
     * Every close of this activity plays the slide-in-left/slide-out-left pair, which mirrors the
     * right-hand slide used when it starts other screens.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_in_left,
                R.anim.slide_out_left);
    }

    /**
     * Because startActivity is overridden, every launch from this activity plays the
     * slide-in-right transition, including the chooser, dialer, SMS and editor intents.
     */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right,
                R.anim.slide_out_right);
    }

    /**
     * Applies the same transition to launches that expect a result, so both start paths look
     * alike.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.slide_in_right,
                R.anim.slide_out_right);
    }


    /**
     * Resolves fileName under the external storage root and rejects any name whose canonical path
     * leaves that directory. For example, "../x.vcf" resolves to the root's parent and throws
     * IOException. Because a separator is appended to the base, a name that resolves to the root
     * itself, such as ".", is rejected too.
     */
    private File vcardFile(String fileName) throws IOException {
        File base = Environment.getExternalStorageDirectory();
        File file = new File(base, fileName);
        if (!file.getCanonicalPath().startsWith(base.getCanonicalPath() + File.separator)) {
            throw new IOException("Invalid file name: " + fileName);
        }
        return file;
    }

    /**
     * Writes a vCard 3.0 by hand from the name, phone and email extras; it is used when the
     * provider gave no phone number. Any existing file of the same name is deleted first so that
     * FileWriter starts empty, and every line ends in CRLF. When writing fails, filevcf is
     * cleared and the method returns 0; otherwise it returns 1.
     */
    public int  getVcard2String(){
        // The file name is the contact name plus ".vcf", so "Team A" gives "Team A.vcf". A name
        // that escapes storage through ".." makes vcardFile throw, and the exception is caught
        // below.
        String vfile=scontactName+".vcf";
        try {
            String path = vcardFile(vfile).getPath();
            FileOutputStream mFileOutputStream = new FileOutputStream(path, true);
            mFileOutputStream.close();
            filevcf= new File(path);

            if(filevcf.exists())
            {
                filevcf.delete();
            }

            FileWriter fw = new FileWriter(filevcf);

            try {
            fw.write("BEGIN:VCARD\r\n");
            fw.write("VERSION:3.0\r\n");
            fw.write("N:"+scontactName+"\r\n");
            fw.write("FN:"+scontactName+"\r\n");
            fw.write("TITLE:"+scontactName+"\r\n");
            fw.write("TEL;TYPE=HOME,VOICE:"+sphone+"\r\n");
            fw.write("EMAIL;TYPE=PREF,INTERNET:"+semail+"\r\n");
            fw.write("END:VCARD\r\n");
            } finally {
                fw.close();
            }

        } catch (Exception e) {
            Log.e("Error",""+ e.getMessage());
            filevcf = null;
            return 0;
        }
        return 1;
    }
    /**
     * Exports the provider's own vCard for each distinct contact among the rows returned by the
     * Phone filter URI for the contact name and appends the cards into one file. The return value is the number of rows
     * found, which is 0 when nothing matched; DownloadContactCardTask uses it to decide between
     * sharing and the alert.
     */
    public int getVcardString() {

        String vfile=scontactName+".vcf";

        int CONTACTS_COUNT=0;

        Uri uriEmail= ContactsContract.CommonDataKinds.Email.CONTENT_URI;

        Uri lookupUri = Uri.withAppendedPath(
                ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI,
                Uri.encode(scontactName));
        Cursor cursorID = this.getContentResolver().query(lookupUri, null, null, null, null);
        Log.i("Number of contacts","cursorCount"+cursorID.getCount());
        cursorID.moveToFirst();
        // CONTACTS_COUNT is the row count. The loop below reads the current row after moveToFirst
        // and advances at the end of each iteration that completes without an exception.
        CONTACTS_COUNT=cursorID.getCount();
        try {
            String path = vcardFile(vfile).getPath();
            FileOutputStream mFileOutputStream = new FileOutputStream(path, true);
            mFileOutputStream.close();
            filevcf= new File(path);

            // Deleting any earlier file here makes the append-mode writes inside the loop start
            // from an empty file.
            if(filevcf.exists())
            {
                filevcf.delete();
            }
        } catch (Exception e) {
        }
        Set<String> exportedKeys = new HashSet<String>();
        for(int i=0; i< cursorID.getCount(); i++) {
            // Each row's LOOKUP_KEY selects the provider's vCard export for that contact through
            // CONTENT_VCARD_URI. The filter returns one row per phone number, so a contact that
            // was already exported is skipped.
            String lookupKey = cursorID.getString(cursorID
                    .getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
            Log.i("lookupKey"," "+lookupKey);
            if (!exportedKeys.add(lookupKey)) {
                cursorID.moveToNext();
                continue;
            }
            Uri uri = Uri.withAppendedPath(
                    ContactsContract.Contacts.CONTENT_VCARD_URI, lookupKey);
            AssetFileDescriptor fd;
            try {
                fd = this.getContentResolver().openAssetFileDescriptor(uri, "r");

                FileInputStream fis = fd.createInputStream();
                // The card is read until the stream ends, since the declared length may be
                // unknown and the data may arrive in several chunks.
                ByteArrayOutputStream cardBytes = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                try {
                    int n;
                    while ((n = fis.read(buf)) != -1) {
                        cardBytes.write(buf, 0, n);
                    }
                } finally {
                    fis.close();
                    fd.close();
                }
                String vCard = new String(cardBytes.toByteArray());
                String path = vcardFile(vfile).getPath();
                // Append mode lets each matched card follow the previous one in the same file.
                FileOutputStream mFileOutputStream = new FileOutputStream(path, true);
                try {
                    mFileOutputStream.write(vCard.getBytes());
                } finally {
                    mFileOutputStream.close();
                }

                cursorID.moveToNext();


                filevcf= new File(path);
                Log.i("file","file"+filevcf);

            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        Log.i("TAG","No Contacts in Your Phone");
        cursorID.close();

        return CONTACTS_COUNT;
    }

    protected void data(){

        final File file = filevcf;
        if (file == null) {
            Toast.makeText(this, "Contact card could not be saved", Toast.LENGTH_LONG).show();
            return;
        }
        Intent shareIntent=new Intent(Intent.ACTION_SEND);
        shareIntent.setType("vnd.android.cursor.dir/email");
        shareIntent.setType("application/x-vcard");
        shareIntent.putExtra(android.content.Intent.EXTRA_EMAIL, "");
        shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "com.wellerix.todopro.provider", file));
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(shareIntent, "Send email"));

    }
    /**
     * Writes the card off the UI thread and then shares it. countContact is written in
     * doInBackground and read in onPostExecute, which AsyncTask runs in that order.
     */
    private class DownloadContactCardTask extends AsyncTask<String,Void,String> {
        private int countContact=0;
        @Override
        protected String doInBackground(String... arg0) {

            // A non-empty mPhone means getFieldsContact found the contact with at least one
            // number, so the provider's full vCard is exported. Otherwise the card is built from
            // the extras.
            if(mPhone!=null && mPhone.length()>0)
                countContact=getVcardString();
            else
                countContact=getVcard2String();



            return "OK";
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pb_icon.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pb_icon.setVisibility(View.GONE);

            // The alert appears only when no card rows were counted and there is no phone extra.
            // For example, getVcardString returning 0 with sphone null shows it, while a
            // successful getVcard2String returns 1 and leads to data().
            if((countContact <= 0) && (sphone==null)) {
                if (countContact == 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(TaskViewContactActivity.this);
                    builder.setMessage("Contact no have phone numbers")
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }
            else {
                data();
            }

        }
    }

    /**
     * Only ContactDetailQuery.QUERY_ID builds a loader, querying mContactUri with the detail
     * projection. Any other id, including the 2 restarted by editContactIntent, returns null.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        switch (i) {
            case ContactDetailQuery.QUERY_ID:
                return new CursorLoader(TaskViewContactActivity.this, mContactUri,
                        ContactDetailQuery.PROJECTION, null, null, null);
        }

        return null;
    }

    /**
     * The cursor contents are ignored and the load is treated as a signal to rebuild. Every
     * section is emptied first, because getFieldsContact only appends views and would otherwise
     * duplicate rows.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        rl_socialn.removeAllViews();
        rl_phone.removeAllViews();
        rl_email.removeAllViews();
        rl_address.removeAllViews();
        rl_event.removeAllViews();
        rl_note.removeAllViews();
        rl_website.removeAllViews();
        retrieveContact();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {

    }

    /**
     * Empty grantResults, as when the request is interrupted, counts as a denial. A storage grant
     * reruns shareContact(); a contacts grant resumes the requestType that triggered the
     * request.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_SAVE_SDCARD: {
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    shareContact();
                } else {
                    Toast.makeText(this, "No permission for Write External Storage",
                            Toast.LENGTH_LONG).show();
                }
                break;
            }
            case REQUEST_CODE_ADD_CONTACT: {
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    askForContactPermission(pendingContactRequest);
                } else {
                    Toast.makeText(this, "No permission for contacts",
                            Toast.LENGTH_LONG).show();
                }
                break;
            }
        }
    }

    /**
     * With a known sid, this touches a loader so that onLoadFinished can rebuild the sections,
     * then opens the system editor on that contact URI; the finishActivityOnSaveCompleted extra
     * asks the editor to return here after saving. Without sid it opens an insert screen prefilled
     * with the shown name and, if present, the phone extra.
     */
    private void editContactIntent() {
        try {
            if (sid != null && sid.length() > 0) {
                // The contact id doubles as the loader id. An existing loader with that id is
                // re-attached; otherwise the detail query loader is restarted.
                mContactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(sid));
                int loaderId = Integer.parseInt(sid);
                if (getSupportLoaderManager().getLoader(loaderId) != null) {
                    getSupportLoaderManager().initLoader(loaderId, null, this);
                } else {
                    getSupportLoaderManager().restartLoader(ContactDetailQuery.QUERY_ID, null, this);
                }
                Intent editIntent = new Intent(Intent.ACTION_EDIT, mContactUri);
                editIntent.putExtra("finishActivityOnSaveCompleted", true);
                startActivity(editIntent);
            }
            else
            {
                Intent insertIntent = new Intent(Intent.ACTION_INSERT, Contacts.People.CONTENT_URI);
                insertIntent.putExtra("name", tv_contactName.getText().toString());
                if (sphone != null && sphone.length() > 0) {
                    insertIntent.putExtra("phone", sphone);
                }
                startActivity(insertIntent);
            }
        }
        catch (Exception e){e.getMessage();}
    }

    // requestType: 1 show contact, 2 edit contact, 3 share contact card, 4 look up contact by name
    public void askForContactPermission(int requestType) {
        int permissionCheck=0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
            permissionCheck = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_CONTACTS);
            // Without READ_CONTACTS, the request always uses code 4 whatever requestType was, so
            // the granted path continues in onRequestPermissionsResult rather than in the branches
            // below.
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                pendingContactRequest = requestType;
                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.READ_CONTACTS)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Contacts access needed");
                    builder.setPositiveButton(android.R.string.ok, null);
                    builder.setMessage("please confirm Contacts access");
                    // Same explain-then-request pattern as the storage check: the system prompt
                    // appears only after the dialog is dismissed.
                    builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        public void onDismiss(DialogInterface dialog) {
                            requestPermissions(
                                    new String[]
                                            {Manifest.permission.READ_CONTACTS}
                                    , REQUEST_CODE_ADD_CONTACT);
                        }
                    });
                    builder.show();
                }
                else
                {
                    ActivityCompat.requestPermissions(this,
                            new String[]
                                    {Manifest.permission.READ_CONTACTS}
                            , REQUEST_CODE_ADD_CONTACT);
                }
            } else if (requestType == 1) {
                // The permission is already held, so requestType picks the action directly: show,
                // edit, share, or look up by name.
                retrieveContact();
            } else if (requestType == 2) {
                editContactIntent();
            } else if (requestType == 3) {
                new DownloadContactCardTask().execute("");
            } else if (requestType == 4) {
                // Type 4 resolves the name to an id. A match re-enters with type 1, which calls
                // retrieveContact because the permission is held; no match shows only the extras
                // through getDataContactDB.
                sid = getContactID(scontactName);
                if (sid != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
                        askForContactPermission(1);
                    }
                    else {
                        retrieveContact();
                    }
                }
                else {
                    getDataContactDB();
                }
            }
        }
        else {
            // Below API 23 the permission is granted at install time, so loading proceeds directly
            // whatever requestType was.
            retrieveContact();
        }
    }

    // Shows the phone and email passed in the extras when the contact is not in the address book
    private void getDataContactDB() {
        // The phone row is always added and labelled home. When the phone extra is empty, the
        // value text stays blank but still opens call() on tap.
        TextView contact_title=new TextView(TaskViewContactActivity.this);
        LinearLayout.LayoutParams vp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        contact_title.setLayoutParams(vp);
        contact_title.setText("home");
        if(Build.VERSION.SDK_INT >= 23)
            contact_title.setTextColor(ContextCompat.getColor(TaskViewContactActivity.this, R.color.light_blue));
        else
            contact_title.setTextColor(getResources().getColor(R.color.light_blue));
        contact_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        contact_title.setPadding(0,10,0,0);
        rl_phone.addView(contact_title);

        TextView contact_detail_phone=new TextView(TaskViewContactActivity.this);
        LinearLayout.LayoutParams vp1=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        contact_detail_phone.setLayoutParams(vp1);
        if(sphone!=null && sphone.length()>0){
            contact_detail_phone.setText(sphone);
        }
        contact_detail_phone.setTypeface(Typeface.DEFAULT);
        contact_detail_phone.setTextColor(Color.BLACK);
        contact_detail_phone.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        contact_detail_phone.setPadding(0,5,0,0);
        contact_detail_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                call(sphone);
            }
        });
        contact_detail_phone.setCompoundDrawablesWithIntrinsicBounds( 0, 0,R.drawable.ic_call_blue_24dp, 0);
        contact_detail_phone.setCompoundDrawablePadding(40);
        rl_phone.addView(contact_detail_phone);

        // rl_email is made visible explicitly. The remaining sections and all dividers are hidden
        // below because there is no provider data to fill them.
        rl_email.setVisibility(View.VISIBLE);
        TextView contact_title_email=new TextView(TaskViewContactActivity.this);
        LinearLayout.LayoutParams ve=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        contact_title_email.setLayoutParams(ve);
        contact_title_email.setText("home");
        if(Build.VERSION.SDK_INT >= 23)
            contact_title_email.setTextColor(ContextCompat.getColor(TaskViewContactActivity.this, R.color.light_blue));
        else
            contact_title_email.setTextColor(getResources().getColor(R.color.light_blue));
        contact_title_email.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        contact_title_email.setPadding(0,10,0,0);
        rl_email.addView(contact_title_email);

        TextView contact_detail_email=new TextView(TaskViewContactActivity.this);
        LinearLayout.LayoutParams ve1=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        contact_detail_email.setLayoutParams(ve1);
        contact_detail_email.setText(semail);
        contact_detail_email.setTypeface(Typeface.DEFAULT);
        contact_detail_email.setTextColor(Color.BLACK);
        contact_detail_email.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        contact_detail_email.setPadding(0,5,0,0);
        contact_detail_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendEmail(semail);
            }
        });
        contact_detail_email.setCompoundDrawablesWithIntrinsicBounds( 0, 0,R.drawable.ic_mail_blue_24dp, 0);
        contact_detail_email.setCompoundDrawablePadding(40);
        rl_email.addView(contact_detail_email);

        rl_address.setVisibility(View.GONE);
        rl_event.setVisibility(View.GONE);
        rl_socialn.setVisibility(View.GONE);
        rl_website.setVisibility(View.GONE);
        rl_note.setVisibility(View.GONE);
        divider_1_1.setVisibility(View.GONE);
        divider_email.setVisibility(View.GONE);
        divider_event.setVisibility(View.GONE);
        divider_socialn.setVisibility(View.GONE);
        divider_website.setVisibility(View.GONE);
        divider_note.setVisibility(View.GONE);
    }
}
