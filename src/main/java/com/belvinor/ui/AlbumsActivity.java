/*
 * Shows a grid of photo albums and returns the one the user taps to the activity that started it.
 * Each onResume requests the album list JSON, and the handler parses it and builds a fresh adapter
 * over the new list. The adapter marks the album whose id matches the id passed in the intent and
 * loads thumbnails through the shared ImageLoader. A tap puts the album's id and name into a
 * result intent, sends the id "-1" back as an empty string, and finishes. The activity also
 * finishes itself in onStop.
 */
package com.belvinor.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvinor.GlobalVariables;
import com.belvinor.cache.FileCache;
import com.belvinor.cache.ImageLoader;
import com.belvinor.cache.SimpleImageLoadingListener;
import com.belvinor.ganalytics.GAUtils;
import com.belvinor.parse.AlbumInfo;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("HandlerLeak")
public class AlbumsActivity extends BaseHeaderActivity {
    private final String LOGID = AlbumsActivity.class.getSimpleName();
    /**
     * This intent extra holds the album to mark with a check. When it is absent or empty, the id
     * falls back to "-1".
     */
    public static final String ALBUM_CHECK_ID = "album_check_id";
    
    /**
     * The click listener and the adapter both use this list. It is replaced, not changed in place,
     * and the adapter is rebuilt alongside it so the two stay on the same list.
     */
    private ArrayList<HashMap<String, String>> mAlbumList;

    private GridView mAlbumGridView;
    private AlbumThumbAdapter mAlbumThumbAdapter;
    private View loadingView;
    
    private String albumCheckID = "";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ALCUtils.debugLog(LOGID, "onCreate()");
        addActivityLayout("activity_album");
        
        setupViews();
    }
    
    private void setupViews(){        
        loadingView = findViewById(ALCUtils.getResourceId("id", "loading_view")); // loading view
        
        albumCheckID = getIntent().getStringExtra(ALBUM_CHECK_ID);
        // With no extra, albumCheckID becomes "-1", so an album listed with id "-1" is the one
        // checked.
        if(albumCheckID == null || albumCheckID.equalsIgnoreCase("")){
            albumCheckID = "-1";
        }
        
        mAlbumGridView = (GridView) findViewById(ALCUtils.getResourceId("id", "gridview"));
        mAlbumList = new ArrayList<HashMap<String, String>>();
        
        // The first adapter wraps an empty list, so the grid stays empty until the first reply
        // parses.
        setAlbumInfoToAdapter();
        
        mAlbumGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The row is looked up in the activity's list, which matches the adapter's list
                // because setAlbumInfoToAdapter builds the adapter from this same field.
                String albumID = mAlbumList.get(position).get("album_id");
                String albumName = mAlbumList.get(position).get("albumname");
                GAUtils.trackDetailEvent(getIntent().getStringExtra("tab_name"), albumName, "Selected");
                // The id "-1" goes back as an empty string. Every other id goes back unchanged.
                if(albumID.equalsIgnoreCase("-1"))
                    albumID = "";
                
                // return the selected album to the calling activity
                Intent resultIntent = new Intent(AlbumsActivity.this, ImageGalleryActivity.class);
                resultIntent.putExtra("ALBUM_ID", albumID);
                resultIntent.putExtra("ALBUM_NAME", albumName);
                // setResult only delivers the extras to the caller under RESULT_FIRST_USER. The
                // component class named in this intent is not launched here.
                setResult(RESULT_FIRST_USER, resultIntent);
                finish();
            }
        });
    }

    private void setAlbumInfoToAdapter(){
        // A new adapter is built on each update instead of notifying the old one, because the old
        // adapter keeps the list reference it was built with.
        showLoadingView(false);
        mAlbumThumbAdapter = new AlbumThumbAdapter(this, mAlbumList);
        mAlbumGridView.setAdapter(mAlbumThumbAdapter);
    }
    
    private void requestToGetAlbumImageList() {
        ALCUtils.debugLog(LOGID, "requestToGetAlbumImageList()");
        getHttpConnection().setHandler(new AlbumImageHandler());
        // The URL is the API base, then v2/albums.php?rid= and the current restaurant id.
        getHttpConnection().get(String.format("%sv2/albums.php?rid=%s", ALCSettings.getApiURL(), GlobalVariables.getInstance().getRestaurantId()));
    }
    
    private void updateAlbumAdapter(String mServerResponse) {
        showLoadingView(false);
        
        AlbumInfo mAlbumInfo = getJSONResponseParseHandler().parseAlbumInfoResponse(mServerResponse); // parse the response
        // The parsed list replaces the empty one, and the grid stays empty until the first
        // successful reply. A reply that doesn't parse keeps the list as it is.
        if(mAlbumInfo != null){
            mAlbumList = mAlbumInfo.getAlbumList();
        }
        
        setAlbumInfoToAdapter();
    }
    
    private void showLoadingView(boolean value){
        if(value){
            loadingView.setVisibility(View.VISIBLE);
        }
        else {
            loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ALCUtils.debugLog(LOGID, "onResume()");
        // Requesting in onResume reloads the list each time the screen comes to the front. Because
        // onStop finishes the activity, this normally happens once.
        requestToGetAlbumImageList();
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        ALCUtils.debugLog(LOGID, "onStop()");
        // Leaving the screen closes it. If no album was tapped, the caller sees Android's default
        // cancelled result.
        finish();
        // Only this field is cleared. The grid keeps its own reference to the adapter.
        mAlbumThumbAdapter = null;
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ALCUtils.debugLog(LOGID, "onDestroy()");
    }
    
    private class AlbumImageHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
            case 0:
                // Message codes: 0 shows the spinner, 1 and 3 hide it and show the toasts for
                // codes 3 and 2, and 2 carries the reply JSON.
                showLoadingView(true);
                break;

            case 1:
                showLoadingView(false);
                showToastMessage(3);
                break;

            case 2:
                String serverResponse = (String) message.obj;
                ALCUtils.debugLog(LOGID, "---Album---\n" + serverResponse + "\n---End---");
                
                updateAlbumAdapter(serverResponse);
                break;

            case 3:
                showLoadingView(false);
                showToastMessage(2);
                break;

            default:
                break;
            }
        }
    }
    
    public class AlbumThumbAdapter extends BaseAdapter {
        private Activity context;
        /**
         * This reference is fixed at construction, so a new list needs a new adapter.
         */
        private ArrayList<HashMap<String, String>> mAlbumList;
        
        private LayoutInflater inflater = null;
        
        public AlbumThumbAdapter(Activity activity, ArrayList<HashMap<String, String>> mAlbumList) {
            context = activity;
            this.mAlbumList = mAlbumList;
            
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return mAlbumList.size();
        }

        @Override
        public Object getItem(int position) {
            return mAlbumList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the item id. Ids are not stable across list updates.
            return position;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView=convertView;
            ViewHolder holder;
            // A row is inflated only when none is recycled. Its child views are cached in a
            // ViewHolder tag so reused rows skip the findViewById lookups.
            if(convertView == null){
                rowView = inflater.inflate(ALCUtils.getResourceId("layout", "album_grid_item"), null);
                holder = new ViewHolder();
                holder.albumCheck = (ImageView) rowView.findViewById(ALCUtils.getResourceId("id", "album_check"));
                holder.albumThumb = (ImageView) rowView.findViewById(ALCUtils.getResourceId("id", "album_thumb"));
                holder.albumName = (TextView) rowView.findViewById(ALCUtils.getResourceId("id", "album_name"));
                holder.photoCount = (TextView) rowView.findViewById(ALCUtils.getResourceId("id", "photo_count"));
                rowView.setTag(holder);
            }
            else {
                holder = (ViewHolder) rowView.getTag();
            }
            
            HashMap<String, String> album = mAlbumList.get(position);
            
            // An album whose album_id is null never matches, since equalsIgnoreCase returns false
            // for null.
            if(albumCheckID.equalsIgnoreCase(album.get("album_id"))){
                holder.albumCheck.setVisibility(View.VISIBLE);
            }
            else {
                holder.albumCheck.setVisibility(View.GONE);
            }

            // thumbnail_imgurl must not be null. An empty URL skips the image load and shows the
            // stub, so a recycled row drops the previous album's thumbnail.
            if(album.get("thumbnail_imgurl").length()>0){
                // The cache name is the file name built from the thumbnail URL, prefixed with
                // "album_". It is also set as the view's tag, and the else branch clears that tag.
                String imageName = String.format("album_%s", FileCache.createFileName(album.get("thumbnail_imgurl")));
                holder.albumThumb.setTag(imageName);
                // The stub is set on the shared singleton before every load, so it also applies to
                // other users of ImageLoader.
                ImageLoader.getInstance().setDefaultStub(ALCUtils.getResourceId("drawable", "ic_thumbnail"));
                ImageLoader.getInstance().DisplayImage(album.get("thumbnail_imgurl"), context, holder.albumThumb, imageName, new SimpleImageLoadingListener());
            }
            else {
                holder.albumThumb.setTag(null);
                holder.albumThumb.setImageResource(ALCUtils.getResourceId("drawable", "ic_thumbnail"));
            }

            // album name
            holder.albumName.setText(album.get("albumname"));
            // photo count
            if(Integer.valueOf(album.get("photocount"))>1){
                holder.photoCount.setText(String.format("%s photos", album.get("photocount")));
            }
            else {
                holder.photoCount.setText(String.format("%s photo", album.get("photocount")));
            }
            
            return rowView;
        }
        
        public class ViewHolder {
            public ImageView albumCheck;
            public ImageView albumThumb;
            public TextView albumName;
            public TextView photoCount;
        }
    }
}
