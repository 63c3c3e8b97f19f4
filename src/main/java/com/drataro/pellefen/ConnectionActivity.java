/*
 * Shows the sign-in screen, fills it from shared preferences, and signs the user in against a
 * server on a worker thread. onCreate loads the stored credentials, colours and state into fields,
 * styles the views, and wires the listeners. The connect button checks connectivity, whether the
 * server URL may change, and whether the URL's host ends with an allowed name, and only then calls
 * doLogin. doLogin calls PelleFenLibrary.autorization, copies PelleFenLibrary.currentUser into the
 * fields, saves them through changePersistentValue, and reports through displayResult.
 * displayResult updates the views on the UI thread and finishes the activity when userState is 1.
 */
package com.drataro.pellefen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.drataro.pellefen.utilities.PelleFenLibrary;
import com.drataro.pellefen.utilities.DrataroLibrary;

import java.io.File;
import java.util.Locale;

import org.apache.http.params.HttpConnectionParams;

public class ConnectionActivity extends Activity {
	private static final String LOG_TAG = "ConnectionActivity";
	private EditText loginView ;
	private EditText passwordView ;
	private EditText globalCodeView ;
	private TextView nameConnected;
	private String firstName, lastName, login, password, globalCode ;
	private boolean useMainServer, isAdmin ;
	/**
	 * userState is 1 for an authorized user and 2 for an unauthorized one; any other value is
	 * shown as not connected, both here and in doLogin.
	 */
	private int userState, customerId, userId,  sectionColor, sectionTextColor;
	/**
	 * These are kept as long because preferences store colours with getLong, and they are cast to
	 * int wherever a view needs them.
	 */
	private long backgroundColor, textColor;
	private SharedPreferences settings ;
	private TextView passwordForgotten, serverUrlTv ;
	private TextView resultConnection ;
	private String usersList, classClosed, serverUrl, displayLogo, token, serverTheme ;
	private boolean forceStyle ;
	private CheckBox useMainServerTv ; 
	/**
	 * Becomes true when the OK button of the license dialog is tapped; doLogin reads it to decide
	 * whether to report the result when nameAdminCode is "slm".
	 */
	private boolean alreadyMessageLicense = false ;

	/**
	 * Comes from the launching intent; when true, onCreate ends by clicking the connect button
	 * itself.
	 */
	private boolean autoconnect = false ;
	private LinearLayout mainLinear, loginTextContainer, connectionUserContainer ;
	private TextView loginText, loginTextIcon, connectionUser, connectionUserIcon ;
	/**
	 * Icons are drawn with this asset font, and each glyph is taken from a string resource looked
	 * up by name.
	 */
	Typeface fontAwesome ;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    PelleFenLibrary.setContentViewBarColorsAndTitle(this, R.layout.connection, getString(R.string.connection));
	    
	  
       // getExtras() is not null here because hasExtra has just returned true.
       if (getIntent().hasExtra("autoconnect")) autoconnect=getIntent().getExtras().getBoolean("autoconnect") ;
       
       fontAwesome = Typeface.createFromAsset(getAssets(), "fontawesome-webfont.ttf");
       
	   settings = DrataroLibrary.getSharedPreferences(this);
	 	
	   // Each key falls back to its default when absent, so a first launch shows empty fields.
	   login         = settings.getString("login", "") ;
       password      = settings.getString("password", "") ;
       globalCode      = settings.getString("globalCode", "") ;
       
       firstName     = settings.getString("firstName", "") ;
       lastName      = settings.getString("lastName", "") ;
       displayLogo = settings.getString("displayLogo", "N");
       // Ids and state are stored as longs, and the cast to int keeps only the low 32 bits.
       userState     = (int)settings.getLong("userState", 0) ;
       customerId   = (int)settings.getLong("customerId", 0) ;
       userId   = (int)settings.getLong("userId", 0) ;
       
       // The int literal 0xFFFFFFFF is -1, so the default is -1L, and casting it back gives an int
       // with every bit set.
       backgroundColor  = (int)settings.getLong("backgroundColor", 0xFFFFFFFF) ;
       textColor = (int)settings.getLong("textColor", 0xFF000000) ;
       sectionColor      = (int)settings.getLong("sectionColor", 0xFF000000) ;
       sectionTextColor    = (int)settings.getLong("sectionTextColor", 0xFFFFFFFF) ;
       usersList    = settings.getString("usersList","") ;
       useMainServer  = settings.getBoolean("useMainServer", true) ;
       isAdmin = settings.getBoolean("isAdmin", false) ;
      
       // With nothing saved, the main URL from resources is used.
       serverUrl  = settings.getString("serverUrl", getString(R.string.mainUrl_Android)) ;
       classClosed = settings.getString("classClosed", "") ;
		 
       mainLinear = (LinearLayout)findViewById(R.id.mainLinear) ;
       mainLinear.setBackgroundColor((int)backgroundColor) ;
       
       loginTextContainer = (LinearLayout)findViewById(R.id.loginTextContainer) ;
       loginText = (TextView)findViewById(R.id.loginText) ;
       loginTextIcon = (TextView)findViewById(R.id.loginTextIcon) ;
       connectionUserContainer = (LinearLayout)findViewById(R.id.connection_user_container) ;
       connectionUser = (TextView)findViewById(R.id.connection_user) ;
       connectionUserIcon = (TextView) findViewById(R.id.connection_user_icon) ;
       
       loginTextIcon.setTypeface(fontAwesome);
       // getIdentifier resolves the resource by name at run time, so a string named fa_lock must
       // exist or getString cannot find it.
       int fa_lock_int = getResources().getIdentifier("fa_lock", "string", getPackageName()) ;
       loginTextIcon.setText(getString(fa_lock_int));
       loginTextContainer.setBackgroundColor(sectionColor);
       loginText.setTextColor(sectionTextColor);
       loginTextIcon.setTextColor(sectionTextColor);
       
       connectionUserIcon.setTypeface(fontAwesome);
       int fa_user_int = getResources().getIdentifier("fa_user", "string", getPackageName()) ;
       connectionUserIcon.setText(getString(fa_user_int));
       connectionUserContainer.setBackgroundColor(sectionColor);
       connectionUser.setTextColor(sectionTextColor);
       connectionUserIcon.setTextColor(sectionTextColor);
       
       ((TextView) findViewById(R.id.connection_login)).setTextColor((int)textColor) ;
       ((TextView) findViewById(R.id.connection_password)).setTextColor((int)textColor) ;
       ((TextView) findViewById(R.id.connection_global_code)).setTextColor((int)textColor) ;
       ((TextView)findViewById(R.id.use_main_server_tv)).setTextColor((int)textColor) ;
       ((TextView)findViewById(R.id.server_url_tv)).setTextColor((int)textColor) ;
       this.resultConnection = (TextView)findViewById(R.id.resultConnection) ;
       this.resultConnection.setTextColor((int)textColor) ;
   	
       nameConnected = (TextView)findViewById(R.id.nameConnected)  ;
       nameConnected.setTextColor((int)textColor) ;
       
       // A stored state other than 1 or 2 leaves resultConnection with its layout text.
       if (userState == 1) {
       	nameConnected.setText(firstName+" "+lastName) ;
       	resultConnection.setText(R.string.connection_authorized) ;
       } else if (userState == 2) {
       	nameConnected.setText(firstName+" "+lastName) ;
       	resultConnection.setText(R.string.connection_unauthorized) ;
       } else {
       	nameConnected.setText(R.string.connection_unconnected) ;
       }

       loginView = (EditText)findViewById(R.id.login);
       loginView.setText(this.login) ;
       passwordView = (EditText)findViewById(R.id.password);
       passwordView.setText(this.password) ;
       globalCodeView = (EditText)findViewById(R.id.globalCode);
       globalCodeView.setText(this.globalCode) ;
       
       useMainServerTv = (CheckBox)findViewById(R.id.use_main_server) ;
       useMainServerTv.setChecked(useMainServer) ;
       // The listener is attached after setChecked, so restoring the saved state fires no callback
       // while serverUrlTv is still unassigned.
       useMainServerTv.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The connect button reads the text of serverUrlTv, not serverUrl, so this text
				// decides which server is tried next.
				useMainServer = isChecked ;
				serverUrlTv.setEnabled(!isChecked) ;
				if (isChecked) {
					serverUrlTv.setText(R.string.mainUrl_Android) ;
				} else {
					serverUrlTv.setText(serverUrl) ;
				}
			}
		}) ;
       
       serverUrlTv = (TextView)findViewById(R.id.server_url) ;
       // The URL can be edited only while the main server is not chosen.
       serverUrlTv.setEnabled(!useMainServer) ;
       serverUrlTv.setText(serverUrl) ;   
       
       // For any brand other than DRATARO, the server choice rows are hidden, so the stored or
       // default URL is always the one used.
       if (!getString(R.string.brandName).equals("DRATARO")) {

    	   // These casts require both views to be direct children of a TableRow in the layout.
    	   TableRow useMainServerRow = (TableRow)useMainServerTv.getParent() ;
    	   useMainServerRow.setVisibility(View.GONE) ;
    	   
    	   TableRow serverUrlRow = (TableRow)serverUrlTv.getParent() ;
    	   serverUrlRow.setVisibility(View.GONE) ;   
       }
       
       passwordForgotten = (TextView)findViewById(R.id.password_forgotten) ;
 		passwordForgotten.setTextColor(sectionColor);
 		 
 		
 		passwordForgotten.setOnClickListener(new View.OnClickListener() {
 			
 			@Override
 			public void onClick(View v) {
 			    // The device language is appended as a query parameter; for example, a French
 			    // locale adds "?lang=fr".
 			    if (DrataroLibrary.isOnline(ConnectionActivity.this)) {
 					String langue = Locale.getDefault().getLanguage();
 					String passwordForgotLink = getString(R.string.passWordForgottenBOLink)  + "?lang=" + langue;
 					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(passwordForgotLink));
 			    	Log.i("drataro_amah", "passwordForgotLink = " + passwordForgotLink) ;
 					startActivity(browserIntent);
 			    } else {
 			    	Toast.makeText(ConnectionActivity.this, R.string.no_connection_internet, Toast.LENGTH_LONG).show() ;
 			    }
 			}
 		});
 		
        Button button = (Button) findViewById(R.id.connect); 
        button.setOnClickListener(new View.OnClickListener() {
           @Override
          	public void onClick(View v) {
        	  String temporaryUrl = serverUrlTv.getText().toString() ;
        	  // getDir creates the directory if it is missing, so list() normally gives an empty
        	  // array rather than null; null is still treated as empty.
        	  File backupPendingFile = getDir("formattente", Activity.MODE_PRIVATE) ;
        	  if (DrataroLibrary.isOnline(ConnectionActivity.this)) {
        		  login = loginView.getText().toString() ;
        		  password = passwordView.getText().toString() ;
        		  globalCode = globalCodeView.getText().toString() ;
        		  // The server can only be changed when no form is waiting to be sent
        		  boolean canChangeServerUrl = false ;
        		  // Keeping the current URL is always allowed, even while forms are pending.
        		  if (serverUrl.equals(temporaryUrl)) {
        			  canChangeServerUrl = true ;
        		  } else {
	        		  String[] contenuDirectory = backupPendingFile.list() ;
	        		  if (contenuDirectory==null || contenuDirectory.length==0) {
	        			  canChangeServerUrl = true ;
	        		  }
        		  }
        		  if (canChangeServerUrl) { 
        			  // serverUrl is only replaced once the URL has been validated, so a rejected
        			  // URL is not kept in memory.
        			  boolean canUseServer = false ;
        			  String[] allowServers = getResources().getStringArray(R.array.allowServers) ;
        			  for (int i=0 ; i<allowServers.length ; i++) {
        				  String endOfUrl = allowServers[i] ;
        				  // Dots are escaped so they match only a literal dot; other characters in
        				  // an entry are still read as regex syntax.
        				  endOfUrl = endOfUrl.replace(".", "\\.") ;
        				  // The allowed name must end the host: only whole labels may stand before it.
        				  String dynamicRegex = "^[a-z]+://([^/?#@]+\\.)?" + endOfUrl + "$" ;
        				  if (temporaryUrl.matches(dynamicRegex)) {
        					  canUseServer = true ;
        					  break ;
        				  }
        			  }
        			  if (canUseServer) {
        				  serverUrl = temporaryUrl ; 
        				  doLogin() ;
        			  } else {
        				  // serverUrl keeps its previous value, so the field and the saved URL now
        				  // differ until the next attempt.
        				  resultConnection.setText(R.string.unknown_server) ;
        			  }
        		  } else {
        			  Toast.makeText(ConnectionActivity.this, R.string.cant_connect_pending_data, Toast.LENGTH_LONG).show() ;
        		  } 
        	  } else {
        		  Toast.makeText(ConnectionActivity.this, R.string.connection_no_internet, Toast.LENGTH_LONG).show() ;
        	  }
        	  // The keyboard is hidden on every path, including failures.
        	  hideKeyboard() ;
  
           }
        });
        
        // performClick runs the same handler, so autoconnect goes through all the same checks.
        if (autoconnect) button.performClick() ;
        
	}
	
	private void hideKeyboard() {  
	    InputMethodManager inputMethodManager = (InputMethodManager)  this.getSystemService(Activity.INPUT_METHOD_SERVICE);  
	    inputMethodManager.hideSoftInputFromWindow(loginView.getWindowToken(), 0);
	    inputMethodManager.hideSoftInputFromWindow(passwordView.getWindowToken(), 0);  
	    inputMethodManager.hideSoftInputFromWindow(globalCodeView.getWindowToken(), 0);
	    inputMethodManager.hideSoftInputFromWindow(serverUrlTv.getWindowToken(), 0);  
	}
	
	
	/**
	 * The authorization call and file deletions run on a new thread, off the UI thread, and all
	 * view updates are posted back through runOnUiThread.
	 */
	private void doLogin() {
		Thread thread = new Thread() {
			public void run() {
				// A Looper is prepared so that the dialogs and Toasts created on this worker
				// thread can be built. Looper.loop() at the end runs until any dialog shown here
				// is dismissed, then the thread terminates.
				Looper.prepare();
				// This tells the end of run whether to quit the Looper at once or to leave that to
				// a dialog's dismiss listener.
				boolean dialogShown = false ;
		
		    	// Sets a 15000 ms, or 15 s, connect timeout on the parameters of the client
		    	// returned here.
		    	HttpConnectionParams.setConnectionTimeout(DrataroLibrary.getNewHttpClient().getParams(), 15000);
		    	
		    	
				try {
					// Clears every notification this app has posted; any failure is printed and
					// ignored so login goes on.
					NotificationManager mNotificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE) ;
                    mNotificationManager.cancelAll();
                } catch (Exception e) {
                    e.printStackTrace();
                }
	                
				try {
					// commit() writes synchronously, so both keys are gone before authorization
					// runs.
					SharedPreferences.Editor editor = settings.edit() ;
				       editor.remove("customerBackgroundColor") ;
				       editor.remove("customerTextColor") ;
				       editor.commit() ;
				             
				    //Recuperation de l'auto
					String nameAdminCode = "" ;
				    // Only the exact result "ok" counts as success; otherwise the branch is chosen
				    // by currentUser.reason.
				    String autor = PelleFenLibrary.autorization(getApplicationContext(), login, password, globalCode, true, serverUrl) ;
				  
				    
				    if (autor.equals("ok")) {
				    	userState = PelleFenLibrary.currentUser.state ;  
                        firstName = PelleFenLibrary.currentUser.firstName;
                        lastName = PelleFenLibrary.currentUser.lastName;
                        displayLogo = PelleFenLibrary.currentUser.displayLogo;
                 		// The ids arrive as Long objects and are narrowed to int to match the
                 		// fields and preferences.
                 		customerId = (int) PelleFenLibrary.currentUser.customerId.longValue() ;
                 		userId = (int) PelleFenLibrary.currentUser.userId.longValue() ;
                		classClosed = PelleFenLibrary.currentUser.classClosed ;
                 		isAdmin = PelleFenLibrary.currentUser.isAdmin ;
                        login = PelleFenLibrary.currentUser.login;
                        password = PelleFenLibrary.currentUser.password;
                        globalCode = PelleFenLibrary.currentUser.globalCode;
                        backgroundColor =  PelleFenLibrary.currentUser.backgroundColor ;
                        textColor =  PelleFenLibrary.currentUser.textColor ;
                      	usersList = PelleFenLibrary.currentUser.usersList ;
                      	forceStyle = PelleFenLibrary.currentUser.forceStyle ;
                      	serverTheme = PelleFenLibrary.currentUser.serverTheme ;
                      	token = PelleFenLibrary.currentUser.token ;
 
                        			        
                 		boolean needSecondGETonList = PelleFenLibrary.currentUser.userColorAreDefined ;
                 		
                 		// Each call stores serverUrl and useMainServer, resets both update times,
                 		// and saves currentUser.
                 		changePersistentValue(needSecondGETonList) ;
                 		changePersistentValue(PelleFenLibrary.currentUser.userColorAreDefined) ;
                 		// An "slm" value here holds back the result display further down unless
                 		// alreadyMessageLicense is already true.
                 		nameAdminCode = PelleFenLibrary.currentUser.suspendedLicenseMessage ;
  
                        if (PelleFenLibrary.currentUser.displayMessageLicense) {
                        	// The dialog is built on this worker thread, which works because a
                        	// Looper was prepared; setCancelable(false) means only OK closes it.
                        	AlertDialog.Builder builder = new AlertDialog.Builder(ConnectionActivity.this);
        				    builder.setTitle(R.string.message_important);
        				    builder.setMessage(R.string.license_problem)
        				           .setCancelable(false)
        				           .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
        				               public void onClick(DialogInterface dialog, int id) {
        				            	   alreadyMessageLicense = true ;
        				            	   Intent problemLicenseActivity = new Intent(ConnectionActivity.this, ProblemLicenseActivity.class) ;
        				            	   startActivity(problemLicenseActivity) ;
        				               }
        				           });
        				    AlertDialog alert = builder.create();
        				    // The dismiss listener is attached before show so that closing the
        				    // dialog ends this thread's Looper.loop().
        				    quitLooperOnDismiss(alert) ;
        				    alert.show();
        				    dialogShown = true ;
                        }
                        
						  // Delete the form backups
						  try {
							// After a successful login, every file in "formbackup" is deleted; if
							// list() returns null, the loop throws and the empty catch skips the
							// deletion.
							File directory = getDir("formbackup",Activity.MODE_PRIVATE) ;
							String[] files = directory.list() ;
							for (int i=0 ; i<files.length ; i++) {
								File backupForm = new File(directory, files[i]) ;
								backupForm.delete() ;
							}
						  } catch (Exception e) {}
						  
						  ///// DELETE LAST BACKUP
						  	try {
						  		// The draft file tempBackup.xml is removed too, if it exists.
						  		File directory = getDir("formdraft",Activity.MODE_PRIVATE) ;
						  		File backupFile = new File(directory, "tempBackup.xml") ;
						  		if (backupFile.exists()) {
						  			Log.i("debugbackup", "afterConnexion backup file exists") ;
						  			backupFile.delete() ;
						  		}
						  	} catch (Exception e) {}
					} else if (PelleFenLibrary.currentUser.reason.equals("sl")) {
						userState = 2 ;
						
						AlertDialog.Builder builder = new AlertDialog.Builder(ConnectionActivity.this);
					    builder.setTitle(R.string.message_important);
					    builder.setMessage(R.string.license_problem_blocked_message)
					           .setCancelable(false)
					           .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
					               public void onClick(DialogInterface dialog, int id) {
					            	   ConnectionActivity.this.finish() ;
					               }
					           });
					    AlertDialog alert = builder.create();
					    quitLooperOnDismiss(alert) ;
					    alert.show();
					    dialogShown = true ;
					    	
					} else {
                        // On any other answer, the fields are refreshed from currentUser and
                        // serverUrl is reset to the main URL, so a custom URL that failed is not
                        // saved.
                        userState = PelleFenLibrary.currentUser.state;
                        firstName = PelleFenLibrary.currentUser.firstName;
                        lastName = PelleFenLibrary.currentUser.lastName;
                        displayLogo = PelleFenLibrary.currentUser.displayLogo;
               		    customerId =  (int) PelleFenLibrary.currentUser.customerId.longValue() ;
             			userId =  (int) PelleFenLibrary.currentUser.userId.longValue() ;
             			login =  PelleFenLibrary.currentUser.login;
             			password =  PelleFenLibrary.currentUser.password;
             			globalCode =  PelleFenLibrary.currentUser.globalCode;
             			backgroundColor = PelleFenLibrary.currentUser.backgroundColor;
             			textColor = PelleFenLibrary.currentUser.textColor;
             			usersList = PelleFenLibrary.currentUser.usersList;
             			forceStyle = PelleFenLibrary.currentUser.forceStyle;
             			serverTheme = PelleFenLibrary.currentUser.serverTheme;
             			token = PelleFenLibrary.currentUser.token;
             			classClosed = PelleFenLibrary.currentUser.classClosed ;
                        serverUrl = getString(R.string.mainUrl_Android) ;
                        boolean needSecondGETonList = false ;
                        changePersistentValue(needSecondGETonList) ;
					}
				    // The result is reported unless nameAdminCode equals "slm" and
				    // alreadyMessageLicense is false; with "" or with the "sl" branch, it is
				    // always reported.
				    if (alreadyMessageLicense || !nameAdminCode.equals("slm")) {
						// userState is passed as the result code to the activity that started this
						// one.
						setResult(userState) ;
						
						PelleFenLibrary.defineAppColors(ConnectionActivity.this) ;
			            	            
						if (userState == 2) {
						    displayResult(getText(R.string.connection_unauthorized).toString(), firstName+" "+lastName);
						} else if (userState == 1) {
							try {
								 Log.w(LOG_TAG, "AVANT") ;
								 // A failure to register for notifications is only printed, so the
								 // authorized result is still shown.
								 DrataroLibrary.registerNotification(ConnectionActivity.this, userId, customerId);
								 Log.w(LOG_TAG, "APRES") ;
							} catch (Exception e) {	
							     e.printStackTrace() ;
							}
	
							 displayResult(getText(R.string.connection_authorized).toString(), firstName+" "+lastName);
							
						} else {
							 Log.w(LOG_TAG, "userState = " + userState) ;
	
							// With an unknown state, the result line is emptied and the name label
							// shows the unknown-user message.
							displayResult("", getText(R.string.connection_unknown_user_Android).toString());
						}
				    }
				    
				    
				    
				} catch (Exception e) {
	      		  	// Any exception from authorization or saving ends up here and only changes the
	      		  	// result text on the UI thread.
	      		  	e.printStackTrace() ;
	          		Log.w("drataro_amah", " connexion error " + e.getMessage()) ;
	          		runOnUiThread(new Runnable(){
	          			
	          			public void run() {
	          	    		resultConnection.setText(R.string.connection_unable_connect) ;
	          			}
	          		}) ;
	          	}
				
	          	// With no dialog, quitting before loop() makes loop() return at once and the
	          	// thread ends. Otherwise loop() handles dialog events until the dismiss listener
	          	// quits it.
	          	if (!dialogShown) Looper.myLooper().quit();
	          	Looper.loop();
			
			}
		};
		thread.start() ;
	}
	
	/**
	 * The dismiss callback runs on the thread whose Looper created the dialog, here the doLogin
	 * worker, so myLooper() is that worker's Looper.
	 */
	private void quitLooperOnDismiss(AlertDialog alert) {
		alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				Looper.myLooper().quit();
			}
		});
	}

	/**
	 * The text is set on the UI thread, and userState is read when the Runnable runs; a value of 1
	 * closes the activity after showing the result.
	 */
	private void displayResult(final String is_connected, final String name_connected) {
		runOnUiThread(new Runnable(){
			public void run() {
				ConnectionActivity.this.resultConnection.setText(is_connected);
				nameConnected.setText(name_connected) ;
				if (userState == 1) ConnectionActivity.this.finish() ;
			}
		}) ;
	}
	
	/**
	 * Writes serverUrl, sets updateTime and updateTimeList to "0", stores useMainServer, and has
	 * currentUser save itself; commit() makes the writes synchronous.
	 */
	private void changePersistentValue(boolean somethingDefined) {
		SharedPreferences.Editor editor = settings.edit() ;
	    editor.putString("serverUrl", this.serverUrl) ;
	    
	    PelleFenLibrary.currentUser.save(getApplicationContext()) ;
	    		
		editor.putString("serverUrl", this.serverUrl) ;
		editor.putString("updateTime", "0") ;
        editor.putString("updateTimeList", "0") ;
        editor.putBoolean("useMainServer", this.useMainServer) ;
        
        editor.commit() ;
        
	}


}
