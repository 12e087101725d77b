package com.belvinor.facebook;

import android.app.Activity;
import android.os.Bundle;

import com.belvinor.parse.ShareData;

/**
 * Stand-in for the Facebook sign-in and wall-post service (a sign-in service that can't be had here). It never
 * signs in: no session is ever active, authorising fails, and a wall post or Graph request is never made, so the
 * app's own "not posted" / "not signed in" paths run.
 */
public class FacebookShare {

	public FacebookShare(Activity activity, String[] permissions, int requestCode) {
	}

	public FacebookShare(Activity activity, int requestCode) {
	}

	public boolean isSessionActive() {
		return false;
	}

	/** Sign-in can't be had: the listener hears an error and no session is stored. */
	public boolean authorizeUser(Facebook.DialogListener listener) {
		listener.onError(new DialogError("Facebook sign-in is not available"));
		return false;
	}

	/** The feed dialog closes without a post: the reply carries no "post_id". */
	public void postOnWall(ShareData shareData, BaseDialogListener listener) {
		listener.onComplete(new Bundle());
	}

	public void asyncRequestToPost(String graphPath, String httpMethod, AsyncFacebookRunner.RequestListener listener, Bundle parameters) {
		listener.onFacebookError(new FacebookError("Not signed in to Facebook"), null);
	}

	public void storeSession() {
	}

	public void logoutSession() {
	}
}
