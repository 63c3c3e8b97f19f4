/*
 * Opens ImageZoomActivity for one image when either a view or a dialog button is clicked. Both
 * onClick overloads call startIntent, which passes the stored path and position as the img_path
 * and current_position extras.
 */
package com.drataro.pellefen.listeners;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.drataro.pellefen.ImageZoomActivity;

public class OnImageViewCliskListener implements View.OnClickListener,
		DialogInterface.OnClickListener {
	private Context ctx;
	/**
	 * Stays 0 when the two-argument constructor is used.
	 */
	private int currentPosition = 0;
	private String img_path;
	
	public OnImageViewCliskListener(Context ctx, String img_path) {
		this.img_path = img_path;
		this.ctx = ctx;
	}
	
	public OnImageViewCliskListener(Context ctx, String img_path, int currentPosition) {
		this.img_path = img_path;
		this.ctx = ctx;
		this.currentPosition = currentPosition;
	}

	@Override
	public void onClick(View v) {
		startIntent();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		startIntent();
	}

	public void startIntent() {
		Intent zoomIntent = new Intent(ctx, ImageZoomActivity.class);
		zoomIntent.putExtra("img_path", img_path);
		zoomIntent.putExtra("current_position", currentPosition);
		// Needed when ctx is not an Activity, such as the application context.
		zoomIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(zoomIntent);
	}
}
