/*
 * Shows one banner as a pager page. newInstance packs the banner and its scale into the arguments
 * bundle, which the framework keeps across recreation. onCreateView reads them back, applies the
 * scale to the page root and asks the shared ImageLoader singleton to load the banner's image into
 * the ImageView under a cache name built from the banner.
 */
package com.belvinor.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belvinor.cache.ImageLoader;
import com.belvinor.cache.SimpleImageLoadingListener;
import com.belvinor.parse.Banner;
import com.belvinor.ui.widget.PageLinearLayout;
import com.belvinor.util.ALCUtils;

/**
 * One page of the banners carousel: the banner's image inside the PageLinearLayout "root", drawn
 * at the scale the pager gives it.
 */
public class BannerPageFragment extends Fragment {

	private static final String LOGID = BannerPageFragment.class.getSimpleName();

	public static BannerPageFragment newInstance(FragmentActivity fragmentActivity, Banner banner, float scale) {
		Bundle args = new Bundle();
		args.putSerializable("banner", banner);
		args.putFloat("scale", scale);
		// Fragment.instantiate attaches the bundle as arguments, so both keys are present when
		// onCreateView reads them for a fragment made here.
		return (BannerPageFragment) Fragment.instantiate(fragmentActivity, BannerPageFragment.class.getName(), args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With no container the fragment is not being placed in a view hierarchy, so it builds no
		// view.
		if (container == null) {
			return null;
		}
		View view = inflater.inflate(ALCUtils.getResourceId("layout", "banner_page"), container, false);
		// The banner must be Serializable to travel in the arguments. It comes back as a copy
		// after recreation.
		Banner banner = (Banner) getArguments().getSerializable("banner");
		ALCUtils.debugLog(LOGID, "onCreateView() banner " + banner.getBannerID());

		((PageLinearLayout) view.findViewById(ALCUtils.getResourceId("id", "root"))).setScaleBoth(getArguments().getFloat("scale"));

		ImageView bannerImage = (ImageView) view.findViewById(ALCUtils.getResourceId("id", "banner_image"));
		// The name joins the banner ID and its image date, so a changed image date gives a
		// different name. The same name is set as the view's tag.
		String bannerImageName = String.format("banner%s_%s.png", banner.getBannerID(), banner.getBannerImageDate());
		bannerImage.setTag(bannerImageName);
		// This setting is made on the shared singleton just before this request.
		ImageLoader.getInstance().setDefaultStub(-1);
		ImageLoader.getInstance().DisplayImage(banner.getBannerImageUrl(), getActivity(), bannerImage, bannerImageName, new SimpleImageLoadingListener());
		return view;
	}
}
