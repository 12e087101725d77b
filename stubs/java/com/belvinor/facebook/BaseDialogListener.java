package com.belvinor.facebook;

import android.os.Bundle;

/** Stand-in for the Facebook dialog listener base: the result of a feed dialog (see FacebookShare). */
public abstract class BaseDialogListener {
	public abstract void onComplete(Bundle values);
}
