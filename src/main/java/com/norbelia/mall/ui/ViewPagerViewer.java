/*
 * Shows a set of images full screen. It reads a "paths" string array and a "current" index from
 * the launching Intent, pages through the images in a ViewPager, and closes when any photo is
 * tapped. The request callbacks and the other hooks are empty because the screen makes no
 * requests.
 */
package com.norbelia.mall.ui;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.norbelia.mall.R;
import com.norbelia.mall.image.ImageHelper;
import com.norbelia.mall.manager.HttpManager.UrlType;
import com.norbelia.mall.widget.HackyViewPager;

import org.json.JSONObject;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 查看大图
 */
public class ViewPagerViewer extends BaseActivity {

	@Override
	protected int getContentView() {
		return R.layout.activity_view_pager;
	}

	@Override
	protected void initView() {

	}

	@Override
	protected void setListeners() {

	}

	@Override
	protected void processLogic() {
		ViewPager mViewPager = (HackyViewPager) findViewById(R.id.view_pager);
		setContentView(mViewPager);
		// Defaults to the first image when no index is passed.
		int current = getIntent().getIntExtra("current", 0);
		mViewPager.setAdapter(new SamplePagerAdapter(this, getIntent()
				.getStringArrayExtra("paths")));
		// Set after the adapter so the pager knows the page count; with five paths, a current of 2
		// opens the third image.
		mViewPager.setCurrentItem(current);
	}

	@Override
	protected void requestOnStart(UrlType tag) {

	}

	@Override
	protected void requestOnFinish(UrlType tag) {

	}

	@Override
	protected void requestOnFailure(Throwable error, String content,
			UrlType tag) {

	}

	@Override
	protected void requestOnSuccess(int statusCode, JSONObject response,
			UrlType tag) {

	}

	@Override
	protected void setHeader() {
		
	}

	@Override
	public void onClick(View view) {
	}

	/**
	 * Adapter over an array of image paths; tapping a photo closes the viewer.
	 */
	static class SamplePagerAdapter extends PagerAdapter implements
			PhotoViewAttacher.OnPhotoTapListener {

		private String[] path;
		private Activity activity;

		public SamplePagerAdapter(Activity activity, String[] path) {
			this.activity = activity;
			this.path = path;
		}

		@Override
		public int getCount() {
			// One page per path.
			return path.length;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each page is a fresh PhotoView that is added to the container and also returned as
			// the page key.
			PhotoView photoView = new PhotoView(container.getContext());
			ImageHelper.displayImage(path[position], photoView, ImageHelper.DefaultAdOptions);
			photoView.setOnPhotoTapListener(this);
			container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return photoView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The key is the view itself, so removing it is enough to drop the page.
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Identity comparison works because instantiateItem returns the view as its key.
			return view == object;
		}

		@Override
		public void onPhotoTap(View view, float x, float y) {
			// Any tap on any photo closes the whole viewer.
			activity.finish();
		}

	}
}
