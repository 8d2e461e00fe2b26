/*
 * Shows a posted item in an order_item row and lets the user act on it according to its review
 * status, isOffShelves. inflate caches the child views in a holder set as the view's tag and
 * registers the holder as the button's click listener. bindData then maps the status to a
 * background, button text and enabled state. A click either opens a dialog with the stored failure
 * reason (status 2) or asks the server through PostApis to take the item off sale, updating the
 * item and button on success.
 */
package com.norbelia.mall.holder;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norbelia.mall.R;
import com.norbelia.mall.api.ApiBase;
import com.norbelia.mall.api.PostApis;
import com.norbelia.mall.image.ImageHelper;
import com.norbelia.mall.model.TTProductLite;
import com.norbelia.mall.model.dto.BaseDTO;
import com.norbelia.mall.util.TuanUtils;

public class PostItemViewHolder implements View.OnClickListener {
	public ImageView image;
	public TextView name;
	public TextView amount;
	public TextView description;
	public TextView totalPrice;
	public Button buy;
	public View view;
	private TTProductLite product;
	private Activity context;

	public static View inflate(Activity context, ViewGroup viewGroup) {
		View view = LayoutInflater.from(context).inflate(R.layout.order_item,
				viewGroup, false);
		PostItemViewHolder holder = new PostItemViewHolder();
		holder.view = view;
		holder.image = (ImageView) view.findViewById(R.id.image);
		holder.name = (TextView) view.findViewById(R.id.text_product_name);
		holder.amount = (TextView) view.findViewById(R.id.text_product_amount);
		holder.description = (TextView) view
				.findViewById(R.id.text_product_description);
		holder.totalPrice = (TextView) view
				.findViewById(R.id.text_product_total_price);
		holder.buy = (Button) view.findViewById(R.id.button_buy);
		holder.buy.setOnClickListener(holder);
		holder.buy.setText("已售出");

		holder.context = context;
		view.setTag(holder);
		return view;
	}

	private void showAuditReason() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("失败原因");
		builder.setMessage(product.reason);
		builder.setPositiveButton("知道了", null);

		builder.create().show();
	}

	@Override
	public void onClick(View v) {
		if (product.isOffShelves == 2) {
			// 审核失败
			showAuditReason();
		} else {
			// The item is captured here because the holder may be rebound to another item while
			// the request is in flight. The callback must update the item that was clicked, not
			// whatever product holds by then.
			final TTProductLite clicked = product;
			PostApis.updateToDisabled(context, product.id,
					new ApiBase.BaseCallBack() {

						@Override
						public void onSuccess(BaseDTO data) {
							// Only on a reported success is the clicked item's status moved to 3
							// and, if the row still shows it, the button disabled, matching what
							// bindData would show for an off-shelf item; on failure the row stays
							// unchanged.
							if (data.isSuccess()) {
								clicked.isOffShelves = 3;
								if (product == clicked) {
									buy.setEnabled(false);
								}
								Toast.makeText(context, "修改成功", Toast.LENGTH_SHORT)
										.show();
							}
						}
					});
		}
	}

	public void bindData(TTProductLite productLite) {
		this.product = productLite;
		// A status outside 0 to 3 leaves resid at 0, so the row gets no background.
		int resid = 0;
		if (product.isOffShelves == 2) {
			resid = R.drawable.auditing_fail;
		} else if (product.isOffShelves == 1) {
			resid = R.drawable.auditing;
		} else if (product.isOffShelves == 0) {
			// 正常
			resid = 0;
		} else if (product.isOffShelves == 3) {
			resid = R.drawable.offsell;
		}
		// Setting a background can replace the view's padding with the drawable's own, so the left
		// padding is read first and reapplied to all four sides. For example, a left padding of
		// 12px gives 12px on every side.
		int paddingLR = view.getPaddingLeft();
		view.setBackgroundResource(resid);
		view.setPadding(paddingLR, paddingLR, paddingLR, paddingLR);
		ImageHelper.displayImage(TuanUtils.buildIconPath(productLite.imagePath), image,
				ImageHelper.DefaultBgOptions);
		name.setText(product.name);
		amount.setVisibility(View.GONE);
		description.setText(product.description);
		totalPrice.setText(product.price);
		// Only status 0 (normal) or 2 (review failed) leaves the button clickable, so onClick runs
		// only for those two. For 0 it takes the item off sale; for 2 it shows the reason.
		buy.setEnabled(product.isOffShelves == 2 || product.isOffShelves == 0);
		// 2 审核失败 1 审核中 0 正常 3 已下架
		buy.setText((product.isOffShelves == 2 ? "失败原因" : "已售出"));
	}
}
