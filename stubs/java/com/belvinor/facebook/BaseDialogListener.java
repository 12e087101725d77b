package com.belvinor.facebook;

import android.os.Bundle;

public abstract class BaseDialogListener {
    public void onComplete(Bundle values) { }
}
