package com.google.android.gms.maps;


public class UiSettings {
    public void setZoomControlsEnabled(boolean flag) { }
}
