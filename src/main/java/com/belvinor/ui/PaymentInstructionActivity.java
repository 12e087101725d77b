package com.belvinor.ui;

import android.app.Activity;

public class PaymentInstructionActivity extends Activity {
}
