/*
 * Shows a full-screen popup anchored to the bottom of the screen that offers up to three payment
 * buttons. Each button is hidden when its switch in the "SystemSwitch" preferences is exactly "0".
 * The constructor reads the switches, inflates the layout, routes every button and the background
 * layer to this object's onClick, and builds the PopupWindow; show then displays it. Every click
 * first dismisses the popup. A payment button then calls the matching listener method when a
 * listener was given.
 */
package com.norbelia.mall.dialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.norbelia.mall.R;

//支付方式
public class ChoiceOfPaymentDialog implements View.OnClickListener {


    public interface OnSelectedListener {
        public void onSelectedAlipay();

        public void onSelectedWeixin();

        public void onSelectedQQ();
    }

    private OnSelectedListener onSelectedListener;

    private PopupWindow window;

    public ChoiceOfPaymentDialog(Context context,
                                 OnSelectedListener onSelectedListener) {
        SharedPreferences sharedPreferences=context.getSharedPreferences("SystemSwitch", Context.MODE_PRIVATE);
        // A missing key yields "", which is not "0", so the button stays visible; only the exact
        // stored string "0" hides a channel.
        String paySwitchIsOpen0 = sharedPreferences.getString("paySwitchIsOpen0", "");
        String paySwitchIsOpen1 = sharedPreferences.getString("paySwitchIsOpen1", "");
        String paySwitchIsOpen2 = sharedPreferences.getString("paySwitchIsOpen2", "");
        this.onSelectedListener = onSelectedListener;

        View view = LayoutInflater.from(context).inflate(
                R.layout.dialog_choice_payment, null);
        Button button_choicePayment_alipay = (Button) view
                .findViewById(R.id.button_choicePayment_alipay);
        button_choicePayment_alipay.setOnClickListener(this);
        Button button_choicePayment_weixin = (Button) view
                .findViewById(R.id.button_choicePayment_weixin);
        button_choicePayment_weixin.setOnClickListener(this);

        Button button_choicePayment_qq = (Button) view
                .findViewById(R.id.button_choicePayment_qq);
        button_choicePayment_qq.setOnClickListener(this);
        // The background layer has no listener callback: tapping it only closes the popup.
        view.findViewById(R.id.ll_bg).setOnClickListener(this);
        
        //如果后台关闭了支付渠道，则不显示该支付方式
        if ("0".equals(paySwitchIsOpen0)) {
        	button_choicePayment_alipay.setVisibility(View.GONE);
		}else {
			button_choicePayment_alipay.setVisibility(View.VISIBLE);
		}
        
        if ("0".equals(paySwitchIsOpen1)) {
        	button_choicePayment_weixin.setVisibility(View.GONE);
		}else {
			button_choicePayment_weixin.setVisibility(View.VISIBLE);
		}
        
        if ("0".equals(paySwitchIsOpen2)) {
			button_choicePayment_qq.setVisibility(View.GONE);
		}else {
			button_choicePayment_qq.setVisibility(View.VISIBLE);
		}

        // The popup is built once in the constructor, so the switches are read only at
        // construction; a switch changed later takes effect only in a new dialog.
        window = new PopupWindow(view, LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, true);
        // A background drawable plus outside-touchable lets touches outside the content close the
        // window.
        window.setBackgroundDrawable(new BitmapDrawable());
        window.setOutsideTouchable(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_bg:
                window.dismiss();
                break;
            case R.id.button_choicePayment_alipay:
                // Dismissing before the callback means the popup is already gone when the listener
                // starts any payment flow.
                window.dismiss();
                if (onSelectedListener != null) {
                    onSelectedListener.onSelectedAlipay();
                }
                break;
            case R.id.button_choicePayment_weixin:
                window.dismiss();
                if (onSelectedListener != null) {
                    onSelectedListener.onSelectedWeixin();
                }
                break;
            case R.id.button_choicePayment_qq:
                window.dismiss();
                if (onSelectedListener != null) {
                    onSelectedListener.onSelectedQQ();
                }
                break;
        }
    }

    /**
     * Only valid after construction has built the window; the parent view just supplies the window
     * to attach to, and the popup always sits at the bottom with no offset.
     */
    public void show(View parent) {
        window.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }
}
