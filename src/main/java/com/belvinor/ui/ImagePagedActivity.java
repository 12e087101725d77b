package com.belvinor.ui;

import android.app.Activity;

public class ImagePagedActivity extends Activity {
    public void onSavePhotoClick() { }
}
