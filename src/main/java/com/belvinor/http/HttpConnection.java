package com.belvinor.http;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import com.belvinor.cache.ImageLoader;
import java.util.List;
import org.apache.http.NameValuePair;

public class HttpConnection {
    public HttpConnection(Activity activity) {  }
    public HttpConnection(Handler locationCoordinateHandler, Context applicationContext) {  }
    public void bitmap(String url, ImageLoader instance, String fileName) { }
    public void get(String url) { }
    public void post(String url, List<NameValuePair> postData) { }
    public void setHandler(Handler geoAddressHandler) { }
}
