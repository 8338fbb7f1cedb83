/*
 * Lets the user restore or buy a monthly or yearly auto-renewing subscription through the Play
 * in-app billing service (API version 3). onCreate binds the billing service, and only once it
 * connects does AlreadyPurchasedHandler look for an owned subscription. If one of the two known
 * products is owned, its product id and token go to ProcessGooglePlaySubscriptionHandler;
 * otherwise AvailablePurchasesHandler loads prices and enables the two buttons. A button press
 * runs GetPurchaseIntentHandler to launch the purchase screen, and onActivityResult passes the
 * result to the same processing handler, which reports to TDOService and closes the activity on
 * success.
 */
package com.wellerix.todopro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.android.vending.billing.IInAppBillingService;
import com.wellerix.todopro.sync.TDOConnectionException;
import com.wellerix.todopro.sync.TDOService;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentActivity extends SherlockFragmentActivity {

	/**
	 * Set in onServiceConnected and cleared on disconnect; every background task calls through it,
	 * so the task chain is started only from onServiceConnected.
	 */
	IInAppBillingService mService;
	ServiceConnection mServiceConn;
	TextView monthlyPriceView;
	TextView yearlyPriceView;
	View monthlyClickable;
	View yearlyClickable;

	/**
	 * Gives the inner AsyncTask classes the activity as the Context for their progress dialogs.
	 */
	protected PaymentActivity getOuter() {
		return this;
	}
	
	public void onStart() {
    	TodoProApp.onStartActivity();
        super.onStart();
    }

    public void onStop() {
    	super.onStop();
        TodoProApp.onStopActivity();
    }
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.payment_activity_old);
        
        mServiceConn = new ServiceConnection() {
        	@Override
        	public void onServiceDisconnected(ComponentName name) {
        		mService = null;
        	}

        	@Override
        	public void onServiceConnected(ComponentName name, 
        			IBinder service) {
        		// Wraps the raw binder in the billing interface proxy before the purchase check
        		// uses it.
        		mService = IInAppBillingService.Stub.asInterface(service);
        		
        		AlreadyPurchasedHandler purchasedHandler = new AlreadyPurchasedHandler();
        		// Runs on the main thread, as AsyncTask.execute needs; this is the only place the
        		// restore/price chain begins.
        		purchasedHandler.execute((Void)null);
        	}
        };
        
        monthlyPriceView = (TextView) this.findViewById(R.id.monthly_price);
        yearlyPriceView = (TextView) this.findViewById(R.id.yearly_price);
        
        Intent billingServiceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Limiting the intent to the Play Store package makes only that app answer the bind.
        billingServiceIntent.setPackage("com.android.vending");
        // A true result means the bind is under way and the prices will follow. On false,
        // onServiceConnected never fires, so the prices stay unavailable and no handler runs.
        if (bindService(billingServiceIntent, 
                mServiceConn, Context.BIND_AUTO_CREATE) == true) {
        	monthlyPriceView.setText(R.string.querying_price);
        	yearlyPriceView.setText(R.string.querying_price);
        }
        else {
        	monthlyPriceView.setText(R.string.price_unavailable);
        	yearlyPriceView.setText(R.string.price_unavailable);
        }
        
        monthlyClickable = this.findViewById(R.id.monthly_clickable);
        yearlyClickable = this.findViewById(R.id.yearly_clickable);
        
        // Disable buttons until price information is available
        monthlyClickable.setClickable(false);
        // AvailablePurchasesHandler.onPostExecute turns both buttons back on.
        yearlyClickable.setClickable(false);
	}

    @Override
    public void onDestroy() {
        super.onDestroy();
    
        if (mServiceConn != null) {
            // Releases the binding requested in onCreate.
            unbindService(mServiceConn);
        }
    }
    
    /**
     * Asks the billing service which subscriptions the user already owns and chooses between
     * processing one of them and showing prices.
     */
    public class AlreadyPurchasedHandler extends AsyncTask<Void, Void, Boolean>  {
    	private Bundle ownedItems = null;
    	private ProgressDialog progressDialog;

    	@Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(getOuter(), null, "Requesting Google Play purchases...", true);
        }

    	@Override
    	protected Boolean doInBackground(Void... params) {

    		try {
    			// Passing a null continuation token requests the first page of owned
    			// subscriptions.
    			ownedItems = mService.getPurchases(3, getPackageName(), "subs", null);
    		} catch (RemoteException e) {
    			Log.d("Payment Activity", e.getMessage());
    			return false;
    		}

    		return true;
    	}

    	@Override
    	protected void onPostExecute(Boolean success) {

    		progressDialog.dismiss();

    		int nErrorCode;

    		if (success == true)
    		{

    			// A RESPONSE_CODE of 0 is the billing API's success code; any other value falls
    			// through to loading prices.
    			nErrorCode = ownedItems.getInt("RESPONSE_CODE");

    			if (nErrorCode == 0)
    			{

    				ArrayList<String> purchaseDataList = 
    						ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");

    				// Entries are checked in order and the first matching product wins. For a list
    				// of [other product, monthly], the first entry is skipped, the second starts
    				// processing, and the return skips price loading.
    				for (int i = 0; i < purchaseDataList.size(); ++i) {
    					String purchaseData = purchaseDataList.get(i);

    					try {
    						JSONObject jo = new JSONObject(purchaseData);
    						String productId = jo.getString("productId");
    						String purchaseToken = jo.getString("purchaseToken");

    						if ((productId.equals("com.wellerix.todopro.android.subscription.onemonth.renewable") == true) ||
    								(productId.equals("com.wellerix.todopro.android.subscription.oneyear.renewable") == true))
    						{
    							ProcessGooglePlaySubscriptionHandler updateAccountHandler = new ProcessGooglePlaySubscriptionHandler();
    							updateAccountHandler.productId = productId;
    							updateAccountHandler.token = purchaseToken;
    							updateAccountHandler.execute((Void)null);

    							// Prices are not loaded here because a successful processing run
    							// finishes the activity.
    							return;
    						}
    					} catch (JSONException jse) {
    					}
    				}
    			}
    		}

        	// If account is not already upgraded, get products list
    		AvailablePurchasesHandler purchasesHandler = new AvailablePurchasesHandler();
    		// Reached when the query failed, the code was non-zero or no entry matched.
    		purchasesHandler.execute((Void)null);
    	}

    	@Override
    	protected void onCancelled() {
    		progressDialog.dismiss();
    	}

    }

    /**
     * Queries the service for details of the two subscription products and shows their prices.
     */
    public class AvailablePurchasesHandler extends AsyncTask<Void, Void, Boolean>  {
    	private Bundle skuDetails = null;
    	private ProgressDialog progressDialog;

    	@Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(getOuter(), null, "Requesting Google Play items...", true);
        }

    	@Override
    	protected Boolean doInBackground(Void... params) {

    		try {
    			ArrayList<String> skuList = new ArrayList<String> ();
    			skuList.add("com.wellerix.todopro.android.subscription.onemonth.renewable");
    			skuList.add("com.wellerix.todopro.android.subscription.oneyear.renewable");
    			Bundle querySkus = new Bundle();
    			querySkus.putStringArrayList("ITEM_ID_LIST", skuList);

    			// ITEM_ID_LIST names the two product ids whose details are wanted.
    			skuDetails = mService.getSkuDetails(3, getPackageName(), "subs", querySkus);
    		} catch (RemoteException e) {
    			Log.d("Payment Activity", e.getMessage());
    			return false;
    		}

    		return true;
    	}

    	@Override
    	protected void onPostExecute(Boolean success) {
    		String monthlyPrice = null;
    		String yearlyPrice = null;

    		// Both buttons are enabled whatever the outcome, so a purchase can be tried even when
    		// no price was shown.
    		monthlyClickable.setClickable(true);
    		yearlyClickable.setClickable(true);
    		
    		progressDialog.dismiss();

    		int nErrorCode;

    		if (success == true)
    		{
    			nErrorCode = skuDetails.getInt("RESPONSE_CODE");

    			if (nErrorCode == 0)
    			{
    				ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");

    				for (String thisResponse : responseList) {
    					try {
    						JSONObject object = new JSONObject(thisResponse);
    						String sku = object.getString("productId");
    						// "price" is the display string the service formats for the user's
    						// locale.
    						String price = object.getString("price");

    						if (sku.equals("com.wellerix.todopro.android.subscription.onemonth.renewable"))
    						{
    							monthlyPrice = price;
    							monthlyPriceView.setText(monthlyPrice);
    							monthlyClickable.setClickable(true);
    						}
    						else if (sku.equals("com.wellerix.todopro.android.subscription.oneyear.renewable"))
    						{
    							yearlyPrice = price;
    							yearlyPriceView.setText(yearlyPrice);
    							yearlyClickable.setClickable(true);
    						}
    					} catch (JSONException jse) {
    						Log.e("PaymentActivity", "JSON Error parsing results: " + jse.getMessage());
    					}
    				}
    			}
    		}

    		// Null means no detail entry for that product came back. If only the monthly entry is
    		// returned, the yearly view shows price unavailable.
    		if (monthlyPrice == null) {
    			monthlyPriceView.setText(R.string.price_unavailable);
    		}

    		if (yearlyPrice == null) {
    			yearlyPriceView.setText(R.string.price_unavailable);
    		}
    	}

    	@Override
    	protected void onCancelled() {
    		progressDialog.dismiss();
    	}
    }

    /**
     * Takes a View so it can act as a click handler; the view itself is not used.
     */
    public void iapMonthlyPressed (View view)
    {
    	// Start purchase process with product ID for monthly subscription
    	GetPurchaseIntentHandler purchasesHandler =  new GetPurchaseIntentHandler();
    	purchasesHandler.productId = "com.wellerix.todopro.android.subscription.onemonth.renewable";
    	purchasesHandler.execute((Void)null);
    }

    public void iapYearlyPressed (View view)
    {
    	// Start purchase process with product ID for yearly subscription
    	GetPurchaseIntentHandler purchasesHandler =  new GetPurchaseIntentHandler();
    	purchasesHandler.productId = "com.wellerix.todopro.android.subscription.oneyear.renewable";
    	purchasesHandler.execute((Void)null);
    }

    /**
     * Fetches a purchase intent for productId and starts the Play purchase screen; the caller must
     * set productId before execute.
     */
    public class GetPurchaseIntentHandler extends AsyncTask<Void, Void, Boolean>  {
    	public String productId = null;
    	private Bundle buyIntentBundle = null;
    	private ProgressDialog progressDialog;

    	@Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(getOuter(), null, "Contacting Google Play...", true);
        }

    	@Override
    	protected Boolean doInBackground(Void... params) {

    		if (productId == null) {
    			return false;
    		}

    		// Contact Google to get the purchase bundle with an intent
    		try {
    			// The final argument is the developer payload, left null; any exception counts as
    			// a failure.
    			buyIntentBundle = mService.getBuyIntent(3, getPackageName(), productId, "subs", null);
    		}
    		catch (Exception e) {
    			return false;
    		}

    		return true;
    	}

    	@Override
    	protected void onPostExecute(Boolean success) {

    		progressDialog.dismiss();

    		int nErrorCode;

    		// The null check guards against a service call that returned nothing without throwing.
    		if ((success == true) && (buyIntentBundle != null))
    		{

    			nErrorCode = buyIntentBundle.getInt("RESPONSE_CODE");

    			if (nErrorCode == 0)
    			{
    				PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
    				try {
    					// Request code 47047 is what onActivityResult matches to pick up the
    					// purchase result; the three zeros are the flag and mask arguments.
    					startIntentSenderForResult(pendingIntent.getIntentSender(), 47047, new Intent(), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
    				}
    				catch (Exception e) {
    					Log.e("PaymentActivity", e.getMessage());
    				}
    			}
    			else
    			{
    				// A non-zero RESPONSE_CODE is shown to the user as its raw number.
    				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(PaymentActivity.this);

    				alertDialogBuilder.setTitle("Unable to Purchase");
    				String errorString = "Recieved error: " + String.valueOf(nErrorCode) + ", it needs to be handled.";
    				alertDialogBuilder.setMessage(errorString);
    				alertDialogBuilder.setCancelable(true);

    				alertDialogBuilder.setPositiveButton("Close",new DialogInterface.OnClickListener() {
    					public void onClick(DialogInterface dialog,int id) {
    					}
    				});


    				AlertDialog alertDialog = alertDialogBuilder.create();  
    				alertDialog.show();  
    			}
    		}
    		else
    		{
    			// Covers a missing productId, a thrown exception and a null bundle alike.
    			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(PaymentActivity.this);

    			alertDialogBuilder.setTitle("Update Error");
    			alertDialogBuilder.setMessage("There was a problem contacting Google Play.  Try again later or renew at www.taskapp.example");
    			alertDialogBuilder.setCancelable(true);

    			alertDialogBuilder.setPositiveButton("Close",new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog,int id) {
    				}
    			});


    			AlertDialog alertDialog = alertDialogBuilder.create();  
    			alertDialog.show();
    		}
    	}

    	@Override
    	protected void onCancelled() {
    		progressDialog.dismiss();
    	}
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    	// Only results for the purchase request started in GetPurchaseIntentHandler are handled;
    	// cancelled or failed purchases are ignored.
    	if (requestCode == 47047) { 
    		if (resultCode == Activity.RESULT_OK) {

    			// INAPP_PURCHASE_DATA is the JSON purchase record. Unlike AlreadyPurchasedHandler,
    			// its productId is passed on without checking it against the two known products.
    			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");

    			if (purchaseData != null) {
    				try {
    					JSONObject jo = new JSONObject(purchaseData);
    					String productId = jo.getString("productId");
    					String purchaseToken = jo.getString("purchaseToken");
    					ProcessGooglePlaySubscriptionHandler updateAccountHandler = new ProcessGooglePlaySubscriptionHandler();
    					updateAccountHandler.productId = productId;
    					updateAccountHandler.token = purchaseToken;
    					updateAccountHandler.execute((Void)null);
    				}
    				catch (JSONException e) {
    					e.printStackTrace();
    				}
    			}
    		}
    	}
    }

    /**
     * Sends a product id and purchase token to TDOService and either closes the activity or shows
     * the server's error; productId and token must be set before execute.
     */
    public class ProcessGooglePlaySubscriptionHandler extends AsyncTask<Void, Void, Boolean>  {
    	public String productId;
    	public String token;
    	private ProgressDialog progressDialog;
    	/**
    	 * Written in doInBackground and read in onPostExecute; AsyncTask runs the two in that
    	 * order, so the UI thread sees the values.
    	 */
    	private int errorNumber = 0;
    	private String errorMessage = null;

    	@Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(getOuter(), null, "Updating subscription...", true);
        }

    	@Override
    	protected Boolean doInBackground(Void... params) {
    		TDOService service = TDOService.sharedInstance();

    		try {
    			// Any TDOConnectionException becomes a false result carrying its code and message.
    			service.processGooglePlayAutorenewSubscriptionPurchase(productId, token);
    			return true;
    		} catch (TDOConnectionException tdoe) {
    			errorNumber = tdoe.errorCode;
    			errorMessage = tdoe.errorMessage;
    			Log.d("PaymentActivity", "Unable to process Google Play purchase: " + tdoe.errorMessage);
    			return false;
    		}
    	}

    	@Override
    	protected void onPostExecute(Boolean success) {
    		progressDialog.dismiss();
    		
    		if (success == true)
    		{
    			// The activity closes first, then a sync is started on the shared service
    			// instance.
    			finish();
    			
    			TDOService.sharedInstance().synchronize();
    		}
    		else
    		{
    			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(PaymentActivity.this);

    			alertDialogBuilder.setTitle("Update Error");
    			// The dialog shows the error number and message on separate lines, so errorCode 5
    			// with message "x" ends in "Error: 5" followed by a blank line and "x".
    			String message = "Unable to update Todo Cloud Premium account.\n\nError: " + 
    					String.valueOf(errorNumber) + "\n\n" + errorMessage;
    			alertDialogBuilder.setMessage(message);

    			alertDialogBuilder.setCancelable(true);

    			alertDialogBuilder.setPositiveButton("Close",new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog,int id) {
    				}
    			});

    			AlertDialog alertDialog = alertDialogBuilder.create();  
    			alertDialog.show();
    		}
    	}

    	@Override
    	protected void onCancelled() {
    		progressDialog.dismiss();
    	}

    }

}
