/*
 * Turns cloud-messaging callbacks into server registration calls and local notifications. On
 * registration it reads the stored customer and user ids from shared preferences and sends them to
 * the server helper with the registration id and the device id. On unregistration it tells the
 * server only if the registrar has recorded a server registration. An incoming message's "message"
 * extra picks the notification text and the activity opened on tap. On Android O and later the
 * notification goes through a channel; on older versions sound and vibration are set on the
 * notification itself.
 */
package com.drataro.pellefen;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.drataro.pellefen.utilities.DrataroLibrary;
import com.drataro.pellefen.utilities.ServerUtilities;

public class GCMIntentService extends GCMBaseIntentService {
    
    
    public GCMIntentService() {
	super("YOUR_GCM_SENDER_ID");
  }
    
    @Override
    protected void onRegistered(Context context, String registrationId) {
  	    
     Log.w("DRATARO JD", "-- RN -- regId empty 222222");
     
     SharedPreferences settings = DrataroLibrary.getSharedPreferences(this);
     
     String customerId ;
     // An id that was never stored reads as 0, so the server receives the string "0" for it.
     long customer = settings.getLong("customerId", 0);
     customerId = String.valueOf(customer);

     long userId =  settings.getLong("userId", 0);
     
     // Arguments go in this order: registration id, user id, customer id, then the device id from
     // the library.
     ServerUtilities.register(context, registrationId, String.valueOf(userId), customerId,DrataroLibrary.getIdTel(this));
    }
 
    @Override
    protected void onUnregistered(Context context, String registrationId) {
        // The registrar's server flag stops a server call for a device the server never recorded.
        if (GCMRegistrar.isRegisteredOnServer(context)) {
        	ServerUtilities.unregister(context, registrationId);
        } 
       }
 
    @Override
    protected void onMessage(Context context, Intent intent) {
    	Log.e("DRATARO JD","passe message");
        String message = intent.getExtras().getString("message");
        // Before Honeycomb the message is logged and dropped without any notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
        	generateNotification(context, message);
    }
 
    @Override
    protected void onDeletedMessages(Context context, int total) {

    }
 
    @Override
    public void onError(Context context, String errorId) {
    	Log.e("DRATARO JD", "passe message error");

    }
 
    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
    	Log.e("DRATARO JD", "passe message error2");
        return super.onRecoverableError(context, errorId);
    }
    
    /**
     * Création d'une notification.
     */
    private static void generateNotification(Context context, String message) {

    	Intent notificationIntent = null;
    	
    	// Only the values "push" and "license_problem" lead to a posted notification. Each one
    	// swaps the raw value for a localized string and chooses the activity that the tap opens.
    	if (message != null && message.equals("push")){
        	message = context.getString(R.string.history_new_data);
        	notificationIntent = new Intent(context, NewReceptionActivity.class);
        }
        else if (message != null && message.equals("license_problem")){
        	message = context.getString(R.string.message_important);
        	notificationIntent = new Intent(context, ProblemLicenseActivity.class);
        }

    	try {
            // construction du lancement de l'app au clic de la notification
            notificationIntent.setAction(Intent.ACTION_MAIN);
            notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            // Request code 0 with no flags means an existing matching PendingIntent for the same
            // activity is reused, not rebuilt.
            PendingIntent intent = PendingIntent.getActivity(context, 0,
                    notificationIntent, 0);
            if (notificationIntent != null) {
            	 NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            	 Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                 
            	 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                 	String name = context.getString(R.string.histo_push);
                     String description = context.getString(R.string.histo_push);
                     // Default importance lets the system play the sound and vibration set on
                     // the channel.
                     int importance = NotificationManager.IMPORTANCE_DEFAULT;
                     // The id "my_channel_01" must match the setChannelId call below. Creating a
                     // channel that already exists is allowed, and it keeps the sound and
                     // vibration it was first created with.
                     NotificationChannel mChannel = new NotificationChannel("my_channel_01", name, importance);
                 
                     mChannel.setDescription(description);
                     mChannel.enableLights(true);
                     mChannel.enableVibration(true);
                     mChannel.setSound(alarmSound, null);
                     // Times are milliseconds, alternating wait and vibrate: wait 1 s, buzz 1 s,
                     // wait 1 s, and so on.
                     mChannel.setVibrationPattern(new long[] { 1000, 1000, 1000, 1000, 1000 });
                     notificationManager.createNotificationChannel(mChannel);
                 
                 
                     Notification.Builder builder = new Notification.Builder(context);
                    	                        
                     Notification notification = builder
                        	.setContentTitle(context.getString(R.string.appDisplayName))
                        	.setContentText(message)
                        	.setSmallIcon(R.drawable.appicon)
                        	.setChannelId("my_channel_01")
                        	.setContentIntent(intent)
                        	.setAutoCancel(true)
                      		 .build();
                 
                     // Send the notification.                     
                     notificationManager.notify(1, notification);
                 
                 } else {

            	 
	                // Below O there are no channels, so the sound and vibration pattern go on the
	                // notification itself.
	                NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
	                	.setSmallIcon(R.drawable.appicon)
	                	.setContentTitle(context.getString(R.string.appDisplayName))
	                	.setContentText(message)
	                	.setAutoCancel(true)
	                	.setSound(alarmSound )   
	                	.setVibrate(new long[]{1000,1000, 1000, 1000, 1000}); 
	                
	                builder.setContentIntent(intent);
	                Notification notification = builder.build();

	                notificationManager.notify(1, notification);
                 }
            }
        } catch (Exception exc) {
        	// Any failure while building or posting is only printed, and no notification appears.
        	exc.printStackTrace();
        }
	}
    
    
}
