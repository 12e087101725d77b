package com.belvinor.facebook;

import android.content.Intent;
import android.os.Bundle;

public class Facebook {
    public void authorizeCallback(int requestCode, int resultCode, Intent data) { }

    public interface DialogListener {
        void onCancel();
        void onComplete(Bundle values);
        void onError(DialogError e);
        void onFacebookError(FacebookError error);
    }
}
