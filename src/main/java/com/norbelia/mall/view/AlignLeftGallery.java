package com.norbelia.mall.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;

/**
 * Gallery whose selected picture sits at the left edge instead of the centre. Gallery centres the
 * selection, so the view (match_parent wide) is widened to the left by a negative left margin of
 * (item width - visible width): its centre then lies half an item from the visible left edge and
 * the part left of the parent is clipped away.
 */
@SuppressWarnings("deprecation")
public class AlignLeftGallery extends Gallery {

	public AlignLeftGallery(Context context) {
		super(context);
	}

	public AlignLeftGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AlignLeftGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		View selected = getSelectedView();
		// Nothing is aligned until an item has been laid out.
		if (selected == null || selected.getWidth() == 0
				|| !(getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
			return;
		}
		final ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) getLayoutParams();
		// width the gallery has without the widening
		int visibleWidth = getWidth() + lp.leftMargin;
		// Example: an item 720 wide in 1080 gives -360.
		final int leftMargin = selected.getWidth() - visibleWidth;
		// An unchanged margin means layout has settled; skipping it ends the layout loop. A margin
		// of 0 or more (the item fills the view) changes nothing.
		if (leftMargin < 0 && leftMargin != lp.leftMargin) {
			// Posted so that the new layout params are requested after this layout pass, not
			// during it.
			post(new Runnable() {

				@Override
				public void run() {
					lp.leftMargin = leftMargin;
					setLayoutParams(lp);
				}
			});
		}
	}
}
