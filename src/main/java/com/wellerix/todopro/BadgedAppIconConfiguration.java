/*
 * Lets the user pick a badge-count option for one app-widget instance and saves it under a
 * preference key tied to that widget. onCreate reads the widget id from the launching intent and
 * presets a canceled result. The spinner listener keeps the chosen position in a field. Choosing
 * save writes that position, hands the widget id back to the host with an OK result, and asks the
 * app to refresh the badge widget; home closes without saving.
 */
package com.wellerix.todopro;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

public class BadgedAppIconConfiguration extends SherlockFragmentActivity {

	/**
	 * Stays INVALID_APPWIDGET_ID when the intent has no extras or no id extra, and save still
	 * builds its key from that value.
	 */
	private int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	/**
	 * Holds the spinner position, 0 until the listener first fires; this number is what save
	 * stores.
	 */
	private int countSelectionOption = 0;
	
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call has to come first.
        requestWindowFeature( Window.FEATURE_INDETERMINATE_PROGRESS );
        setContentView(R.layout.widget_badged_icon_conf);
        setSupportProgressBarIndeterminateVisibility( false );
        ActionBar supportActionBar = getSupportActionBar();
        supportActionBar.setDisplayHomeAsUpEnabled( true );
        supportActionBar.setIcon( R.drawable.todo_pro );
        supportActionBar.setTitle( R.string.title_activity_badged_app_icon_configuration );
        
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if( extras != null )
            mAppWidgetId = extras.getInt( AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID );
        
        Spinner spinner = (Spinner)this.findViewById( R.id.badge_option_spinner );
        spinner.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Only the position is kept; picking the second entry stores 1.
				countSelectionOption = position;
				switch( position ) {
					case 1: {
					
						break;
					}
				}
			}

			public void onNothingSelected(AdapterView<?> arg0) {
	
			}
        });
        
        // Set early so that leaving by back or home reports a canceled result, which makes the
        // host drop a widget that was being added.
        setResult(RESULT_CANCELED);
    }
    
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch( item.getItemId() ) {
			case android.R.id.home:
				finish();
				break;
			
			case R.id.menu_save: {
			    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences( TodoProApp.getContext() );
				SharedPreferences.Editor editor = sharedPref.edit();
				editor.putInt( String.valueOf(mAppWidgetId)+"com.wellerix.todopro.WidgetBadgeCountPref", countSelectionOption );
				// commit writes synchronously, so the value is stored before finish and the
				// refresh call run.
				editor.commit();
			
			    // Return the configured widget id to the host, then refresh the widget
			    Intent resultValue = new Intent();
			    resultValue.putExtra( AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId );
			    setResult(RESULT_OK, resultValue);
				finish();
				TodoProApp.updateBadgeCountWidget();
				break;
			}
			
			default:
				// Items other than home and save report false and are not handled here.
				handled = false;
		}
		
		return( handled );
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		// The menu is inflated before super runs so it is in place when the base class handles it.
		inflater.inflate( R.menu.widget_icon_badge, menu );
		return( super.onCreateOptionsMenu( menu ) );
	}

}
