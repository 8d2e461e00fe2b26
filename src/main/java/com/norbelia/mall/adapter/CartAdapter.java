/*
 * Binds a list of cart entries to recycled rows, keeping each row's child views in a ViewHolder
 * stored as the row's tag. Each row shows the entry's name, price, quantity and image, and
 * switches between a selection-checkbox mode and a quantity-stepper mode according to isShow. Row
 * actions (picking a quantity in the dialog, the minus and plus buttons, the checkbox, tapping the
 * image) first change the bound CartCacheBaseObject in place and then pass it to the ClickCallBack
 * with an integer action code. A second list, zenglist, is drawn only beneath the last row.
 * setList swaps both lists and the mode together and then redraws.
 */
package com.norbelia.mall.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.norbelia.mall.R;
import com.norbelia.mall.bean.CartCacheBaseObject;
import com.norbelia.mall.manager.ClickCallBack;
import com.norbelia.mall.utils.LogUtil;
import com.norbelia.mall.utils.StrUtils;
import com.norbelia.mall.view.CustomDigitalClock;

import java.math.BigDecimal;
import java.util.List;

public class CartAdapter extends BaseAdapter {

	private Context context;
	private List<CartCacheBaseObject> list;
	/**
	 * Entries drawn as name and quantity lines under the last row only; getView reads its size
	 * whenever it binds that row, so it must be non-null while list is non-empty.
	 */
	private List<CartCacheBaseObject> zenglist;
	private DisplayImageOptions options;
	/**
	 * When true, rows show the selection checkbox and hide the quantity controls; when false, the
	 * reverse.
	 */
	private boolean isShow = false;
	/**
	 * Receives every row action as the bound object plus an action code: 1, 2 or 3 from the
	 * steppers, 4 with a new quantity, 5 for an image tap, and 6 for a checkbox change.
	 */
	private ClickCallBack back;

	public CartAdapter(Context context, List<CartCacheBaseObject> list,
			List<CartCacheBaseObject> zenglist, ClickCallBack back,
			boolean isShow) {
		this.context = context;
		this.list = list;
		this.zenglist = zenglist;
		this.back = back;
		this.isShow = isShow;
		// All rows share these options: one placeholder drawable covers loading, failure and an
		// empty URI, and resetViewBeforeLoading clears a recycled row's old image before the new
		// one arrives.
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnFail(R.drawable.item_defult)
				.showImageOnLoading(R.drawable.item_defult)
				.showImageForEmptyUri(R.drawable.item_defult)
				.resetViewBeforeLoading(true)
				.displayer(new SimpleBitmapDisplayer()).build();
	}

	/**
	 * Replaces both lists and the mode in one call and then redraws. The order of list sets the
	 * row order, and it decides which row carries the zenglist block.
	 */
	public void setList(List<CartCacheBaseObject> list,
			List<CartCacheBaseObject> zenglist, boolean isShow) {
		this.list = list;
		this.zenglist = zenglist;
		this.isShow = isShow;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so an id does not follow its item across setList calls.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Child views are looked up only when a fresh row is inflated. Because recycled rows reuse
		// the holder from the tag, every text, visibility and listener below is set again on each
		// call so that nothing carries over from the previous item.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.cart_item, null);
			holder = new ViewHolder();
			holder.iv_cart_item_reducenum = (ImageView) convertView
					.findViewById(R.id.iv_cart_item_reducenum);
			holder.tv_cart_item_goodsmoney = (TextView) convertView
					.findViewById(R.id.tv_cart_item_goodsmoney);
			holder.tv_cart_item_goodsname = (TextView) convertView
					.findViewById(R.id.tv_cart_item_goodsname);
			holder.tv_cart_item_duihuan = (TextView) convertView
					.findViewById(R.id.tv_cart_item_duihuan);
			holder.iv_cart_item_addnum = (ImageView) convertView
					.findViewById(R.id.iv_cart_item_addnum);
			holder.tv_cart_item_actmoney_jian = (TextView) convertView
					.findViewById(R.id.tv_cart_item_actmoney_jian);
			holder.iv_cart_item_goodspic = (ImageView) convertView
					.findViewById(R.id.iv_cart_item_goodspic);
			holder.et_cart_item_des = (TextView) convertView
					.findViewById(R.id.et_cart_item_des);
			holder.tv_cart_item_goodspackage = (TextView) convertView
					.findViewById(R.id.tv_cart_item_goodspackage);
			holder.tv_cart_item_guoqi = (TextView) convertView
					.findViewById(R.id.tv_cart_item_guoqi);
			holder.tv_cart_item_soldout = (TextView) convertView
					.findViewById(R.id.tv_cart_item_soldout);
			holder.shangou_time = (CustomDigitalClock) convertView
					.findViewById(R.id.shangou_time);
			holder.ll_cart_item_acttype_jian = (LinearLayout) convertView
					.findViewById(R.id.ll_cart_item_acttype_jian);
			holder.ll_cart_item_acttype_zenglist = (LinearLayout) convertView
					.findViewById(R.id.ll_cart_item_acttype_zenglist);
			holder.iv_cart_item_acttype_jian = (ImageView) convertView
					.findViewById(R.id.iv_cart_item_acttype_jian);
			holder.ch_cart_item_select = (CheckBox) convertView
					.findViewById(R.id.ch_cart_item_select);
			holder.et_cart_item_goodsnum = (EditText) convertView
					.findViewById(R.id.et_cart_item_goodsnum);
			holder.ll_cart_bg = (LinearLayout) convertView
					.findViewById(R.id.ll_cart_bg);
			holder.tv_cart_item_manzeng = (TextView) convertView
					.findViewById(R.id.tv_cart_item_manzeng);
			holder.tv_cart_item_manjian = (TextView) convertView
					.findViewById(R.id.tv_cart_item_manjian);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final CartCacheBaseObject object = list.get(position);
		holder.tv_cart_item_goodsname.setText(object.getName());
		// Only typeId 5 shows the bracketed label. Activity 4 and activity 9 each set their own
		// text, and any other activity leaves the label text unchanged.
		if (object.getTypeId() == 5) {
			if (object.getActivity() == 4) {
				holder.tv_cart_item_duihuan.setText("（兑换）");
			}
			if (object.getActivity() == 9) {
				holder.tv_cart_item_duihuan.setText("（免费）");
			}
			holder.tv_cart_item_duihuan.setVisibility(View.VISIBLE);
		} else {
			holder.tv_cart_item_duihuan.setVisibility(View.GONE);
		}

		holder.tv_cart_item_goodsmoney.setText("￥" + object.getPrices());
		// The dialog below parses this text back into a number to preselect its choice.
		holder.et_cart_item_goodsnum.setText(object.getNum() + "");
		// Tapping the quantity opens a single-choice list from 1 to 40, preselected at the current
		// text minus one. For example, text "3" preselects index 2, and choosing index 4 sets both
		// the text and num to 5 and sends action 4 with 5.
		holder.et_cart_item_goodsnum.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(context)
						.setTitle("请选择")
						.setIcon(android.R.drawable.ic_dialog_info)
						.setSingleChoiceItems(
								new String[] { "1", "2", "3", "4", "5", "6",
										"7", "8", "9", "10", "11", "12", "13",
										"14", "15", "16", "17", "18", "19",
										"20", "21", "22", "23", "24", "25",
										"26", "27", "28", "29", "30", "31",
										"32", "33", "34", "35", "36", "37",
										"38", "39", "40" },
								Integer.valueOf(holder.et_cart_item_goodsnum
										.getText() + "") - 1,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										holder.et_cart_item_goodsnum
												.setText((which + 1) + "");
										object.setNum(which + 1);
										back.PostExecute(object, 4, which + 1);
										// The dialog closes as soon as a choice is made; the
										// negative button has no listener and only dismisses the
										// dialog.
										dialog.cancel();
									}
								}).setNegativeButton("确定", null).show();
			}
		});
		ImageLoader.getInstance().displayImage(object.getImageSrc(),
				holder.iv_cart_item_goodspic, options);

		// detach the recycled row's listener so it does not update the previous item
		holder.ch_cart_item_select.setOnCheckedChangeListener(null);
		// The state is set while no listener is attached, so binding a row never sends action 6;
		// the listener is attached only after this.
		holder.ch_cart_item_select.setChecked(object.isChecked());
		if (isShow) {
			holder.ch_cart_item_select.setVisibility(View.VISIBLE);
			holder.iv_cart_item_reducenum.setVisibility(View.GONE);
			holder.et_cart_item_goodsnum.setVisibility(View.GONE);
			holder.iv_cart_item_addnum.setVisibility(View.GONE);
		} else {
			holder.ch_cart_item_select.setVisibility(View.GONE);
			holder.iv_cart_item_reducenum.setVisibility(View.VISIBLE);
			holder.et_cart_item_goodsnum.setVisibility(View.VISIBLE);
			holder.iv_cart_item_addnum.setVisibility(View.VISIBLE);
		}
		holder.ch_cart_item_select
				.setOnCheckedChangeListener(new CheckedChangeListener(object));
		if (object.getCartCacheBasePackagelist() != null
				&& object.getCartCacheBasePackagelist().size() > 0) {
			holder.tv_cart_item_goodspackage.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the label's space, so rows with and without
			// packages keep the same layout.
			holder.tv_cart_item_goodspackage.setVisibility(View.INVISIBLE);
		}
		// A non-empty B is parsed as a float and rounded half-up to a whole long before it is
		// passed to setEndTime. For example, "1500.6" becomes 1501.
		if (object.getB() != null && !"".equals(object.getB())) {
			holder.shangou_time.setMyCurrentTime(true, 0L, 0);
			BigDecimal bd = new BigDecimal(Float.valueOf(object.getB()).floatValue());
			long endtime = bd.setScale(0, BigDecimal.ROUND_HALF_UP)
					.longValue();
			holder.shangou_time.setEndTime(endtime);
			holder.shangou_time.setVisibility(View.VISIBLE);
		} else {
			holder.shangou_time.setVisibility(View.INVISIBLE);
		}

		// The minus button sends type 1 and the plus button type 2. The isValid branch below may
		// replace or remove these listeners.
		holder.iv_cart_item_reducenum
				.setOnClickListener(new ChangeSKUOnClickListener(object, 1));
		holder.iv_cart_item_addnum
				.setOnClickListener(new ChangeSKUOnClickListener(object, 2));
		// Tapping the image reaches the callback only for items that have a non-empty package
		// list.
		holder.iv_cart_item_goodspic.setOnClickListener(new ShopPopClickListener(object));

		// An isValid of 1 gets normal styling and a white background. Any other value shows the
		// description from getA, uses the alternate drawables and applies the invalid background
		// color.
		if (object.getIsValid() == 1) {
			holder.et_cart_item_goodsnum
					.setBackgroundResource(R.drawable.gouwuche_btn_3);
			holder.ch_cart_item_select
					.setBackgroundResource(R.drawable.img_gouwuche_icon_3_select);
			holder.et_cart_item_des.setVisibility(View.GONE);
			holder.tv_cart_item_soldout.setVisibility(View.INVISIBLE);
			holder.tv_cart_item_guoqi.setVisibility(View.INVISIBLE);
			holder.ll_cart_bg.setBackgroundColor(Color.WHITE);

			/******** 给正确数量加按钮点击事件 ************/
			holder.iv_cart_item_reducenum
					.setOnClickListener(new ChangeSKUOnClickListener(object, 1));
			holder.iv_cart_item_addnum
					.setOnClickListener(new ChangeSKUOnClickListener(object, 2));
		} else {
			// A value of 0 shows the sold-out label, and 15 shows the guoqi label. Both remove the
			// stepper listeners and hide the clock. Any other value other than 1 shows neither
			// label and keeps the listeners set above.
			if(object.getIsValid() == 0){
				holder.iv_cart_item_reducenum.setOnClickListener(null);
				holder.iv_cart_item_addnum.setOnClickListener(null);
				holder.tv_cart_item_soldout.setVisibility(View.VISIBLE);
				holder.tv_cart_item_guoqi.setVisibility(View.INVISIBLE);
				holder.shangou_time.setVisibility(View.INVISIBLE);
			}else{
				holder.tv_cart_item_soldout.setVisibility(View.INVISIBLE);
			}
			if(object.getIsValid() == 15){
				holder.iv_cart_item_reducenum.setOnClickListener(null);
				holder.iv_cart_item_addnum.setOnClickListener(null);
				holder.tv_cart_item_soldout.setVisibility(View.INVISIBLE);
				holder.tv_cart_item_guoqi.setVisibility(View.VISIBLE);
				holder.shangou_time.setVisibility(View.INVISIBLE);
			}else{
				holder.tv_cart_item_guoqi.setVisibility(View.INVISIBLE);
			}
			holder.et_cart_item_des.setVisibility(View.VISIBLE);
			holder.et_cart_item_des.setText(object.getA());
			holder.ch_cart_item_select
					.setBackgroundResource(R.drawable.img_gouwuche_icon_4_select);
			holder.et_cart_item_goodsnum
					.setBackgroundResource(R.drawable.gouwuche_btn_4);
			holder.ll_cart_bg
					.setBackgroundColor(context.getResources().getColor(R.color.color_cart_novild));
		}

		// Only the last row hosts the zenglist block. removeAllViews comes first because a
		// recycled row may still hold sub-rows from an earlier bind. Each entry is inflated as its
		// own sub-row showing the name and "x" plus num, so num 2 shows "x2". The two holder
		// fields are overwritten for each entry and so end up pointing at the last sub-row.
		if (position == list.size() - 1) {
			if (zenglist.size() > 0) {
				holder.ll_cart_item_acttype_zenglist.setVisibility(View.VISIBLE);
				holder.ll_cart_item_acttype_zenglist.removeAllViews();
				for (CartCacheBaseObject zengObject : zenglist) {
					View view = View.inflate(context,
							R.layout.cart_item_zeng_item, null);
					holder.tv_cart_item_zeng_item_name = (TextView) view
							.findViewById(R.id.tv_cart_item_zeng_item_name);
					holder.tv_cart_item_zeng_item_num = (TextView) view
							.findViewById(R.id.tv_cart_item_zeng_item_num);
					holder.tv_cart_item_zeng_item_name.setText(zengObject
							.getName());
					holder.tv_cart_item_zeng_item_num.setText("x"
							+ zengObject.getNum());
					holder.ll_cart_item_acttype_zenglist.addView(view);
				}
			} else {
				holder.ll_cart_item_acttype_zenglist.setVisibility(View.GONE);
			}
		} else {
			holder.ll_cart_item_acttype_zenglist.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Changes the bound item's quantity by one: type 1 decrements and type 2 increments.
	 */
	private class ChangeSKUOnClickListener implements View.OnClickListener {

		private int type;
		private CartCacheBaseObject object;

		public ChangeSKUOnClickListener(CartCacheBaseObject object, int type) {
			this.object = object;
			this.type = type;
		}

		@Override
		public void onClick(View v) {
			// A decrement from 1 becomes type 3 and leaves num unchanged. The new type is stored
			// in the field, so this listener instance keeps sending 3 until getView installs a new
			// listener.
			if (type == 1 && object.getNum() == 1) {
				type = 3;
			}
			if (type == 2) {
				object.setNum(object.getNum() + 1);
			} else if (type == 1) {
				object.setNum(object.getNum() - 1);
			}

			// The callback gets the object after it has changed; for example, plus on num 3 sets
			// num to 4 and sends 2. The redraw then rebinds the row so that the text shows the new
			// num.
			back.PostExecute(object, type);
			notifyDataSetChanged();
		}

	}

	/**
	 * Writes the checkbox state into the bound object and then sends action 6.
	 */
	private class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

		private int index;
		private CartCacheBaseObject object;

		public CheckedChangeListener(CartCacheBaseObject object) {
			this.object = object;
			this.index = index;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			object.setChecked(isChecked);
			back.PostExecute(object, 6);
		}
	}

	/**
	 * Checks typed quantities for one item. A value of 0 restores the old number. Activity 3 caps
	 * the value at 5 and every other activity caps it at 40, and a value over the cap writes a
	 * message into textView instead of reporting. A valid changed value sends action 4 only while
	 * the field has focus, so text set by code on an unfocused field is not reported. For example,
	 * 6 under activity 3 shows the message and sends nothing.
	 */
	private class SKUTextWatcher implements TextWatcher {

		private EditText view;

		private TextView textView;

		private CartCacheBaseObject object;
		private int posi;

		public SKUTextWatcher(EditText view, CartCacheBaseObject object,
				TextView textView, int posi) {
			this.view = view;
			this.object = object;
			this.textView = textView;
			this.posi = posi;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			if (!StrUtils.isEmpty(s.toString())) {
				int num = Integer.parseInt(s.toString());
				LogUtil.i("num====" + num + ";;posi==" + posi);
				LogUtil.i("view====" + view.getText().toString() + ";;posi=="
						+ posi);
				LogUtil.i("object.getNum()====" + object.getNum() + ";;posi=="
						+ posi);
				if (num != object.getNum()) {
					if (num == 0) {
						view.setText(object.getNum() + "");
					} else {
						// 判断秒杀
						if (object.getActivity() == 3) {
							if (num > 5) {
								textView.setText("秒杀最多加5个商品");
							} else {
								if (view.hasFocus()) {
									back.PostExecute(object, 4, num);
								}
							}
						} else {
							if (num > 40) {
								textView.setText("单件商品最多只能购买40个");
							} else {
								if (view.hasFocus()) {
									back.PostExecute(object, 4, num);
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Sends action 5 for an image tap, but only when the item has a non-empty package list.
	 */
	private class ShopPopClickListener implements View.OnClickListener {
		private CartCacheBaseObject object;

		public ShopPopClickListener(CartCacheBaseObject object) {
			this.object = object;
		}

		@Override
		public void onClick(View v) {
			if (object.getCartCacheBasePackagelist() != null
					&& object.getCartCacheBasePackagelist().size() > 0) {
				back.PostExecute(object, 5);
			}
		}
	}

	/**
	 * Caches a row's child views so that recycled rows skip the findViewById lookups. The two zeng
	 * item fields are overwritten for each sub-row that is built under the last row.
	 */
	static class ViewHolder {
		public LinearLayout ll_cart_item_acttype_zenglist;
		public LinearLayout ll_cart_item_acttype_jian;
		public ImageView iv_cart_item_reducenum;
		public EditText et_cart_item_goodsnum;
		public ImageView iv_cart_item_addnum;
		public ImageView iv_cart_item_goodspic;
		public TextView tv_cart_item_goodspackage;
		public TextView tv_cart_item_guoqi;
		public TextView tv_cart_item_soldout;
		public TextView tv_cart_item_goodsname;
		public TextView tv_cart_item_duihuan;
		public TextView tv_cart_item_goodsmoney;
		public TextView et_cart_item_des;
		public CheckBox ch_cart_item_select;
		public LinearLayout ll_cart_bg;
		public TextView tv_cart_item_zeng_item_name;
		public TextView tv_cart_item_zeng_item_num;
		public TextView tv_cart_item_actmoney_jian;
		public TextView tv_cart_item_manzeng;
		public TextView tv_cart_item_manjian;
		public ImageView iv_cart_item_acttype_jian;
		public CustomDigitalClock shangou_time;
	}

}
