/*
 * Drives the image gallery for restaurant "1001" under Robolectric against the BackendTest server.
 * Each test opens the gallery, waits for the grid adapter to reach an expected count, then acts on
 * it: paging with show more, picking an album, opening the paged photo view, or running offline.
 * The backend's gallery reply gives four images on the first page and six in all, so tests wait
 * for 4 and then for 6. Network loss is simulated by clearing the active NetworkInfo on the
 * shadowed ConnectivityManager.
 */
package com.belvinor.ui;

import static com.belvinor.ui.CouponsBannersTest.open;
import static com.belvinor.ui.CouponsBannersTest.string;
import static com.belvinor.ui.CouponsBannersTest.text;
import static com.belvinor.ui.CouponsBannersTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.belvinor.BackendTest;
import com.belvinor.cache.FileCache;
import com.belvinor.cache.FileLoader;
import com.belvinor.cache.ImageLoader;
import com.belvinor.util.ALCUtils;
import com.fasterxml.jackson.databind.node.ArrayNode;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class GalleryTest extends BackendTest {

	/**
	 * The gallery under test. Each test reassigns it, and grid and photoCount read from its
	 * window, so they only work after open has run.
	 */
	private ImageGalleryActivity gallery;

	/**
	 * Images arrive asynchronously, so this returns the grid only once its adapter reports exactly
	 * the given count, for example 4 after the first page and 6 after show more.
	 */
	private GridView grid(int images) {
		GridView grid = (GridView) view(gallery.getWindow().getDecorView(), "gridview");
		waitUntil(() -> grid.getAdapter().getCount() == images);
		return grid;
	}

	/**
	 * The header subtitle holds the photo total as text, such as "6 photos" or "1 photo".
	 */
	private String photoCount() {
		return text(gallery.getWindow().getDecorView(), "header_sub_title");
	}

	@Test
	public void showMoreAppendsTheNextPage() {
		gallery = open(ImageGalleryActivity.class, "1001", "Gallery").get();
		grid(4);
		assertEquals("6 photos", photoCount());
		View showMore = view(gallery.getWindow().getDecorView(), "btn_load_more");
		// The footer stays visible while more pages remain; once the grid holds all six photos it
		// is expected to be GONE.
		assertEquals(View.VISIBLE, view(gallery.getWindow().getDecorView(), "footer_layout").getVisibility());
		showMore.performClick();
		grid(6);
		assertEquals(View.GONE, view(gallery.getWindow().getDecorView(), "footer_layout").getVisibility());
	}

	@Test
	public void pagingKeepsGoingAfterAVersionChange() {
		// Seeds the cached gallery reply with version "1", one page and no images, so that the
		// cached total_pages of 1 differs from the live reply. Show more must still load the
		// second page.
		FileLoader.cacheJSONResponseAsFile("{\"version\":\"1\",\"GalleryImages\":{\"album_id\":\"-1\",\"album_name\":\"All\","
				+ "\"total_images\":1,\"total_pages\":1,\"image\":[]}}", FileCache.GALLERY_JSON());
		gallery = open(ImageGalleryActivity.class, "1001", "Gallery").get();
		grid(4);
		view(gallery.getWindow().getDecorView(), "btn_load_more").performClick();
		grid(6);
	}

	@Test
	public void showMoreAfterAnOfflineStartAddsTheNextPage() {
		gallery = open(ImageGalleryActivity.class, "1001", "Gallery").get();
		grid(4);
		ConnectivityManager network = (ConnectivityManager) ALCUtils.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current NetworkInfo is kept so the connection can be restored after the offline
		// reopen.
		NetworkInfo online = network.getActiveNetworkInfo();
		shadowOf(network).setActiveNetworkInfo(null);
		gallery = open(ImageGalleryActivity.class, "1001", "Gallery").get();
		// Reopened with no connection, the gallery still shows the four images from the first
		// open.
		grid(4);
		shadowOf(network).setActiveNetworkInfo(online);
		view(gallery.getWindow().getDecorView(), "btn_load_more").performClick();
		grid(6);
	}

	@Test
	public void albumWithoutPhotosShowsTheStubInARecycledRow() {
		// The backend lists two albums before this call, so the added empty album sits at index 2,
		// which the finally block removes. The picker adds an All row, giving four rows in all.
		ArrayNode albums = (ArrayNode) backend.data("content").at("/1001/gallery/albums");
		albums.addObject().put("id", "A3").put("name", "Garden");
		try {
			loadTheme();
			AlbumsActivity picker = Robolectric.buildActivity(AlbumsActivity.class).setup().get();
			GridView grid = (GridView) view(picker.getWindow().getDecorView(), "gridview");
			waitUntil(() -> grid.getAdapter().getCount() == 4);
			// Row 0 is inflated fresh. The test then waits until its thumbnail has replaced the
			// ic_thumbnail stub with a loaded image.
			View row = grid.getAdapter().getView(0, null, grid);
			ImageView thumb = (ImageView) view(row, "album_thumb");
			int stub = ALCUtils.getResourceId("drawable", "ic_thumbnail");
			waitUntil(() -> shadowOf(thumb.getDrawable()).getCreatedFromResId() != stub);
			// The same row view is reused for position 3, the empty Garden album. It must clear
			// the old tag and show the stub again rather than keep the previous album's image.
			grid.getAdapter().getView(3, row, grid);
			assertEquals("Garden", text(row, "album_name"));
			assertNull(thumb.getTag());
			assertEquals(stub, shadowOf(thumb.getDrawable()).getCreatedFromResId());
		} finally {
			albums.remove(2);
		}
	}

	@Test
	public void pickedAlbumShowsOnlyItsImages() {
		gallery = open(ImageGalleryActivity.class, "1001", "Gallery").get();
		grid(4);
		view(gallery.getWindow().getDecorView(), "btn_right1").performClick();
		Intent pick = shadowOf(gallery).getNextStartedActivity();
		// The picker is told which album is currently chosen; "-1" is the All album.
		assertEquals("-1", pick.getStringExtra("album_check_id"));
		AlbumsActivity albums = Robolectric.buildActivity(AlbumsActivity.class, pick).setup().get();
		GridView albumGrid = (GridView) view(albums.getWindow().getDecorView(), "gridview");
		waitUntil(() -> albumGrid.getAdapter().getCount() == 3);
		View all = albumGrid.getAdapter().getView(0, null, albumGrid);
		assertEquals(View.VISIBLE, view(all, "album_check").getVisibility());
		assertEquals("6 photos", text(all, "photo_count"));
		View dining = albumGrid.getAdapter().getView(1, null, albumGrid);
		assertEquals(View.GONE, view(dining, "album_check").getVisibility());
		assertEquals("1 photo", text(dining, "photo_count"));

		// The chosen album sets result code 1 on the picker. The test passes that result to the
		// gallery itself with request code 1.
		albumGrid.performItemClick(dining, 1, 1);
		assertEquals(1, shadowOf(albums).getResultCode());
		gallery.onActivityResult(1, 1, shadowOf(albums).getResultIntent());
		grid(1);
		assertEquals("Dining Room", text(gallery.getWindow().getDecorView(), "header_text"));
		assertEquals("1 photo", photoCount());

		// Reopened on All, it keeps the count of the server's reply after a return from a photo.
		ActivityController<ImageGalleryActivity> reopened = open(ImageGalleryActivity.class, "1001", "Gallery");
		gallery = reopened.get();
		grid(4);
		// Pause and resume stand for that return from a photo.
		reopened.pause().resume();
		assertEquals("6 photos", photoCount());
	}

	@Test
	public void tappedThumbnailOpensThePagedViewThatSavesThePhoto() {
		gallery = open(ImageGalleryActivity.class, "1001", "Gallery").get();
		GridView grid = grid(4);
		// Clicks the third thumbnail. The paged view must open on the same index, which shows the
		// caption "Pasta".
		grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
		Intent paged = shadowOf(gallery).getNextStartedActivity();
		ImagePagedActivity photos = Robolectric.buildActivity(ImagePagedActivity.class, paged).setup().get();
		assertEquals(2, ((ViewPager) view(photos.getWindow().getDecorView(), "image_pager")).getCurrentItem());
		assertEquals("Pasta", text(photos.getWindow().getDecorView(), "image_caption"));

		// The expected file name is "gallery_" plus FileCache's name for the photo's backend URL.
		// Waiting until ImageLoader holds the file ensures the save has something to copy.
		String photo = "gallery_" + FileCache.createFileName(backend.url() + "images/photo_3.png");
		waitUntil(() -> ImageLoader.getInstance().isFileExists(photo));
		view(photos.getWindow().getDecorView(), "btn_share").performClick();
		// Item 0 of the share dialog saves the photo into the public Pictures directory, and a
		// gallery_saved toast confirms it.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), photo).isFile());
		assertEquals(string("gallery_saved"), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void showMoreOfflineToasts() {
		gallery = open(ImageGalleryActivity.class, "1001", "Gallery").get();
		grid(4);
		// Offline, show more only toasts no_network, and the grid stays at four images.
		shadowOf((ConnectivityManager) gallery.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		view(gallery.getWindow().getDecorView(), "btn_load_more").performClick();
		assertEquals(string("no_network"), ShadowToast.getTextOfLatestToast());
		grid(4);
	}
}
