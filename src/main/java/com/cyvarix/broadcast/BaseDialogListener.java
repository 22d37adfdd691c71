package com.cyvarix.broadcast;

import com.facebook.android.Facebook;

/**
 * Base of the Facebook dialog listeners: a cancelled dialog does nothing.
 */
public abstract class BaseDialogListener implements Facebook.DialogListener {
	public void onCancel() {
	}
}
