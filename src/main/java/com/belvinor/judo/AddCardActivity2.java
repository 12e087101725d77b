package com.belvinor.judo;

import android.app.Activity;

public class AddCardActivity2 extends Activity {
}
