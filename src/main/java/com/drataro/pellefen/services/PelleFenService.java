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

import com.drataro.pellefen.utilities.PelleFenLibrary;
import com.drataro.pellefen.utilities.DrataroLibrary;

import java.util.Timer;
import java.util.TimerTask;

public class PelleFenService extends Service {

	/**
	 * Reassigned in onCreate; an earlier Timer is not cancelled when replaced.
	 */
	private static Timer timer = new Timer();

	@Override
	public void onCreate() {

		// Clears a stale sending flag on creation, because mainTask skips every run while it is
		// true.
		SharedPreferences.Editor editor = DrataroLibrary.getSharedPreferences(this).edit();
		editor.putBoolean("isSending", false);
		editor.commit();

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
		if (!mTaskScheduled) {
			mTaskScheduled = true;
			Message msg = mServiceHandler.obtainMessage();
			msg.arg1 = startId;
			mServiceHandler.sendMessage(msg);
		}
		// On dit au système de recréer le service s'il est détruit
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		mServiceLooper.quit();
		timer.cancel();
	}

	private boolean mTaskScheduled = false;
	private Looper mServiceLooper;
	private ServiceHandler mServiceHandler;

	private final class ServiceHandler extends Handler {
		public ServiceHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// First run after 5 s, then every 15 s; only the first start command schedules it.
			timer.scheduleAtFixedRate(new mainTask(), 5000, (15 * 1000));

		}

	}

	// /pour vérifier le réseau périodiquement afin d'envoyer les formulaires
	private class mainTask extends TimerTask {

		private Handler updateUI = new Handler() {
			@Override
			public void dispatchMessage(Message msg) {
				super.dispatchMessage(msg);
			}
		};

		@Override
		public void run() {
			Log.e("DRATARO", "passage dans le timer");

			boolean isSending = DrataroLibrary.getSharedPreferences(
					PelleFenService.this).getBoolean("isSending", false);

			// Sends only when no send is in progress and the device is online.
			if (!isSending && DrataroLibrary.isOnline(PelleFenService.this)) {

				updateUI.sendEmptyMessage(0);

				PelleFenLibrary.sendAllForms(PelleFenService.this);

			} else if (isSending) {
				Log.e("DRATARO", "Sending = true, on envoie pas");
			}
		}

	}

}
