/*
 * Exposes methods to the slide page's JavaScript under the name "Android". The navigation methods
 * cast the stored context to GetStartedActivity, so the bridge must be built with that activity as
 * its context. startCreateAccount, next and prev do nothing when called.
 */
package com.drataro.pellefen;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.pellefen.models.SchemaModel;

public class GetStartedAppInterface {
	Context mContext;
	SchemaModel schemaItem;

	GetStartedAppInterface(Context c) {
		mContext = c;
	}

	@JavascriptInterface
	public void showToast(String toast) {
		Toast.makeText(mContext, toast, Toast.LENGTH_LONG).show();
	}

	@JavascriptInterface
	public void startLogin() {
		((GetStartedActivity) mContext).activityStartLogin();
	}

	@JavascriptInterface
	public void startDemo() {
		((GetStartedActivity) mContext).activityStartDemo();
	}
	@JavascriptInterface
	public void finishAndExit() {
		((GetStartedActivity) mContext).activityFinishAndExit();
	}

	@JavascriptInterface
	public void startCreateAccount() {
	}

	@JavascriptInterface
	public void next() {
	}

	@JavascriptInterface
	public void prev() {
	}
}
