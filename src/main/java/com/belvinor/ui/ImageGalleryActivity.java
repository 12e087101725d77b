/*
 * Shows a paged grid of gallery thumbnails from the server, and keeps the first page's JSON
 * response in a cache file for offline display and version checks. onCreate builds the views,
 * reads the cache and then requests the current page. ImageHandler parses each HTTP result and
 * hands it to updateGalleryImages, which appends the images to the list it shares with
 * ImageThumbAdapter and advances currentPage. The show more footer asks for the next page, and
 * choosing an album clears the list and starts again from page 1. Tapping a thumbnail opens
 * ImagePagedActivity with the whole list and the tapped position.
 */
package com.belvinor.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.belvinor.GlobalVariables;
import com.belvinor.cache.FileCache;
import com.belvinor.cache.FileLoader;
import com.belvinor.cache.GalleryImageLoader;
import com.belvinor.cache.SimpleImageLoadingListener;
import com.belvinor.ganalytics.GAUtils;
import com.belvinor.http.HttpConnection;
import com.belvinor.parse.Gallery;
import com.belvinor.parse.GalleryInfo;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.AlertUtils;

import java.util.ArrayList;

@SuppressLint("HandlerLeak")
public class ImageGalleryActivity extends BaseActivity {

    private final String LOGID = ImageGalleryActivity.class.getSimpleName();
    private GridView mImageGridView;
    private ImageThumbAdapter mImageThumbAdapter;
    /**
     * The same list object is handed to ImageThumbAdapter, so adding to or clearing it here
     * changes what the grid shows once notifyDataSetChanged is called.
     */
    private ArrayList<Gallery> mImageList;
    private int mImageThumbSize;
    private int mImageThumbSpacing;
    public static final String IMAGE_LIST = "image.list";
    private RelativeLayout mainLayout;
    private LinearLayout footerLayout;

    public static final String TAG_RGALLERY  = "GalleryImages";
    public static final String TAG_IMAGE  = "image";
    // JSON Node names
    public static final String TAG_THUMB_URL = "ThumbnailImageUrl";
    public static final String TAG_LARGE_URL = "DetailImageUrl";
    public static final String TAG_CAPTION = "Description";
    public static final String TAG_VERSION = "version";

    private Button showMoreButton;
    private ProgressBar mProgressBar;
    private View loadingView;
    private HttpConnection mHttpConnection;
    private String cacheResponse = null;
    private boolean isCacheGalleryJsonFileExists = false;
    /**
     * The page number the next request asks for. updateGalleryImages moves it forward only while
     * more pages remain, so after the last page it stays on that page.
     */
    private int currentPage = 1;
    /**
     * Taken from the latest parsed response and compared with currentPage to decide whether the
     * show more footer appears.
     */
    private int totalPageCount = 0;

    /**
     * Sent as album_id on every request and replaced by the album the server reports back. It
     * starts at "-1" with the name "All" until an album is chosen.
     */
    private String albumId = "-1";
    private String albumName = "All";
    /**
     * Also parsed from the cache while online, so the header and the parse-failure fallback have
     * page and photo counts before the server answers.
     */
    private GalleryInfo mGalleryInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addActivityLayout("fragment_gallary");
        // Both sizes are looked up by resource name and used only in the layout listener to work
        // out the thumbnail height.
        mImageThumbSize = getResources().getDimensionPixelSize(ALCUtils.getResourceId("dimen", "image_thumbnail_size"));
        mImageThumbSpacing = getResources().getDimensionPixelSize(ALCUtils.getResourceId("dimen", "image_thumbnail_spacing"));
        setupViews();
        initCacheInfoIfAny();
        // These resets must follow initCacheInfoIfAny, and apply only while the grid is empty.
        // When offline it has already appended the cached page and advanced currentPage, so the
        // requests (the one below, then show more) ask for the page after it, not page 1 again.
        if (mImageList.isEmpty()) {
            currentPage = 1;
            totalPageCount = 0;
        }
        setHeaderButtons();
        requestToGetGalleryImageList();
    }


    private void setupViews() {

        mainLayout = (RelativeLayout) findViewById(ALCUtils.getResourceId("id","main_layout"));
        mainLayout.setBackgroundColor(ALCSettings.BG_COLOR);
        loadingView   =   findViewById(ALCUtils.getResourceId("id","loading_view"));
        mProgressBar = (ProgressBar) findViewById(ALCUtils.getResourceId("id","progressBar"));
        showLoadingView(false);

        mImageGridView =(GridView) findViewById(ALCUtils.getResourceId("id", "gridview"));
        mImageGridView.setNumColumns(4);
        mImageGridView.setDrawSelectorOnTop(false);

        footerLayout = (LinearLayout) findViewById(ALCUtils.getResourceId("id","footer_layout"));
        showMoreButton = (Button) findViewById(ALCUtils.getResourceId("id","btn_load_more"));
        showMoreButton.setText(getResources().getString(ALCUtils.getResourceId("string","show_more_text")));
        showMoreButton.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
        showMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShowMoreClick();
            }
        });

        setHeaderTitle("Gallery");

        mImageList = new ArrayList<Gallery>();
        mImageThumbAdapter = new ImageThumbAdapter(this,mImageList);
        mImageGridView.setAdapter(mImageThumbAdapter);

        // The grid's width is known only after layout, so the cell size is computed here once; a
        // non-zero column count in the adapter marks it as done. Example: width 800, thumb 100 and
        // spacing 10 give 800 / 110 = 7 columns (integer division), and each cell is 800 / 7 - 10
        // = 104 pixels high.
        mImageGridView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {

                        if (mImageThumbAdapter.getNumColumns() == 0) {
                            final int numColumns = (int) Math.floor(mImageGridView.getWidth() / (mImageThumbSize + mImageThumbSpacing));
                            // A grid narrower than one thumbnail plus its spacing gives 0 columns,
                            // so nothing is set and the check runs again on the next layout pass.
                            if (numColumns > 0) {
                                final int columnWidth = (mImageGridView.getWidth() / numColumns) - mImageThumbSpacing;
                                mImageThumbAdapter.setNumColumns(numColumns);
                                mImageThumbAdapter.setItemHeight(columnWidth);
                                ALCUtils.debugLog(LOGID, "onCreateView - numColumns set to " + numColumns);
                            }
                        }
                    }
                });

        mImageGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The pager receives the full list and the tapped position, so it can page through
                // the same images in grid order.
                Intent mImageViewIntent = new Intent(ImageGalleryActivity.this,ImagePagedActivity.class);
                mImageViewIntent.putExtra("SELECTED_IMAGE", position);
                mImageViewIntent.putExtra("gallery_extra", 1);
                mImageViewIntent.putExtra("tab_name", getIntent().getStringExtra("tab_name"));
                mImageViewIntent.putExtra(IMAGE_LIST, mImageList);
                startActivity(mImageViewIntent);

            }
        });

    }

    /**
     * Also runs from onResume, so the album button and the header titles are set again each time
     * the screen comes back.
     */
    private void setHeaderButtons() {
        ImageButton mAlbumButton = getHeaderRightBtn1(60, 39);
        mAlbumButton.setImageResource(ALCUtils.getResourceId("drawable", "btn_album"));
        mAlbumButton.setVisibility(View.VISIBLE);
        mAlbumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAlbumsClick();
            }
        });

        // mGalleryInfo holds the latest response (the cached one until the server answers).
        if (null != mGalleryInfo) {
            setHeaderTitles(albumName, mGalleryInfo.getTotalImageCount());
        }
        showHeaderImage(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        ALCUtils.debugLog(LOGID, "onResume()");
        setHeaderButtons();
    }

    /**
     * Each call makes a new HttpConnection with its own ImageHandler, and the URL is built from
     * currentPage, the restaurant id and albumId at the moment of the call.
     */
    private void requestToGetGalleryImageList() {
        ALCUtils.debugLog(LOGID, "requestToGetGallaryImageList()");
        ALCUtils.debugLog(LOGID, "Requesting Page: " + currentPage);
        mHttpConnection = new HttpConnection(new ImageHandler(), this);
        mHttpConnection.get(String.format("%sv2/gallery.php?page=%s&rid=%s&album_id=%s",
                ALCSettings.getApiURL(),currentPage,GlobalVariables.getInstance().getRestaurantId(),albumId));
    }

    /**
     * The cached response is parsed whenever the file exists. Its images go into the grid only
     * when there is no connection; online, the server's answer fills the grid instead.
     */
    private void initCacheInfoIfAny() {
        cacheResponse = FileLoader.getCacheJSONResponseFileAsString(FileCache.GALLERY_JSON());
        if (null != cacheResponse) {
            isCacheGalleryJsonFileExists = true;
        } else {
            isCacheGalleryJsonFileExists = false;
        }
        if (isCacheGalleryJsonFileExists) {
            mGalleryInfo = getJSONResponseParseHandler().parseGalleryImagesResponse(cacheResponse);
            if(!ALCUtils.checkConnection(this)) {
                updateGalleryImages(mGalleryInfo);
            }
        }
    }

    /**
     * A null result only hides the loading view and the footer and leaves the list and the page
     * counters as they were.
     */
    private void updateGalleryImages(GalleryInfo galleryInfo) {
        ALCUtils.debugLog(LOGID, "updateGallaryImages()");
        ALCUtils.debugLog(LOGID, "currentPage: " + currentPage);

        if (null != galleryInfo) {
            mGalleryInfo = galleryInfo;
            totalPageCount = galleryInfo.getTotalPageCount();

            // Images are appended rather than replaced, because each response holds one page.
            // Callers that need a fresh list clear it first.
            for (Gallery mImage : galleryInfo.getImageList()) {
                mImageList.add(mImage);
            }
            setHeaderTitles(galleryInfo.getAlbumName(), galleryInfo.getTotalImageCount());
            mImageThumbAdapter.notifyDataSetChanged();

            // Scrolls to the top only when the page just added is the first one, so later pages
            // keep the user's scroll position.
            if (1 == currentPage) {
                mImageGridView.setSelection(0);
            }

            // Example: with 3 pages in total, loading page 1 moves currentPage to 2 and shows the
            // footer. After page 3 loads, 3 < 3 fails, so the footer is hidden and currentPage
            // stays at 3.
            if (currentPage < totalPageCount) {
                currentPage++;
                showMoreThumbnailsFooterViews();
            } else {
                hideFooterViews();
            }

            albumName = galleryInfo.getAlbumName();
            albumId = galleryInfo.getAlbumID();

            showLoadingView(false);

            ALCUtils.debugLog(LOGID,"ImageListSize : "+ mImageList.size());
            ALCUtils.debugLog(LOGID,"CurrentPages : "+ currentPage);
            ALCUtils.debugLog(LOGID,"TotalPages : "+ galleryInfo.getTotalPageCount());

        } else {
            showLoadingView(false);
            hideFooterViews();
        }
    }

    /**
     * A count of -1 blanks the subtitle while a new album loads. Counts above 1 use "photos", and
     * anything else uses "photo", so 1 gives "1 photo" and 5 gives "5 photos".
     */
    private void setHeaderTitles(String title, int photoCount) {
        setHeaderTitle(title);
        if (-1 == photoCount) {
            setHeaderSubTitle("");
        } else if (1 < photoCount) {
            setHeaderSubTitle(String.format("%d photos", photoCount));
        } else {
            setHeaderSubTitle(String.format("%d photo", photoCount));
        }
    }


    /**
     * Shown while a show more request is in flight. showMoreThumbnailsFooterViews puts the button
     * text back and hides the progress bar once the page arrives.
     */
    private void showLoadingFooterViews() {
        footerLayout.setVisibility(View.VISIBLE);
        showMoreButton.setText(getResources().getString(ALCUtils.getResourceId("string", "loading_text")));
        mProgressBar.setVisibility(View.VISIBLE);
        showMoreButton.setVisibility(View.VISIBLE);
    }

    private void showMoreThumbnailsFooterViews() {
        footerLayout.setVisibility(View.VISIBLE);
        showMoreButton.setText(getResources().getString(ALCUtils.getResourceId("string","show_more_text")));
        mProgressBar.setVisibility(View.GONE);
        showMoreButton.setVisibility(View.VISIBLE);
    }

    private void hideFooterViews() {
        footerLayout.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.GONE);
        showMoreButton.setVisibility(View.GONE);
    }

    /**
     * Without a connection no request is sent and the footer keeps its current state; only a toast
     * is shown.
     */
    private void onShowMoreClick() {
        if (ALCUtils.checkConnection(this)) {
            requestToGetGalleryImageList();
            showLoadingFooterViews();
        } else {
            AlertUtils.showToast(this, 2);
        }
    }

    /**
     * The current albumId is passed on so the albums screen can tell which album is active. The
     * result comes back in onActivityResult under request code 1.
     */
    private void onAlbumsClick() {

        if (ALCUtils.checkConnection(this)) {
            GlobalVariables.IS_COMING_FROM_DETAIL_VIEW_FRAGMENT = true;
            Intent mAlbumsIntent = new Intent(this, AlbumsActivity.class);
            mAlbumsIntent.putExtra("album_check_id",albumId);
            startActivityForResult(mAlbumsIntent, 1);
            GAUtils.trackEvent(getIntent().getStringExtra("tab_name"), "Albums");
        } else {
            AlertUtils.showToast(this, 2);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ALCUtils.debugLog(LOGID,"onActivityResult()");
        // Only a RESULT_FIRST_USER result is acted on, and the intent must carry ALBUM_ID and
        // ALBUM_NAME. Any other result leaves the grid unchanged.
        if(resultCode == RESULT_FIRST_USER) {
            // The list is emptied and the grid refreshed before the request goes out, so the old
            // album's thumbnails are not shown under the new album's title.
            mImageList.clear();
            mImageThumbAdapter.notifyDataSetChanged();
            albumId = data.getStringExtra("ALBUM_ID");
            albumName = data.getStringExtra("ALBUM_NAME");
            // The previous album's info goes, so onResume shows no stale photo count.
            mGalleryInfo = null;
            currentPage = 1;
            showLoadingView(true);
            setHeaderTitles(albumName, -1);
            hideFooterViews();
            requestToGetGalleryImageList();
        }
    }

    /**
     * Reacts to the what codes of the connection's messages. 0 shows the loading view only when
     * nothing cached is on screen, 1 and 3 hide it and show different toasts, and 2 carries the
     * response string in obj.
     */
    private class ImageHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 0: {
                    if (!isCacheGalleryJsonFileExists) {
                        showLoadingView(true);
                    }
                    break;
                }
                case 1:
                    showLoadingView(false);
                    showToastMessage(3);
                    break;
                case 2:
                    String serverResponse = (String) message.obj;
                    ALCUtils.debugLog(LOGID,"---Gallery: ---\n" + serverResponse + "\n---End---");

                    GalleryInfo serverGalleryInfo = getJSONResponseParseHandler().parseGalleryImagesResponse(serverResponse);

                    if (null != serverGalleryInfo) {
                        // Only the first page is written to the cache file. cacheResponse holds
                        // the version the shown list came from, so the comparison below only
                        // resets when the server's version changed since then.
                        if(1 == currentPage) {
                            FileLoader.cacheJSONResponseAsFile(serverResponse, FileCache.GALLERY_JSON());
                        }
                        // With no cache file at the start, cacheResponse is null, so every
                        // response goes straight to updateGalleryImages without a version check.
                        if(isCacheGalleryJsonFileExists) {
                            ALCUtils.debugLog(LOGID,"---File already exits in Cache---");
                            if(!getJSONResponseParseHandler().isServerAndCacheVersionSame(serverResponse,cacheResponse)) {
                                ALCUtils.debugLog(LOGID,"---Both version's are not same---");
                                // Going back to page 1 and emptying the list and the image
                                // loader's cache makes the new version replace the cached images
                                // instead of being added after them.
                                currentPage = 1;
                                mImageThumbAdapter.clearImageGalleryCache();
                                mImageList.clear();
                                cacheResponse = serverResponse;
                                updateGalleryImages(serverGalleryInfo);
                            }
                            else {
                                ALCUtils.debugLog(LOGID,"---Both version's are same---");
                                updateGalleryImages(serverGalleryInfo);
                            }
                        } else {
                            ALCUtils.debugLog(LOGID,"---File not exits in cache---");
                            updateGalleryImages(serverGalleryInfo);
                        }
                    } else {
                        ALCUtils.debugLog(LOGID,"Parsing Exception: Invalid JSON response");
                        showLoadingView(false);
                        // When parsing fails, the footer falls back to the page count of the
                        // latest gallery info. Without one, no further page is offered.
                        if (null != mGalleryInfo) {
                            if (currentPage < mGalleryInfo.getTotalPageCount()) {
                                showMoreThumbnailsFooterViews();
                            } else {
                                hideFooterViews();
                            }
                        } else {
                            hideFooterViews();
                        }
                    }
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

    /**
     * Builds square-cropped thumbnail cells for the grid. Cell height comes from setItemHeight,
     * and the images are loaded through GalleryImageLoader under a "thumb_" file name made from
     * each thumbnail URL.
     */
    public class ImageThumbAdapter extends BaseAdapter {

        private GalleryImageLoader mGalleryImageLoader;

        private Activity context;
        private ArrayList<Gallery> mImageList;
        private AbsListView.LayoutParams mImageViewLayoutParams;
        private int mItemHeight = 0;
        private int mNumColumns = 0;

        public ImageThumbAdapter(Activity activity,ArrayList<Gallery> imageList) {
            context = activity;
            mImageList = imageList;
            mGalleryImageLoader = new GalleryImageLoader(context);
            mImageViewLayoutParams = new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        @Override
        public int getCount() {
            // Reads the list it shares with the activity, so the count follows every add and clear
            // made there.
            return (null != mImageList) ? mImageList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mImageList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public void addImage(Gallery image) {
            mImageList.add(image);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView mThumbImage;

            // Recycled cells are reused as they are; only new cells get the crop scale type and
            // the current layout params.
            if (null == convertView) {
                mThumbImage = new ImageView(context);
                mThumbImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                mThumbImage.setLayoutParams(mImageViewLayoutParams);
            } else {
                mThumbImage = (ImageView) convertView;
            }

            // A recycled cell may still have the height from before setItemHeight ran, so it is
            // given the current params again.
            if (mThumbImage.getLayoutParams().height != mItemHeight) {
                mThumbImage.setLayoutParams(mImageViewLayoutParams);
            }

            // The same name is set as the view's tag and passed to the loader as the file name for
            // this thumbnail.
            String mGridThumbImageName = String.format("thumb_%s", FileCache.createFileName(
                    mImageList.get(position).getThumbnailImageUrl()));

            mThumbImage.setTag(mGridThumbImageName);

            mGalleryImageLoader.setDefaultImageStub(ALCUtils.getResourceId("drawable", "ic_thumbnail"));
            mGalleryImageLoader.DisplayImage(
                    mImageList.get(position).getThumbnailImageUrl(), mThumbImage, mGridThumbImageName, new SimpleImageLoadingListener());
            return mThumbImage;
        }

        /**
         * Setting the same height again returns early and skips the refresh. A new height replaces
         * the shared params and refreshes the grid so the visible cells are resized.
         */
        public void setItemHeight(int height) {
            if (height == mItemHeight) {
                return;
            }
            mItemHeight = height;
            mImageViewLayoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mItemHeight);
            notifyDataSetChanged();
        }

        public void setNumColumns(int numColumns) {
            mNumColumns = numColumns;
        }

        public int getNumColumns() {
            return mNumColumns;
        }

        /**
         * Called when the server's version differs from the cached one and again in onDestroy.
         */
        public void clearImageGalleryCache() {
            mGalleryImageLoader.clearCache();
        }
    }
    /**
     * The full-screen loading view is separate from the footer's progress bar; callers switch each
     * one on its own.
     */
    private void showLoadingView(boolean value) {
        loadingView.setVisibility(value ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ALCUtils.debugLog(LOGID, "onDestroy()");
        mImageThumbAdapter.clearImageGalleryCache();
    }
}
