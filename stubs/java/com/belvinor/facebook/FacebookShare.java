package com.belvinor.facebook;

import android.app.Activity;
import android.os.Bundle;
import com.belvinor.parse.ShareData;

public class FacebookShare {
    public FacebookShare(Activity activity, String[] strings, int i) {  }
    public FacebookShare(Activity activity, int i) {  }
    public void asyncRequestToPost(String str1, String str2, AsyncFacebookRunner.RequestListener requestListener, Bundle parameters) { }
    public boolean authorizeUser(Facebook.DialogListener myLoginDialogListener) { return false; }
    public boolean isSessionActive() { return false; }
    public void logoutSession() { }
    public void postOnWall(ShareData shareData, BaseDialogListener shareDialogListener) { }
    public void storeSession() { }
}
