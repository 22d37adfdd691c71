package com.cyvarix.broadcast;

import com.facebook.android.AsyncFacebookRunner;

/**
 * Base of the Facebook request listeners; each listener handles both callbacks.
 */
public abstract class BaseRequestListener implements AsyncFacebookRunner.RequestListener {
}
