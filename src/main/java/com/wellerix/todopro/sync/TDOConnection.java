/*
 * Sends the app's account, sync, sharing and comment calls to a remote sync service as URL-encoded
 * form POSTs and returns each reply as a JSONObject. Every public method builds a parameter list
 * whose "method" entry names the server action and hands it to makeRequest. makeRequest posts the
 * list to _connectionHost plus "/sync/", using one HttpContext whose cookie store is shared by
 * every call. The three account methods (password reset, user creation and session token) first
 * choose the host from the user name and save it in preferences, so later calls and later
 * instances use that host. Failures of any kind reach callers as a TDOConnectionException carrying
 * an error code.
 */
package com.wellerix.todopro.sync;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.wellerix.todopro.TodoProApp;
import com.wellerix.todopro.utils.APSysInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.json.JSONException;
import org.json.JSONObject;

public class TDOConnection {

	/**
	 * Host used by the account methods when the user name contains no ":"; it is also the fallback
	 * in the constructor, always over https.
	 */
	public static final String TDO_SERVER_HOST = "api.example";
	/**
	 * Host chosen by the account methods when the user name starts with ":", also over https.
	 */
	public static final String TDO_PLANO_SERVER_HOST = "legacy.example";
	/**
	 * Sent as the "apikey" parameter only by sendResetPasswordEmail, createUser and
	 * getSessionToken; the other calls send no key.
	 */
	public static final String TDO_API_KEY = "YOUR_API_KEY";

	// TDO Client error codes
	public static final int TDO_CLIENT_ERROR_UNKNOWN = 1;
	/**
	 * Client codes 1 to 8 are raised by this class itself, while makeRequest may also raise with a
	 * raw HTTP status such as 404 or with a server code from the reply, so callers see codes from
	 * all three sources in one field.
	 */
	public static final int TDO_CLIENT_ERROR_NO_CONNECTION = 2;
	public static final int TDO_CLIENT_ERROR_FAILED_ENCODING = 3;
	public static final int TDO_CLIENT_ERROR_FAILED_DECODING = 4;
	public static final int TDO_CLIENT_ERROR_REQUEST_ERROR = 5;
	public static final int TDO_CLIENT_ERROR_PROTOCOL_UPDATE = 6;
	public static final int TDO_CLIENT_ERROR_NO_SESSION = 7;
	public static final int TDO_CLIENT_ERROR_USERID_MISMATCH = 8;

	/**
	 * Server codes arrive in a reply's "errorCode" field, and makeRequest passes them through
	 * unchanged as the exception code.
	 */
	public static final int TDO_SERVER_CODE_MISSING_PARAMETERS              = 4701;
	public static final int TDO_SERVER_BAD_USERNAME_OR_PASSWORD             = 4702;
	public static final int TDO_SERVER_BAD_SESSION                          = 4704;
	public static final int TDO_SERVER_USER_NOT_AUTHENTICATED               = 4706;
	public static final int TDO_SERVER_EXPIRED_SUBSCRIPTION                 = 4714;
	public static final int TDO_SERVER_CODE_ACCESS_DENIED                   = 4709;
	public static final int TDO_SERVER_CODE_USER_MAINTENANCE                = 4738;
	public static final int TDO_SERVER_CODE_MAINTENANCE_CODE                = 4747;
	public static final int TDO_SERVER_CODE_USER_ALREADY_EXISTS             = 4722;
	public static final int TDO_SERVER_CODE_USER_BEING_MIGRATED             = 4720;
	public static final int TDO_SERVER_ERROR_CREATING_USER                  = 4721;


	public static final String TDO_SERVICE_HOST = "TDOServiceHost";

	/**
	 * One context per instance; its cookie store goes with every request, so cookies set by one
	 * reply are sent on the next call.
	 */
	private HttpContext _httpContext;
	/**
	 * Base URL with scheme, read in the constructor and replaced by each account method before its
	 * request.
	 */
	private String _connectionHost;
	
	/**
	 * Restores the last saved host, or the default https host when the preference is missing or
	 * empty, and attaches a persistent cookie store to the request context.
	 */
	public TDOConnection() {
		// fall back to the default host when no host has been stored
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(TodoProApp.getContext());
		_connectionHost = prefs.getString(TDO_SERVICE_HOST, "");
		if (_connectionHost == null || _connectionHost.length() == 0) {
			_connectionHost = "https://"+TDO_SERVER_HOST;
		}
		
		// The cookie store is built from the application context rather than kept in memory only,
		// so cookies can outlive this instance.
		PersistentCookieStore cookieStore = new PersistentCookieStore(TodoProApp.getContext());
        _httpContext = new BasicHttpContext();
        _httpContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
	}	

	/**
	 * Empties the cookie store in the shared context, so the next request carries no cookies; this
	 * does nothing if no store is attached.
	 */
	public void clearCookies() {
		CookieStore cookieStore = (CookieStore) _httpContext.getAttribute(ClientContext.COOKIE_STORE);
		if (cookieStore != null) {
			cookieStore.clear();
		}
	}
	

	/**
	 * Requests a reset-password email for the user and returns the server reply; the user name may
	 * carry a host prefix, which is handled the same way as in getSessionToken.
	 */
	public JSONObject sendResetPasswordEmail(String userName) throws TDOConnectionException {
		List<NameValuePair> parameters = new ArrayList<NameValuePair>(2);

		parameters.add(new BasicNameValuePair("method", "sendResetPasswordEmail"));
		parameters.add(new BasicNameValuePair("apikey", TDO_API_KEY));
		

		int sIndex = userName.indexOf(":");
		if (sIndex == -1) {
			_connectionHost = "https://" + TDO_SERVER_HOST;
		} else if (sIndex == 0) {
			_connectionHost = "https://" + TDO_PLANO_SERVER_HOST;
			userName = userName.substring(1);
		} else {
			// A host taken from the user name is reached over plain http, unlike the two fixed
			// hosts.
			_connectionHost = "http://" + userName.substring(0, sIndex);
			userName = userName.substring(sIndex+1);
		}

		// The host is saved before the request is sent, so it stays saved even when the request
		// fails, and new instances start from it.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(TodoProApp.getContext());
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(TDO_SERVICE_HOST, _connectionHost);
		editor.commit();

		parameters.add(new BasicNameValuePair("username", userName));
		
		// A TDOConnectionException is rethrown as it is, so its server or HTTP code survives; any
		// other exception is logged and turned into the unknown client error.
		try {
			return makeRequest(parameters);
		} catch (TDOConnectionException tdoe) {
			throw tdoe;
		} catch (Exception e) {
			e.printStackTrace();

			Log.e("TDOConnection", "TDOConnection make request threw exception: " + e.getMessage());
			throw new TDOConnectionException(TDO_CLIENT_ERROR_UNKNOWN, e.getMessage());
		}
	}
	

	/**
	 * Registers a new account on the host chosen from the user name prefix and returns the server
	 * reply; this is one of three methods that send the API key.
	 */
	public JSONObject createUser(String userName, String password, String firstName, String lastName, Boolean emailOptIn) throws TDOConnectionException {
		List<NameValuePair> parameters = new ArrayList<NameValuePair>(2);

		parameters.add(new BasicNameValuePair("method", "createUser"));
		parameters.add(new BasicNameValuePair("apikey", TDO_API_KEY));
		

		int sIndex = userName.indexOf(":");
		if (sIndex == -1) {
			_connectionHost = "https://" + TDO_SERVER_HOST;
		} else if (sIndex == 0) {
			_connectionHost = "https://" + TDO_PLANO_SERVER_HOST;
			userName = userName.substring(1);
		} else {
			_connectionHost = "http://" + userName.substring(0, sIndex);
			userName = userName.substring(sIndex + 1);
		}

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(TodoProApp.getContext());
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(TDO_SERVICE_HOST, _connectionHost);
		editor.commit();

		parameters.add(new BasicNameValuePair("username", userName));
		parameters.add(new BasicNameValuePair("password", password));
		parameters.add(new BasicNameValuePair("firstname", firstName));
		parameters.add(new BasicNameValuePair("lastname", lastName));
		// A null emailOptIn throws NullPointerException after the host has already been saved;
		// true is sent as "1" and false as "0".
		if (emailOptIn.booleanValue())
			parameters.add(new BasicNameValuePair("emailoptin", "1"));
		else
			parameters.add(new BasicNameValuePair("emailoptin", "0"));

		try {
			return makeRequest(parameters);
		} catch (TDOConnectionException tdoe) {
			throw tdoe;
		} catch (Exception e) {
			e.printStackTrace();

			Log.e("TDOConnection", "TDOConnection make request threw exception: " + e.getMessage());
			throw new TDOConnectionException(TDO_CLIENT_ERROR_UNKNOWN, e.getMessage());
		}
	}

	/**
	 * Gets a session token for the specified user and password.
	 * @param userName The user name, optionally prefixed with a host and ":"
	 * @param password The password of the user
	 * @return JSONObject with the server response
	 * @throws TDOConnectionException
	 */
	public JSONObject getSessionToken(String userName, String password) throws TDOConnectionException {
		// Sends device and app details from APSysInfo with the credentials, so the server receives
		// the device id, model, OS version, app id and app version along with the session request.
		List<NameValuePair> parameters = new ArrayList<NameValuePair>(2);

		parameters.add(new BasicNameValuePair("method", "getSessionToken"));
		parameters.add(new BasicNameValuePair("apikey", TDO_API_KEY));
		parameters.add(new BasicNameValuePair("deviceid", APSysInfo.deviceUUID()));
		parameters.add(new BasicNameValuePair("devicetype", APSysInfo.deviceModel()));
		parameters.add(new BasicNameValuePair("osversion", APSysInfo.osVersionString()));
		parameters.add(new BasicNameValuePair("appid", APSysInfo.syncAppIdentifier()));
		parameters.add(new BasicNameValuePair("appversion", APSysInfo.appVersion()));
		

		// Same host-prefix parsing as the other account methods; the part after the first ":"
		// becomes the user name, even if it holds more colons.
		int sIndex = userName.indexOf(":");
		
		if (sIndex == -1) {
			_connectionHost = "https://" + TDO_SERVER_HOST;
		} else if (sIndex == 0) {
			_connectionHost = "https://" + TDO_PLANO_SERVER_HOST;
			userName = userName.substring(1);
		} else {
			_connectionHost = "http://" + userName.substring(0, sIndex);
			userName = userName.substring(sIndex + 1);
		}

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(TodoProApp.getContext());
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(TDO_SERVICE_HOST, _connectionHost);
		editor.commit();
		
		// Username and password are added after the host is chosen, so the prefix is never sent to
		// the server.
		parameters.add(new BasicNameValuePair("username", userName));
		parameters.add(new BasicNameValuePair("password", password));

		try {
			return makeRequest(parameters);
		} catch (TDOConnectionException tdoe) {
			throw tdoe;
		} catch (Exception e) {
			e.printStackTrace();

			Log.e("TDOConnection", "TDOConnection make request threw exception: " + e.getMessage());
			throw new TDOConnectionException(TDO_CLIENT_ERROR_UNKNOWN, e.getMessage());
		}
	}
	

	/**
	 * Asks for information about deleting a list, identified by its id; like the calls below, it
	 * sends no credentials of its own and depends on the cookies held in _httpContext.
	 */
	public JSONObject getDeleteListInfo(String listId) throws TDOConnectionException {

		List<NameValuePair> parameters = new ArrayList<NameValuePair>(2);

		parameters.add(new BasicNameValuePair("method", "getDeleteListInfo"));
		parameters.add(new BasicNameValuePair("listid", listId));


		try {
			return makeRequest(parameters);
		} catch (TDOConnectionException tdoe) {
			throw tdoe;
		} catch (Exception e) {
			throw new TDOConnectionException(TDO_CLIENT_ERROR_UNKNOWN, e.getMessage());
		}
	}
	

	/**
	 * Asks the server to delete the list with the given id and returns its reply.
	 */
	public JSONObject deleteList(String listId) throws TDOConnectionException {

		List<NameValuePair> parameters = new ArrayList<NameValuePair>(2);

		parameters.add(new BasicNameValuePair("method", "deleteList"));
		parameters.add(new BasicNameValuePair("listid", listId));


		try {
            return makeRequest(parameters);
		} catch (TDOConnectionException tdoe) {
			throw tdoe;
		} catch (Exception e) {
			throw new TDOConnectionException(TDO_CLIENT_ERROR_UNKNOWN, e.getMessage());
		}
	}

	/**
	 * Returns the sync information in JSON format
	 * @return JSONObject with sync information
	 * @throws TDOConnectionException
	 */
	public JSONObject getSyncInformation() throws TDOConnectionException {

		List<NameValuePair> parameters = new ArrayList<NameValuePair>(2);

		// The only parameter is the method name; the server learns the user only from the cookies
		// sent with the request.
		parameters.add(new BasicNameValuePair("method", "getSyncInformation"));


		try {
            return makeRequest(parameters);
		} catch (TDOConnectionException tdoe) {
			throw tdoe;
		} catch (Exception e) {
			throw new TDOConnectionException(TDO_CLIENT_ERROR_UNKNOWN, e.getMessage());
		}
	}
	

	/**
	 * Passes a store product id and purchase token to the server under the "productId" and "token"
	 * parameter names and returns its reply.
	 */
	public JSONObject processGooglePlayAutorenewSubscriptionPurchase(String productId, String token) throws TDOConnectionException {

		List<NameValuePair> parameters = new ArrayList<NameValuePair>(2);

		parameters.add(new BasicNameValuePair("method", "processGooglePlayAutorenewSubscriptionPurchase"));
		parameters.add(new BasicNameValuePair("productId", productId));
		parameters.add(new BasicNameValuePair("token", token));


		try {
            return makeRequest(parameters);
		} catch (TDOConnectionException tdoe) {
			throw tdoe;
		} catch (Exception e) {
			throw new TDOConnectionException(TDO_CLIENT_ERROR_UNKNOWN, e.getMessage());
		}
	}


	/**
	 * Gets the lists of the user.
	 * @return JSONObject that contains the lists
	 * @throws TDOConnectionException
	 */
	public JSONObject getLists() throws TDOConnectionException {

		List<NameValuePair> parameters = new ArrayList<NameValuePair>(2);

		parameters.add(new BasicNameValuePair("method", "getLists"));
		
		try {
            return makeRequest(parameters);
		} catch (TDOConnectionException tdoe) {
			throw tdoe;
		} catch (Exception e) {
			throw new TDOConnectionException(TDO_CLIENT_ERROR_UNKNOWN, e.getMessage());
		}
	}


	/**
	 * Gets the users from the server.
	 * @return JSONObject that contains the users
	 * @throws TDOConnectionException
	 */
	public JSONObject getUsers() throws TDOConnectionException {

		List<NameValuePair> parameters = new ArrayList<NameValuePair>(2);

		parameters.add(new BasicNameValuePair("method", "getUsers"));
		

		try {
            return makeRequest(parameters);
		} catch (TDOConnectionException tdoe) {
			throw tdoe;
		} catch (Exception e) {
			throw new TDOConnectionException(TDO_CLIENT_ERROR_UNKNOWN, e.getMessage());
		}
	}

	/**
	 * Changes the lists for the user by adding, updating and deleting.
	 * @return JSONObject with the server response
	 * @throws TDOConnectionException
	 */
	public JSONObject changeLists(String addString, String updateString, String deleteString) throws TDOConnectionException {

		// Each of the three strings is optional: a null value leaves that parameter out entirely
		// instead of sending an empty one, and all three may be sent together in one call.
		List<NameValuePair> parameters = new ArrayList<NameValuePair>(2);

		parameters.add(new BasicNameValuePair("method", "changeLists"));

		if (addString != null) {
			parameters.add(new BasicNameValuePair("addLists", addString));
		}
		if (updateString != null) {
			parameters.add(new BasicNameValuePair("updateLists", updateString));
		}
		if (deleteString != null) {
			parameters.add(new BasicNameValuePair("deleteLists", deleteString));
		}
		try {
            return makeRequest(parameters);
		} catch (TDOConnectionException tdoe) {
			throw tdoe;
		} catch (Exception e) {
			throw new TDOConnectionException(TDO_CLIENT_ERROR_UNKNOWN, e.getMessage());
		}
	}
	

	/**
	 * Sends task additions, updates and deletions in one call, with each non-null string passed as
	 * is and each time-stamp entry added as its own parameter.
	 */
	public JSONObject syncTasks(String addString, String updateString, String deleteString, JSONObject taskTimeStamps) throws TDOConnectionException {
		List<NameValuePair> parameters = new ArrayList<NameValuePair>(2);

		parameters.add(new BasicNameValuePair("method", "syncTasks"));

		if (addString != null) {
			parameters.add(new BasicNameValuePair("addTasks", addString));
		}
		if (updateString != null) {
			parameters.add(new BasicNameValuePair("updateTasks", updateString));
		}
		if (deleteString != null) {
			parameters.add(new BasicNameValuePair("deleteTasks", deleteString));
		}
		// Each key in the time-stamp object becomes a parameter name with its value as text, so an
		// object with keys "a" and "b" adds two parameters after the change lists.
		if (taskTimeStamps != null) {
			try {

				@SuppressWarnings("unchecked")
				Iterator<String> iter = taskTimeStamps.keys();
				while (iter.hasNext()) {
					String key = iter.next();
					String value = taskTimeStamps.getString(key);
	
					parameters.add(new BasicNameValuePair(key, value));
				}
			} catch (JSONException jse) {
				Log.e("TDOConnection", "syncTasks encountered an exception while getting the taskTimeStamps", jse);
			}
		}

		try {
			return makeRequest(parameters);
		} catch (TDOConnectionException tdoe) {
			throw tdoe;
		} catch (Exception e) {
			throw new TDOConnectionException(TDO_CLIENT_ERROR_UNKNOWN, e.getMessage());
		}
	}
	
	/**
	 * Same shape as syncTasks, but uses the taskito parameter names and the "syncTaskitos" method.
	 */
	public JSONObject syncTaskitos(String addString, String updateString, String deleteString, JSONObject taskitoTimeStamps) throws TDOConnectionException {
		List<NameValuePair> parameters = new ArrayList<NameValuePair>(2);

		parameters.add(new BasicNameValuePair("method", "syncTaskitos"));

		if (addString != null) {
			parameters.add(new BasicNameValuePair("addTaskitos", addString));
		}
		if (updateString != null) {
			parameters.add(new BasicNameValuePair("updateTaskitos", updateString));
		}
		if (deleteString != null) {
			parameters.add(new BasicNameValuePair("deleteTaskitos", deleteString));
		}
		if (taskitoTimeStamps != null) {
			try {

				@SuppressWarnings("unchecked")
				Iterator<String> iter = taskitoTimeStamps.keys();
				while (iter.hasNext()) {
					String key = iter.next();
					String value = taskitoTimeStamps.getString(key);
	
					parameters.add(new BasicNameValuePair(key, value));
				}
			} catch (JSONException jse) {
				Log.e("TDOConnection", "syncTaskitos encountered an exception while getting the taskTimeStamps", jse);
			}
		}

		try {
			return makeRequest(parameters);
		} catch (TDOConnectionException tdoe) {
			throw tdoe;
		} catch (Exception e) {
			throw new TDOConnectionException(TDO_CLIENT_ERROR_UNKNOWN, e.getMessage());
		}
	}

	
	/**
	 * Unlike the other sync calls, contexts take a single time stamp, sent as "contexttimestamp"
	 * only when it is not null.
	 */
	public JSONObject syncContexts(String addString, String updateString, String deleteString, String timeStamp) throws TDOConnectionException {
		List<NameValuePair> parameters = new ArrayList<NameValuePair>(2);

		parameters.add(new BasicNameValuePair("method", "syncContexts"));

		if (addString != null) {
			parameters.add(new BasicNameValuePair("addContexts", addString));
		}
		if (updateString != null) {
			parameters.add(new BasicNameValuePair("updateContexts", updateString));
		}
		if (deleteString != null) {
			parameters.add(new BasicNameValuePair("deleteContexts", deleteString));
		}

		if (timeStamp != null) {
			parameters.add(new BasicNameValuePair("contexttimestamp", timeStamp));
		}


		try {
			return makeRequest(parameters);
		} catch (TDOConnectionException tdoe) {
			throw tdoe;
		} catch (Exception e) {
			throw new TDOConnectionException(TDO_CLIENT_ERROR_UNKNOWN, e.getMessage());
		}
	}

	/**
	 * Same shape as syncTasks, using the notification parameter names; time-stamp keys are copied
	 * through as parameter names.
	 */
	public JSONObject syncNotifications(String addString, String updateString, String deleteString, JSONObject timeStamps) throws TDOConnectionException {

		List<NameValuePair> parameters = new ArrayList<NameValuePair>(2);

		parameters.add(new BasicNameValuePair("method", "syncNotifications"));

		if (addString != null) {
			parameters.add(new BasicNameValuePair("addNotifications", addString));
		}
		if (updateString != null) {
			parameters.add(new BasicNameValuePair("updateNotifications", updateString));
		}
		if (deleteString != null) {
			parameters.add(new BasicNameValuePair("deleteNotifications", deleteString));
		}
		if (timeStamps != null) {
			try {
				
				@SuppressWarnings("unchecked")
				Iterator<String> iter = timeStamps.keys();
				while (iter.hasNext()) {
					String key = iter.next();
					String value = timeStamps.getString(key);
	
					parameters.add(new BasicNameValuePair(key, value));
				}
			} catch (JSONException jse) {
				Log.e("TDOConnection", "syncNotifications encountered an exception while getting the time stamps", jse);
			}
		}
			
			try {
	            return makeRequest(parameters);
	        } catch (TDOConnectionException tdoe) {
				throw tdoe;
	        } catch (Exception e) {
				throw new TDOConnectionException(TDO_CLIENT_ERROR_UNKNOWN, e.getMessage());
	        }
	}
	

	/**
	 * The server action is named "getMembersAndRoles", not the Java method name; the reply holds
	 * whatever the server returns for that list.
	 */
	public JSONObject getMembersForListId(String listId) throws TDOConnectionException {
		List<NameValuePair> parameters = new ArrayList<NameValuePair>(2);

		parameters.add(new BasicNameValuePair("method", "getMembersAndRoles"));
		parameters.add(new BasicNameValuePair("listid", listId));


			try {
	            return makeRequest(parameters);
	        } catch (TDOConnectionException tdoe) {
				throw tdoe;
	        } catch (Exception e) {
				throw new TDOConnectionException(TDO_CLIENT_ERROR_UNKNOWN, e.getMessage());
	        }
	}


	public JSONObject setRoleOnListForUser(int role, String listId, String userId) throws TDOConnectionException {
		List<NameValuePair> parameters = new ArrayList<NameValuePair>(2);

		// Sends the role number as decimal text, for example role 2 becomes "2".
		parameters.add(new BasicNameValuePair("method", "changeRole"));
		parameters.add(new BasicNameValuePair("listid", listId));
		parameters.add(new BasicNameValuePair("uid", userId));
		parameters.add(new BasicNameValuePair("role", String.valueOf(role)));


			try {
	            return makeRequest(parameters);
	        } catch (TDOConnectionException tdoe) {
				throw tdoe;
	        } catch (Exception e) {
				throw new TDOConnectionException(TDO_CLIENT_ERROR_UNKNOWN, e.getMessage());
	        }
	}


	/**
	 * Uses the same "changeRole" action as setRoleOnListForUser, but sends the text "remove" in
	 * place of a role number.
	 */
	public JSONObject removeUserFromList(String userId, String listId) throws TDOConnectionException {
		List<NameValuePair> parameters = new ArrayList<NameValuePair>(2);

		parameters.add(new BasicNameValuePair("method", "changeRole"));
		parameters.add(new BasicNameValuePair("listid", listId));
		parameters.add(new BasicNameValuePair("uid", userId));
		parameters.add(new BasicNameValuePair("role", "remove"));

		try {
		        	return makeRequest(parameters);
			} catch (TDOConnectionException tdoe) {
				throw tdoe;
			} catch (Exception e) {
				throw new TDOConnectionException(TDO_CLIENT_ERROR_UNKNOWN, e.getMessage());
	    }
	}


	public JSONObject getPendingInvitationsForList(String listId) throws TDOConnectionException {
		List<NameValuePair> parameters = new ArrayList<NameValuePair>(2);

		parameters.add(new BasicNameValuePair("method", "getInvitationsForList"));
		parameters.add(new BasicNameValuePair("listid", listId));
		

		try {
            return makeRequest(parameters);
        } catch (TDOConnectionException tdoe) {
			throw tdoe;
        } catch (Exception e) {
			throw new TDOConnectionException(TDO_CLIENT_ERROR_UNKNOWN, e.getMessage());
        }
	}

	/**
	 * Sends exactly the same request as deleteInvite: the "deleteInvite" action with the
	 * invitation id.
	 */
	public JSONObject deletePendingInvitation(String invitationId) throws TDOConnectionException {
		List<NameValuePair> parameters = new ArrayList<NameValuePair>(2);

		parameters.add(new BasicNameValuePair("method", "deleteInvite"));
		parameters.add(new BasicNameValuePair("invitationid", invitationId));
		

		try {
            return makeRequest(parameters);
        } catch (TDOConnectionException tdoe) {
			throw tdoe;
        } catch (Exception e) {
			throw new TDOConnectionException(TDO_CLIENT_ERROR_UNKNOWN, e.getMessage());
        }
	}

	/**
	 * Invites one email address to a list, with the role sent as decimal text.
	 */
	public JSONObject sendEmailInvitationForList(String listId, String emailAddress, int role) throws TDOConnectionException {
		List<NameValuePair> parameters = new ArrayList<NameValuePair>(2);

		parameters.add(new BasicNameValuePair("method", "emailInvites"));
		parameters.add(new BasicNameValuePair("listid", listId));
		parameters.add(new BasicNameValuePair("email", emailAddress));
		parameters.add(new BasicNameValuePair("role", String.valueOf(role)));
		
		try {
            return makeRequest(parameters);
        } catch (TDOConnectionException tdoe) {
			throw tdoe;
        } catch (Exception e) {
			throw new TDOConnectionException(TDO_CLIENT_ERROR_UNKNOWN, e.getMessage());
        }
	}

	public JSONObject resendInvitation(String invitationId) throws TDOConnectionException {
		List<NameValuePair> parameters = new ArrayList<NameValuePair>(2);

		parameters.add(new BasicNameValuePair("method", "resendInvite"));
		parameters.add(new BasicNameValuePair("invitationid", invitationId));
		

		try {
            return makeRequest(parameters);
        } catch (TDOConnectionException tdoe) {
			throw tdoe;
        } catch (Exception e) {
			throw new TDOConnectionException(TDO_CLIENT_ERROR_UNKNOWN, e.getMessage());
        }
	}

	/**
	 * Changes the role of a pending invitation, with the role sent as decimal text.
	 */
	public JSONObject updateInvitationWithRole(String invitationId, int role) throws TDOConnectionException {
		List<NameValuePair> parameters = new ArrayList<NameValuePair>(2);

		parameters.add(new BasicNameValuePair("method", "updateInvite"));
		parameters.add(new BasicNameValuePair("invitationid", invitationId));
		parameters.add(new BasicNameValuePair("role", String.valueOf(role)));
		

		try {
            return makeRequest(parameters);
        } catch (TDOConnectionException tdoe) {
			throw tdoe;
        } catch (Exception e) {
			throw new TDOConnectionException(TDO_CLIENT_ERROR_UNKNOWN, e.getMessage());
        }
	}

	/**
	 * The item id is sent as "itemid" with the same fixed "itemtype" value that addComment sends.
	 */
	public JSONObject getCommentsForItemId(String objectId) throws TDOConnectionException {
		List<NameValuePair> parameters = new ArrayList<NameValuePair>(2);

		parameters.add(new BasicNameValuePair("method", "getCommentsForObject"));
		parameters.add(new BasicNameValuePair("itemid", objectId));
		parameters.add(new BasicNameValuePair("itemtype","7"));

			try {
	            return makeRequest(parameters);
	        } catch (TDOConnectionException tdoe) {
				throw tdoe;
	        } catch (Exception e) {
				throw new TDOConnectionException(TDO_CLIENT_ERROR_UNKNOWN, e.getMessage());
	        }
	}


	/**
	 * Parameter order differs from the signature: the task id goes first as "itemid", the text as
	 * "comment" and the task name as "itemname".
	 */
	public JSONObject addComment(String text, String taskName, String taskId) throws TDOConnectionException {
		List<NameValuePair> parameters = new ArrayList<NameValuePair>(2);

		parameters.add(new BasicNameValuePair("method", "postComment"));
		parameters.add(new BasicNameValuePair("itemid", taskId));
		parameters.add(new BasicNameValuePair("comment", text));
		parameters.add(new BasicNameValuePair("itemname", taskName));
		parameters.add(new BasicNameValuePair("itemtype","7"));
		
		try {
            return makeRequest(parameters);
        } catch (TDOConnectionException tdoe) {
			throw tdoe;
        } catch (Exception e) {
			throw new TDOConnectionException(TDO_CLIENT_ERROR_UNKNOWN, e.getMessage());
        }
	}

	public JSONObject deleteComment(String commentId) throws TDOConnectionException {
		List<NameValuePair> parameters = new ArrayList<NameValuePair>(2);

		parameters.add(new BasicNameValuePair("method", "removeComment"));
		parameters.add(new BasicNameValuePair("commentid", commentId));
		

		try {
            return makeRequest(parameters);
        } catch (TDOConnectionException tdoe) {
			throw tdoe;
        } catch (Exception e) {
			throw new TDOConnectionException(TDO_CLIENT_ERROR_UNKNOWN, e.getMessage());
        }
	}


	/**
	 * Accepts an invitation by id and returns the server reply.
	 */
	public JSONObject acceptInvite(String invitationId) throws TDOConnectionException {
		List<NameValuePair> parameters = new ArrayList<NameValuePair>(2);

		parameters.add(new BasicNameValuePair("method", "acceptInvite"));
		parameters.add(new BasicNameValuePair("invitationid", invitationId));
		

		try {
            return makeRequest(parameters);
        } catch (TDOConnectionException tdoe) {
			throw tdoe;
        } catch (Exception e) {
            throw new TDOConnectionException(TDO_CLIENT_ERROR_UNKNOWN, e.getMessage());
        }
	}

	public JSONObject deleteInvite(String invitationId) throws TDOConnectionException {
		List<NameValuePair> parameters = new ArrayList<NameValuePair>(2);

		parameters.add(new BasicNameValuePair("method", "deleteInvite"));
		parameters.add(new BasicNameValuePair("invitationid", invitationId));
		

		try {
            return makeRequest(parameters);
        } catch (TDOConnectionException tdoe) {
			throw tdoe;
        } catch (Exception e) {
            throw new TDOConnectionException(TDO_CLIENT_ERROR_UNKNOWN, e.getMessage());
        }
	}
	
	/**
	 * Fetches the invitations for the current user; the only parameter is the method name, so the
	 * user is known only from the cookies.
	 */
	public JSONObject getUserInvites() throws TDOConnectionException {
		List<NameValuePair> parameters = new ArrayList<NameValuePair>(2);

		parameters.add(new BasicNameValuePair("method", "getUserInvites"));

		try {
		    return makeRequest(parameters);
		} catch (TDOConnectionException tdoe) {
			throw tdoe;
		} catch (Exception e) {
		    throw new TDOConnectionException(TDO_CLIENT_ERROR_UNKNOWN, e.getMessage());
		}
	}
	

	/**
	 * Uses the default URL, which makeRequest builds from _connectionHost.
	 */
	private JSONObject makeRequest(List<NameValuePair> requestParameters) throws TDOConnectionException {
		return makeRequest(requestParameters, null);
	}


	/**
	 * Posts the parameters, reads the whole reply as text and parses it as JSON. A non-200 status,
	 * text that is not JSON, or a reply holding both "errorCode" and "errorDesc" all end in a
	 * TDOConnectionException, and so do network failures.
	 */
	private JSONObject makeRequest(List<NameValuePair> requestParameters, String urlString) throws TDOConnectionException {
    	JSONObject jsonObject = null;
    	
    	try {
    		
    		String connectionURLString = urlString;
    		if (connectionURLString == null) {
    			connectionURLString = _connectionHost + "/sync/";
    		}
    		
            // A new client is created for each call; only the cookies in _httpContext carry over
            // between requests.
            HttpClient httpClient = new DefaultHttpClient();

            HttpPost httppost = new HttpPost(connectionURLString);
			// Parameters are form-encoded as UTF-8, so non-ASCII names and comments are
			// percent-encoded byte by byte.
			httppost.setEntity(new UrlEncodedFormEntity(requestParameters, HTTP.UTF_8));
            
            // Execute HTTP Post Request
            HttpResponse response = httpClient.execute(httppost, _httpContext);
            StatusLine status = response.getStatusLine();
            int statusCode = status.getStatusCode();
            // Any status other than 200 becomes the exception code itself, for example 503 with
            // its reason phrase, without reading the body.
            if (statusCode != HttpStatus.SC_OK) {
            	throw new TDOConnectionException(statusCode, status.getReasonPhrase());
            } else {
                StringBuilder builder = new StringBuilder();
                InputStream content = response.getEntity().getContent();
                BufferedReader reader = new BufferedReader(new InputStreamReader(content));
                String line;
                // Lines are joined with no separator; dropping line breaks leaves valid JSON
                // unchanged, since raw line breaks can only sit between tokens.
                while ((line = reader.readLine()) != null) {
                	builder.append(line);
                }
                
            	String responseMessage = builder.toString();
        		
        		try {
        			// A body that does not parse as a JSON object raises the unknown client error
        			// with the parser message.
        			jsonObject = new JSONObject(responseMessage);
        		} catch (JSONException je) {
        			je.printStackTrace();
					throw new TDOConnectionException(TDO_CLIENT_ERROR_UNKNOWN, je.getMessage());
        		}
        		
        		// A reply counts as an error only if both fields can be read; if either is
        		// missing, the JSONException is swallowed and the object is returned as a success.
        		try {
        			int errorCode = jsonObject.getInt("errorCode");
        			String errorMessage = jsonObject.getString("errorDesc");
        			Log.e(getClass().getName(), "Error making request: " + errorCode + " " + errorMessage);
        			
        			throw new TDOConnectionException(errorCode, errorMessage);
        			
        		} catch (JSONException je) {
        			// no "errorCode" or "errorDesc" means there was no error
        		}
        		
        		
            	}
        } catch (ClientProtocolException e) {
            e.printStackTrace();
			// Protocol failures from the HTTP client become the unknown client error.
			throw new TDOConnectionException(TDO_CLIENT_ERROR_UNKNOWN, e.getMessage());
        } catch (UnknownHostException e) {
        	e.printStackTrace();
        	// The four network exceptions here are subclasses of IOException, so they must be
        	// caught before it; each becomes the no-connection code.
        	throw new TDOConnectionException(TDO_CLIENT_ERROR_NO_CONNECTION, e.getMessage());
        } catch (SocketTimeoutException e) {
        	e.printStackTrace();
        	throw new TDOConnectionException(TDO_CLIENT_ERROR_NO_CONNECTION, e.getMessage());
        } catch (ConnectException e) {
        	e.printStackTrace();
        	throw new TDOConnectionException(TDO_CLIENT_ERROR_NO_CONNECTION, e.getMessage());
        } catch (NoRouteToHostException e) {
        	e.printStackTrace();
        	throw new TDOConnectionException(TDO_CLIENT_ERROR_NO_CONNECTION, e.getMessage());
		} catch (IOException e) {
            e.printStackTrace();
			// Any other I/O failure, such as one while reading the body, becomes the unknown
			// client error.
			throw new TDOConnectionException(TDO_CLIENT_ERROR_UNKNOWN, e.getMessage());
        }
        
        // Reached only on success, so the value returned is always the parsed reply and never
        // null.
        return jsonObject;
    }
}
