/*
 * Full-screen pager over one list of image URLs with a matching caption for each, filled from a
 * serialized Gallery list or from the article image list in GlobalVariables. Each page loads its
 * image through the shared ImageLoader under a file name derived from the URL. That same name lets
 * the save action find the cached file and copy it into the public pictures folder. The caption
 * view follows the selected page.
 */
package com.belvinor.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvinor.GlobalVariables;
import com.belvinor.cache.FileCache;
import com.belvinor.cache.ImageLoader;
import com.belvinor.cache.SimpleImageLoadingListener;
import com.belvinor.ganalytics.GAUtils;
import com.belvinor.parse.Gallery;
import com.belvinor.parse.ShareData;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.AlertUtils;
import com.belvinor.util.ShareContactUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;

/**
 * Swipes through the large images of a gallery ("gallery_extra" 1: the Gallery list in
 * "image.list") or of an article (2: the URLs in GlobalVariables), starting at "SELECTED_IMAGE".
 * Share offers saving the shown photo to the device's pictures.
 */
public class ImagePagedActivity extends Activity {

	private static final String LOGID = ImagePagedActivity.class.getSimpleName();
	/**
	 * mImageUrls and mCaptions run in parallel: index i of each describes page i, so both must
	 * always grow together.
	 */
	private final ArrayList<String> mImageUrls = new ArrayList<String>();
	private final ArrayList<String> mCaptions = new ArrayList<String>();
	private ViewPager mImagePager;
	private TextView mCaption;

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ALCUtils.getResourceId("layout", "activity_image_paged"));
		// A missing "gallery_extra" counts as 1, so the Gallery list extra is then expected.
		if (getIntent().getIntExtra("gallery_extra", 1) == 1) {
			for (Gallery image : (ArrayList<Gallery>) getIntent().getSerializableExtra(ImageGalleryActivity.IMAGE_LIST)) {
				mImageUrls.add(image.getDetailImageUrl());
				mCaptions.add(image.getDescription());
			}
		} else {
			for (Object imageUrl : GlobalVariables.getInstance().getArticleImageList()) {
				mImageUrls.add(String.valueOf(imageUrl));
				// Article images have no captions; an empty string keeps both lists the same
				// length.
				mCaptions.add("");
			}
		}
		mCaption = (TextView) findViewById(ALCUtils.getResourceId("id", "image_caption"));
		mImagePager = (ViewPager) findViewById(ALCUtils.getResourceId("id", "image_pager"));
		mImagePager.setAdapter(new ImagePagerAdapter());
		mImagePager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				mCaption.setText(mCaptions.get(position));
			}
		});
		// The pager may not report the starting page as a page change (for example, when it is
		// page 0), so its caption is set here directly.
		int selectedImage = getIntent().getIntExtra("SELECTED_IMAGE", 0);
		mImagePager.setCurrentItem(selectedImage);
		mCaption.setText(mCaptions.get(selectedImage));
	}

	/** The file name the image at this position is kept under. */
	private String getImageName(int position) {
		// Derived only from the URL, so the adapter's tag, the image cache and the saved copy all
		// share one name for the same picture.
		return String.format("gallery_%s", FileCache.createFileName(mImageUrls.get(position)));
	}

	/** Share button: Save to Albums / Facebook / Twitter / Email for the shown photo. */
	public void onShareClick(View v) {
		// The share data describes the page shown now: the caption becomes title and description,
		// and the URL becomes link, image and mail body.
		int position = mImagePager.getCurrentItem();
		ShareData shareData = new ShareData();
		shareData.setTitle(mCaptions.get(position));
		shareData.setDescription(mCaptions.get(position));
		shareData.setLink(mImageUrls.get(position));
		shareData.setImageURL(mImageUrls.get(position));
		shareData.setMailBody(mImageUrls.get(position));
		new ShareContactUtils(this, shareData).showShareOptionView(this, ShareContactUtils.SHARE_TYPE_GALLERY);
	}

	/** Copies the shown photo, once loaded, into the device's pictures folder. */
	public void onSavePhotoClick() {
		String imageName = getImageName(mImagePager.getCurrentItem());
		File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		try {
			if (!ImageLoader.getInstance().isFileExists(imageName)) {
				throw new IOException("not loaded yet");
			}
			// The result of mkdirs is not checked; a folder that still cannot be written makes the
			// copy throw, which is then handled below.
			pictures.mkdirs();
			Files.copy(new File(ImageLoader.getInstance().getBitmapLocation(null, imageName)).toPath(),
					new File(pictures, imageName).toPath(), StandardCopyOption.REPLACE_EXISTING);
			AlertUtils.showToast(this, getString(ALCUtils.getResourceId("string", "gallery_saved")));
			// The analytics event is sent only after the copy has succeeded.
			GAUtils.trackEvent(getIntent().getStringExtra("tab_name"), "Save Photo");
		} catch (IOException e) {
			ALCUtils.debugLog(LOGID, "Unable to save " + imageName + ": " + e);
			AlertUtils.showToast(this, 3);
		}
	}

	/**
	 * One ImageView per page, created when the pager asks for it and removed when the pager drops
	 * it.
	 */
	private class ImagePagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return mImageUrls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The object returned by instantiateItem is the page's view itself.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(ImagePagedActivity.this);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// The tag holds the same file name that DisplayImage is given for this page.
			imageView.setTag(getImageName(position));
			container.addView(imageView);
			// The stub is set again before each load, so every page shows the same placeholder.
			ImageLoader.getInstance().setDefaultStub(ALCUtils.getResourceId("drawable", "ic_thumbnail"));
			ImageLoader.getInstance().DisplayImage(mImageUrls.get(position), ImagePagedActivity.this, imageView,
					getImageName(position), new SimpleImageLoadingListener());
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
