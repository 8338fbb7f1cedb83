/*
 * A diagnostics screen that shows the device model, OS version, app version and build number, and
 * a dump of the system log. Its rows send diagnostic or crash reports, copy the task database or
 * the diagnostic log database and mail them to a fixed support address, copy the task database to
 * shared storage, or clear the logs. On API 23 and later most rows go through an askFor method,
 * which either runs the action at once or requests write-storage permission under one of five
 * request codes. onRequestPermissionsResult maps each code back to the same action. Report bodies
 * are HTML built from the TextViews filled in onCreate. Steps recorded through insertLogs into
 * DiagnosticData are later written out by generateTxt as a text attachment.
 */
package com.wellerix.todopro.ui.settings;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.wellerix.todopro.R;
import com.wellerix.todopro.TodoApp;
import com.wellerix.todopro.data.diagnostic.DiagnosticBean;
import com.wellerix.todopro.data.diagnostic.DiagnosticData;
import com.wellerix.todopro.data.todo.TodoOLDDatabase;
import com.wellerix.todopro.ui.base.BaseActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The activity keeps only view references between calls, so every report, copied file and log read
 * is produced fresh on each click.
 */
public class DiagnosticActivity extends BaseActivity {

    private static String TAG = "DiagnosticActivity";
    /**
     * These four views are filled once in onCreate and read back by every email builder, so each
     * report body repeats exactly what the screen shows and depends on onCreate having run first.
     */
    private TextView app_build, app_device_model, app_version, os_version;
    Toolbar toolbar;
    /**
     * Each request code ties a permission request to the action that onRequestPermissionsResult
     * resumes: 1 is the diagnostic email, 2 copies and mails the task database, 3 copies it to
     * shared storage, 4 mails the diagnostic log database and 5 is the crash report. The values
     * must stay distinct within this activity.
     */
    private static final int REQUEST_CODE_SAVE_SDCARD = 1;
    private static final int REQUEST_CODE_SAVEDB_SDCARD = 2;
    private static final int REQUEST_CODE_SAVEDB_ONLY_SDCARD = 3;
    private static final int REQUEST_CODE_SAVEDBLOGS_SDCARD = 4;
    private static final int REQUEST_CODE_CRASH_REPORT = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diagnostic_settings);
        toolbar = (Toolbar) findViewById(R.id.top_toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because setSupportActionBar has just installed the
        // toolbar as the action bar.
        getSupportActionBar().setTitle(getString(R.string.diagnostics));
        // The up arrow arrives as a menu item in onOptionsItemSelected, which finishes the
        // activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        PackageInfo pinfo = null;
        String osver = Build.VERSION.RELEASE;
        try {
            // Flags of 0 ask only for the basic package fields, which is all that is read below:
            // versionName and versionCode.
            pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String version = pinfo.versionName;
        // versionCode is the integer build number shown as the build, and versionName is the
        // user-facing version string.
        int verCode = pinfo.versionCode;

        TextView os_name = (TextView) findViewById(R.id.os_name);
        LinearLayout content_backup = (LinearLayout) findViewById(R.id.content_backup);
        // On API 23 and later this row logs the request and goes through
        // askForWriteExternalPermission2 (code 2), which copies the task database and mails it.
        // Below 23 it starts sendFiles directly.
        content_backup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= 23) {
                    // The message goes into DiagnosticData, so it appears in any later text
                    // attachment built by generateTxt.
                    insertLogs("Ask For Write External Permission Database Version 1.0.2");
                    askForWriteExternalPermission2();
                } else {
                    new sendFiles().execute();
                }
            }
        });

        LinearLayout content_backup_email_database_diagnostic = (LinearLayout) findViewById(R.id.content_email_database_diagnostic);
        // This row mails the app's diagnostic log database. Both branches end in
        // sendFilesDataLogs, which does the copy and sends the email on a worker thread.
        content_backup_email_database_diagnostic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Build.VERSION.SDK_INT >= 23) {
                    insertLogs("Ask For Write External Permission TodoCloud Database Logs");
                    askForWriteExternalPermDiagnosticLog();
                } else {
                    new sendFilesDataLogs().execute();
                }
            }
        });

        LinearLayout content_backup_sdcard = (LinearLayout) findViewById(R.id.content_backup_sdcard);
        // This row copies the task database to shared storage without sending an email. Below API
        // 23, dumpDatabaseSDCARD runs directly on the UI thread inside the click.
        content_backup_sdcard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= 23) {
                    insertLogs("Ask For Write External Backup SD Card Permission Database Version 1.0.2");
                    askForWriteExternalPermissionSDCARD();
                } else {
                    dumpDatabaseSDCARD();
                }
            }
        });

        // These lookups run before any click can fire, because click callbacks are delivered only
        // after onCreate returns, so the email builders always find the fields set.
        os_version = (TextView) findViewById(R.id.os_version);
        app_device_model = (TextView) findViewById(R.id.app_device_model);
        app_build = (TextView) findViewById(R.id.app_build);
        app_version = (TextView) findViewById(R.id.app_version);

        LinearLayout content_clear_diagnostic = (LinearLayout) findViewById(R.id.content_clear_diagnostic);
        content_clear_diagnostic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // clearLog launches logcat -c, clearLogData deletes the stored diagnostic entries,
                // and getLogCat reloads the log view. The placeholder text is set last, so it
                // replaces whatever getLogCat has just loaded.
                clearLog();
                clearLogData();
                getLogCat();
                TextView tv_logcat = (TextView) findViewById(R.id.tv_logcat);
                tv_logcat.setText("No Sync Log");
            }
        });

        LinearLayout content_send_log_file = (LinearLayout) findViewById(R.id.content_email_diagnostic);
        // This row sends the general diagnostic report. askForWriteExternalPermission checks the
        // SDK level again itself and ends in sendFiles when access is already granted.
        content_send_log_file.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= 23) {
                   askForWriteExternalPermission();
                } else {
                    new sendFiles().execute();
                }
            }
        });

        LinearLayout content_label_report_crash_data = (LinearLayout) findViewById(R.id.content_label_report_crash_data);
        // This row sends the crash report: the system log dump on API N and later, and the stored
        // diagnostic entries below N.
        content_label_report_crash_data.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= 23) {
                    insertLogs("Ask For Write External Permission Crash Report");
                    askForWriteExternalPermission3();
                } else {
                    new sendFiles2CrashReport().execute();
                }
            }
        });

        // content_01 has no handler and is only shown or hidden together with the two backup rows.
        LinearLayout content_01 = (LinearLayout) findViewById(R.id.content_01);

        // Concatenating with an empty string turns the int into text. TextView.setText(int) would
        // treat a bare int as a string resource id.
        app_build.setText("" + verCode);
        app_version.setText(version);
        os_name.setText("Android");
        os_version.setText(osver);
        app_device_model.setText(getDeviceName());
        // Reads the current logcat buffer on the main thread so the log view is filled when the
        // screen first appears.
        getLogCat();

        // existDatabase checks the fixed task database path. When that file is absent the backup
        // rows are hidden, so both database-copy flows can only be reached if the file existed
        // when the activity was created.
        if(existDatabase()){
            content_backup_sdcard.setVisibility(View.VISIBLE);
            content_backup.setVisibility(View.VISIBLE);
            content_01.setVisibility(View.VISIBLE);
        }else{
            content_backup_sdcard.setVisibility(View.GONE);
            content_backup.setVisibility(View.GONE);
            content_01.setVisibility(View.GONE);
        }

    }

    /**
     * Mails the copy of the task database that dumpDatabase2 writes into the external files
     * directory just before calling this. dumpDatabase2 is the only caller, and it calls this only
     * after the copy has been flushed.
     */
    private void sendEmailDatabase(){

        String appFolderPath = getExternalFilesDir(null).getAbsolutePath();
        String databasePath = appFolderPath + "/TodoDB.db";
        // If no username is stored, the default null is appended below by StringBuilder as the
        // literal text "null".
        String userName = PreferenceManager.getDefaultSharedPreferences(TodoApp.getContext()).getString("TDOUsername", null);

        File databaseFile = new File(databasePath);
        // The authority must match a FileProvider declared in the manifest, and the file must lie
        // under one of that provider's configured paths; otherwise getUriForFile throws
        // IllegalArgumentException.
        final Uri path = FileProvider.getUriForFile(DiagnosticActivity.this, "com.wellerix.todopro.provider", databaseFile);
        ArrayList<Uri> path2 = new ArrayList<Uri>();
        path2.add(path);

        // The body is HTML that Html.fromHtml turns into styled text. For example, a device named
        // Maker M1 gives "<b>Device Name:</b>Maker M1<br>", which shows as a bold label followed
        // by the name, with a line break after it.
        StringBuilder dataDiagnostic = new StringBuilder();
        dataDiagnostic.append("<br>");
        dataDiagnostic.append("<b>Device Name:</b>");
        dataDiagnostic.append(app_device_model.getText().toString());
        dataDiagnostic.append("<br>");
        dataDiagnostic.append("<b>System Name:</b>");
        dataDiagnostic.append(" Android");
        dataDiagnostic.append("<br>");
        dataDiagnostic.append("<b>System Version:</b>");
        dataDiagnostic.append(os_version.getText().toString());
        dataDiagnostic.append("<br>");
        dataDiagnostic.append("<b>Todo Cloud Version:</b>");
        dataDiagnostic.append(app_version.getText().toString());
        dataDiagnostic.append("<br>");
        dataDiagnostic.append("<b>Todo Cloud Build:</b>");
        dataDiagnostic.append(app_build.getText().toString());
        dataDiagnostic.append("<br>");
        dataDiagnostic.append("<b>Account:</b>");
        dataDiagnostic.append(userName);
        dataDiagnostic.append("<br>");
        dataDiagnostic.append("<b>Locale:</b>");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From API N the configuration holds a locale list and the first entry is the primary
            // one. Below N the single locale field is used. Appending a Locale writes its toString
            // form, such as en_US.
            dataDiagnostic.append(getResources().getConfiguration().getLocales().get(0));
        } else {
            dataDiagnostic.append(getResources().getConfiguration().locale);
        }
        dataDiagnostic.append("<br>");
        dataDiagnostic.append("<br>");
        String emailtext = "";
        emailtext = dataDiagnostic.toString();
        // ACTION_SEND_MULTIPLE, as the other reports, carries the attachment (ACTION_SENDTO does not).
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        // The message/rfc822 type limits the chooser to apps that handle email.
        intent.setType("message/rfc822");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_FROM_BACKGROUND);
        // Without this grant the receiving mail app could not open the content URI for the
        // attached database copy.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@vendor.example" });
        intent.putExtra(Intent.EXTRA_SUBJECT, "Todo Cloud Database Version 1.02");
        // fromHtml returns a Spanned, so the bold labels and line breaks survive as styling in the
        // text extra.
        intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(emailtext));
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, path2);
        startActivity(intent);
    }

    /**
     * Mails diagnosticLogs.db, which dumpDatabaseDiagnostic2 copies into the external files
     * directory just before calling this. It runs on the worker thread of sendFilesDataLogs, and
     * startActivity is called from that thread.
     */
    private void sendEmailLogDatabase(){

        String appFolderPath = getExternalFilesDir(null).getAbsolutePath();
        String databasePathLogs = appFolderPath + "/diagnosticLogs.db";
        String userName = PreferenceManager.getDefaultSharedPreferences(TodoApp.getContext()).getString("TDOUsername", null);

        File databaseFile = new File(databasePathLogs);
        final Uri path = FileProvider.getUriForFile(DiagnosticActivity.this, "com.wellerix.todopro.provider", databaseFile);
        ArrayList<Uri> path2 = new ArrayList<Uri>();
        path2.add(path);

        StringBuilder dataDiagnostic = new StringBuilder();
        dataDiagnostic.append("<br>");
        dataDiagnostic.append("<b>Device Name:</b>");
        dataDiagnostic.append(app_device_model.getText().toString());
        dataDiagnostic.append("<br>");
        dataDiagnostic.append("<b>System Name:</b>");
        dataDiagnostic.append(" Android");
        dataDiagnostic.append("<br>");
        dataDiagnostic.append("<b>System Version:</b>");
        dataDiagnostic.append(os_version.getText().toString());
        dataDiagnostic.append("<br>");
        dataDiagnostic.append("<b>Todo Cloud Version:</b>");
        dataDiagnostic.append(app_version.getText().toString());
        dataDiagnostic.append("<br>");
        dataDiagnostic.append("<b>Todo Cloud Build:</b>");
        dataDiagnostic.append(app_build.getText().toString());
        dataDiagnostic.append("<br>");
        dataDiagnostic.append("<b>Account:</b>");
        dataDiagnostic.append(userName);
        dataDiagnostic.append("<br>");
        dataDiagnostic.append("<b>Locale:</b>");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            dataDiagnostic.append(getResources().getConfiguration().getLocales().get(0));
        } else {
            dataDiagnostic.append(getResources().getConfiguration().locale);
        }
        dataDiagnostic.append("<br>");
        dataDiagnostic.append("<br>");
        String emailtext = "";
        emailtext = dataDiagnostic.toString();
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("message/rfc822");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_FROM_BACKGROUND);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@vendor.example" });
        intent.putExtra(Intent.EXTRA_SUBJECT, "Todo Cloud Database Logs");
        intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(emailtext));
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, path2);
        startActivity(intent);
    }

    /**
     * Builds the crash report body: a request for a short description, then the same device and
     * account fields as the other reports, with no trailing breaks after the locale.
     */
    private void sendEmailOnlyCrash(){

        String userName = PreferenceManager.getDefaultSharedPreferences(TodoApp.getContext()).getString("TDOUsername", null);

        StringBuilder dataDiagnostic = new StringBuilder();
        dataDiagnostic.append("Please provide a brief description (in English) to explain why you are sending this report");
        dataDiagnostic.append("<br>");
        dataDiagnostic.append("<br>");
        dataDiagnostic.append("<b>Device Name:</b>");
        dataDiagnostic.append(app_device_model.getText().toString());
        dataDiagnostic.append("<br>");
        dataDiagnostic.append("<b>System Name:</b>");
        dataDiagnostic.append(" Android");
        dataDiagnostic.append("<br>");
        dataDiagnostic.append("<b>System Version:</b>");
        dataDiagnostic.append(os_version.getText().toString());
        dataDiagnostic.append("<br>");
        dataDiagnostic.append("<b>Todo Cloud Version:</b>");
        dataDiagnostic.append(app_version.getText().toString());
        dataDiagnostic.append("<br>");
        dataDiagnostic.append("<b>Todo Cloud Build:</b>");
        dataDiagnostic.append(app_build.getText().toString());
        dataDiagnostic.append("<br>");
        dataDiagnostic.append("<b>Account:</b>");
        dataDiagnostic.append(userName);
        dataDiagnostic.append("<br>");
        dataDiagnostic.append("<b>Locale:</b>");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            dataDiagnostic.append(getResources().getConfiguration().getLocales().get(0));
        } else {
            dataDiagnostic.append(getResources().getConfiguration().locale);
        }
        Uri path;
        // Applications targeting API N or later get FileUriExposedException when a file URI leaves
        // the app, so from N the attachment goes through FileProvider as a content URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Code for Nougat
            path = FileProvider.getUriForFile(DiagnosticActivity.this, "com.wellerix.todopro.provider", getLogCatFile());
        }else{
            // Below N the attachment is the stored diagnostic entries written by generateTxt, not
            // the logcat dump, and it is passed as a plain file URI.
            path = Uri.fromFile(generateTxt());
        }

        final ArrayList<Uri> path2 = new ArrayList<Uri>();
        path2.add(path);

        String emailtext = "";
        emailtext = dataDiagnostic.toString();
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("message/rfc822");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_FROM_BACKGROUND);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@vendor.example" });
        intent.putExtra(Intent.EXTRA_SUBJECT, "Todo Cloud Diagnostic Crash Information");
        intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(emailtext));
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, path2);
        // Extras are keyed by name, so this EXTRA_TEXT replaces the one set above. The
        // two-argument fromHtml with FROM_HTML_MODE_LEGACY exists only from API N, which is why
        // the call depends on the version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(emailtext,Html.FROM_HTML_MODE_LEGACY));
        } else {
            intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(emailtext));
        }
        startActivity(intent);
    }

    /**
     * Sends the general report with two attachments: the stored diagnostic entries and the logcat
     * dump. Any exception is caught and only its message is logged, so on failure no email screen
     * opens.
     */
    private void sendEmail(){
        try {
            String userName = PreferenceManager.getDefaultSharedPreferences(TodoApp.getContext()).getString("TDOUsername", null);

            StringBuilder dataDiagnostic = new StringBuilder();
            dataDiagnostic.append("Please provide a brief description (in English) to explain why you are sending this report");
            dataDiagnostic.append("<br>");
            dataDiagnostic.append("<br>");
            dataDiagnostic.append("<b>Device Name:</b>");
            dataDiagnostic.append(app_device_model.getText().toString());
            dataDiagnostic.append("<br>");
            dataDiagnostic.append("<b>System Name:</b>");
            dataDiagnostic.append(" Android");
            dataDiagnostic.append("<br>");
            dataDiagnostic.append("<b>System Version:</b>");
            dataDiagnostic.append(os_version.getText().toString());
            dataDiagnostic.append("<br>");
            dataDiagnostic.append("<b>Todo Cloud Version:</b>");
            dataDiagnostic.append(app_version.getText().toString());
            dataDiagnostic.append("<br>");
            dataDiagnostic.append("<b>Todo Cloud Build:</b>");
            dataDiagnostic.append(app_build.getText().toString());
            dataDiagnostic.append("<br>");
            dataDiagnostic.append("<b>Account:</b>");
            dataDiagnostic.append(userName);
            dataDiagnostic.append("<br>");
            dataDiagnostic.append("<b>Locale:</b>");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                dataDiagnostic.append(getResources().getConfiguration().getLocales().get(0));
            } else {
                dataDiagnostic.append(getResources().getConfiguration().locale);
            }
            Uri path;
            Uri path2 ;
            // Both attachments come from fresh files written at call time, so each send creates
            // two new timestamped files under WellerixDiagnostics.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Code for Nougat
                path = FileProvider.getUriForFile(DiagnosticActivity.this, "com.wellerix.todopro.provider", generateTxt());
                path2 = FileProvider.getUriForFile(DiagnosticActivity.this, "com.wellerix.todopro.provider", getLogCatFile());
            }else{
                path = Uri.fromFile(generateTxt());
                path2 = Uri.fromFile(getLogCatFile());
            }
            final ArrayList<Uri> path3 = new ArrayList<Uri>();
            path3.add(path);
            // The order of the list is the order of the attachments: the diagnostic entries first,
            // then the log dump.
            path3.add(path2);
            String emailtext = "";
            emailtext = dataDiagnostic.toString();
            Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.setType("message/rfc822");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_FROM_BACKGROUND);

            intent.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@vendor.example" });
            intent.putExtra(Intent.EXTRA_SUBJECT, "Todo Cloud Diagnostic Information");
            intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(emailtext));
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, path3);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(emailtext,Html.FROM_HTML_MODE_LEGACY));
                // The read grant is added only on N and later, where both attachments are content
                // URIs that the mail app could not open otherwise.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(emailtext));
            }
            startActivity(intent);
        } catch (Exception ex) {
            Log.e("Tag", "" + ex.getMessage());
        }
    }

    /**
     * Shows a progress dialog while sendEmail runs on a worker thread. The dialog is created with
     * the activity as context when the task object is built, which happens on the UI thread in
     * every caller shown. Each instance can be executed only once, so every click creates a new
     * one.
     */
    public class sendFiles extends AsyncTask<Void, Void, Boolean> {

        private final ProgressDialog dialog = new ProgressDialog(DiagnosticActivity.this);

        /**
         * onPreExecute runs on the UI thread before doInBackground starts, so the dialog is
         * visible for the whole background step.
         */
        protected void onPreExecute() {
            this.dialog.setMessage(getText(R.string.label_loading));
            this.dialog.show();

        }

        /**
         * doInBackground runs on a worker thread, so writing the files and reading logcat inside
         * sendEmail stay off the main thread. The returned flag is false in every case, and
         * onPostExecute does not read it.
         */
        protected Boolean doInBackground(final Void... args) {
            boolean valor = false;

            try {
                sendEmail();
            } catch (Exception e) {
                valor = false;
            }
            return valor;
        }

        /**
         * onPostExecute runs on the UI thread. The isShowing check skips dismiss when the dialog
         * has already been closed some other way.
         */
        protected void onPostExecute(final Boolean success) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Same structure as sendFiles, but the background step is dumpDatabaseDiagnostic2, which
     * copies the diagnostic log database and then opens the email.
     */
    public class sendFilesDataLogs extends AsyncTask<Void, Void, Boolean> {

        private final ProgressDialog dialog = new ProgressDialog(DiagnosticActivity.this);

        protected void onPreExecute() {
            this.dialog.setMessage(getText(R.string.label_loading_please_wait));
            this.dialog.show();

        }

        protected Boolean doInBackground(final Void... args) {
            boolean valor = false;

            try {
                dumpDatabaseDiagnostic2();
            } catch (Exception e) {
                valor = false;
            }
            return valor;
        }

        protected void onPostExecute(final Boolean success) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Same structure as sendFiles, but the background step is sendEmailOnlyCrash.
     */
    public class sendFiles2CrashReport extends AsyncTask<Void, Void, Boolean> {

        private final ProgressDialog dialog = new ProgressDialog(DiagnosticActivity.this);

        protected void onPreExecute() {
            this.dialog.setMessage(getText(R.string.label_loading));
            this.dialog.show();
        }

        protected Boolean doInBackground(final Void... args) {
            boolean valor = false;

            try {
                sendEmailOnlyCrash();
            } catch (Exception e) {
                valor = false;
            }
            return valor;
        }

        protected void onPostExecute(final Boolean success) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Writes every DiagnosticData entry, in the order getDiagnostic returns them, as one line
     * "date : name" into a new timestamped text file. For example, an entry with date D and name
     * "List Import: 3" becomes the line "D : List Import: 3". The method returns null when the
     * external files directory is not writable.
     */
    private File generateTxt(){
        StringBuilder stringBuilder = new StringBuilder();
        Calendar currentTimeGMT = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        // The Calendar is built in GMT, but this formatter has no time zone set, so the timestamp
        // is formatted in the device's default zone. It uses a 12-hour clock with an AM/PM marker
        // and US month abbreviations.
        DateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy hh:mm:ss aa", Locale.US);
        String currentTimeStamp = dateFormat.format(currentTimeGMT.getTime());
        ArrayList<DiagnosticBean> diagnosticBeans = DiagnosticData.instance(this).getDiagnostic();
        for(int i=0; i<diagnosticBeans.size(); i++){
            stringBuilder.append(diagnosticBeans.get(i).getDate() + " : " +diagnosticBeans.get(i).getName()+"\n");
        }
        String text = stringBuilder.toString();
        File file = null;
        FileOutputStream fos = null;
        File root = getExternalFilesDir(null);
        // When the directory cannot be written, nothing is created and file stays null.
        if(root.canWrite()){
            File dir=new File(root.getAbsolutePath() + "/WellerixDiagnostics");
            // mkdirs creates the folder on first use. When the folder already exists it returns
            // false, and that return value is ignored.
            dir.mkdirs();
            // The name includes spaces and colons from the timestamp and has one-second
            // resolution, so two calls within the same second write to the same file.
            String fileName = "TodoCloud_log_"+currentTimeStamp+".txt";
            file = new File(dir, fileName);
            try {
                // Opening a FileOutputStream on an existing file truncates it, so a repeated name
                // replaces the earlier contents.
                fos = new FileOutputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            try {
                // getBytes uses the platform default charset.
                fos.write(text.getBytes());
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file;
    }

    /**
     * Deletes the stored diagnostic entries, so the next generateTxt writes only steps logged
     * after this call.
     */
    public void clearLogData(){
        DiagnosticData.instance(this).clearLog();
    }

    /**
     * Writes the logcat dump to a timestamped file in the same WellerixDiagnostics folder as
     * generateTxt. The "_app_" part of the name keeps the two files apart even when their
     * timestamps match.
     */
    public File getLogCatFile(){
        StringBuilder builder = new StringBuilder();
        try {
            // logcat -d dumps the log buffer as visible to this app and then exits, so readLine
            // eventually returns null and the loop ends.
            Process process = Runtime.getRuntime().exec("logcat -d " );
            BufferedReader bufferedReader = new BufferedReader(
                    new InputStreamReader(process.getInputStream()) );

            String line = "";
            while ((line = bufferedReader.readLine()) != null) {
                // A marker line such as "--------- beginning of crash" has the marker replaced by
                // the banner and then every hyphen removed, so only the banner text is left.
                // Hyphens are stripped from the whole line, not just from the prefix.
                if(line != null && line.contains("beginning of crash")) {
                    builder.append(line.replace("beginning of crash","========== Todo Cloud ==========").replace("-","") + " \n");
                }else if(line != null && line.contains("AndroidRuntime")){
                    try{
                        String f = line.replace("AndroidRuntime"," ");
                        builder.append("\n\n");
                        builder.append(f + " \n");
                    }catch (Exception e){
                        Log.e("LOg",e.getMessage());
                    }

                }else{
                    // Every other line is copied unchanged, followed by a space and a newline, so
                    // the file keeps the original line structure.
                    builder.append(line + " \n");
                }
            }
        } catch (IOException e) {
        }
        // If reading logcat fails, the IOException is swallowed and the file is still written with
        // whatever was read, which may be nothing.
        String text = builder.toString();
        Calendar currentTimeGMT = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        DateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy hh:mm:ss aa", Locale.US);
        String currentTimeStamp = dateFormat.format(currentTimeGMT.getTime());
        File file = null;
        FileOutputStream fos = null;
        File root = getExternalFilesDir(null);
        if(root.canWrite()){
            File dir=new File(root.getAbsolutePath() + "/WellerixDiagnostics");
            dir.mkdirs();
            String fileName = "TodoCloud_log_app_"+currentTimeStamp+".txt";
            file = new File(dir, fileName);
            try {
                fos = new FileOutputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            try {
                fos.write(text.getBytes());
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file;
    }

    /**
     * Loads logcat into the on-screen view with the same banner and tag rewriting as
     * getLogCatFile. Ordinary lines are appended without any line break, so the text runs together
     * except for the double breaks before runtime-exception lines.
     */
    public void getLogCat(){
        try {
            Process process = Runtime.getRuntime().exec("logcat -d " );
            BufferedReader bufferedReader = new BufferedReader(
                    new InputStreamReader(process.getInputStream()) );

            StringBuilder log=new StringBuilder();
            String line = "";
            while ((line = bufferedReader.readLine()) != null) {
                if(line != null && line.contains("beginning of crash")) {
                    log.append(line.replace("beginning of crash","========== Todo Cloud ==========").replace("-","") + " ");
                }else if(line != null && line.contains("AndroidRuntime")){
                    try{
                        String f = line.replace("AndroidRuntime"," ");
                        log.append("\n\n");
                        log.append(f);
                    }catch (Exception e){
                        Log.e("LOg",e.getMessage());
                    }

                }else{
                    log.append(line);
                }
            }

            // Both callers shown, onCreate and the clear row, run on the UI thread, so the view is
            // updated from the main thread.
            TextView tv = (TextView)findViewById(R.id.tv_logcat);
            tv.setText(log.toString());
        } catch (IOException e) {
        }
    }

    /**
     * start launches logcat -c, which clears the log buffer, and returns at once without waiting
     * for the process to finish. redirectErrorStream merges its error output into standard output,
     * and that output is never read.
     */
    public void clearLog(){
        try{
            new ProcessBuilder()
                    .command("logcat", "-c")
                    .redirectErrorStream(true)
                    .start();
        }catch (IOException e){

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item finishes the activity, including the up arrow enabled in onCreate.
        finish();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Produces the model string shown on screen and in every report. For example, manufacturer
     * "maker" with model "M1" gives "Maker M1", while model "maker M1" starts with the
     * manufacturer and gives "Maker M1" from capitalize(model) alone. The startsWith check is
     * case-sensitive.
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
     * Returns an empty string for null or empty input. When the first character is already upper
     * case the string is returned unchanged; otherwise only that character is upper-cased and the
     * rest is kept.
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
     * This is the pattern shared by all the askFor methods. If permission is missing and Android
     * says a rationale should be shown, a dialog explains the need and the request is made when
     * the dialog closes. If permission is missing without a rationale, the request is made at
     * once. If permission is already granted, or the API is below 23, the action runs directly.
     * This one uses code 1 and the action sendFiles.
     */
    public void askForWriteExternalPermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Write External Storage Access Needed");
                    builder.setPositiveButton(android.R.string.ok, null);
                    builder.setMessage("Please Confirm Write External Storage Access");
                    builder.setOnDismissListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // The dismiss listener fires however the dialog closes (the OK button,
                            // back or an outside tap), so the request always follows. Calling the
                            // platform requestPermissions is fine here because this branch only
                            // runs on API 23 and later.
                            requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    REQUEST_CODE_SAVE_SDCARD);
                        }
                    });
                    builder.show();
                } else {

                    ActivityCompat.requestPermissions(this,
                            new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            REQUEST_CODE_SAVE_SDCARD);
                }
            } else {
                new sendFiles().execute();
            }

        } else {
            new sendFiles().execute();
        }
    }

    /**
     * The same permission pattern as askForWriteExternalPermission, with request code 5 and
     * sendFiles2CrashReport as the action.
     */
    public void askForWriteExternalPermission3() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Write External Storage Access Needed");
                    builder.setPositiveButton(android.R.string.ok, null);
                    builder.setMessage("Please Confirm Write External Storage Access");
                    builder.setOnDismissListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    REQUEST_CODE_CRASH_REPORT);
                        }
                    });
                    builder.show();
                } else {

                    ActivityCompat.requestPermissions(this,
                            new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            REQUEST_CODE_CRASH_REPORT);
                }
            } else {
                new sendFiles2CrashReport().execute();
            }

        } else {
            new sendFiles2CrashReport().execute();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_SAVE_SDCARD: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    new sendFiles().execute();
                } else {
                    Toast.makeText(this, "No permission for Write External Storage", Toast.LENGTH_LONG).show();
                }
                return;
            }
            case REQUEST_CODE_SAVEDB_SDCARD: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Here dumpDatabase2 runs on the UI thread, including its byte-by-byte copy
                    // and the start of the email activity.
                    dumpDatabase2();
                } else {
                    // Only the two task-database codes, 2 and 3, record a denial in the diagnostic
                    // log. The other codes only show the toast.
                    insertLogs("No permission for Write External Storage");
                    Toast.makeText(this, "No permission for Write External Storage", Toast.LENGTH_LONG).show();
                }
                return;
            }
            case REQUEST_CODE_SAVEDB_ONLY_SDCARD: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    dumpDatabaseSDCARD();
                } else {
                    insertLogs("No permission for Write External Storage");
                    Toast.makeText(this, "No permission for Write External Storage", Toast.LENGTH_LONG).show();
                }
                return;
            }
            case REQUEST_CODE_SAVEDBLOGS_SDCARD: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                 // After the grant, the diagnostic log database is copied and mailed on the worker
                 // thread of sendFilesDataLogs.
                 new sendFilesDataLogs().execute();
                } else {
                    Toast.makeText(this, "No permission for Write External Storage", Toast.LENGTH_LONG).show();
                }
                return;
            }case REQUEST_CODE_CRASH_REPORT: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    new sendFiles2CrashReport().execute();
                } else {
                    Toast.makeText(this, "No permission for Write External Storage", Toast.LENGTH_LONG).show();
                }
                return;
            }
        }
    }

    private void dumpDatabase2() {
        insertLogs("----------------Start with TodoDB Backup --------------");
        // This fixed absolute path is the same one existDatabase checks, which is what decides
        // whether the rows leading here are visible at all.
        File dbFile = new File("/data/data/com.wellerix.todopro/databases/TodoDB.db");
        if (dbFile.exists()) {
            insertLogs("----------------Database Version 1.0.2 found in device --------------");
            FileInputStream fis = null;
            FileOutputStream fos = null;
            try {
                fis = new FileInputStream(dbFile);
                File root = getExternalFilesDir(null);
                String fileName = root.getAbsolutePath() + "/TodoDB.db";
                fos = new FileOutputStream(fileName);
                // The copy moves one byte per read and write call until read returns -1 at the end
                // of the stream.
                while (true) {
                    int i = fis.read();
                    if (i != -1) {
                        fos.write(i);
                    } else {
                        break;
                    }
                }
                fos.flush();
                // The email is sent only after flush, so the attachment holds the complete copy.
                // The streams are closed in finally after startActivity has returned.
                sendEmailDatabase();
            } catch (Exception e) {
                e.printStackTrace();
                insertLogs("----------------Database Version 1.0.2 No Found in the device --------------");
                Toast.makeText(this, "Database Version 1.0.2 No Found in the device", Toast.LENGTH_LONG).show();
            } finally {
                try {
                    if (fos != null) {
                        fos.close();
                    }
                    if (fis != null) {
                        fis.close();
                    }
                    // resultData is called from finally, so the record counts are logged whether
                    // the copy succeeded or failed. It does not run when the source file is
                    // missing, because that case takes the else branch.
                    resultData();
                } catch (IOException ioe) {
                    insertLogs(ioe.getMessage());
                }
            }
        } else {
            insertLogs("----------------Database Version 1.0.2 No Found in the device --------------");
            Toast.makeText(this, "Database Version 1.0.2 Not Found in the device", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Copies the app's diagnostic log database, located through getDatabasePath, to
     * diagnosticLogs.db in the external files directory and then mails it. It runs inside the
     * doInBackground of sendFilesDataLogs, so the copy, the toasts and the start of the email
     * activity happen on that worker thread.
     */
    private void dumpDatabaseDiagnostic2() {
        insertLogs("----------------Start with Database Logs Backup --------------");
        File dbFile = getDatabasePath("diagnostic_data.db");
        if (dbFile.exists()) {
            insertLogs("----------------Database Logs found in device --------------");
            FileInputStream fis = null;
            FileOutputStream fos = null;
            try {
                fis = new FileInputStream(dbFile);
                File root = getExternalFilesDir(null);
                String fileName = root.getAbsolutePath() + "/diagnosticLogs.db";
                fos = new FileOutputStream(fileName);
                while (true) {
                    int i = fis.read();
                    if (i != -1) {
                        fos.write(i);
                    } else {
                        break;
                    }
                }
                fos.flush();
                // Called only after flush, so the mail app receives the fully copied file. Unlike
                // dumpDatabase2, this method never calls resultData.
                sendEmailLogDatabase();
            } catch (Exception e) {
                e.printStackTrace();
                insertLogs("----------------No exist Sync Logs in the device--------------");
                Toast.makeText(this, "No exist Sync Logs in the device", Toast.LENGTH_LONG).show();
            } finally {
                try {
                    if (fos != null) {
                        fos.close();
                    }
                    if (fis != null) {
                        fis.close();
                    }
                } catch (IOException ioe) {
                    insertLogs(ioe.getMessage());
                }
            }
        } else {
            insertLogs("----------------No exist Sync Logs in the device --------------");
            Toast.makeText(this, "No exist Sync Logs in the device", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns true only when the file exists at the same fixed path that dumpDatabase2 and
     * dumpDatabaseSDCARD read from.
     */
    private boolean existDatabase(){
        boolean found = false;
        File dbFile = new File("/data/data/com.wellerix.todopro/databases/TodoDB.db");
        if (dbFile.exists()) {
            found = true;
        }
        return found;
    }

    /**
     * Copies the task database to a fixed path at the root of shared storage, replacing any
     * earlier copy, and shows a success toast. No email follows. The record counts are logged in
     * finally, as in dumpDatabase2.
     */
    private void dumpDatabaseSDCARD() {
        insertLogs("----------------Start with TodoDB Backup SDCARD --------------");
        File dbFile = new File("/data/data/com.wellerix.todopro/databases/TodoDB.db");
        if (dbFile.exists()) {
            insertLogs("----------------Database Version 1.0.2 found in device --------------");
            FileInputStream fis = null;
            FileOutputStream fos = null;
            try {
                fis = new FileInputStream(dbFile);
                // The destination is the same for every call, so each backup overwrites the
                // previous one.
                String fileName = "/mnt/sdcard/" + "TodoDB.db";
                fos = new FileOutputStream(fileName);
                while (true) {
                    int i = fis.read();
                    if (i != -1) {
                        fos.write(i);
                    } else {
                        break;
                    }
                }
                fos.flush();
                Toast.makeText(this, "The backup of database TodoDB.db completed successfully !!", Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                e.printStackTrace();
                insertLogs("----------------Database Version 1.0.2 SD CARD No Found in the device --------------");
                Toast.makeText(this, "Database Version 1.0.2 No Found in the device", Toast.LENGTH_LONG).show();
            } finally {
                try {
                    if (fos != null) {
                        fos.close();
                    }
                    if (fis != null) {
                        fis.close();
                    }
                    resultData();
                } catch (IOException ioe) {
                    insertLogs(ioe.getMessage());
                }
            }
        } else {
            insertLogs("----------------Database Version 1.0.2 SD CARD No Found in the device --------------");
            Toast.makeText(this, "Database Version 1.0.2  Not Found in the device", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The same permission pattern as askForWriteExternalPermission, with request code 2 and
     * dumpDatabase2 as the action. When permission is already held, the copy runs on the UI
     * thread.
     */
    public void askForWriteExternalPermission2() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Write External Storage Access Needed");
                    builder.setPositiveButton(android.R.string.ok, null);
                    builder.setMessage("Please Confirm Write External Storage Access");
                    builder.setOnDismissListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    REQUEST_CODE_SAVEDB_SDCARD);
                        }
                    });
                    builder.show();
                } else {

                    ActivityCompat.requestPermissions(this,
                            new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            REQUEST_CODE_SAVEDB_SDCARD);
                }
            } else {
                dumpDatabase2();
            }

        } else {
            dumpDatabase2();
        }
    }

    /**
     * The same permission pattern as askForWriteExternalPermission, with request code 4 and
     * sendFilesDataLogs as the action.
     */
    public void askForWriteExternalPermDiagnosticLog() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Write External Storage Access Needed");
                    builder.setPositiveButton(android.R.string.ok, null);
                    builder.setMessage("Please Confirm Write External Storage Access");
                    builder.setOnDismissListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    REQUEST_CODE_SAVEDBLOGS_SDCARD);
                        }
                    });
                    builder.show();
                } else {

                    ActivityCompat.requestPermissions(this,
                            new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            REQUEST_CODE_SAVEDBLOGS_SDCARD);
                }
            } else {
                new sendFilesDataLogs().execute();
            }

        } else {
            new sendFilesDataLogs().execute();
        }
    }

    /**
     * The same permission pattern as askForWriteExternalPermission, with request code 3 and
     * dumpDatabaseSDCARD as the action.
     */
    public void askForWriteExternalPermissionSDCARD() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Write External Storage Access Needed");
                    builder.setPositiveButton(android.R.string.ok, null);
                    builder.setMessage("Please Confirm Write External Storage Access");
                    builder.setOnDismissListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    REQUEST_CODE_SAVEDB_ONLY_SDCARD);
                        }
                    });
                    builder.show();
                } else {

                    ActivityCompat.requestPermissions(this,
                            new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            REQUEST_CODE_SAVEDB_ONLY_SDCARD);
                }
            } else {
                dumpDatabaseSDCARD();
            }

        } else {
            dumpDatabaseSDCARD();
        }
    }

    /**
     * Stores one timestamped entry through DiagnosticData. These entries are what generateTxt
     * writes out and what clearLogData deletes.
     */
    private void insertLogs(String message){
        Calendar currentTimeGMT = Calendar.getInstance(TimeZone.getTimeZone("GMT"));

        // With this pattern, three y letters still print the full year, since only exactly two
        // letters truncate it. The zone is set to GMT, so z prints GMT and the time uses a 24-hour
        // clock.
        DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyy HH:mm:ss z", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        String currentTimeStamp = dateFormat.format(currentTimeGMT.getTime());

        DiagnosticBean diagnosticBean = new DiagnosticBean();
        diagnosticBean.setDate(currentTimeStamp);
        diagnosticBean.setName(message);
        DiagnosticData.instance(this).setInsertLogs(diagnosticBean);
    }

    /**
     * Logs seven count lines from the old task database, each of the form "label Import: N", where
     * N is the size of the collection returned. For example, three lists give "List Import: 3".
     * Each line calls instance again, and the counts land in the next text attachment.
     */
    private void resultData() throws IOException{
        insertLogs("Task Import: "+TodoOLDDatabase.instance(TodoApp.getContext()).todoTask().size());
        insertLogs("List Import: "+TodoOLDDatabase.instance(TodoApp.getContext()).todoList().size());
        insertLogs("Tags Import: "+TodoOLDDatabase.instance(TodoApp.getContext()).getAllTags().size());
        insertLogs("TagsAssoc Import: "+TodoOLDDatabase.instance(TodoApp.getContext()).getAllTagsAssociation().size());
        insertLogs("Notific Import: "+TodoOLDDatabase.instance(TodoApp.getContext()).getAllNotifications().size());
        insertLogs("Taskitos Import: "+TodoOLDDatabase.instance(TodoApp.getContext()).getAllTaskitos().size());
        insertLogs("Context Import: "+TodoOLDDatabase.instance(TodoApp.getContext()).getAllContext().size());
    }

}
