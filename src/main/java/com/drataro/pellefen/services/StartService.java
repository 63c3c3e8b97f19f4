/*
 * Starts PelleFenService for every broadcast it receives; further starts do not schedule a second
 * timer task.
 */
package com.drataro.pellefen.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class StartService extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent) {
    	context.startService(new Intent(context, PelleFenService.class));
    }
}
