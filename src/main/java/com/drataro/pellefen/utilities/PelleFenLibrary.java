/*
 * Static helpers for a form-collection Android app. They log the user in against a configured
 * server, download form definitions, external lists, pushed answers and media into private app
 * directories and a SQLite database, upload queued answers with a retry counter, build select-list
 * items from that database, write theme colors into preferences and run a rating dialog. Server
 * calls go through sendPostHttp or sendFileHttp, which pass the response to checkIfTokenIsOk; on
 * an expired token it calls autorization again and the request is resent once. State is shared
 * through static fields (dbHelper, currentUser, the rating dialog and its timestamps) and
 * SharedPreferences keys such as token, customerId, userId, theme and the color keys. setDbHelper
 * (or the one-argument constructor) and currentUser must be set before the methods that use them.
 * Local answer files are named like c5f34u6_d78.xml (customer, form, user, answer id), and several
 * methods parse those ids back out of the names.
 */
package com.drataro.pellefen.utilities;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.Toast;

import com.drataro.pellefen.FormActivity;
import com.drataro.pellefen.ImageZoomActivity;
import com.drataro.pellefen.R;
import com.drataro.pellefen.SeePhotoActivity;
import com.pellefen.models.FileStruct;
import com.pellefen.models.RatingModel;
import com.pellefen.models.RowItem;
import com.pellefen.models.SelectRow;
import com.pellefen.models.UserModel;
import com.pellefen.models.UserRef;
import com.pellefen.sqlite.DbHelper;
import com.ximpleware.AutoPilot;
import com.ximpleware.NavException;
import com.ximpleware.VTDGen;
import com.ximpleware.VTDNav;
import com.ximpleware.XPathEvalException;
import com.ximpleware.XPathParseException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PelleFenLibrary {

	/**
	 * Number of UserRef entries autorization rebuilds in currentUser.userRefs. When the server
	 * sends user_refs, indexes 0 to 19 of that JSON array are read, so it must hold at least this
	 * many objects; with fewer, getJSONObject throws and the whole login returns null.
	 */
	public static final int DRATARO_NB_USER_REF = 20;
	private static final String LOG_TAG = "PelleFenLibrary";
	/**
	 * Id passed to NotificationManager.cancel by deleteNotification.
	 */
	public static final int NOTIFICATION_ID = 1;
	/**
	 * Shared database helper. deleteAllOldFiles, insertTextSuggestions and fieldExists check it
	 * for null. getFormsDef, constructListItems, getAutoCompleteSuggestions and
	 * getColumnsForCalculation dereference it directly, so it must be set before they run.
	 */
	public static DbHelper dbHelper = null;
	/**
	 * Cleared by autorization and by every exit path of the rating dialog; this class only ever
	 * sets it to false.
	 */
	public static boolean canLaunchRateProcess = false;
	/**
	 * Filled field by field by autorization and then persisted with save; the rating dialog reads
	 * and updates it. It must be non-null before autorization runs, because no instance is created
	 * here.
	 */
	public static UserModel currentUser;
	/**
	 * Timestamps of the rating steps. The start date is set when step 1 is shown, the rate date
	 * when OK is pressed, and the comment and finish dates when the dialog is closed. They are
	 * copied into the RatingModel that is sent to the server.
	 */
	static Date ratingProcessStartDate ;
	static Date ratingProcessRateDate;
	static Date ratingProcessCommentDate ;
	static Date ratingProcessFinishDate;

	/**
	 * Guards creation of rateDialog. While it is true, ratingDialogProcess reuses the open dialog
	 * and only swaps its content view. Every dismiss path resets it to false.
	 */
	public static boolean rateDialogIsShowing = false ;
	static Dialog rateDialog;
	public static Context drataroFormActivityContext ;

	public PelleFenLibrary() {
		super();
	}
	/**
	 * Only stores db in the static field, so creating an instance is one way to set the shared
	 * helper; the instance itself holds no state.
	 */
	public PelleFenLibrary(DbHelper db){
		super();
		PelleFenLibrary.setDbHelper(db);
	}

	public static void setDbHelper(DbHelper db) {
		PelleFenLibrary.dbHelper = db;
	}

	public static DbHelper getDbHelper() {
		return PelleFenLibrary.dbHelper;
	}

	/**
	 * Returns false at the first permission that is not granted. It returns true when every
	 * permission is granted, when the array is empty, or when context or permissions is null.
	 */
	public static boolean hasPermissions(Context context, String... permissions) {
		if (context != null && permissions != null) {
			for (String permission : permissions) {
				if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
					return false;
				}
			}
		}
		return true;

	}

	/**
	 * Fournit l'url du serveur enregistrée dans les préférences
	 * 
	 * @param context
	 * @param withoutScript - si false, on ajoute le script de localisation après l'url du serveur
	 * @return Url
	 */
	public static String getServerUrl(Context context, boolean withoutScript) {
		// Reads the serverUrl preference, falling back to the R.string.mainUrl_Android resource.
		// Unless withoutScript is set, the script_localization string is appended.
		SharedPreferences sp = DrataroLibrary.getSharedPreferences(context);
		String r;
		
		if (withoutScript)
			r = sp.getString("serverUrl", context.getString(R.string.mainUrl_Android));
		else
			r = sp.getString("serverUrl", context.getString(R.string.mainUrl_Android))
				+ context.getString(R.string.script_localization);

		if (r.matches("^https?:\\/\\/.+"))
			return r;
		else
			return "https://" + r;

	}

	/**
	 * Same rules as getServerUrl, but the base is the given customurl instead of the stored
	 * preference.
	 */
	public static String getServerUrlWithUrl(Context context, boolean withoutScript,String customurl ) {
		String r ;

		if (withoutScript){
			r = customurl;
		} else {
			r = customurl + context.getString(R.string.script_localization);
		}

		if (r.matches("^https?:\\/\\/.+"))
			return r;
		else
			return "https://" + r;

	}

	/**
	 * Fournit le token de l'utilisateur enregistré dans les préférences
	 * 
	 * @param context
	 * @return Token
	 */
	public static String getToken(Context context) {
		// Returns "" when no token is stored. Callers such as getFormData and getFormsDef read it
		// right after a request and treat "" as the sign that checkIfTokenIsOk wiped the session.
		SharedPreferences sp = DrataroLibrary.getSharedPreferences(context);
		return sp.getString("token", "");
	}
		
	/**
	 * Permet de vérifier que le token est toujours valide,
	 * si ce n'est pas le cas alors on tente une relogue,
	 * si la relogue échoue alors on réinitialise les préférences utilisateurs.
	 *
	 * @param context
	 * @param status
	 * @return les valeurs possibles : 
	 * 		 0 - token invalide
	 * 	     1 - token valide / le status est <> de 'tokenexpiredorbad'
	 * 		 2 - token invalide mais tentatative de recréation du token pour l'utilisateur en cours
	 */
	public static int checkIfTokenIsOk(Context context, String status) {
		// Result codes: 0 means the session was reset, 1 means the response was not a token error,
		// and 2 means a relogin produced a usable token, so the caller should resend.
		int r = 0;
		SharedPreferences sp = DrataroLibrary.getSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit(); 
		String login = sp.getString("login", "");
		String password = sp.getString("password", "");
		String globalCode = sp.getString("globalCode", "");
		// Any status other than the exact string "tokenexpiredorbad", null included, counts as
		// valid. Ordinary server answers and failed requests therefore pass through unchanged.
		if (status == null || !status.equals("tokenexpiredorbad")) {
			r = 1;
		}
		else {
			Log.e("KIZEOJD","passe avant autorization");
				//On essaie une relogue
				autorization(context, login, password, globalCode, false);
				String token = sp.getString("token", "");
				// Relogin failed: the user preferences are reset to logged-out defaults. commit
				// writes them synchronously, so a getToken call made right after this returns ""
				// and the callers stop their work.
				if (token.equals("") || token.equals("tokenexpiredorbad")) {
					editor.putString("displayLogo", "N");  
					editor.putLong("userState", 0);
					editor.putLong("customerId", 0);
					editor.putLong("userId", 0);
					editor.putLong("backgroundColor", 0XFFFFFFFF); 
					editor.putLong("textColor", 0XFF000000);
					editor.putString("usersList", "");
					editor.putString("classClosed", "");
					editor.putString("token", "");
					editor.commit(); 
					r = 0 ;
				}else{
					r = 2;
				}
		}
		return r;
	}
	
	/**
	 * Permet d'autoriser l'utilisateur. On charge les préférences de l'utilisateur, le logo et les valeurs dont on a besoin.
	 * @param context 
	 * @param login
	 * @param password
	 * @param globalCode
	 * @param applyServerTheme si true, le thème du serveur est appliqué ; si false, on enregistre les notifications
	 * @param newUrl Nouvelle Url
	 * @return status
	 */
	public static String autorization(Context context, String login, String password, String globalCode, boolean applyServerTheme, String newUrl) {
		// Returns the server's status string ("ok" or another value), or null when any exception
		// occurs: network error, unparsable JSON or a missing mandatory key.
		String r = null;
		InputStream is = null;
		DefaultHttpClient httpclient = DrataroLibrary.getNewHttpClient();
		// Connect and read timeouts of 5000 ms each, set on the client created for this single
		// call.
		HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 5000);
		HttpConnectionParams.setSoTimeout(httpclient.getParams(), 5000);
		SharedPreferences sp = DrataroLibrary.getSharedPreferences(context);

		try{
			// Locally chosen theme. It is applied at the end unless applyServerTheme is set or the
			// server forces its style.
			String cTheme = sp.getString("theme","green");
			boolean canRateApp = false;
			String reason=null;
			String displayLogo = "N";
			String serverTheme = null;
			String lastRating = null ;
			String usersList = "" ;
			String token = "";
			String classClosed = "";
			String firstName = null;
			String lastName = null;
			boolean admin = false;
			boolean forceStyle = false;
			boolean newAppVersion = false;
			boolean displayMessageLicense= false;
			String newAppVersionName = null;
			// Defaults taken from the local theme; they are kept when the server sends no user
			// colors.
			int backgroundColor = (int) PelleFenLibrary.getBackgroundColor(context);
			int textColor = (int) PelleFenLibrary.getTextColor(context);
			String suspendedLicenseMessage = null;
			long customerId;
			long userId ;
			long userState;
			boolean userColorAreDefined = false;
			int maxDataEntryDurationToLaunchRatingProcess = 0 ;
			int minReminderIntervalToLaunchRatingProcess = 0 ;
			int shouldRegister = 0 ;
			int suspendedLicenseMessageDelay;
			customerId = 0;
			userId = 0;
			userState = 0 ;
			HttpPost httppost;

			String serverUrl = getServerUrl(context,false); 
			// newUrl must not be null. The 5-argument overload passes "", which selects the stored
			// server URL.
			if(!newUrl.isEmpty()){
				serverUrl  =  getServerUrlWithUrl(context,false,newUrl);
			}
			String url = serverUrl + context.getString(R.string.urlLogin);
			
			
			httppost = new HttpPost(url);
			// Starts from the common identification pairs (stored token and ids), then adds the
			// credentials and the OS and app version fields.
			List<NameValuePair> pairs = initPairsWithVersionApp(context);
			pairs.add(new BasicNameValuePair("username", login));
			pairs.add(new BasicNameValuePair("password", password));
			pairs.add(new BasicNameValuePair("globalCode", globalCode));
			pairs.add(new BasicNameValuePair("app_version_osname", "android"));
			pairs.add(new BasicNameValuePair("app_version_os", String.valueOf(Build.VERSION.SDK_INT)));
			pairs.add(new BasicNameValuePair("app_version", String.valueOf(DrataroLibrary.getVersionCode(context))));
			httppost.setHeader("Content-Type", "application/x-www-form-urlencoded");  
			httppost.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
			//Execution de la requête
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();
			is = entity.getContent();

			BufferedReader reader = new BufferedReader(new InputStreamReader(is), 8192);
			// Only the first line of the response is parsed as JSON. A reply spread over several
			// lines fails to parse and makes the method return null.
			String li = reader.readLine();
			JSONObject jObject = new JSONObject(li);

			r = jObject.getString("status");
			Log.w(LOG_TAG, " authorization status : "+r);
			if(r.equals("ok")){
				// endtime "1" gives userState 2 and any other number gives 1. A non-numeric
				// endtime throws and the login is treated as failed.
				int ready = Integer.parseInt(jObject.getString("endtime"));
				displayLogo = jObject.getString("logoCompany") ;
				firstName = jObject.getString("firstname") ;
				lastName = jObject.getString("lastname") ;
				String bgColorTmp= jObject.getString("backgroundColor");  
				// A background value of "-1" means the server defines no user colors, so the
				// colors are not copied into currentUser further down.
				if(bgColorTmp == null || bgColorTmp.equals("-1"))
					userColorAreDefined =false;
				else
					userColorAreDefined =true;

				backgroundColor = (int)DrataroLibrary.getColor(bgColorTmp,true,context);
				textColor = (int) DrataroLibrary.getColor( jObject.getString("textColor"),false,context);   
				usersList = jObject.getString("usersList");
				classClosed = jObject.optString("class_closed", "");
				token = jObject.getString("token");
				customerId = Long.parseLong(jObject.getString("customerid"));
				userId = Long.parseLong(jObject.getString("userid"));
				userState = ready == 1 ? 2 : 1 ;
				forceStyle = jObject.getString("forceStyle").equals("Y");
				serverTheme = jObject.getString("theme");

				// can_rate 1 allows rating and any other value refuses it. When the key is absent,
				// the previously stored userCanRateApp preference is kept.
				if(jObject.has("can_rate")){
				    if(jObject.getInt("can_rate") == 1)
                        canRateApp = true;
                    else
                        canRateApp = false;
				}else
				    canRateApp = sp.getBoolean("userCanRateApp", false);
				if(jObject.has("last_rating"))
					lastRating  =  jObject.getString("last_rating");
				// Fallback values 15 and 7 are used when the server omits these rating thresholds.
				if(jObject.has("max_data_entry_duration_to_launch_rating_process"))
					maxDataEntryDurationToLaunchRatingProcess  =  jObject.getInt("max_data_entry_duration_to_launch_rating_process");
				else
					maxDataEntryDurationToLaunchRatingProcess = 15;
				
				if(jObject.has("min_reminder_interval_to_launch_rating_process"))
					minReminderIntervalToLaunchRatingProcess  =  jObject.getInt("min_reminder_interval_to_launch_rating_process");
				else
					minReminderIntervalToLaunchRatingProcess = 7;
				admin = jObject.getString("admin").equals("Y") ? true : false;
				newAppVersion = jObject.getBoolean("new_app");
				newAppVersionName = jObject.getString("new_app_version");
				suspendedLicenseMessage = jObject.getString("suspended_license_message");
				// The marker "slm" turns on the suspended-license message. Otherwise, notification
				// registration is scheduled only when applyServerTheme is false, so it happens
				// only after a successful login without that message.
				if(suspendedLicenseMessage.equals("slm")){
					displayMessageLicense = true;
				}else{
					if(!applyServerTheme)
						shouldRegister = 1;
				}
			}
			else{
				Log.e("DRATARO autorization",jObject.toString());
				// Refused login. Reason "sl" clears the token and ids but keeps the credentials
				// and sets state 2. Any other reason also clears login, password and global code
				// and sets state 0.
				reason = jObject.getString("reason");
				if(reason.equals("sl")){
					displayLogo = null;
					token = null;
					customerId = 0;
					userId = 0;
					userState= 2 ;
					serverTheme = null;
					backgroundColor =0;
					textColor =0;
				}else{
					displayLogo = "N";

					backgroundColor = (int) PelleFenLibrary.getBackgroundColor(context);
					textColor = (int) PelleFenLibrary.getTextColor(context);
					usersList = "";
					token = "";
					login = "";
					password ="";
					globalCode = "";
					classClosed = "";
					customerId = 0;
					userId = 0;
					userState= 0 ;
					userColorAreDefined = false;
					serverTheme= null;
				}
			}
			// Read in both branches, with a default of 10 when the key is missing.
			suspendedLicenseMessageDelay = jObject.optInt("suspended_licence_message_delay", 10);
			currentUser.forceStyle = forceStyle;
			currentUser.firstName = firstName ;
			currentUser.lastName = lastName ;
			currentUser.isAdmin = admin ;
			currentUser.displayLogo = displayLogo ;
			currentUser.state = (int)userState ;
			currentUser.usersList = usersList ;
			currentUser.reason = reason ;
			currentUser.token = token ;
			currentUser.customerId = customerId ;
			currentUser.userId = userId ;
			currentUser.newAppVersion = newAppVersion ;
			currentUser.newAppVersionName = newAppVersionName ;
			currentUser.displayMessageLicense = displayMessageLicense ;
			currentUser.suspendedLicenseMessage = suspendedLicenseMessage ;
			currentUser.suspendedLicenseMessageDelay = suspendedLicenseMessageDelay ;
			currentUser.login = login;
			currentUser.password =password ;
			currentUser.globalCode =globalCode;
			currentUser.serverTheme = serverTheme;
			currentUser.classClosed = classClosed;

			// The server theme wins when the caller asks for it or the server forces its style;
			// otherwise the locally stored theme stays.
			if(applyServerTheme || forceStyle){
				currentUser.theme = serverTheme;
			}else{
				currentUser.theme = cTheme ;
			}

			currentUser.userColorAreDefined = userColorAreDefined ;



			// Colors are written only when the server defines them; otherwise currentUser keeps
			// the values it already had.
			if(userColorAreDefined){

				currentUser.backgroundColor = backgroundColor ;
				currentUser.textColor = textColor ;

				currentUser.customerBackgroundColor = backgroundColor ;
				currentUser.customerTextColor = textColor ;

			}
			currentUser.userCanRateAppLocal = sp.getBoolean("userCanRateAppLocal", false);

			Log.i(LOG_TAG, " auth canRateApp : "+canRateApp);
			currentUser.userCanRateApp = canRateApp;
			// When the server refuses rating, the local reminder is cancelled as well, so no later
			// prompt is scheduled.
			if (!currentUser.userCanRateApp) {  // delete present and future reminders
				currentUser.userCanRateAppLocal = false;

			}
			Log.i(LOG_TAG, " lastRating = "+lastRating);
			// last_rating must be a JSON object with a "data" string. Empty values and "[]" mean
			// no previous rating, and a parse failure is only logged.
			if (lastRating!= null && !lastRating.equals("") && !lastRating.equals("[]")) {
				try {
					JSONObject jsonObject = new JSONObject(lastRating);
					String ratingData = jsonObject.getString("data");
					Log.i(LOG_TAG, " ratingData = "+ratingData);
					RatingModel rm= new RatingModel();

					if(ratingData != null) {
						rm.initFromJsonString(ratingData);
					}
					currentUser.lastRating = rm;
				} catch (Exception e) {
					Log.i(LOG_TAG, "JsonParse lastRating failed  ");
				}
			}
			Log.i(LOG_TAG, " auth maxDataEntryDurationToLaunchRatingProcess : "+maxDataEntryDurationToLaunchRatingProcess);
			currentUser.maxDataEntryDurationToLaunchRatingProcess = maxDataEntryDurationToLaunchRatingProcess;
			currentUser.minReminderIntervalTolaunch= minReminderIntervalToLaunchRatingProcess;


			canLaunchRateProcess = false;
			Log.w(LOG_TAG, " status : "+r);
			Log.w(LOG_TAG, " auth Theme : "+ currentUser.theme);
			Log.w(LOG_TAG, " auth serverTheme : "+ currentUser.serverTheme);
			Log.w(LOG_TAG, " auth backgroundColor : "+ currentUser.backgroundColor);
			Log.w(LOG_TAG, " auth currentUser.textColor : "+ currentUser.textColor);
			// With user_refs present, the list is replaced by the first 20 objects of the array;
			// otherwise it gets 20 empty UserRef entries. Either way it holds 20 entries when the
			// block completes.
			if(jObject.optString("user_refs") != null && !jObject.optString("user_refs").isEmpty()){
				JSONArray userRefsJsAr = new JSONArray(jObject.optString("user_refs"));
				UserRef user_ref = new UserRef();
				currentUser.userRefs.clear();
				for(int i = 0 ; i < PelleFenLibrary.DRATARO_NB_USER_REF ; i++){
					currentUser.userRefs.add(new UserRef(userRefsJsAr.getJSONObject(i)));
				}
			}else{
				currentUser.userRefs.clear();
				for(int i = 0 ; i < PelleFenLibrary.DRATARO_NB_USER_REF ; i++){
					currentUser.userRefs.add(new UserRef());
				}
			}

			// defineAppColors recomputes the color keys from preferences, so it runs after save
			// has persisted the new user state.
			currentUser.save(context);
			PelleFenLibrary.defineAppColors(context);

			// Registration errors are caught here so they cannot turn a successful login into a
			// null result.
			if(shouldRegister != 0){
				// Enregistrement des notifications
				try {
					DrataroLibrary.registerNotification(context, (int)userId, (int)customerId);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Consumes the rest of the body so the connection is released before the manager is
			// shut down.
			if(entity != null)
				entity.consumeContent();
		}  
		catch (Exception e) {
			e.printStackTrace();
			Log.i("drataro_amah", " auth failed message = "+e.getMessage());
			r = null;
		}
		finally {
			// A new client is created per call, so its stream is closed and its connection manager
			// shut down every time, on success and on failure.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			httpclient.getConnectionManager().shutdown();
		}
		return r;  
	}

	/**
	 * Permet d'autoriser l'utilisateur. On charge les préférences de l'utilisateur, le logo et les valeurs dont on a besoin.
	 * @param context
	 * @param login
	 * @param password
	 * @param globalCode
	 * @param applyServerTheme
	 * @return
	 */
	public static String autorization(Context context, String login, String password, String globalCode, boolean applyServerTheme) {
		// An empty newUrl makes the full version use the server URL stored in preferences.
		return autorization(context,login,password,globalCode,applyServerTheme,"");
	}

	/**
	 * Builds a new mutable list of identification fields that callers append to. Missing ids are
	 * sent as "0" and a missing token as "". The context is cast to ContextWrapper, so callers
	 * must pass an Activity, Service or Application.
	 */
	public static List<NameValuePair> initPairsWithVersionApp(Context context){
		SharedPreferences sp = DrataroLibrary.getSharedPreferences(context);
		String customerId = String.valueOf(sp.getLong("customerId", 0));
		String userId = String.valueOf(sp.getLong("userId", 0));
		String token = sp.getString("token", "");
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("app_version", DrataroLibrary.getVersionName(context)));
		pairs.add(new BasicNameValuePair("app_version_code", String.valueOf(DrataroLibrary.getVersionCode(context))));
		pairs.add(new BasicNameValuePair("app_os", "Android "+Build.VERSION.RELEASE));
		pairs.add(new BasicNameValuePair("mobile_id", DrataroLibrary.getIdTel((ContextWrapper) context)));
		pairs.add(new BasicNameValuePair("token", token));
		pairs.add(new BasicNameValuePair("user_id", userId));
		pairs.add(new BasicNameValuePair("customer_id", customerId));
		return pairs;
	}


	/**
	 * Same identification fields as initPairsWithVersionApp, packed as multipart string parts for
	 * file uploads.
	 */
	public static MultipartEntity initMultipartEntityWithVersionApp(Context context) throws UnsupportedEncodingException{
		SharedPreferences sp = DrataroLibrary.getSharedPreferences(context);
		String customerId = String.valueOf(sp.getLong("customerId", 0));
		String userId = String.valueOf(sp.getLong("userId", 0));
		String token = sp.getString("token", "");
		MultipartEntity entity = new MultipartEntity();
		entity.addPart("app_version", new StringBody(DrataroLibrary.getVersionName(context)));
		entity.addPart("app_version_code", new StringBody(String.valueOf(DrataroLibrary.getVersionCode(context))));
		entity.addPart("app_os", new StringBody("Android "+Build.VERSION.RELEASE));
		entity.addPart("mobile_id", new StringBody(DrataroLibrary.getIdTel((ContextWrapper) context)));
		entity.addPart("token", new StringBody(token));
		entity.addPart("user_id", new StringBody(userId));
		entity.addPart("customer_id", new StringBody(customerId));
		return entity;
	}

	/**
	 * Permet de récupérer les FormData
	 * @param context
	 * @param customerId
	 * @param userId
	 * @return
	 */
	public static ArrayList<String> getFormData(Context context, String customerId, String userId) {
		// Calls the full version without a pushIdsOnPhone field in the request.
		return getFormData(context,customerId,userId,null);
	}

	/**
	 * Permet de récupérer les FormData
	 * @param context
	 * @param customerId
	 * @param userId
	 * @param pushIdsOnPhone
	 * @return
	 */
	public static ArrayList<String> getFormData(Context context, String customerId, String userId,String pushIdsOnPhone) {
		// Downloads the pushed answers as XML into a temporary file. For each form element whose
		// parent is formid, it deletes or stores the answer in the formpush directory, downloads
		// its media and confirms receipt to the server. Returns the form ids read, in document
		// order and possibly repeated; ids of deleted answers are included.
		String serverUrl = getServerUrl(context,false); 
		String urlGetFormData = serverUrl + context.getString(R.string.urlGetFormData);
		String urlConfirmPush = serverUrl + context.getString(R.string.urlConfirmPush);
		String urlFormFile = serverUrl + context.getString(R.string.urlFormFile);
		ArrayList<String> listFormId = new ArrayList<String>();

		File tmpDir = context.getDir("tmp", context.MODE_PRIVATE);  
		// The millisecond timestamp in the name keeps calls for the same customer and user from
		// writing the same temporary file.
		File formDataXMLFile = new File(tmpDir, "formData_c"+customerId+"u"+userId+"_"+String.valueOf((new Date()).getTime())+".xml");

		try {
			File dir = context.getDir("formpush", context.MODE_PRIVATE);  
			if (!dir.exists()) {
				dir.mkdir();
			}
			File medias_dir = context.getDir("medias", context.MODE_PRIVATE);
			if (!medias_dir.exists()) {
				medias_dir.mkdir();
			}
			List<NameValuePair> pairs = PelleFenLibrary.initPairsWithVersionApp(context);
			if(pushIdsOnPhone != null){
				pairs.add(new BasicNameValuePair("pushIdsOnPhone", pushIdsOnPhone));
			}
			Log.i("drataro_amah", " getPushsOnPhoneIdsJson getformData formDataIdsJson = "+pushIdsOnPhone);
			Log.i("drataro_amah", " ------ getPushsOnPhoneIdsJson getformData pairs count = "+pairs.size());
			PelleFenLibrary.sendPostHttp(context, urlGetFormData, pairs, formDataXMLFile);
			// An empty token right after the request means the relogin failed and the session was
			// wiped, so nothing is parsed.
			String cToken = getToken(context) ;
			if(cToken.equals(""))
				return listFormId;

			// Se positionner sur le document
			Document formDataDocument = DrataroLibrary.getDocumentXml(formDataXMLFile);
			// The temporary file is deleted as soon as it is parsed. A null document leads to an
			// exception caught at the end, which returns the list unchanged.
			formDataXMLFile.delete();
			NodeList nodeList = formDataDocument.getElementsByTagName("form");
			if (nodeList == null) {
				return listFormId;
			}

			int length = nodeList.getLength();
			Log.i("drataro_amah", " ------ getPushsOnPhoneIdsJson getformData nbNodes = "+length);
			String formId = "";
			String formDataId = "";
			// Dès qu'un téléchargement échoue, on ne traite plus les médias suivants
			boolean formOk = true ;
			for (int i = 0; i < length; i++) {

				Node formid_node = nodeList.item(i);
				Node parent_node = formid_node.getParentNode();
				String parentNodeName = parent_node != null ? parent_node.getNodeName() : "";
				// Only form elements directly under a formid element are handled; any other form
				// element in the reply is ignored.
				if (parentNodeName.equals("formid")) {

					NamedNodeMap atts = formid_node.getAttributes();
					if (atts == null) {
						continue;
					}

					Node idAtt = atts.getNamedItem("id");
					Node formDataIdAtt = atts.getNamedItem("formDataId");
					Node mediaListAtt = atts.getNamedItem("mediaList");
					Node deletedAtt = atts.getNamedItem("deleted");
					Node formidAtt = atts.getNamedItem("formId");

					// An answer needs a formDataId plus either an id or a formId attribute; id
					// takes precedence when both exist.
					if ((idAtt == null && formidAtt == null) || formDataIdAtt == null) {
						continue;
					}

					formId = idAtt != null ? idAtt.getNodeValue() : formidAtt.getNodeValue();
					formDataId = formDataIdAtt.getNodeValue();
					listFormId.add(formId);

					// The stored file wraps the node's content in a formid element, the same root
					// as in the downloaded reply.
					String formContent = "<formid>" + DrataroLibrary.getTextContent(formid_node, false, true) + "</formid>";
					File formHisto = new File(dir, "c"+customerId+"f"+formId+"u"+userId+"_d"+formDataId+".xml");

					// Si la réponse est supprimée et que le fichier existe, on le détruit
					if (deletedAtt != null) {
						String deleted = deletedAtt.getNodeValue();
						if (deleted != null && deleted.equals("Y") && formHisto.exists()) {
							formHisto.delete();
							continue;
						}
					}

					// Sinon on reçoit les nouvelles données
					if (mediaListAtt != null) {
						String mediaList = mediaListAtt.getNodeValue();
						String[] mediasTab = mediaList.split(";");
						// formOk is shared by all answers in the loop. Once a media download
						// leaves the token empty, no further media are fetched and no later answer
						// is written or confirmed during this call.
						for (int idx = 0; idx < mediasTab.length && formOk; idx++) {

							if (mediasTab[idx] != null && mediasTab[idx].length() > 0) {

								// Example: "a.png" is requested and saved as "a.jpg".
								if(mediasTab[idx].endsWith(".png")){ // Les médias .png sont demandés en .jpg
									int pos = mediasTab[idx].lastIndexOf(".");
									mediasTab[idx] = mediasTab[idx].substring(0,pos)+".jpg" ;
								}

								File mediaTarget = new File(medias_dir, mediasTab[idx]);
								// Names that resolve outside the medias directory, such as
								// "../x.jpg", are skipped.
								if (!isFileInsideDir(medias_dir, mediaTarget)) {
									continue;
								}

								List<NameValuePair> pair = PelleFenLibrary.initPairsWithVersionApp(context);
								pair.add(new BasicNameValuePair("form_id", formId));
								pair.add(new BasicNameValuePair("user_id", userId));
								pair.add(new BasicNameValuePair("form_data_id", formDataId));
								pair.add(new BasicNameValuePair("customer_id", customerId));
								pair.add(new BasicNameValuePair("filename", mediasTab[idx]));
								PelleFenLibrary.sendPostHttp(context, urlFormFile, pair, mediaTarget);
								// The token is checked after each download because sendPostHttp
								// may have reset the session.
								formOk = !PelleFenLibrary.getToken(context).equals("");
							}
						}

						// The answer is written before the server is told it was received. An
						// IOException while writing jumps to the outer catch, which ends the whole
						// loop without confirming.
						if (formOk ) {
							// Si le fichier existe on le détruit
							if (formHisto.exists())
								formHisto.delete();

							// On enregistres les nouvelles réponses
							formHisto.createNewFile();
							FileOutputStream fos = new FileOutputStream(formHisto);
							OutputStreamWriter osw = new OutputStreamWriter(fos);
							osw.write(formContent);
							osw.flush();
							osw.close();
							fos.close();

							List<NameValuePair> pair = PelleFenLibrary.initPairsWithVersionApp(context);
							pair.add(new BasicNameValuePair("form_id", formId));
							pair.add(new BasicNameValuePair("user_id", userId));
							pair.add(new BasicNameValuePair("form_data_id", formDataId));
							PelleFenLibrary.sendPostHttp(context, urlConfirmPush, pair, null);
						}
					}
				}
			}
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
		return listFormId;
	}


	/**
	 * Permet de récupérer les données d'un formulaire
	 * @param context
	 * @param customerId
	 * @param data_dir
	 * @param formDataId
	 * @param formId
	 * @param userId
	 * @param fileName
	 * @param senderId
	 */
	public static void getFormDataById(Context context, String customerId, String data_dir, String formDataId, String formId, String userId, String fileName, String senderId) {

		// Fetches one answer by id into data_dir/fileName, then fetches the media it lists that
		// are not already present. Unlike getFormData, existing media are not downloaded again.
		String serverUrl = getServerUrl(context,false); 
		String urlGetFormDataById = serverUrl + context.getString(R.string.urlGetFormDataById);
		String urlFormFile = serverUrl + context.getString(R.string.urlFormFile);

		try {  

			File formData_dir = context.getDir(data_dir, context.MODE_PRIVATE);  
			if (!formData_dir.exists()) 
				formData_dir.mkdir();

			File medias_dir = context.getDir("medias", context.MODE_PRIVATE);
			if (!medias_dir.exists()) 
				medias_dir.mkdir();

			List<NameValuePair> pairs = PelleFenLibrary.initPairsWithVersionApp(context);
			pairs.add(new BasicNameValuePair("form_data_id", formDataId));

			File formData = new File(formData_dir, fileName);
			PelleFenLibrary.sendPostHttp(context, urlGetFormDataById, pairs, formData);

			String cToken = getToken(context) ;
			if(!cToken.equals("")){
				// Se positionner sur le document
				Document formDataDocument = DrataroLibrary.getDocumentXml(formData);
				if (formDataDocument != null) {
					// Télécharger les médias associés au formulaire

					String mediaList = DrataroLibrary.getAttributeValueInDocument(formDataDocument, "//form", "mediaList");
					// An empty media list splits into one empty entry, which the length check
					// skips.
					String[] mediasTab = mediaList.split(";");
					boolean continuer = true;
					for (int idx = 0; idx < mediasTab.length && continuer; idx++) {
						if (mediasTab[idx] != null && mediasTab[idx].length() > 0) {

							if(mediasTab[idx].endsWith(".png")){ // Les médias .png sont demandés en .jpg
								int pos = mediasTab[idx].lastIndexOf(".");
								mediasTab[idx] = mediasTab[idx].substring(0,pos)+".jpg" ;
							}

							File media_file = new File(medias_dir, mediasTab[idx]);
							// Media already on disk or resolving outside the medias directory
							// cause no request.
							if(isFileInsideDir(medias_dir, media_file) && !media_file.exists()){
								pairs = PelleFenLibrary.initPairsWithVersionApp(context);
								pairs.add(new BasicNameValuePair("form_id", formId));
								pairs.add(new BasicNameValuePair("user_id", userId));
								pairs.add(new BasicNameValuePair("form_data_id", formDataId));
								pairs.add(new BasicNameValuePair("customer_id", customerId));
								pairs.add(new BasicNameValuePair("filename", mediasTab[idx]));
								pairs.add(new BasicNameValuePair("sender_id", senderId));
								PelleFenLibrary.sendPostHttp(context, urlFormFile, pairs, media_file);
								// Stops at the first media request after which the token is gone.
								continuer = !PelleFenLibrary.getToken(context).equals("");
							}
						}
					}
				}         
			} 
		} catch (Exception e) { 
			e.printStackTrace();
		}
	}

	/**
	 * Récupère les médias dont le formulaire à besoin pour s'afficher
	 * @param context
	 * @param filesAvailable
	 * @param getLogo
	 * @param customerId
	 * @param userId
	 */
	public static void getMediaDefForm(Context context, String filesAvailable, boolean getLogo, String customerId, String userId) {
		// Requests a zip with the listed form media (names joined by ';') and, optionally, the
		// company logo. It is unzipped straight into the mediaForm directory, and the logo is then
		// moved into the logo directory.
		String serverUrl = getServerUrl(context,false);
		String urlGetSeveralFiles = serverUrl + context.getString(R.string.urlGetSeveralFiles);
		File tmpDir = context.getDir("mediaForm", context.MODE_PRIVATE);
		File formsDefMediasZipFile = new File(tmpDir, "formsDefMedias_c"+customerId+"u"+userId+".zip");
		File logoDir = context.getDir("logo", context.MODE_PRIVATE);

		try {
			if (!tmpDir.exists()) {
				tmpDir.mkdir();
			}
			List<NameValuePair> pairs = PelleFenLibrary.initPairsWithVersionApp(context); 
			pairs.add(new BasicNameValuePair("filenames_list", filesAvailable));
			pairs.add(new BasicNameValuePair("get_logo", getLogo ? "Y" : "N"));

			PelleFenLibrary.sendPostHttp(context, urlGetSeveralFiles, pairs, formsDefMediasZipFile);
			String cToken = getToken(context) ;
			if(!cToken.equals("")){
				// Unzipping happens only if the session survived the request; the zip is deleted
				// in either case.
				DrataroLibrary.unzip(formsDefMediasZipFile, tmpDir);
				if(getLogo){
					File tmpLogoFile = new File(tmpDir, "logoCompany.png");
					File logoFile = new File(logoDir, "logoCompany.png");
					if (tmpLogoFile.exists()) {
						// fileCopy takes the destination first and the source second, the same
						// order as the form copy in getFormsDef.
						DrataroLibrary.fileCopy(logoFile, tmpLogoFile);
						tmpLogoFile.delete();
					}else{
						// A logo was requested but the zip holds none, so the logo flag is turned
						// off and the screens stop showing it.
						SharedPreferences sp = DrataroLibrary.getSharedPreferences(context);
						SharedPreferences.Editor editor = sp.edit();
						editor.putString("displayLogo", "N");
						editor.commit();
					}
				}
			} 


			formsDefMediasZipFile.delete();
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Permet de mettre à jour les définitions des formulaires de l'utilisateur
	 * @param context
	 * @param customerId
	 * @param userId
	 */
	public static boolean getFormsDef(Context context, String customerId, String userId, String updateTime, String updateTimeList, boolean getLogo) {

		// Sends the last form and list update times, plus the external lists already stored in the
		// database, and receives a zip. The lists are rewritten in the database, the forms copied
		// or deleted, missing media requested, and the new update times saved. Returns false on an
		// empty response, a lost session or any exception.
		Log.e("DRATARO JD", updateTime+" * "+updateTimeList);

		String serverUrl = PelleFenLibrary.getServerUrl(context,false);
		String urlForm = serverUrl + context.getString(R.string.urlForm);
		List<NameValuePair> pairs = PelleFenLibrary.initPairsWithVersionApp(context);
		File tmpDir = context.getDir("tmp", context.MODE_PRIVATE);  
		File formsDefZipFile = new File(tmpDir, "formsDef_c"+customerId+"u"+userId+".zip");
		File formDir = context.getDir("form", context.MODE_PRIVATE);  
		File mediasFormDir = context.getDir("mediaForm", context.MODE_PRIVATE);
		SharedPreferences sp = DrataroLibrary.getSharedPreferences(context); 
		SharedPreferences.Editor editor = sp.edit();

		try {
			String httpResponseString ="";
			pairs.add(new BasicNameValuePair("update_time", updateTime));
			pairs.add(new BasicNameValuePair("update_time_list", updateTimeList));

			// On ajoute à la requête les listes externes que l'on possède pour vérifier si ils nous en faudrait plus à jour ou non
			SQLiteDatabase db = dbHelper.getDbReader();

			try { // On récupère les listes externes déjà en base
				// The column list is a single string; query() joins it into SQL as written, so it
				// selects both id and update_time.
				Cursor queryResult = db.query("external_lists_header", new String[] {"id, update_time" }, null, null, null, null, "id");
				// Sent as listLists, e.g. [{"id":"3","update_time":"..."}], so the server can
				// decide which lists are out of date.
				if (queryResult.getCount() > 0) {
					JSONArray jsonArray = new JSONArray();
					// On parcourt les valeurs que l'on met dans notre JSONArray
					while (queryResult.moveToNext()) {
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("id", queryResult.getString(0));
						jsonObject.put("update_time", queryResult.getString(1));
						jsonArray.put(jsonObject);
					}
					// On les ajoute à la requête
					pairs.add(new BasicNameValuePair("listLists", jsonArray.toString()));
				}
				queryResult.close();
			} 
			catch (Exception e) {
				e.printStackTrace();
			}

			httpResponseString = PelleFenLibrary.sendPostHttp(context, urlForm, pairs, formsDefZipFile);

			Log.i("drataro_amah", "getFormDefhttpResponse = " + httpResponseString);
			// An empty response string is treated as a failed request.
			if (httpResponseString.equals("")) {
				return false;
			}

			String cToken = PelleFenLibrary.getToken(context) ;
			if(cToken.equals(""))
				return false;

			DrataroLibrary.unzip(formsDefZipFile, tmpDir);
			Log.e(LOG_TAG, "unzip files");

			File formListXmlFile = new File(tmpDir, "formsList.xml");
			Document formListDocument = DrataroLibrary.getDocumentXml(formListXmlFile);
			File externalListFile = new File(tmpDir, "externalListList.xml");
			Document externalListDocument = DrataroLibrary.getDocumentXml(externalListFile);

			NodeList externalListNodeList = DrataroLibrary.getNodeList(externalListDocument, "//list");
			int nbNodeExternalList = externalListNodeList.getLength();

			SQLiteDatabase dbWritter = dbHelper.getDbWritter();

			// Une erreur sur les listes externes n'empêche pas la mise à jour des formulaires
			try {
				// Disables synchronous writes and change counting during the bulk inserts; they
				// are switched back on after the loop.
				dbWritter.execSQL("PRAGMA synchronous=OFF");
				dbWritter.execSQL("PRAGMA count_changes=OFF");

				Log.e(LOG_TAG, "nbNodeForm - externalLists : "+nbNodeExternalList);

				for (int i = 0; i < nbNodeExternalList; i++) {
					NamedNodeMap atts = externalListNodeList.item(i).getAttributes();
					String listId = DrataroLibrary.getAttributeValueInAttributesList(atts, "id");
					String listName = DrataroLibrary.getAttributeValueInAttributesList(atts, "name");
					String listUpdateTime = DrataroLibrary.getAttributeValueInAttributesList(atts, "update_time");
					String listUpdateTimeServer = DrataroLibrary.getAttributeValueInAttributesList(atts, "update_time_server");
					Log.e(LOG_TAG, "current List : "+listId);
		
					// Each list is replaced inside its own transaction: the old header and rows
					// are deleted, then the new rows and header inserted. A failure rolls back
					// only that list, because setTransactionSuccessful is then never reached
					// before endTransaction.
					dbWritter.beginTransaction();
					try {
						// On supprime la liste de la base si elle existe déjà
						dbWritter.execSQL("DELETE FROM external_lists_header WHERE id = " + listId);
						dbWritter.execSQL("DELETE FROM external_lists WHERE list_id = " + listId);

						// deleted="Y" leaves the list removed; any other value reinserts it from
						// its text file.
						if (!DrataroLibrary.getAttributeValueInAttributesList(atts, "deleted").equals("Y")) {
							Log.e(LOG_TAG, "nouvelles insertions external list "+listName);
							writeExternalListInDatabase(context, listId, listName, customerId, userId, dbWritter, "external_lists");
							dbWritter.execSQL("INSERT INTO external_lists_header (id, update_time) VALUES (" + listId + ", '" + listUpdateTimeServer + "')");
							// Update times are compared as strings, so the maximum is right only
							// for fixed-width, sortable timestamps. The header stores
							// update_time_server, while the value sent next time comes from
							// update_time.
							if (listUpdateTime.compareTo(updateTimeList) > 0) {
								updateTimeList = listUpdateTime;
							}
						}

						dbWritter.setTransactionSuccessful();
					} 
					catch (Exception e) { 
						e.printStackTrace();
					} 
					finally {
						dbWritter.endTransaction();
					}

				}

				dbWritter.execSQL("PRAGMA synchronous=ON");
				dbWritter.execSQL("PRAGMA count_changes=ON");
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			
			// The list high-water mark is committed before the forms are handled, so a later
			// failure keeps the list progress.
			editor.putString("updateTimeList", updateTimeList);
			editor.commit();

			NodeList formFormListNodeList = DrataroLibrary.getNodeList(formListDocument, "//form");
			int nbNodeForm = formFormListNodeList.getLength();
			Log.e(LOG_TAG, "nbNodeForm - formulaires : "+nbNodeForm);

			for (int i = 0; i < nbNodeForm; i++) {
				// Récupération des attributs du dernier formulaire
				NamedNodeMap atts = formFormListNodeList.item(i).getAttributes();
				String currentFormId = DrataroLibrary.getAttributeValueInAttributesList(atts, "id");
				String currentFormUpdateTime = DrataroLibrary.getAttributeValueInAttributesList(atts, "update_time");

				// Définition des fichiers temporaires
				File fileFrom = new File(tmpDir, "form" + currentFormId + "c" + customerId + "u" + userId + ".xml");
				File fileTo = new File(formDir, "form" + currentFormId + "c" + customerId + "u" + userId + ".xml");

				// Si le formulaire est actif on le copie, sinon on le supprime
				if (DrataroLibrary.getAttributeValueInAttributesList(atts, "deleted").equals("N")) {
					Log.e(LOG_TAG, "Insertions ou MAJ de formaulaires");
					DrataroLibrary.fileCopy(fileTo, fileFrom);
					// Only active forms can raise the stored updateTime.
					if (currentFormUpdateTime.compareTo(updateTime) > 0) {
						updateTime = currentFormUpdateTime;
					}
				} else {
					if (fileTo.exists()) {
						fileTo.delete();
					}
				}
			}

			String mediaFileNames = DrataroLibrary.getAttributeValueInDocument(formListDocument, "//medias", "value");
			String filesAvailable = "";

			// Keeps only the media missing from mediaForm. For example, with "a.jpg;b.jpg" and
			// only a.jpg on disk, filesAvailable becomes "b.jpg".
			if (mediaFileNames.length() > 0) {
				String[] mediasTab = mediaFileNames.split(";");
				// Si les médias sont absent du dossier, on le rajoute à la liste
				for (int i = 0; i < mediasTab.length; i++) {
					File tmpFile = new File(mediasFormDir, mediasTab[i]);

					if (!tmpFile.exists()) {
						if (filesAvailable.length() > 0) {
							filesAvailable += ";";
						}
						filesAvailable += mediasTab[i];
					}
				}
			}  
			// Called even when filesAvailable is empty, so the logo can still be fetched.
			getMediaDefForm(context, filesAvailable, getLogo, customerId, userId);
			formListXmlFile.delete();
			externalListFile.delete();
			formsDefZipFile.delete();

			// updateTime is saved last, only when every earlier step succeeded, so a failed run
			// resends the same time next time.
			editor.putString("updateTime", updateTime);
			editor.commit();
			return true;
		} catch(Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Permet d'insérer une liste dans la base de données
	 * @param userId
	 * @param customerId
	 * @param listId
	 * @param listName
	 * @param dbWritter
	 * @param tableName
	 */
	public static void writeExternalListInDatabase(Context context, String listId, String listName, String customerId, String userId, SQLiteDatabase dbWritter, String tableName) {
		
		// Reads tmp/list{id}c{customer}u{user}.txt, inserts one row per ';'-separated line into
		// tableName, then deletes the file. A missing file does nothing.
		File tmpDir = context.getDir("tmp", context.MODE_PRIVATE);
		File listFile = new File(tmpDir, "list"+listId+"c"+customerId+"u"+userId+".txt");
		if (listFile.exists()) {
			
			String fileContent = DrataroLibrary.getFileContent(listFile);
			if (fileContent.length() > 0) {
				String[] colonnes = null;
				String listType = "columns";
				String sep = "\\|";

				// Type detection: a backslash followed later by a '|' gives treecolumns, and a
				// backslash with no '|' gives tree. Everything else is columns, split on '|'.
				// Example: "A:a\B:b|r1" is treecolumns and "A:a\B:b" is tree.
				if (fileContent.indexOf('\\') > -1 && fileContent.indexOf('|') > fileContent.indexOf('\\')) {
					listType = "treecolumns";
					sep="\\\\";
				} else if (fileContent.indexOf('\\') > -1) {
					if (fileContent.indexOf('|') > -1) {
						if (fileContent.indexOf('\\') < fileContent.indexOf('|')) {
							listType = "tree";
							sep="\\\\";
						}
					} else {
						listType = "tree";
						sep = "\\\\";
					}
				}
	
				String[] lignes = fileContent.split(";");
				String[] ref_colonnes = null;
				for (int i = 0; i < lignes.length; i++) {
					if (lignes[i] != null && !lignes[i].equals("")) {
						// The separator is a regex: "\\|" for columns, and "\\\\" (one literal
						// backslash) for the tree types.
						colonnes = lignes[i].split(sep);

						ContentValues insertValues = new ContentValues();
						insertValues.put("customer_id", customerId);
						insertValues.put("user_id", userId);
						insertValues.put("list_id",	listId);
						insertValues.put("name", listName);
						insertValues.put("list_type", listType);

						for (int j = 0; j < colonnes.length; j++) {

							String code = "", label = "";

							// Empty cells and a bare ":" leave code and label as "".
							if (colonnes[j] != null && !colonnes[j].equals(":") && !colonnes[j].equals("") ) {
								//On récupère la cellule en enleant le |...
								String colonnesVal = colonnes[j];
								// Comparing with == works here because listType only ever holds
								// the interned string literals set above.
								if(listType == "treecolumns") {
									// A limit of -1 keeps trailing empty reference columns, so the
									// column positions stay fixed.
									ref_colonnes = colonnes[j].split("\\|", -1);
									colonnesVal = ref_colonnes[0];
								}
								//On découpe la cellule par : code et label
								String[] cellule = colonnesVal.split(":", -1);
								code = cellule[0];
								// Without a ':' the label falls back to the code, e.g. "X" gives
								// code X and label X.
								label = (cellule.length > 1) ? cellule[1] : cellule[0];
							}

							//Si arbre simple
							if(listType == "tree"){
								//On stocke le dernier
								if (j == colonnes.length - 1) {
									insertValues.put("code", code);
									insertValues.put("label", label);
								} else {
									insertValues.put("code" + String.valueOf(j + 1), code);
									insertValues.put("label" + String.valueOf(j + 1), label);
								}
							}
							//Si arbre col
							else if(listType == "treecolumns") {
								//La derniere col de l'arbre
								if (j == colonnes.length - 1) {
									insertValues.put("code", code);
									insertValues.put("label", label);
									//On parcours les col de ref
									if (ref_colonnes != null)
										for (int k = 1; k < ref_colonnes.length && k <= 50; k++) {
											String[] cellule = ref_colonnes[k].split(":", -1);
											insertValues.put("ref_code" + String.valueOf(k), cellule[0]);
											//Le code est inséré à la fois comme code et comme label
											insertValues.put("ref_label" + String.valueOf(k), cellule[0]);
										}
								} else {
									//Colonne normale de l'arbre
									insertValues.put("code" + String.valueOf(j + 1), code);
									insertValues.put("label" + String.valueOf(j + 1), label);
								}
							}
							//DEFAULT : On est dans une liste col simple.
							else {
								// On insère uniquement la première colonne de la ligne
								if (j == 0) { 
									insertValues.put("code", code);
									insertValues.put("label", label);
								} else {
									if(j<=50){
										insertValues.put("ref_code" + String.valueOf(j), code);
										insertValues.put("ref_label" + String.valueOf(j), label);
									}
								}
							}
						}
						try {
							// A failing row is logged and skipped; the other rows are still
							// inserted.
							dbWritter.insert(tableName, null, insertValues);
						} catch (SQLException e) {
							Log.e("DRATARO ERROR SQL", e.getMessage());
						}
					}
				}
			}
			// Deleted after processing, even when it was empty.
			listFile.delete();
		}        
	}
	
	// on envoie les médias et les données au serveur
	/**
	 * Permet d'envoyer les données d'un formulaire complet au serveur
	 * @param curFile
	 * @param idTel
	 * @param context
	 * @return l'ID de la données que l'on vient d'envoyer sur le serveur
	 */
	public static SendDataResult sendOneForm(File curFile, String idTel, Context context) {
		// Uploads the answer's media first, then posts the answer XML. Returns the id the server
		// answered with, or 0 on any failure, together with whether the answer carried a
		// formDataId, i.e. updated an answer already on the server.
		int r = 0;
		boolean isUpdatedForm = false;
		
		try {
			// The stored time is parsed with the default locale and reformatted with
			// Locale.ENGLISH using the same numeric pattern.
			SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
			SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

			String xmlReponse = DrataroLibrary.getFileContent(curFile);
			Document xmlDocument = DrataroLibrary.getDocumentXml(curFile);  
			
			String strDate = DrataroLibrary.getNodeValue(xmlDocument, "//form/@time");
			String strCountMedia = DrataroLibrary.getNodeValue(xmlDocument, "//form/@countMedia");       
			String mediaList = DrataroLibrary.getNodeValue(xmlDocument, "//form/@mediaList");      
			String formId = DrataroLibrary.getNodeValue(xmlDocument, "//form/@id"); 
			DrataroLibrary.getNodeValue(xmlDocument, "//form/@user"); 
			String customerId = DrataroLibrary.getNodeValue(xmlDocument, "//form/@customer"); 
			// pour la gestion des modifications de formulaire
			String formDataId = DrataroLibrary.getNodeValue(xmlDocument, "//form/@formDataId"); 

			// An existing formDataId marks an update, and its update_time, when present, replaces
			// the original answer time.
			if (formDataId.length() > 0) {
				isUpdatedForm = true;
				String updateTime =  DrataroLibrary.getNodeValue(xmlDocument, "//form/@update_time");
				if (updateTime.length() > 0) {
					strDate = updateTime;
				}
				// The formatted result is discarded; the parse only validates update_time, and a
				// malformed value throws, so the send is abandoned with 0.
				if (!(updateTime == null || updateTime.equals("") || updateTime.isEmpty()))
					sdf1.format(sdf2.parse(updateTime));
			}
			if (!(strDate == null || strDate.contentEquals("") || strDate.isEmpty()))
				strDate = sdf1.format(sdf2.parse(strDate));

			String recipientId = DrataroLibrary.getNodeValue(xmlDocument, "//form/@recipient_id");

			boolean errorUpload = false;
			// Media are sent only when the list is non-empty and countMedia is positive; a
			// non-numeric count throws and the send returns 0.
			if (mediaList.length() > 0) {
				if (Integer.valueOf(strCountMedia) > 0) {
					String[] tab = mediaList.split(";");

					// Envoie des médias
					for (int i = 0; i < tab.length; i++) {
						// Stops at the first failed media. The answer is then not posted, so the
						// server never receives an answer without its media.
						if (!errorUpload) {
							errorUpload =! sendMedia(tab[i], customerId, formId, context);
						}
					}  
				}
			}

			if (!errorUpload) {
				String serverUrl =  getServerUrl(context,false);
				String url = serverUrl + context.getString(R.string.urlFormData);
				HttpPost httppost = new HttpPost(url);
				httppost.setHeader("Content-Type", "application/x-www-form-urlencoded");

				List<NameValuePair> pairs = PelleFenLibrary.initPairsWithVersionApp(context);
				pairs.add(new BasicNameValuePair("form_id", formId));
				pairs.add(new BasicNameValuePair("xml", xmlReponse));
				Log.i("drataro_amah", "answer_time = " + strDate);
				pairs.add(new BasicNameValuePair("answer_time", strDate));
				pairs.add(new BasicNameValuePair("id_tel", idTel));
				pairs.add(new BasicNameValuePair("count_media", strCountMedia));
				pairs.add(new BasicNameValuePair("version", String.valueOf(DrataroLibrary.getVersionCode(context))));
				pairs.add(new BasicNameValuePair("origin_answer", "Android " + Build.VERSION.RELEASE + " " + DrataroLibrary.getDeviceName()));
				if (formDataId != null && formDataId.length() > 0)  {
					pairs.add(new BasicNameValuePair("form_data_id", formDataId));

				}
				pairs.add(new BasicNameValuePair("recipientId", recipientId));

				String httpResponse = "";
				try {
					httpResponse = PelleFenLibrary.sendPostHttp(context, url, pairs, null);
					String cToken = getToken(context) ;
					// The response is taken as the new id only while the session is still valid; a
					// non-numeric body throws and r stays 0.
					if(!cToken.equals(""))
						r = Integer.parseInt(httpResponse);
				} catch(Exception e) {
					e.printStackTrace();
				}
			} 
		} catch(Exception e) {
			e.printStackTrace();
		}

		return new SendDataResult(r, isUpdatedForm);
	}

	/**
	 * Permet d'envoyer tous les formaulaires non envoyé au serveur
	 * @param context
	 */
	public static void sendAllForms(Context context) {
		
		// isSending stays true for the whole run and is cleared at the end. The run sends each
		// queued answer of the current customer from formattente, moves successes to formok and
		// counts failures in formnotsent.
		SharedPreferences sp = DrataroLibrary.getSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit(); 
		editor.putBoolean("isSending", true);
		editor.commit();
		String customerId=String.valueOf(sp.getLong("customerId",0));  
		File attenteDir = context.getDir("formattente", context.MODE_PRIVATE);  
		File okDir = context.getDir("formok", context.MODE_PRIVATE);  
		File nonEnvoyeDir = context.getDir("formnotsent", context.MODE_PRIVATE); 
		String idTel =  DrataroLibrary.getIdTel((ContextWrapper) context);
		// On cherche l'intégralité des fichiers en attente
		if (attenteDir.isDirectory()) {
			String[] fichiersEnAttente = attenteDir.list();
			if (fichiersEnAttente.length > 0) {
				Log.e("DRATARO", "Il y en a " + fichiersEnAttente.length + " ï¿½ envoyer");
				// On les envoie du plus ancien au plus récent (selon le nom du fichier)
				Arrays.sort(fichiersEnAttente, new Comparator<String>() {
					@Override
					public int compare(String s1, String s2) {
						return s1.compareTo(s2);
					}
				});
				
				for (int i = 0; i < fichiersEnAttente.length; i++) {
					
					// Re-read each time: a file named in the formSent or formModified preference
					// is skipped.
					String dernierFormSent = sp.getString("formSent", "");
					String formModified = sp.getString("formModified", "");
					Log.e("DRATARO JD FILE",fichiersEnAttente[i]);

					// Only .xml files of the current customer are sent, matched by the
					// "c{customerId}f" prefix.
					if (fichiersEnAttente[i].endsWith(".xml") && !fichiersEnAttente[i].equals(dernierFormSent) && !fichiersEnAttente[i].equals(formModified) && fichiersEnAttente[i].startsWith("c" + customerId + "f")) { 

						boolean sentOK = false;

						File fileFrom = new File(attenteDir, fichiersEnAttente[i]);
						File fileTo = new File(okDir, fichiersEnAttente[i]);
						
						// The file being sent is recorded before the upload and cleared
						// afterwards.
						editor.putString("formSent", fichiersEnAttente[i]);
						editor.commit();

						try {
							SendDataResult result = sendOneForm(fileFrom, idTel, context);
							if (result.formDataId > 0) {
								// The file is moved to formok as soon as the server returns a
								// positive id; the return value of renameTo is not checked.
								fileFrom.renameTo(fileTo);
								sentOK = true;
								if (result.formIsUpdated == false) {

									String fileFromContent = DrataroLibrary.getFileContent(fileTo);
									// New answers get the server id written into the stored copy
									// right after "<form". Example: "<form id=…" becomes "<form
									// formDataId=\"42\" id=…", which later updates can send back.
									if (fileFromContent.indexOf(" formDataId=\"") == -1) {
										int posFindFormTag = fileFromContent.indexOf("<form ");
										fileFromContent = fileFromContent.substring(0, posFindFormTag + 5) + " formDataId=\"" + result.formDataId + "\"" + fileFromContent.substring(posFindFormTag + 5);
									}
									if (fileTo.exists()) {
										fileTo.delete();
										fileTo.createNewFile();
									}
									DrataroLibrary.writeFile(fileTo, fileFromContent);
								}
							}
							Log.e("DRATARO", "Rï¿½ponse : " + result.toString());
						}
						catch(Exception e){
							e.printStackTrace();
						}
						// Swaps the "xml" suffix for "txt", e.g. c1f2u3_x.xml gives
						// formnotsent/c1f2u3_x.txt.
						int suffixePos = fichiersEnAttente[i].length() - 3;
						String txtName = fichiersEnAttente[i].substring(0, suffixePos) + "txt";
						File txtFile = new File(nonEnvoyeDir, txtName);
						int nbEssais = 0;
						// Counter file format "count;seconds". The first failure writes "1;now",
						// and later failures raise the count but keep the first timestamp.
						long timestampEssai = (new Date()).getTime() / 1000 ;
						if (!sentOK) {
							nbEssais ++ ;
							if(txtFile.exists()) {
								String txtFileContent = DrataroLibrary.getFileContent(txtFile);
								String[] txtFileContentTab = txtFileContent.replace("\n","").split(";");
								try {
									// An unreadable count restarts at 1 before the increment, so
									// it becomes 2.
									nbEssais = Integer.parseInt(txtFileContentTab[0]);
								} catch (Exception e) {
									nbEssais = 1 ;
								}
								nbEssais++;
								try {
									timestampEssai = Long.parseLong(txtFileContentTab[1]);
								} catch (Exception e) {
									// An unreadable timestamp becomes 0, which always passes the
									// 1800-second age test below.
									timestampEssai = 0 ;
								}
								// After at least 5 attempts with the first one at least 1800
								// seconds old, the file is deleted and the count reset to 0, so no
								// new file is written. This method records the counter but does
								// not read it to skip files.
								if (((new Date()).getTime() / 1000 - timestampEssai) >= 1800 && nbEssais >= 5) {
									txtFile.delete();
									nbEssais=0;
								}
							}
							if(nbEssais > 0){
								try {
									if (txtFile.exists()) {
										txtFile.delete();
										txtFile.createNewFile();
									}
									DrataroLibrary.writeFile(txtFile, String.valueOf(nbEssais)+ ";" + String.valueOf(timestampEssai));
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						} else {
							// A successful send removes any failure counter.
							if(txtFile.exists()) txtFile.delete();
						}
						editor.putString("formSent", "");
						editor.commit();
					}
				}
			}

		}
		// Runs even when the queue directory is missing, so the flags never stay set after a run.
		editor.putString("formSent", "");
		editor.putBoolean("isSending", false);
		editor.commit();
	}

	/**
	 * Permet d'envoyer un média particulier vers le serveur
	 * @param curMedia
	 * @param customerId
	 * @param formId
	 * @param context
	 * @return
	 */
	public static boolean sendMedia(String curMedia, String customerId, String formId, Context context) {
		// Uploads one file from the medias directory. A missing file counts as success so the
		// answer can still be sent. Success requires the exact reply "ok".
		boolean r = false;
		File medias_dir = context.getDir("medias", context.MODE_PRIVATE);
	
		File media = new File(medias_dir, curMedia);
		if (media.exists()) {
			try {
				MultipartEntity entity = PelleFenLibrary.initMultipartEntityWithVersionApp(context);
				// The last 4 characters are sent as the extension: "p1.jpg" gives "p1" and ".jpg",
				// but "p1.jpeg" gives "p1." and "jpeg". A name shorter than 4 characters throws
				// and returns false.
				entity.addPart("filename", new StringBody(curMedia.substring(0,curMedia.length() - 4)));
				entity.addPart("extension", new StringBody(curMedia.substring(curMedia.length() - 4)));
				entity.addPart("formId", new StringBody(formId));
				entity.addPart("media", new FileBody(media));
				String httpResponse = "";
				String serverUrl = getServerUrl(context,false);
				String urlStoreMedia = (serverUrl+context.getString(R.string.urlStoreMedia));

				httpResponse = PelleFenLibrary.sendFileHttp(context, urlStoreMedia, entity);
				Log.e("DRATARO", "Rï¿½ponse mï¿½dia : " + httpResponse + " " + curMedia.substring(0,curMedia.length() - 4) + " " + curMedia.substring(curMedia.length() - 4));
				
				r = httpResponse.equals("ok") ? true : false;
			} catch (Exception e) {
				Log.e("DRATARO", "Bad Rï¿½ponse mï¿½dia : " + e.getMessage());
				e.printStackTrace();
			}
		} else {
			Log.e("DRATARO", "Fichier mï¿½dia non prï¿½sent");
			r = true;
		}
		return r;
	}

	/**
	 * Vérifie que le fichier se trouve bien dans le dossier indiqué
	 * @param dir
	 * @param file
	 * @return
	 */
	private static boolean isFileInsideDir(File dir, File file) {
		// Canonical paths resolve ".." and links before the prefix test. The added separator keeps
		// a sibling such as "medias2" from matching, and the directory itself is not inside
		// itself. An IOException gives false.
		try {
			String basePath = dir.getCanonicalPath();
			String filePath = file.getCanonicalPath();
			return filePath.startsWith(basePath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Permet de créer une notification à partir d'un id
	 * @param id
	 * @param mContext
	 */
	private final static void createNotification(int id, Context mContext) {

	}

	/**
	 * Permet de supprimer la notification de la barre de notification
	 * @param mContext
	 */
	private static void deleteNotification(Context mContext) {
		// Removes the notification posted under NOTIFICATION_ID, if any.
		NotificationManager notifManager = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		notifManager.cancel(NOTIFICATION_ID);  
	}

	/**
	 * Liste les réponses d'un formulaire
	 * @param customerId
	 * @param formId
	 * @param formDataDir
	 * @return
	 */
	public static String[] listFormDataByCustomerIdAndFormId(String customerId, String formId, File formDataDir) {
		// Returns null when the directory is missing. Ending the prefix with 'u' keeps form 1 from
		// matching form 12: c5f1u does not match c5f12u.
		if (formDataDir != null && formDataDir.exists() && formDataDir.isDirectory()) {
			return formDataDir.list(new FilenameFilter() {

				@Override
				public boolean accept(File dir, String file) {
					return file.startsWith("c" + customerId + "f" + formId + "u") && file.endsWith(".xml");
				}
			});
		}
		else {
			return null;
		}
	}


	/**
	 * Suppression d'un fichier de réponses d'un formulaire
	 * @param formDataFile
	 * @param includeMedias
	 * @param context
	 */
	public static void deleteFormDataFile(File formDataFile, boolean includeMedias, Context context) {
		// Media are deleted only when includeMedias is set and the file parses; the answer file
		// itself is always deleted.
		Document formDataDocument = DrataroLibrary.getDocumentXml(formDataFile);
		if (formDataDocument != null && includeMedias) {
			// Only media names that resolve inside the medias directory are deleted.
			String mediaList = DrataroLibrary.getAttributeValueInDocument(formDataDocument, "//form", "mediaList");
			File medias_dir = context.getDir("medias", context.MODE_PRIVATE);
			String[] tab =null;

			if (mediaList.length() > 0) {
				tab = mediaList.split(";");
				if (tab != null && tab.length > 0) {
					for (int i = 0; i < tab.length; i++) {
						File mediaFile = new File(medias_dir, tab[i]);
						if (isFileInsideDir(medias_dir, mediaFile) && mediaFile.exists()) {
							mediaFile.delete();
						}
					}
				}
			}
		}
		formDataFile.delete();
	}


	/**
	 * Vérifie si la réponse du formulaire est déjà dans le dossier  
	 * @param formDataId
	 * @param formId
	 * @param customerId
	 * @param dir
	 * @param context
	 * @return
	 */
	public static boolean dataIsInDirectory(String formDataId, String formId, String customerId, String dir, Context context) {
		// Parses each file of the given customer and form and stops at the first one whose
		// formDataId equals the given id. The cost grows with the number of answers stored for
		// that form.
		File directory = context.getDir(dir, context.MODE_PRIVATE);
		String[] listFormData = listFormDataByCustomerIdAndFormId(customerId, formId, directory);
		if (listFormData != null) {
			boolean found = false;
			for (int i = 0; i < listFormData.length && !found; i++) {
				File formDataFile = new File(directory, listFormData[i]);
				Document formDataDocument = DrataroLibrary.getDocumentXml(formDataFile);
				if (formDataDocument != null) {
					String currentFormDataId = DrataroLibrary.getAttributeValueInDocument(formDataDocument, "//form", "formDataId");
					if (currentFormDataId != null && currentFormDataId.equals(formDataId)) {
						found = true;
					}
					else {
						found = false;
					}
				}
			}
			return found;
		}
		else {
			return false;
		}
	}

	/**
	 * Retourne le chemin du fichier de réponse du formulaire dans le dossier
	 * @param formDataId
	 * @param formId
	 * @param customerId
	 * @param dir
	 * @param context
	 * @return
	 */
	public static String getFormDataInDirectory(String formDataId, String formId, String customerId, String dir, Context context) {
		// Same search as dataIsInDirectory, but returns the absolute path of the match, or "" when
		// none matches or the directory is missing.
		String fileName = "";
		File directory = context.getDir(dir, context.MODE_PRIVATE);
		String[] listFormData = listFormDataByCustomerIdAndFormId(customerId, formId, directory);
		if (listFormData != null) {
			boolean found = false;
			for (int i = 0; i < listFormData.length && !found; i++) {
				File formDataFile = new File(directory, listFormData[i]);
				Document formDataDocument = DrataroLibrary.getDocumentXml(formDataFile);
				if (formDataDocument != null) {
					String currentFormDataId = DrataroLibrary.getAttributeValueInDocument(formDataDocument, "//form", "formDataId");
					if (currentFormDataId != null && currentFormDataId.equals(formDataId)) {
						found = true;
					}
					else {
						found = false;
					}
					if (found)
						fileName = formDataFile.getAbsolutePath();
				}
			}
		}
		return fileName;
	}


	public static void startSeePhotoActivity(String caption, String filename, Context context) {

		// No NEW_TASK flag is set, so the context should be an Activity.
		Bundle bundle = new Bundle();
		bundle.putString("caption", caption);
		bundle.putString("filename", filename);
		Intent intent = new Intent(context, SeePhotoActivity.class);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	public static void startImageZoomActivity(Context context, String img_path, int current_position) {
		Intent intent = new Intent (context, ImageZoomActivity.class);
		intent.putExtra("img_path", img_path);
		intent.putExtra("current_position", current_position);
		// NEW_TASK allows this to be started from a context that is not an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Permet de transformer le fichier .xml en formulaire
	 * @param defFile
	 * @return
	 * @throws XPathParseException
	 * @throws XPathEvalException
	 * @throws NavException
	 */
	public static FormDefinition defXmlToFormDefinition(File defFile) throws XPathParseException, XPathEvalException, NavException {
		// Reads the form header with VTD and the input nodes with DOM, so the file is parsed
		// twice. An unreadable file returns a definition with only default values.
		FormDefinition form = new FormDefinition();
		
		VTDNav vn = getVTDNavFromFile(defFile);
		
		AutoPilot ap = new AutoPilot();
		
		try {
			ap.bind(vn);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (vn != null) {

			ap.selectXPath("//formid");
			if (ap.evalXPath() != -1) {
				// The cursor moved by evalXPath selects the element whose attributes
				// getVTDAttributeValue then reads.
				form.name = getVTDAttributeValue(vn, "name");
			}

			ap.selectXPath("//formid/form");
			if (ap.evalXPath() != -1) {
				form.summary_title = getVTDAttributeValue(vn, "summary_title");
				form.summary_subtitle = getVTDAttributeValue(vn, "summary_subtitle");
				form.latitude = getVTDAttributeValue(vn, "latitude");
				form.longitude = getVTDAttributeValue(vn, "longitude");
				form.date_planner = getVTDAttributeValue(vn, "date_planner");
				form.order = getVTDAttributeValue(vn, "order");
				form.orderDirection = getVTDAttributeValue(vn, "order_direction");
				form.group = getVTDAttributeValue(vn, "group");
				form.allowModify = getVTDAttributeValue(vn, "allow_modify");

				try {
					String allowCopyStr = getVTDAttributeValue(vn, "allow_copy");
					// Any value other than "false", including a missing attribute (""), allows
					// copying.
					form.allowCopy = !allowCopyStr.equals("false");
				}catch (Exception e){
				}
			}
		}

		if (vn != null) {
			// Only the first geoloc input is recorded.
			ap.selectXPath("//formid/form/input[@type='geoloc'][1]");
			if (ap.evalXPath() != -1) {
				form.firstGeolocId = getVTDAttributeValue(vn, "id");
			}
		}
		
		Document defDocument = DrataroLibrary.getDocumentXml(defFile);
		if (defDocument == null)
			return form;

		// Every child node of the first form element, whitespace text nodes included, is given to
		// RowItem. Entries with the same id overwrite earlier ones in the map.
		NodeList formInputNodeList = defDocument.getElementsByTagName("form").item(0).getChildNodes();
		
		for (int i = 0; i < formInputNodeList.getLength(); i++) {
			Node curNode = formInputNodeList.item(i);
			RowItem input = new RowItem(curNode, null);
			form.rowItemsHashMap.put(input.id, input);
		}
		
		return form;
	}

	/**
	 * Permet de récupérer l'intégralité des réponses d'un formulaire
	 * @param data_dir
	 * @param userId
	 * @param context
	 * @param customerId
	 * @param formId
	 * @param getOnlyFirst
	 * @return
	 * @throws XPathParseException
	 * @throws XPathEvalException
	 * @throws NavException
	 */
	public static FileStruct[] getListFileStruct_old(String data_dir, String userId, Context context, String customerId, final String formId, boolean getOnlyFirst) throws XPathParseException, XPathEvalException, NavException {

		// Lists the form definitions of this customer and user, optionally filtered by form id,
		// and builds a FileStruct for each matching answer. Files are taken from the highest list
		// index down. getOnlyFirst stops the whole search at the first success, and the result is
		// sorted with FileStruct.compare, or null when empty.
		ArrayList<FileStruct>filesStructList = new ArrayList<FileStruct>();
		
		File formDir_dir = context.getDir("form", context.MODE_PRIVATE);

		File formData_dir = context.getDir(data_dir, context.MODE_PRIVATE);
		final String currentUserId = userId ;
		final String currentCustomerId = customerId;

		String[] listForms = formDir_dir.list(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {

				return ((formId != null && !formId.equals("") ? name.startsWith("form" + formId) : true) && name.endsWith("c"+currentCustomerId+"u" + currentUserId + ".xml"));
			}

		});
		Log.w("drataro_amah", " histrorikRecupDef listForms.size() = " + listForms.length);
		if (listForms != null) {

			boolean firstFound = false;
			for (int i = 0; i < listForms.length; i++) {

				File formDefFile = new File(formDir_dir, listForms[i]);
				int pos = listForms[i].indexOf("c") ;
				// The form id lies between "form" and the first 'c', e.g. "form34c5u6.xml" gives
				// "34".
				final String currentFormId = listForms[i].substring(4,pos);
				Log.w("drataro_amah", " histrorikRecupDef listForms[i] = " + listForms[i]);
				FormDefinition formDef = defXmlToFormDefinition(formDefFile);
				String[] listFormData = formData_dir.list(new FilenameFilter() {
					@Override
					public boolean accept(File dir, String name) {

						return (name.startsWith("c"+currentCustomerId+"f" + currentFormId + "u" + currentUserId + "_") && name.endsWith(".xml"));

					}
				});

				if (listFormData != null && listFormData.length > 0) {

					for (int idx = listFormData.length - 1; idx >=0; idx--) {
						File curFormData = new File(formData_dir, listFormData[idx]);

						try {
							filesStructList.add(new FileStruct(curFormData, formDef, currentFormId, context, data_dir));
							if (getOnlyFirst) {
								firstFound = true;
								break;
							}
						} 
						catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				if(firstFound)
					break;

			}
		}
		FileStruct[] listFileStruct = null;
		if (filesStructList.size() > 0) {
			listFileStruct = new FileStruct[filesStructList.size()];
			filesStructList.toArray(listFileStruct);
			Arrays.sort(listFileStruct, new Comparator<FileStruct>() {
				@Override
				public int compare(FileStruct lhs, FileStruct rhs) {
					return lhs.compare(rhs);
				}
			});
		}
		return listFileStruct;
	}

	/**
	 * Compte les réponses d'un dossier, au total et par formulaire.
	 * @param data_dir
	 * @param userId
	 * @param customerId
	 * @param context
	 * @return
	 */
	public static JSONObject infosDataCount(String data_dir, String userId, String customerId, Context context) {
		// Result shape: {"details": {formId: count}, "count": n}. details counts every answer file
		// of the customer, while count includes only the given user's files, or all of them when
		// userId is empty.
		JSONObject r = new JSONObject();
		try {
			r.put("details",  new JSONObject());
		}
		catch (Exception e) {
		}
		
		File formData_dir = context.getDir(data_dir, context.MODE_PRIVATE);
		final String currentUserId = userId ;
		final String currentCustomerId = customerId;
		String[] listFiles= formData_dir.list(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				return (name.startsWith("c"+currentCustomerId+"f") && name.endsWith(".xml"));
			}
		});
		Log.w("drataro_amah", " histrorikRecupDef files.size = " + listFiles.length);
		int result= 0 ;
		if (listFiles != null) {
			String file_i ;
			for (int idx = listFiles.length - 1; idx >=0; idx--) {
				file_i =listFiles[idx];
				Log.w("drataro_amah", " histrorikRecupDef file_i = " + file_i);
				// Ids come from the name: in "c5f34u6_d7.xml" the form id is between the first 'f'
				// and the first 'u' ("34"), and the user id between that 'u' and the first '_'
				// ("6").
				String file_i_formId = file_i.substring(file_i.indexOf("f")+1,file_i.indexOf("u"));
				try {

					JSONObject details = r.getJSONObject("details");
					if(details == null) details = new JSONObject();
					if (details.has(file_i_formId))
						details.put(file_i_formId,Integer.valueOf(details.getInt(file_i_formId)).intValue()+1);
					else
						details.put(file_i_formId,1);
					r.put("details", details);
				}
				catch (Exception e) {
				}

				String file_i_currentUserId = file_i.substring(file_i.indexOf("u")+1,file_i.indexOf("_"));
				Log.w("drataro_amah", " histrorikRecupDef file_i_currentUserId = " + file_i_currentUserId);
				if(currentUserId == null || currentUserId.equals("") || currentUserId.equals(file_i_currentUserId))
					result++ ;
			}
		}

		try {
			r.put("count",result);
		}
		catch (Exception e) {
		}

		return r;
	}

	/**
	 * Permet de récupérer l'intégralité des réponses d'un formulaire
	 * @param data_dir
	 * @param userId
	 * @param context
	 * @param customerId
	 * @param formId
	 * @param getOnlyFirst
	 * @return
	 * @throws XPathParseException
	 * @throws XPathEvalException
	 * @throws NavException
	 */
	public static FileStruct[] getListFileStruct(String data_dir, final String userId, Context context, final String customerId, final String formId, boolean getOnlyFirst) throws XPathParseException, XPathEvalException, NavException {

		// Goes through answer files from the highest list index down and keeps those matching the
		// form and user filters. Definitions are loaded once per form id into formStructMap.
		// Answers whose definition file is missing are skipped, and the result is sorted, or null
		// when empty.
		ArrayList<FileStruct>filesStructList = new ArrayList<FileStruct>();
		
		File formDir_dir = context.getDir("form", context.MODE_PRIVATE);

		File formData_dir = context.getDir(data_dir, context.MODE_PRIVATE);
		Map<String, FormDefinition> formStructMap = new HashMap<>();
		final String currentUserId = userId ;
		final String currentCustomerId = customerId;
		String[] listFiles= formData_dir.list(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				return (name.startsWith("c"+currentCustomerId+"f") && name.endsWith(".xml"));
			}
		});

		Log.w("drataro_amah", " histrorikRecupDef files.size = " + listFiles.length);
		if (listFiles != null) {

			String file_i ;
			for (int idx = listFiles.length - 1; idx >=0; idx--) {
				file_i =listFiles[idx];
				Log.w("drataro_amah", " histrorikRecupDef file_i = " + file_i);
				String file_i_formId = file_i.substring(file_i.indexOf("f")+1,file_i.indexOf("u"));
				if(formId == null || formId.equals("") || file_i_formId.equals(formId)){
					String file_i_currentUserId = file_i.substring(file_i.indexOf("u")+1,file_i.indexOf("_"));
					Log.w("drataro_amah", " histrorikRecupDef file_i_currentUserId = " + file_i_currentUserId);
					if(currentUserId == null || currentUserId.equals("") || currentUserId.equals(file_i_currentUserId)){
						if(!formStructMap.containsKey(file_i_formId)){
							// The definition file name uses the requested userId, not the user id
							// parsed from the answer name.
							String formFileName = "form" + file_i_formId + "c" + currentCustomerId + "u" + currentUserId + ".xml";
							Log.w("drataro_amah", " histrorikRecupDef fromFileName = " + formFileName);
							String formFilePath = formDir_dir +"/"+ formFileName;
							File formFile = new File(formFilePath);
							if(formFile.exists() && !formFile.isDirectory()){
								formStructMap.put(file_i_formId, defXmlToFormDefinition(new File(formDir_dir, formFileName)) );
							}
						}
						Log.w("drataro_amah", " histrorikRecupDef formStructMap.size = " + formStructMap.size());
						if(formStructMap.containsKey(file_i_formId)){
							File curFormData = new File(formData_dir, file_i);
							try {
								FormDefinition formDef_i = formStructMap.get(file_i_formId);
								filesStructList.add(new FileStruct(curFormData, formDef_i, file_i_formId, context, data_dir));
								if (getOnlyFirst)
									break;
							}
							catch (Exception e) {
								e.printStackTrace();
							}
						}

						Log.w("drataro_amah", " histrorikRecupDef filesStructList.size = " + filesStructList.size());
					}

				}

			}
		}

		FileStruct[] listFileStruct = null;
		if (filesStructList.size() > 0) {
			listFileStruct = new FileStruct[filesStructList.size()];
			filesStructList.toArray(listFileStruct);
			Arrays.sort(listFileStruct, new Comparator<FileStruct>() {
				@Override
				public int compare(FileStruct lhs, FileStruct rhs) {
					return lhs.compare(rhs);
				}
			});
		}
		Log.w("drataro_amah", " histrorikRecupDef ----------------------------");
		return listFileStruct;
	}


	/**
	 * Calls the full version with getOnlyFirst false.
	 */
	public static FileStruct[] getListFileStruct(String data_dir, String userId, Context context, String customerId, final String formId) throws XPathParseException, XPathEvalException, NavException {
		return getListFileStruct(data_dir,userId,context,customerId,formId,false);
	}


	/**
	 * Permet de récupérer tous les resultas de recherche.
	 * @param context
	 * @return
	 */
	public static FileStruct[] getListFileStructFromSearch(Context context) {
		// Reads formsearched/search_result.xml, turns each form_data element into a FileStruct,
		// and keeps only those with a title. Returns a sorted array, or null when nothing remains.
		ArrayList<FileStruct> listFileStructArray = new ArrayList<FileStruct>();

		File formData_dir = context.getDir("formsearched", context.MODE_PRIVATE);

		File formsearched = new File(formData_dir, "search_result.xml");

		Document xmlDocument=null;
		if(formsearched.exists()){
			xmlDocument = DrataroLibrary.getDocumentXml(formsearched);
		}

		if (xmlDocument != null) {

			NodeList formDataList = xmlDocument.getElementsByTagName("form_data");
			Node node;   
			FileStruct fileStruct;

			for (int i = 0, total = formDataList.getLength(); i < total; i++) {

				node = formDataList.item(i);
				fileStruct = new FileStruct(node, context);

				try {
					if (fileStruct.title != null) {
						listFileStructArray.add(fileStruct);
					}
				} 
				catch (Exception e) {
					e.printStackTrace(); 
				}
			}
		}
		FileStruct[] listFileStruct = null;

		if (listFileStructArray .size() > 0) {
			listFileStruct = new FileStruct[listFileStructArray.size()];
			listFileStructArray.toArray(listFileStruct);

			Arrays.sort(listFileStruct, new Comparator<FileStruct>() {
				@Override
				public int compare(FileStruct lhs, FileStruct rhs) {
					return lhs.compare(rhs);
				}
			});
		}
		return listFileStruct;
	}


	/**
	 * Permet de récupérer les inputs du formulaire
	 * @param formDocument
	 * @param id
	 * @return
	 */
	public static RowItem getInputDefinition(Document formDocument, String id) {
		// Returns the first input with the given id, or null when the document is null or nothing
		// matches.
		if (formDocument != null) {
			NodeList list = DrataroLibrary.getNodeList(formDocument, "//input[@id='"+id+"']");
			if (list != null && list.getLength() > 0) {
				Node elemNode = list.item(0);
				RowItem curInput = new RowItem(elemNode, null);
				return curInput;
			}
		}
		return null;
	}

	/**
	 * Supprime tous les vieux fichiers
	 * @param context
	 */
	public static void deleteAllOldFiles(Context context) {

		// Clears all downloaded form definitions, the logo and the external list headers. Rows of
		// external_lists itself are left in place.
		File formDir = context.getDir("form", context.MODE_PRIVATE);
		String[] list = formDir.list();
		if (list != null) {
			for (int i = 0; i < list.length; i++) {
				File file = new File(formDir, list[i]);
				file.delete();
			}
		}

		File file = context.getDir("logo", context.MODE_PRIVATE);
		File curLogo = new File(file, "logoCompany.png");
		if (curLogo.exists()) {
			curLogo.delete();
		}

		if (dbHelper != null) {
			SQLiteDatabase db = dbHelper.getDbWritter();
			db.beginTransaction();
			try {
				Log.e("kizeomah", " deleting external list ");
				// rawQuery runs lazily, and moveToFirst makes the DELETE actually execute before
				// the cursor is closed.
				Cursor queryResult = db.rawQuery("DELETE FROM external_lists_header;", null);
				queryResult.moveToFirst();
				queryResult.close();

				db.setTransactionSuccessful();
			} 
			catch (Exception e) { 
				e.printStackTrace();
				Log.e("kizeomah", " deleting external list failed :  "+e.getMessage());
			} 
			finally {
				db.endTransaction();
			}
		}
	}

	/**
	 * Insertion des suggestions sur les inputs de type texte
	 * 
	 * @param context
	 * @param customerId
	 * @param userId
	 * @param formId
	 * @param controlId
	 * @param controlValue
	 */
	public static void insertTextSuggestions(Context context, int customerId, int userId, int formId, String controlId, String controlValue) {
		// Upsert keyed on customer, user, form, control and value. An existing row only gets a
		// fresh create_time, and empty values are ignored.
		if (controlValue != null && controlValue.length() > 0) {
			if (PelleFenLibrary.dbHelper != null) {
				SQLiteDatabase db = PelleFenLibrary.dbHelper.getDbWritter();
				// The int ids are placed directly in the SQL, while the control id and value are
				// bound as arguments.
				String selection = "customer_id = " + customerId + " AND user_id = " + userId + " AND form_id = " + formId + " AND control_id = ? AND control_value = ?";
				Cursor queryResult = db.query("autocomplete_suggestions", new String[] {"_id" }, selection, new String[] {String.valueOf(controlId), controlValue}, null, null, null);
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				ContentValues contentValues = new ContentValues();
				contentValues.put("create_time", sdf.format(new Date()));
				Log.w(LOG_TAG, "queryResult count = "+queryResult.getCount());

				try {
					if (queryResult.getCount() == 0) {
						contentValues.put("customer_id", customerId);
						contentValues.put("user_id", userId);
						contentValues.put("form_id", formId);
						contentValues.put("control_id", controlId);
						contentValues.put("control_value", controlValue);
						db.insertOrThrow("autocomplete_suggestions", null, contentValues);
					}
					else {
						queryResult.moveToFirst();
						db.update("autocomplete_suggestions", contentValues, "_id = " + String.valueOf(queryResult.getInt(0)), null);
					}
				}
				catch (Exception e) {
					Log.w(LOG_TAG, "insertTextSuggestions sqLite error :  " + e.getMessage());
				}
				queryResult.close();
			}
		}
	}

	/**
	 * @param customerId
	 * @param userId
	 * @param formId
	 * @param controlId
	 */
	public static ArrayList<String> getAutoCompleteSuggestions(Context context, String customerId, String userId, String formId, String controlId) {

		// Returns the stored values of one control, sorted alphabetically; any error gives the
		// list gathered so far.
		ArrayList<String> listAutoCompleteSuggestions = new ArrayList<String>();
		try {
			String selection = "customer_id = " + customerId + " AND user_id = " + userId + " AND form_id = " + formId + " AND control_id = ?";
			Cursor queryResult = dbHelper.getDbWritter().query("autocomplete_suggestions", new String[] {"control_value" }, selection, new String[] {String.valueOf(controlId)}, null, null, "control_value");

			if (queryResult.moveToFirst()) {
				do {
					listAutoCompleteSuggestions.add(queryResult.getString(0));
				}
				while (queryResult.moveToNext());
			}
			queryResult.close();
		} 
		catch (Exception e) { 
			e.printStackTrace();
		}
		return listAutoCompleteSuggestions;
	}


	/**
	 * Permet de vider l'intégralité des formulaires
	 * @param context
	 * @param fileName
	 * @param customerId
	 */
	public static void cleanSearch(Context context, String fileName, String customerId) {

		//delete formsearched
		File formData_dir = context.getDir("formsearched", context.MODE_PRIVATE);

		// Deletes the search result index, then every file in formsearched. The open file
		// (fileName) loses only its XML. The other files also lose their media, but only when the
		// same answer is in neither formok nor formattente, whose copies still use those media.
		File formsearched = new File(formData_dir, "search_result.xml");
		if(formsearched.exists()){
			formsearched.delete();
		}
		String[] files= formData_dir.list();

		Document xmlDocument=null;

		if (files != null) {

			for (int i = 0; i < files.length; i++) {
				boolean includeMedias = false;
				File file = new File(formData_dir, files[i]);

				if(!files[i].equals(fileName)){ // Pour le formulaire ouvert, on conserve les médias

					xmlDocument = DrataroLibrary.getDocumentXml(file);


					String formDataId = DrataroLibrary.getAttributeValueInDocument(xmlDocument, "//form", "formDataId");
					String formId = DrataroLibrary.getAttributeValueInDocument(xmlDocument, "//form", "id");  

					if (!dataIsInDirectory(formDataId, formId, customerId, "formok", context)) {

						if (!dataIsInDirectory(formDataId, formId, customerId, "formattente", context)) {

							includeMedias = true;
						}
					}
				}
				deleteFormDataFile(file, includeMedias, context);

			}
		}

	}


	/**
	 * Permet d'effectuer une méthode HTTP FILE et de rafraichir le token le cas échéant
	 * @param con
	 * @param url
	 * @param entity
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	public static String sendFileHttp(Context con, String url, MultipartEntity entity) throws UnsupportedEncodingException {
		// Sends once. If the relogin produced a new token (code 2), the new token is added as an
		// extra part to the same entity and the upload is repeated once.
		String response = DrataroLibrary.sendFileHttpWithTry(url, entity);
		if (checkIfTokenIsOk(con, response) == 2) {
			entity.addPart("token", new StringBody(getToken(con)));
			response = DrataroLibrary.sendFileHttpWithTry(url, entity);
		}
		return response;
	}

	/**
	 * Permet d'effectuer une méthode HTTP POST — GET et de rafraichir le token le cas échéant
	 * @param con
	 * @param url
	 * @param pairs
	 * @return
	 */
	public static String sendPostHttp(Context con, String url, List<NameValuePair> pairs, File file) {
		// On code 2 the fresh token is appended to the caller's list, which keeps the old token
		// pair as well, and the request is resent once. With code 0 the first response is returned
		// and callers detect the lost session through getToken.
		String response = DrataroLibrary.sendPostHttpWithTry(url, pairs, file);
		if (checkIfTokenIsOk(con, response) == 2) {
			pairs.add(new BasicNameValuePair("token", getToken(con)));
			response = DrataroLibrary.sendPostHttpWithTry(url, pairs, file);
		}
		return response;
	}



	/**
	 * Permet de créer les listes d'items du select
	 * @param con
	 * @param selectedValues
	 * @param pathValues
	 * @param listId
	 * @param level
	 * @param codes
	 * @param useLongValue
	 * @param startName
	 * @param shouldFilter
	 * @param formDataInputId
	 * @param filteringConditions
	 * @return
	 */
	public static ListItemsResult constructListItems(Context con, String selectedValues, String pathValues, String listId, int level, String codes, boolean useLongValue, String startName, String shouldFilter, String formDataInputId, String filteringConditions) {

		// Two sources. With selectedValues, items come from "code:label;code2" text. Otherwise,
		// with listId, they are the rows of external_lists at the given tree level that match
		// codes, the filter and the extra conditions. Any database error returns the items
		// gathered so far.
		String searchValues = selectedValues;
		ListItemsResult listItemsResult = new ListItemsResult();

		if (searchValues!= null && searchValues.length() > 0) {
			//Select

			String[] choix = searchValues.split(";");
			for (int k = 0; k < choix.length; k++) {
				String[] value = choix[k].split(":", -1);
				SelectRow scu;
				// A value without ':' uses the code as its label; valueIndex marks the item equal
				// to pathValues, unless useLongValue is set.
				if (value.length == 2) {
					scu = new SelectRow(value[0], value[1]);
				}
				else {
					scu = new SelectRow(value[0], value[0]);
				}
				listItemsResult.listItems.add(scu);
				if (!useLongValue && pathValues != null && pathValues.length() > 0 && pathValues.equals(value[0])) {
					listItemsResult.valueIndex = k;
				}
			}
		}
		else if (listId != null && listId.length() > 0) {
			//External Select
			try {
				SQLiteDatabase db = dbHelper.getDbWritter();
				
				String subSelection = "DISTINCT list_type";
				// Result column layout: index 0 list_type, 1 code, 2 label, 3 to 20 code1/label1
				// to code9/label9, and 21 ref_concat. code and label are filled only when the row
				// has nothing at this level, i.e. it ends the branch here.
				subSelection += ", CASE WHEN code" + level + " is null THEN code ELSE '' END as code";
				subSelection += ", CASE WHEN code" + level + " is null THEN label ELSE '' END as label";
				
				for (int j = 1; j <= level; j++) {
					subSelection += ", code" + j + ", label" + j;
				}
				
				// Levels deeper than the current one are selected as '' so every row keeps the
				// same 22 columns.
				for (int j = (level + 1); j <= 9; j++) {
					subSelection += ", '' as code" + j + ", '' as label" + j;
				}
				
				subSelection += ", ";
				// ref_concat joins ref_code1 to ref_code50 with '|' (49 separators); it is blank
				// for rows that continue deeper.
				for (int j = 1; j <= 50; j++) {
					subSelection += "ifnull(CASE WHEN code" + level + " is null THEN ref_code" + j + " ELSE '' END, '')";
					subSelection += j < 50 ? "||'|'||" : " as ref_concat";
				}
				
				
				String[] columns = new String[] { subSelection };
				// On récupère les conditions liés à l'affichage des items
				String selection = constructExternalListConditions(listId, codes, level - 1, shouldFilter, filteringConditions);
				Log.i("drataro_amah", "in constructListItems queryCondition =  "+selection);
				Cursor queryResult = db.query("external_lists", columns, selection, null, null, null, "_id");
				
				// Si la requête ramène des valeurs
				if (queryResult.getCount() > 0) {

					String previousValue = null ;
					String curValue = null ;
					SelectRow scu = null ;
					
					// Pour chaque résultats
					while (queryResult.moveToNext()) {
						// Récupération du type de liste
						String listeType = queryResult.getString(0);
						int currentCodeIndex = -1 ;
						int currentLabelIndex = -1;
						// Si ce n'est pas une liste de type -> [colonnes]
						if (!listeType.equals("columns")) {
							// Si le niveau est plus petit que 10 alors on considère que l'on est pas en fin d'arbre (selon les conditions antérieurs)



							if (level <= 9) {
								// code{level} sits at index 2*level+1 and its label right after,
								// e.g. level 2 gives indexes 5 and 6.
								currentCodeIndex = (level * 2) + 1;
								currentLabelIndex = currentCodeIndex + 1;
							}

							// Si ces conditions ne sont pas respectés alors on a pas construit le tableau REF correctement ou il n'y a plus de valeur
							if (level <= 9 && !queryResult.isNull(currentCodeIndex)) {

								curValue = queryResult.getString(currentCodeIndex);

								if (previousValue != null && previousValue.equals(curValue)) {
									scu = null;
								}
								else {
									scu = new SelectRow(level + 1, curValue, queryResult.getString(currentLabelIndex));

								}
							}
							else {

								// Leaf of a tree. treecolumns items also get columns
								// "code|ref_concat", the same format as simple column lists.
								scu = new SelectRow(queryResult.getString(1), queryResult.getString(2));
								if(listeType.equals("treecolumns")) {
									// On ajoute le reste des colonnes comme acutellement il n'y a que la premier colonne
									// On utilisera le séparateur '|' ainsi que le ':' pour chaque colonne afin d'utiliser les même fonctions que pour les colonnes de la liste simple
									scu.columns = queryResult.getString(1);
									scu.columns += "|" + queryResult.getString(21);  // 21 : index du REF_concat (cf: constructListItems query
								}
								curValue = null;

							}
						}
						else {
							scu = new SelectRow(queryResult.getString(1), queryResult.getString(2));
							scu.columns = queryResult.getString(1);
							// curValue takes the previous value, so a columns row leaves the
							// duplicate check unchanged.
							scu.columns += "|" + queryResult.getString(21);  // 21 : index du REF_concat (cf: constructListItems query
							// On conserve la valeur précédente
							curValue = previousValue;
						}

						if (scu != null) {
							// Pour rajouter l'objet dans la liste définitive
							// On rappelle les paramètres du select pour voir si on doit créer un select
							String path = "";

							if (codes != null && codes.length() > 0) {
								path += codes + "|";
							}

							// Example: codes "A" and code "B" give "A|B", and hasValue is set when
							// a selected path starts with "A|B|".
							path += scu.code ;

							if (findPathInSelectSingletonValues(path + "|") > -1) {
								scu.hasValue = true;
							}
							listItemsResult.listItems.add(scu);
						}
						previousValue = curValue;
					}
				}

				queryResult.close();
			} 
			catch (Exception e) { 
				e.printStackTrace();
			}
		}
		
		return listItemsResult;
	}
		/**
		 * Permet de créer les listes d'items du select
		 * @param con
		 * @param selectedValues
		 * @param pathValues
		 * @param listId
		 * @param level
		 * @param codes
		 * @param useLongValue
		 * @param startName
		 * @param shouldFilter
		 * @return
		 */
		public static ListItemsResult constructListItems(Context con, String selectedValues, String pathValues, String listId, int level, String codes, boolean useLongValue, String startName, String shouldFilter) {
			// Calls the full version without formDataInputId and filtering conditions.
			return constructListItems(con,selectedValues,pathValues,listId,level,codes,useLongValue,startName,shouldFilter,null,null);
		}

	public static String constructExternalListConditions(String listId, String codes, int level, String shouldFilter) {
		return constructExternalListConditions(listId,codes,level,shouldFilter,null);
	}
	public static String constructExternalListConditions(String listId, String codes, int level, String shouldFilter, String filteringConditions) {
		return constructExternalListConditions(listId, codes, level, shouldFilter, filteringConditions, false);
	}

	/**
	 * Permet de construire les conditions de la requête de sélection
	 * pour la base de données
	 * @param listId
	 * @param codes
	 * @param level
	 * @param shouldFilter
	 * @param filteringConditions
	 * @return
	 */
	public static String constructExternalListConditions(String listId, String codes, int level, String shouldFilter, String filteringConditions, boolean withAllPath) {
		Log.i("drataro_amah", "codesToSearch = "+codes+" searchOnAllPath = "+withAllPath+"level = "+level);
		// Builds the WHERE clause for external_lists. Double quotes in codes and filters are
		// escaped by doubling them.
		String query_condition = "list_id = " + listId;
		// si il y a des conditions alors on les traites ici pour le multi niveaux
		if (codes != null && codes.length() > 0) {
			if(withAllPath){
				try{
					String[] tabCodes  = codes.split("\\|");
					// Full-path mode: level -1 means all given codes. The last code must match
					// code, earlier ones code1 and up, and deeper levels up to 9 must be empty or
					// null. Example "A|B": code="B" AND code1="A" AND code2 to code9 empty.
					if(level == -1 )
						level = tabCodes.length;

					if(tabCodes[level-1] != null)
						query_condition += " AND code  = \"" + tabCodes[level-1].replaceAll( "\"","\"\"" ) + "\" ";

					if(level > 1){
						for(int i =1 ;i<=9 ;i++){
							if(i < level && tabCodes[i-1] != null){
								query_condition += " AND code" + i + " = \"" + tabCodes[i-1].replaceAll( "\"","\"\"" ) + "\" ";
							}else{
								query_condition += " AND (code" + i + " = '' or code" + i + " is null) ";
							}
						}
					}
					Log.i("drataro_amah", " searchOnAllPath try done,  queryCondition = "+query_condition);
				}catch(Exception e){
					Log.i("drataro_amah", " searchOnAllPath try catch failed , e = "+e.getMessage());
					// Reached when level is out of range for the given codes (e.g. 0, or more than
					// the number of codes); it falls back to the simple mapping below.
					String[] arrayCode = codes.split("\\|");
					if (level == -1) {
						level = arrayCode.length - 1;
					}
					for (int i = 0; i < arrayCode.length; i++) {

						String  code = arrayCode[i].replaceAll( "\"","\"\"" );
						query_condition +=  " AND code";
						if (i + 1 <= level)
							query_condition += String.valueOf(i+1);
						query_condition += " = \"" + code + "\"" ;

					}
				}

			}else{
				String[] arrayCode = codes.split("\\|");
				// Simple mode: the first level codes go to code1, code2 and so on, and the
				// remaining ones to plain code. With level -1, e.g. "A|B" gives code1="A" AND
				// code="B".
				if (level == -1) {
					level = arrayCode.length - 1;
				}
				for (int i = 0; i < arrayCode.length; i++) {
					String  code = arrayCode[i].replaceAll( "\"","\"\"" );
					query_condition +=  " AND code";
					if (i + 1 <= level)
						query_condition += String.valueOf(i + 1);
					query_condition += " = \"" + code + "\"" ;
				}
			}

		}
		// The filter matches substrings of code, label and every code1 to code9 and label1 to
		// label9. % and _ in it act as LIKE wildcards.
		if (shouldFilter != null && !shouldFilter.isEmpty()) {
			String filter = shouldFilter.replaceAll( "\"","\"\"" );
			query_condition += " and (code like \"%" + filter + "%\"";
			query_condition += " or label like \"%" + filter + "%\"" ;
			for (int i = 1; i <= 9; i++) {
				query_condition += " or code" + i + " like \"%" + filter + "%\"";
				query_condition += " or label" + i + " like \"%" + filter + "%\"" ;
			}
			query_condition +=  ")";
		}

		if (filteringConditions != null && !filteringConditions.equals("")) {
			Log.i("drataro_amah", "in kzFormsLibrary filteringConditions = "+filteringConditions);
			// filteringConditions is inserted as raw SQL inside parentheses, so the caller must
			// pass a valid expression.
			query_condition= query_condition + " AND ( "  + filteringConditions + " ) ";
		}
		return query_condition;
	}


	/**
	 * Permet de savoir si un champ est existant dans l'application
	 * @param context
	 * @param tableName
	 * @param fielName
	 * @return
	 */
	public static boolean fieldExists(Context context, String tableName, String fielName) {
		// Returns false when no database helper is set.
		if (dbHelper != null) {
			return dbHelper.fieldExists(context, tableName, fielName);
		}
		else {
			return false;
		}
	}
	
	/**
	 * Permet de créer les index des listes externes (Utilisation de la base de données)
	 * @param db
	 */
	public static void createPelleFenIndex(SQLiteDatabase db) {
		// Indexes cover list_id, list_type, code and code1 to code9, the columns used in the
		// external list conditions. IF NOT EXISTS makes repeated calls harmless, but the first
		// failure skips the remaining statements.
		try {
			db.execSQL("CREATE INDEX IF NOT EXISTS external_lists_list_id ON external_lists (list_id)");
			db.execSQL("CREATE INDEX IF NOT EXISTS external_lists_list_type ON external_lists (list_type)");
			db.execSQL("CREATE INDEX IF NOT EXISTS external_lists_code ON external_lists (code)");
			db.execSQL("CREATE INDEX IF NOT EXISTS external_lists_code1 ON external_lists (code1)");
			db.execSQL("CREATE INDEX IF NOT EXISTS external_lists_code2 ON external_lists (code2)");
			db.execSQL("CREATE INDEX IF NOT EXISTS external_lists_code3 ON external_lists (code3)");
			db.execSQL("CREATE INDEX IF NOT EXISTS external_lists_code4 ON external_lists (code4)");
			db.execSQL("CREATE INDEX IF NOT EXISTS external_lists_code5 ON external_lists (code5)");
			db.execSQL("CREATE INDEX IF NOT EXISTS external_lists_code6 ON external_lists (code6)");
			db.execSQL("CREATE INDEX IF NOT EXISTS external_lists_code7 ON external_lists (code7)");
			db.execSQL("CREATE INDEX IF NOT EXISTS external_lists_code8 ON external_lists (code8)");
			db.execSQL("CREATE INDEX IF NOT EXISTS external_lists_code9 ON external_lists (code9)");
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Permet de définir les couleurs de l'application
	 * @param context
	 */
	public static void defineAppColors(Context context) {

		// Writes the color preference keys read by the screens and dialogs. The bar colors are set
		// first as defaults, and each named theme overrides the section, tint and bar colors. Any
		// other theme uses the stored customer colors and keeps the default bar colors.
		SharedPreferences sp = DrataroLibrary.getSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();

		String currentTheme = sp.getString("theme", "green");
		editor.putLong("barColor", 0XFF393A3B); 
		editor.putLong("statusBarColor",0XFF000000); 
		editor.putLong("barTextColor", 0XFFFFFFFF); 
		if(currentTheme.equals("green")){
			
			editor.putLong("backgroundColor",0XFFFFFFFF);
			editor.putLong("textColor",0XFF000000);
			editor.putLong("formLabelColor", 0XFF000000);
			editor.putLong("formValueColor", 0XFF000000);
			
			editor.putLong("sectionColor",	0XFFA1C639);
			editor.putLong("sectionTextColor", 0XFFFFFFFF);
			editor.putLong("tintColor",	0XFFA1C639); 
			
			editor.putLong("statusBarColor",context.getResources().getColor(R.color.greenVeryDarkDrataro));
			editor.putLong("barColor", context.getResources().getColor(R.color.greenDarkDrataro ));
			
		}else if(currentTheme.equals("pink")){
			
			editor.putLong("backgroundColor",0XFFFFFFFF);
			editor.putLong("textColor",0XFF000000);
			editor.putLong("formLabelColor", 0XFF000000);
			editor.putLong("formValueColor", 0XFF000000);
			
			editor.putLong("sectionColor",	0XFFFFC0CB); 
			editor.putLong("sectionTextColor", 0XFFFFFFFF);
			editor.putLong("tintColor",	0XFFFFC0CB); 
			
			editor.putLong("statusBarColor",context.getResources().getColor(R.color.pinkVeryDrakDrataro));
			editor.putLong("barColor", context.getResources().getColor(R.color.pinkDarkDrataro));

		}else if(currentTheme.equals("orange")){
			
			editor.putLong("backgroundColor",0XFFFFFFFF);
			editor.putLong("textColor",0XFF000000);
			editor.putLong("formLabelColor", 0XFF000000);
			editor.putLong("formValueColor", 0XFF000000);
			
			editor.putLong("sectionColor",	0XFFFFA500);
			editor.putLong("sectionTextColor", 0XFFFFFFFF);
			editor.putLong("tintColor",	0XFFFFA500); 

			editor.putLong("statusBarColor",context.getResources().getColor(R.color.orangeVeryDarkDrataro));
			editor.putLong("barColor", context.getResources().getColor(R.color.orangeDarkDrataro));
			
		}else if(currentTheme.equals("blue")){
			
			editor.putLong("backgroundColor",0XFFFFFFFF);
			editor.putLong("textColor",0XFF000000);
			editor.putLong("formLabelColor", 0XFF000000);
			editor.putLong("formValueColor", 0XFF000000);
			
			editor.putLong("sectionColor",	0XFF007AFF);
			editor.putLong("sectionTextColor", 0XFFFFFFFF);
			editor.putLong("tintColor",	0XFF007AFF); 
			editor.putLong("statusBarColor",context.getResources().getColor(R.color.blueVeryDarkDrataro));
			editor.putLong("barColor", context.getResources().getColor(R.color.blueDarkDrataro));
			
		}else if(currentTheme.equals("red")){
			
			editor.putLong("backgroundColor",0XFFFFFFFF);
			editor.putLong("textColor",0XFF000000);
			editor.putLong("formLabelColor", 0XFF000000);
			editor.putLong("formValueColor", 0XFF000000);
			
			editor.putLong("sectionColor",	0XFFC82832);
			editor.putLong("sectionTextColor", 0XFFFFFFFF);
			editor.putLong("tintColor",	0XFFC82832); 
			
			editor.putLong("statusBarColor",context.getResources().getColor(R.color.redVeryDark));
			editor.putLong("barColor", context.getResources().getColor(R.color.redDark));
			
		}else {
			// Customer theme: when the background equals the fallback 0XFF000000, the section
			// color and section text color are swapped to the other pair so they differ from the
			// background.
			long customerBackgroundColor = sp.getLong("customerBackgroundColor", 0XFF000000);
			long customerTextColor =  sp.getLong("customerTextColor",0XFFFFFFFF);
			long customerStatusBarColor = 0XFF000000; 
			long customerBarTextColor =0XFFFFFFFF;
			if(customerBackgroundColor == 0XFF000000){
				customerStatusBarColor = 0XFFFFFFFF;
				customerBarTextColor = 0XFF000000;
			}
			editor.putLong("backgroundColor",customerBackgroundColor);
			editor.putLong("textColor",customerTextColor);
			editor.putLong("formLabelColor", customerTextColor );
			editor.putLong("formValueColor", customerTextColor );
			editor.putLong("sectionColor",	customerStatusBarColor); 
			editor.putLong("sectionTextColor", customerBarTextColor);
			editor.putLong("tintColor",	0XFFA1C639); 
		}
		editor.commit();
	}

	/**
	 * Retourne la couleur du fond
	 * @param context
	 * @return
	 */
	public static long getBackgroundColor(Context context){
		// Only the theme "old" reverses the pair; every other theme, including custom ones, gets
		// the same value. Callers cast the long to an int ARGB color.
		String theme = DrataroLibrary.getSharedPreferences(context).getString("theme", "green");
		return theme.equals("old") ? 0XFF000000 : 0XFFFFFFFF;
	}

	/**
	 * Retourne la couleur du texte
	 * @param context
	 * @return
	 */
	public static long getTextColor(Context context){
		String theme = DrataroLibrary.getSharedPreferences(context).getString("theme", "green");
		return theme.equals("old") ? 0XFFFFFFFF : 0XFF000000;
	}

	/**
	 * Permet d'initialiser le singleton de la sélection 
	 * @param theStringValues
	 * @param theStringPathValues
	 * @param theStringColumns
	 */
	public static void initSelectSingletonValues(String theStringValues, String theStringPathValues, String theStringColumns ) {
		// Rebuilds the singleton list from parallel ';' lists. Each row uses the value as both
		// code and label, and gets the trimmed path at the same index, or "" when paths run out.
		// An empty value string gives an empty list, and every row shares theStringColumns.
		String values[]= theStringValues.split(";", -1);
		String pathValues[]= theStringPathValues.split(";", -1);
		
		SelectSingleton.getInstance().values = null ;
		SelectSingleton.getInstance().values = new ArrayList<SelectRow>();
		SelectRow selectValue ;

		if(values.length > 0 && theStringValues.length() > 0){
			for (int i = 0; i < values.length ;i++){
				if (pathValues.length > i)
					selectValue = new SelectRow(values[i],values[i],pathValues[i].trim(),theStringColumns);
				else
					selectValue = new SelectRow(values[i],values[i],"",theStringColumns);
				SelectSingleton.getInstance().values.add(selectValue);
			}
		}
	}

	/**
	 * Reverse of initSelectSingletonValues: values and paths are joined with ';', e.g. "A;B" and
	 * "x|A;x|B", and columns is taken from the last row.
	 */
	public static HashMap<String, String> SelectSingletonValuesToSelectValues() {
		String theStringValues,theStringPathValues,theStringColumns;
		theStringValues = theStringPathValues = theStringColumns = "";
		HashMap<String, String> rValues = new HashMap<String, String>();
		if(SelectSingleton.getInstance().values != null){
			int valuesSize = SelectSingleton.getInstance().values.size();
			SelectRow selectRow ;
			for(int i = 0 ; i<valuesSize ;i++){
				selectRow = SelectSingleton.getInstance().values.get(i);
				if(theStringValues.length() > 0){
					theStringValues +=";";
					theStringPathValues +=";";
				}
				theStringValues +=selectRow.value;
				theStringPathValues +=selectRow.pathValue;
				theStringColumns = selectRow.columns;
			}
		}
		rValues.put("value", theStringValues);
		rValues.put("pathValue", theStringPathValues);
		rValues.put("columns", theStringColumns);
		return rValues;
	}

	/**
	 * Retourne l'index de la dernière valeur dont le chemin commence par thePath, -1 sinon
	 * @param thePath
	 * @return
	 */
	public static int findPathInSelectSingletonValues(String thePath) {
		// Appending '|' to each path makes matches stop at level boundaries: "A|B|" matches the
		// path "A|B" or "A|B|C" but not "A|BC". The last matching index wins.
		int r = -1;
		if(SelectSingleton.getInstance().values != null){
			int valuesSize = SelectSingleton.getInstance().values.size();
			for(int i = 0 ; i<valuesSize ;i++){
				SelectRow selectRow = SelectSingleton.getInstance().values.get(i);
				if((selectRow.pathValue+"|").startsWith(thePath)){
					r = i ;
				}
			}
		}
		return r;
	}

	/**
	 * 
	 * @param ressourceId
	 * @return
	 */
	public static int getDimInInt(Context context, int ressourceId) {
		// Floors the dimension in pixels, e.g. 12.7 gives 12, and returns 0 when the resource is
		// missing.
		int r = 0 ;
		try{
			r = (int) Math.floor(context.getResources().getDimension(ressourceId));
		}catch(Exception e){
			e.printStackTrace();
		}
		return r;
	}

	/**
	 * 
	 * @param activity
	 * @param layoutId
	 * @param title
	 */
	public static void setContentViewBarColorsAndTitle(Activity activity, int layoutId, String title) {
		// Sets the layout and title, then colors the bars from the preference keys written by
		// defineAppColors. Very old releases color the title's parent, API 21 and above the status
		// bar, and API 11 and above the action bar.
		SharedPreferences sp = DrataroLibrary.getSharedPreferences(activity);
		activity.setContentView(layoutId);
		activity.setTitle(title);
		View titleView = activity.getWindow().findViewById(android.R.id.title);

		if (android.os.Build.VERSION.SDK_INT < 11) {
			ViewParent titleParent = titleView.getParent();
			((View) titleParent).setBackgroundColor((int) sp.getLong("barColor", 0XFF393A3B));
		}
		activity.setTitleColor((int) sp.getLong("barTextColor", 0XFFFFFFFF));
		if (Build.VERSION.SDK_INT >= 21) {
			Window window = activity.getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setStatusBarColor((int) sp.getLong("statusBarColor", 0XFF000000));
		}
		if (android.os.Build.VERSION.SDK_INT >= 11) {
			activity.getActionBar().setBackgroundDrawable(new ColorDrawable((int) sp.getLong("barColor", 0XFF393A3B)));
		}
	}


	/**
	 * Utilise la sélection d'une liste externe afin de calcule la colonne en fonction
	 * des codes contenu dans la liste
	 * @param externalListId
	 * @param codes
	 * @return Colonne calculé en fonction de la liste
	 * @example si codes : "2|4|6|8|" et la 4ème colonne dans la liste est choisie comme colonne
	 * 			si le résulat est trouvé alors on renvoie "8"
	 */
	public static HashMap<String, String> getColumnsForCalculation(String externalListId, String codes) {
		// Takes the first row (by _id) matching the codes at full depth. path joins its non-null
		// code1 to code9 with '|'. For lists other than tree, columns is code followed by the 50
		// ref codes, each preceded by '|', with null refs left as empty segments. An empty list id
		// gives "" for both.
		HashMap<String, String> rValues = new HashMap<String, String>();
		String columns = "";
		String path = "";
		try {
			if (!externalListId.isEmpty()) {
				String selectedColumns = "list_type,code,label";
				for (int i = 1; i <= 9; i++) {
					selectedColumns += ", code" + i + ", label" + i;
				}
				for (int i = 1; i <= 50; i++) {
					selectedColumns += ", ref_code" + i + ", ref_label" + i;
				}
				String[] columnsForQuery = { selectedColumns };
				
				String selection = constructExternalListConditions(externalListId, codes, -1, null);

				Cursor queryResult = dbHelper.getDbWritter().query("external_lists", columnsForQuery, selection, null, null, null, "_id");
				if (queryResult.getCount() > 0) {
					queryResult.moveToFirst();
					String listType = queryResult.getString(queryResult.getColumnIndex("list_type"));
					for (int j = 1; j <= 9; j++) {
						if (queryResult.getString(queryResult.getColumnIndex("code" + j)) != null && queryResult.getString(queryResult.getColumnIndex("code" + j)) != "") {
							if (!path.isEmpty()) {
								path += "|";
							}
							path += queryResult.getString(queryResult.getColumnIndex("code" + j));
						}
					}

					if (!listType.equals("tree")) {
						columns += queryResult.getString(queryResult.getColumnIndex("code"));
						for (int j = 1; j <= 50; j++) {
							if (queryResult.getString(queryResult.getColumnIndex("ref_code" + j)) != null) {
							columns +=  "|" + queryResult.getString(queryResult.getColumnIndex("ref_code" + j));
							} else {
								columns +=  "|";
							}
						}
					}
				}
				queryResult.close();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		rValues.put("columns", columns);
		rValues.put("path", path);

		return rValues;
	}

	/**
	 * Permet d'ouvrir un formulaire en brouillon
	 * @param context
	 * @param filename
	 * @param customerId
	 * @param userId
	 */
	public static void openForm(Context context, String filename, int customerId, int userId) {
		
		// Opens the draft stored in formdraft/tempBackup.xml, whatever filename is given; filename
		// is only passed on as fileNameData. The form name and users list come from the form
		// definition file, and any missing required attribute throws, so nothing is started.
		File formDir = context.getDir("form", context.MODE_PRIVATE);

		try {
			File tempBackupFile = context.getDir("formdraft", context.MODE_PRIVATE);
			Document doc = DrataroLibrary.getDocumentXml(new File(tempBackupFile, "tempBackup.xml"));

			Node formNode = doc.getElementsByTagName("form").item(0);
			NamedNodeMap attributeList = formNode.getAttributes();
			String formId = attributeList.getNamedItem("id").getNodeValue();
			Node formDataIdNode = attributeList.getNamedItem("formDataId");
			String answerDate = attributeList.getNamedItem("time").getNodeValue();
			Document formDefDoc = DrataroLibrary.getDocumentXml(new File(formDir, "form" + formId + "c" + customerId + "u" + userId + ".xml"));

			attributeList = formDefDoc.getElementsByTagName("formid").item(0).getAttributes();
			String formName = attributeList.getNamedItem("name").getNodeValue();
			String usersList = attributeList.getNamedItem("users_list") != null ? attributeList.getNamedItem("users_list").getNodeValue() : "";
			String formDataId = "";
			if (formDataIdNode != null) {
				formDataId = formDataIdNode.getNodeValue();
			}
			Intent intent = new Intent(context, FormActivity.class);
			Bundle params = new Bundle();
			params.putString("formName", formName);
			params.putString("formId", formId);
			params.putString("pathFile", "formdraft");
			params.putString("fileNameData", filename);
			params.putString("formDataId", formDataId);
			params.putString("answerTime", answerDate);
			params.putBoolean("alreadySent", false);
			params.putBoolean("isDraft", true);
			params.putBoolean("isPush", false);
			params.putBoolean("isPreview", false);
			params.putBoolean("isSearch", false);
			params.putBoolean("isCopy", false);
			params.putString("usersFormList", usersList);
			intent.putExtras(params);
			context.startActivity(intent);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Permet d'ouvrir un formulaire à partir de l'historique
	 * @param context
	 * @param filename
	 * @param customerId
	 * @param userId
	 */
	public static void openFormBackup(Context context, String filename, int customerId, int userId) {

		// Same as openForm, but reads formbackup/filename and passes "formbackup" as the storage
		// directory.
		File formDir = context.getDir("form", context.MODE_PRIVATE);

		try {

			File backupFile = context.getDir("formbackup", context.MODE_PRIVATE);
			Document doc = DrataroLibrary.getDocumentXml(new File(backupFile, filename));
			Node formNode = doc.getElementsByTagName("form").item(0);

			NamedNodeMap attributeList = formNode.getAttributes();
			String formId = attributeList.getNamedItem("id").getNodeValue();
			Node formDataIdNode = attributeList.getNamedItem("formDataId");
			String answerDate = attributeList.getNamedItem("time").getNodeValue();

			Document formDefDoc = DrataroLibrary.getDocumentXml(new File(formDir, "form" + formId + "c" + customerId + "u" + userId + ".xml"));
			attributeList = formDefDoc.getElementsByTagName("formid").item(0).getAttributes();
			String formName = attributeList.getNamedItem("name").getNodeValue();
			String usersList = attributeList.getNamedItem("users_list") != null ? attributeList.getNamedItem("users_list").getNodeValue() : "";
			String formDataId = "";
			if (formDataIdNode != null) {
				formDataId = formDataIdNode.getNodeValue();
			}
			Intent intent = new Intent(context, FormActivity.class);
			Bundle params = new Bundle();
			params.putString("formName", formName);
			params.putString("formId", formId);
			params.putString("pathFile", "formbackup");
			params.putString("fileNameData", filename);
			params.putString("formDataId", formDataId);
			params.putString("answerTime", answerDate);
			params.putBoolean("alreadySent", false);
			params.putBoolean("isDraft", true);
			params.putBoolean("isPush", false);
			params.putBoolean("isPreview", false);
			params.putBoolean("isSearch", false);
			params.putBoolean("isCopy", false);
			params.putString("usersFormList", usersList);
			intent.putExtras(params);
			context.startActivity(intent);
		}
		
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Défninit la date par défaut
	 * @param gc
	 * @param defaultValue
	 */
	public static void setDefaultDateDrataro(GregorianCalendar gc, String defaultValue) {
		// Changes gc in place; unknown values leave it unchanged. firstDayWeek moves within the
		// calendar's current week as defined by its first day of week.
		if (defaultValue.equals("tomorrow")) { // Demain
			gc.add(Calendar.DATE, 1);
		} else if (defaultValue.equals("yesterday")) { // Hier
			gc.add(Calendar.DATE, -1); 
		} else if (defaultValue.equals("firstDayWeek")) { // Premier jour de la semaine
			gc.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		} else if (defaultValue.equals("firstDayMonth")) { // Premier jour du mois
			gc.set(Calendar.DATE, 1);
		} else if (defaultValue.equals("J+7")) { // Dans une semaine
			gc.add(Calendar.DATE, 7);
		} else if (defaultValue.equals("endDayMonth")) { // Dernier jour du mois
			gc.set(Calendar.DATE, gc.getActualMaximum(Calendar.DATE));
		} else if (defaultValue.equals("lastEndDayMonth")) {
			// The month change runs first and clamps the day. From the 31st after a 30-day month,
			// the day becomes the 30th, then the maximum of that month is applied.
			gc.add(Calendar.MONTH, -1);
			gc.set(Calendar.DATE, gc.getActualMaximum(Calendar.DATE));
		} else if (defaultValue.equals("inAYear")) { // Dans un an
			// Adding 12 months clamps the day the same way when the month is shorter.
			gc.add(Calendar.MONTH, 12);
		}
	}


	/**
	 * Transformation d'une durée hh:mm en nombre décimal d'heures
	 * @param hoursMinutesString
	 * @return
	 */
	public static String hoursToNumber(String hoursMinutesString) {
		// The whole string must be digits:digits. "1:30" gives "1.5" and "2:20" gives
		// "2.3333333333333335"; any other input is returned unchanged.
		Pattern patR = Pattern.compile("(\\d+):(\\d+)");
		Matcher matchR = patR.matcher(hoursMinutesString);

		if (matchR.matches()) {
			double theReturn = Integer.valueOf(matchR.group(1) );
			theReturn += Double.valueOf(matchR.group(2))/60 ;
			return  "" + theReturn;
		} else
			return hoursMinutesString;
	}

	/**
	 * Permet de définir une navegation VTD grâce à la chaine de charactères
	 * @param xmlString
	 * @return
	 */
	public static VTDNav getVTDNavFromString(String xmlString) {
		// Parses UTF-8 bytes without namespace handling; returns null on any parse error.
		VTDNav vn = null;
		VTDGen vg = new VTDGen();
		try {
			vg.setDoc(xmlString.getBytes("UTF-8"));
			vg.parse(false);

			vn = vg.getNav();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return vn;
	}

	/**
	 * Permet de définir une navegation VTD grâce à un fichier
	 * @param file
	 * @return
	 */
	public static VTDNav getVTDNavFromFile(File file) {
		// Same as getVTDNavFromString but parses the file path; returns null when the file is
		// missing or invalid.
		VTDNav vn = null;
		VTDGen vg = new VTDGen();
		try {
			vg.parseFile(file.getAbsolutePath(), false);

			vn = vg.getNav();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return vn;
	}

	/**
	 * Défini une valeur via un attribut
	 * @param vn
	 * @param attributeName
	 * @return
	 */
	public static String getVTDAttributeValue(VTDNav vn, String attributeName) {
		// Reads the attribute of the element the cursor is on, so a prior evalXPath must have
		// selected it. Entities are decoded, and a missing attribute gives "".
		String r = "";
		try {
			int idx = vn.getAttrVal(attributeName);
			if (idx != -1) {
				r = vn.toRawString(idx);
				r = DrataroLibrary.xmlSpecialCharDecode(r);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return r;
	}

	/**
	 * Défini la valeur du VTD
	 * @param vn
	 * @return
	 */
	public static String getVTDValue(VTDNav vn) {
		// Reads the text of the element at the cursor, decoded, or "" when it has none.
		String r = "";
		try {
			int idx = vn.getText();
			if (idx != -1) {
				r = vn.toRawString(idx);
				r = DrataroLibrary.xmlSpecialCharDecode(r);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return r;
	}

	/**
	 * Retourne si l'input est un nombre
	 * @param string
	 * @return
	 */
	public static boolean isNumberDrataro(String string) {
		// Optional minus, then one digit with optional decimals, a multi-digit number not starting
		// with 0, or decimals only; '.' or ',' as separator. "5", "5,25", ".5" and "10" match;
		// "05", "-" and "" do not.
		String sp = "^\\-?([0-9]([.,][0-9]*)?|[1-9][0-9]+([.,][0-9]*)?|[.,][0-9]+)$";
		return string.matches(sp) ? true : false;
	}


	/**
	 * Permet d'afficher l'image contenue dans le XML
	 * @param context
	 * @param widthPx
	 * @param media
	 * @return
	 */
	public static Bitmap displayXmlImage(Context context, int widthPx, String media) {

		// Reads only the size first, then doubles inSampleSize while halving keeps both sides at
		// least 70 px. Example: 1000x800 stops at 8, giving about 125x100. An unreadable file
		// leaves the sizes non-positive and decoding returns null.
		Bitmap bmp = null;
		BitmapFactory.Options optionThumb = new BitmapFactory.Options();
		BitmapFactory.Options optionOriginal = new BitmapFactory.Options();

		LinearLayout moldXml = (LinearLayout) ((Activity)context).findViewById(R.id.displayXml);
		File medias_dir = context.getDir("medias", context.MODE_PRIVATE);
		optionOriginal.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(medias_dir + File.separator + media + ".jpg",optionOriginal);

		optionThumb.inSampleSize = 1;
		while (optionOriginal.outWidth/optionThumb.inSampleSize/2 >= 70 && optionOriginal.outHeight/optionThumb.inSampleSize/2 >= 70){
			optionThumb.inSampleSize = optionThumb.inSampleSize*2;

		}
		bmp = BitmapFactory.decodeFile(medias_dir + File.separator + media + ".jpg", optionThumb);

		return bmp;

	}

	/**
	 * Permet de créer une table de formulaire (Utilisation de la base de données)
	 * @param context
	 */
	public static void createPelleFenTables(Context context) {
	}

	public static void refreshPushFileFromServerState(String formDataId) {
	}

	public static void refreshStatusAppBars(Context context) {
	}

	/**
	 * Get best foreground color for a given background color theme
	 * @param theme
	 * @return Color ID
	 */
	public static int getBestContrastColor(Context context, String theme) {

		// Pink and orange themes get greyDrataro; every other theme, unknown ones included, gets
		// white.
		int r = 0XFFFFFFFF; // White
		if (theme.equals("green")) {
			r = context.getResources().getColor(R.color.white);
		}
		else if (theme.equals("pink")) {
			r = context.getResources().getColor(R.color.greyDrataro);
		}
		else if (theme.equals("orange")) {
			r = context.getResources().getColor(R.color.greyDrataro);
		}
		else if (theme.equals("blue")) {
			r = context.getResources().getColor(R.color.white);
		}
		else if (theme.equals("red")) {
			r = context.getResources().getColor(R.color.white);
		}
		else {
			r = context.getResources().getColor(R.color.white);
		}
		return r;
	}

	/**
	 * Get best foreground icon color for a given background color theme
	 * @param theme
	 * @return Icon color
	 */
	public static String getBestContrastIconColor(Context context, String theme) {

		// "dark" for pink and orange, "light" for every other theme, matching
		// getBestContrastColor.
		String r = "light";
		if (theme.equals("green")) {
			r = "light";
		}
		else if (theme.equals("pink")) {
			r = "dark";
		}
		else if (theme.equals("orange")) {
			r = "dark";
		}
		else if (theme.equals("blue")) {
			r = "light";
		}
		else if (theme.equals("red")) {
			r = "light";
		}
		else {
			r = "light";
		}
		return r;
	}

	/**
	 * Rating process Dialogs
	 * 
	 */
	public static void ratingDialogProcess(final Context ct, int step, float rate){
		// Three steps share one dialog. Step 1 asks for stars. Step 2 asks for a comment after a
		// low rating, or one below a previous rating. Step 3 thanks the user and opens the app's
		// store page. Closing step 2 or 3 turns rating off for the user and sends the RatingModel
		// through DrataroApiClient with process_completed "1".
		SharedPreferences sharedPreferences = DrataroLibrary.getSharedPreferences(ct);
		final SharedPreferences.Editor dialogPreferencesEditor  = sharedPreferences.edit();
		// A new dialog is created only while none is showing, so moving between steps swaps the
		// content of the same window.
		if(!rateDialogIsShowing){
			rateDialog = new Dialog(ct);
			rateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		}

		int sectionColor = (int) sharedPreferences.getLong("sectionColor", 0XFF000000);
		String currentTheme = sharedPreferences.getString("theme", "green");
		Log.i("drataro_amah", "KzLibrairy currentTheme = "+currentTheme);
		switch(step){
		case 1 : {
			ratingProcessStartDate = new Date();
			rateDialog.setContentView(R.layout.rate_start);
			final Button buttonLater = (Button) rateDialog.findViewById(R.id.dialogButtonAfter);
			final Button buttonOK = (Button) rateDialog.findViewById(R.id.dialogButtonOk);

			final RatingBar ratingBar = (RatingBar) rateDialog.findViewById(R.id.ratingBar);
			LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();
			// Layer 2 of a RatingBar progress drawable holds the filled stars, tinted with the
			// section color.
			stars.getDrawable(2).setColorFilter(sectionColor, PorterDuff.Mode.SRC_ATOP);
			ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener()
			{
				public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser)
				{
				        if (fromUser) {
				            // Ratings are rounded up to whole stars, e.g. 3.5 becomes 4.
				            ratingBar.setRating((float) Math.ceil(rating));
				        }
				}
			});

			LinearLayout dialogFooter = (LinearLayout) rateDialog.findViewById(R.id.dialogFooter);
			Drawable footerDrawable;
			footerDrawable = ContextCompat.getDrawable(ct, R.drawable.dialog_rating_footer_bottom_corner);

			footerDrawable.setColorFilter(new PorterDuffColorFilter(sectionColor, PorterDuff.Mode.SRC_ATOP));
			dialogFooter.setBackground(footerDrawable);

			buttonOK.setTextColor(PelleFenLibrary.getBestContrastColor(ct, currentTheme));
			buttonLater.setTextColor(PelleFenLibrary.getBestContrastColor(ct, currentTheme));

			buttonLater.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					rateDialog.dismiss();
					rateDialogIsShowing = false;
					// "Later" keeps rating allowed but records a local reminder flag and its time.
					// Nothing is sent to the server.
					dialogPreferencesEditor.putBoolean("userCanRateAppLocal", true);
					Date theParsedDate = new Date();

					DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
					Log.i("drataro_amah", " userCanRateAppLocalReminderDate = "+dateFormat.format(theParsedDate));
					dialogPreferencesEditor.putString("userCanRateAppLocalReminderDate", dateFormat.format(theParsedDate));
					dialogPreferencesEditor.commit();

					Log.i("drataro_amah", " userCanRateAppLocalReminderDate = "+dateFormat.format(theParsedDate));
					Log.i("drataro_amah", " settings putted userCanRateAppLocal = "+DrataroLibrary.getSharedPreferences(ct).getBoolean("userCanRateAppLocal", false));



					canLaunchRateProcess = false;
				}
			});
			buttonOK.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					float rate = ratingBar.getRating();
					// Zero stars only shows the explanation toast and keeps step 1 open.
					if (rate <= 0.0) {
						Toast.makeText(ct, R.string.rating_scale_explanation, Toast.LENGTH_LONG).show();
					} else if (rate <= 3 || (currentUser.lastRating != null && currentUser.lastRating.rate >= 1 && rate < currentUser.lastRating.rate )) {
						ratingProcessRateDate = new Date();
						ratingDialogProcess(ct, 2, rate);
					}else{
						ratingProcessRateDate = new Date();
						ratingDialogProcess(ct, 3, rate);
					}
				}
			});
		break;
		}
		case 2 : {
			rateDialog.setContentView(R.layout.rate_comment);
			final Button dialogEdit = (Button) rateDialog.findViewById(R.id.dialogEdit);
			Button dialogclose = (Button) rateDialog.findViewById(R.id.dialogclose);
			final EditText dialogcomments = (EditText) rateDialog.findViewById(R.id.comments);
			Button buttonOK2 = (Button) rateDialog.findViewById(R.id.dialogOk);
			int rate2 = (int) rate;
			dialogEdit.setText(rate2 + "/5");
			final RatingBar ratingBar = (RatingBar) rateDialog.findViewById(R.id.ratingBar);
			LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();
			// The stars sit on the section-colored container here, so both the empty and filled
			// layers use the contrast color.
			stars.getDrawable(0).setColorFilter(PelleFenLibrary.getBestContrastColor(ct, currentTheme), PorterDuff.Mode.SRC_ATOP);
			stars.getDrawable(2).setColorFilter(PelleFenLibrary.getBestContrastColor(ct, currentTheme), PorterDuff.Mode.SRC_ATOP);
			LinearLayout dialogcloseContainer = (LinearLayout) rateDialog.findViewById(R.id.dialogcloseContainer);
			dialogcloseContainer.setBackgroundColor(sectionColor);

			LinearLayout dialogFooter2 = (LinearLayout) rateDialog.findViewById(R.id.dialogFooter);
			Drawable footerDrawable2;
			footerDrawable2 = ContextCompat.getDrawable(ct, R.drawable.dialog_rating_footer_bottom_corner);

			footerDrawable2.setColorFilter(new PorterDuffColorFilter(sectionColor, PorterDuff.Mode.SRC_ATOP));
			dialogFooter2.setBackground(footerDrawable2);

			buttonOK2.setTextColor(PelleFenLibrary.getBestContrastColor(ct, currentTheme));
			dialogclose.setTextColor(PelleFenLibrary.getBestContrastColor(ct, currentTheme));
			ratingBar.setRating(rate);
			ratingBar.setIsIndicator(true);
			final  RatingModel ratingModel2 = new RatingModel();
			ratingModel2.rate = rate2;
			ratingModel2.startDate= ratingProcessStartDate;

			LinearLayout ratingBarContainer = (LinearLayout) rateDialog.findViewById(R.id.ratingBarContainer);

			ratingBarContainer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the stars returns to step 1 so the rating can be changed.
					ratingDialogProcess(ct, 1, 0);
				}
			});
			dialogclose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					rateDialog.dismiss();
					rateDialogIsShowing = false;
					// Closing without a comment still finishes the process and sends the rating
					// with no comment date.
					currentUser.userCanRateApp = false;
					canLaunchRateProcess = false;
					dialogPreferencesEditor.putBoolean("userCanRateApp", currentUser.userCanRateApp);
					dialogPreferencesEditor.putBoolean("userCanRateAppLocal", false);
					dialogPreferencesEditor.putString("userCanRateAppLocalReminderDate", "");
					dialogPreferencesEditor.commit();
					ratingProcessFinishDate = new Date();
					ratingModel2.rateDate=ratingProcessRateDate;
					ratingModel2.finishDate=ratingProcessFinishDate;

					DrataroApiClient drataroClient = new DrataroApiClient();
					Map<String, String> params = new HashMap<String,String>();
					ratingModel2.keepPhoneInfos(ct);
					params.put("data", ratingModel2.parseToJsonString());
					params.put("process_completed","1");
					drataroClient.senRequest(ct,params);
				}
			});
			buttonOK2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Get runtime service from Activity
					InputMethodManager imm = (InputMethodManager) ct.getSystemService(Activity.INPUT_METHOD_SERVICE);
					// Check if no view has focus
					View view = ((Activity) ct).getCurrentFocus();
					if (view != null) {
						imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					}
					rateDialog.dismiss();
					rateDialogIsShowing = false;

					currentUser.userCanRateApp = false;
					canLaunchRateProcess = false;
					dialogPreferencesEditor.putBoolean("userCanRateApp", currentUser.userCanRateApp);
					dialogPreferencesEditor.putBoolean("userCanRateAppLocal", false);
					dialogPreferencesEditor.putString("userCanRateAppLocalReminderDate", "");
					dialogPreferencesEditor.commit();

					ratingProcessCommentDate = new Date();
					ratingProcessFinishDate = new Date();

					ratingModel2.rateDate=ratingProcessRateDate;
					ratingModel2.commentDate=ratingProcessCommentDate;
					ratingModel2.finishDate=ratingProcessFinishDate;
					// The comment is sent together with the rating and all four step dates.
					ratingModel2.comment = dialogcomments.getText()+"";
					DrataroApiClient drataroClient = new DrataroApiClient();
					Map<String, String> params = new HashMap<String,String>();
					ratingModel2.keepPhoneInfos(ct);
					params.put("data", ratingModel2.parseToJsonString());
					params.put("process_completed","1");
					drataroClient.senRequest(ct,params);
				}
			});
		break;
		}
		case 3 : {
			rateDialog.setContentView(R.layout.rate_good);
			Button okButton = (Button) rateDialog.findViewById(R.id.dialogOk);
			final RatingBar ratingBar1 = (RatingBar) rateDialog.findViewById(R.id.ratingBar);
			LayerDrawable ratingStars = (LayerDrawable) ratingBar1.getProgressDrawable();

			ratingStars.getDrawable(2).setColorFilter(sectionColor, PorterDuff.Mode.SRC_ATOP);
			ratingBar1.setRating(rate);
			ratingBar1.setIsIndicator(true);

			// The flags are cleared as soon as step 3 is shown; the OK button persists them.
			currentUser.userCanRateApp = false;
			canLaunchRateProcess = false;

			final RatingModel ratingModel3 = new RatingModel();
			ratingModel3.rate= (int) rate;
			ratingModel3.startDate= ratingProcessStartDate;
			LinearLayout dialogFooter3 = (LinearLayout) rateDialog.findViewById(R.id.dialogFooter);
			Drawable footerDrawable3;
			footerDrawable3 = ContextCompat.getDrawable(ct, R.drawable.dialog_rating_footer_bottom_corner);

			footerDrawable3.setColorFilter(new PorterDuffColorFilter(sectionColor, PorterDuff.Mode.SRC_ATOP));
			dialogFooter3.setBackground(footerDrawable3);
			okButton.setTextColor(PelleFenLibrary.getBestContrastColor(ct, currentTheme));
			okButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					rateDialog.dismiss();
					rateDialogIsShowing = false;
					dialogPreferencesEditor.putBoolean("userCanRateApp", currentUser.userCanRateApp);
					dialogPreferencesEditor.putBoolean("userCanRateAppLocal", false);
					dialogPreferencesEditor.putString("userCanRateAppLocalReminderDate", "");
					dialogPreferencesEditor.commit();
					ratingProcessFinishDate = new Date();
					ratingModel3.rateDate=ratingProcessRateDate;
					ratingModel3.finishDate=ratingProcessFinishDate;

					DrataroApiClient drataroClient = new DrataroApiClient();
					Map<String, String> params = new HashMap<String,String>();
					ratingModel3.keepPhoneInfos(ct);
					params.put("data", ratingModel3.parseToJsonString());
					params.put("process_completed","1");
					drataroClient.senRequest(ct,params);
					final String appPackageName = ct.getPackageName(); // getPackageName() from Context or Activity object
					try {
						// Opens the store app for this package and falls back to the web store
						// page when no app handles that intent.
						ct.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
					} catch (ActivityNotFoundException anfe) {
						ct.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
					}
				}
			});

			break;
		}
		default:
			break;
		}
		// One-time window setup when the dialog is first shown. Back is consumed and outside
		// touches are ignored, so only the dialog buttons can close it. The 0.8 dim and
		// transparent background are applied after show.
		if(!rateDialogIsShowing && rateDialog != null){
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			Window window = rateDialog.getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			lp.copyFrom(window.getAttributes());
			lp.dimAmount=0.8f;
			rateDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface arg0, int keyCode,KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						Log.i("drataro_amah", "kzFormActivtity  onBackPressed ");
						return true;
					}
					return false;
				}
			});
			rateDialog.setCanceledOnTouchOutside(false);
			rateDialog.show();
			rateDialogIsShowing = true;
			window.setBackgroundDrawableResource(R.color.transparent);
			window.setAttributes(lp);
		}
	}

	private void setRatingStarColor(Drawable drawable, @ColorInt int color) {
		// Tints the drawable on Lollipop and later; on older releases it uses an SRC_IN color
		// filter.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
		    DrawableCompat.setTint(drawable, color);
		} else {
		    drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
		}
	}

}
