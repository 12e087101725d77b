package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    public MapView(Context context) { super(context); }
    public MapView(Context context, AttributeSet attrs) { super(context, attrs); }
    public GoogleMap getMap() { return null; }
    public void onCreate(Bundle savedInstanceState) { }
    public void onDestroy() { }
    public void onLowMemory() { }
    public void onPause() { }
    public void onResume() { }
    public void onSaveInstanceState(Bundle outState) { }
}
