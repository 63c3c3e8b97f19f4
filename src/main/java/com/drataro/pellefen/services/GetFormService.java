/*
 * Runs a background timer that downloads form definitions every 12 hours for the user stored in
 * shared preferences. onCreate resets the isSending flag, creates a fresh Timer and starts a
 * HandlerThread. Each onStartCommand posts a message to that thread, and ServiceHandler schedules
 * PushTask on the timer only for the first message. PushTask reads userState, customerId, userId
 * and displayLogo from preferences. It calls PelleFenLibrary.getFormsDef only when userState is 1
 * and the device is online, and the download is guarded by the isDownloadingForms flag of
 * ServiceSingleton.
 */
package com.drataro.pellefen.services;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import com.drataro.pellefen.PelleFenApplication;
import com.drataro.pellefen.utilities.PelleFenLibrary;
import com.drataro.pellefen.utilities.DrataroLibrary;
import com.drataro.pellefen.utilities.ServiceSingleton;

import java.util.Timer;
import java.util.TimerTask;

// Service de mise à jour de la liste des formulaires + formulaires partagés (toutes les 12 heures)
public class GetFormService extends Service {

	/**
	 * Static, so it is shared by service instances; onCreate replaces it because a cancelled Timer
	 * cannot schedule new tasks.
	 */
	private static Timer timer = new Timer();
	protected PelleFenApplication app;

	private long userId;
	private long customerId;
	private String displayLogo;
	private long userState;

	@Override
	public void onCreate() {

		// Clears the flag that makes PelleFenService skip sending, so the flag starts false
		// whenever the service is created.
		SharedPreferences.Editor editor = DrataroLibrary.getSharedPreferences(this).edit();
		editor.putBoolean("isSending", false);
		editor.commit();

		app = (PelleFenApplication) getApplication();

		timer = new Timer();
		// gestion correcte des threads
		HandlerThread thread = new HandlerThread("ServiceStartArguments",
				Process.THREAD_PRIORITY_BACKGROUND);
		thread.start();
		// On récupére le lopper du thread qu'on vient de lancer.
		mServiceLooper = thread.getLooper();

		// On créé un handler associé au looper
		mServiceHandler = new ServiceHandler(mServiceLooper);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// Each start command posts one message; only the first message schedules the repeating
		// task on the timer, so repeated starts do not stack duplicate tasks.
		Message msg = mServiceHandler.obtainMessage();
		msg.arg1 = startId;
		mServiceHandler.sendMessage(msg);
		// On dit au système de recréer le service s'il est détruit
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		timer.cancel();
		mServiceLooper.quit();
	}

	private Looper mServiceLooper;
	private ServiceHandler mServiceHandler;
	/**
	 * Read and set only in handleMessage, which runs on the single handler thread, so the check
	 * needs no locking.
	 */
	private boolean taskScheduled = false;

	private final class ServiceHandler extends Handler {
		public ServiceHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			if (taskScheduled) {
				return;
			}
			taskScheduled = true;
			// 12 * 60 * 60 * 1000 = 43,200,000 ms, so the first download happens 12 hours after
			// the first start, not immediately, and then every 12 hours.
			timer.scheduleAtFixedRate(new PushTask(), (12 * 60 * 60 * 1000),
					(12 * 60 * 60 * 1000));
		}
	}

	// Télécharge périodiquement les définitions des formulaires
	private class PushTask extends TimerTask {

		private Handler updateUI = new Handler() {
			@Override
			public void dispatchMessage(Message msg) {
				super.dispatchMessage(msg);
			}
		};

		@Override
		public void run() {

			SharedPreferences sharedPreferences = DrataroLibrary
					.getSharedPreferences(GetFormService.this);

			userState = (int) sharedPreferences.getLong("userState", 0);
			customerId = (int) sharedPreferences.getLong("customerId", 0);
			userId = (int) sharedPreferences.getLong("userId", 0);
			displayLogo = sharedPreferences.getString("displayLogo", "N");

			// Only a userState of 1 triggers a download; with no stored value it reads 0 and the
			// task does nothing.
			if (userState == 1) {

				updateUI.sendEmptyMessage(0);

				if (DrataroLibrary.isOnline(GetFormService.this)) {
					getFormsDef();
				}
			}
		}

		private void getFormsDef() {

			try {

				SharedPreferences sharedPreferences = DrataroLibrary
						.getSharedPreferences(GetFormService.this);
				// Skips the download when another caller has marked a download in progress; the
				// singleton is created on first use.
				if (ServiceSingleton.getInstance() == null
						|| !ServiceSingleton.getInstance().isDownloadingForms) {
					if (ServiceSingleton.getInstance() == null) {
						ServiceSingleton.initInstance();
					}
					ServiceSingleton.getInstance().isDownloadingForms = true;
					try {
						PelleFenLibrary.getFormsDef(GetFormService.this,
								String.valueOf(customerId),
								String.valueOf(userId),
								sharedPreferences.getString("updateTime", "0"),
								sharedPreferences.getString("updateTimeList",
										"0"), displayLogo.equals("Y"));
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						// Cleared in finally so a failed download does not block every later run.
						ServiceSingleton.getInstance().isDownloadingForms = false;
					}
				} else {
					Log.w("GetFormService", "telechargement impossible");
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}
}
