/*
 * Turns accelerometer readings or a tap on the shake button into a server draw, then shows the
 * outcome in a centered dialog. ShakeListener evaluates sensor samples at most every 70 ms and
 * calls Shake.onShake when the scaled speed reaches 3000. onShake and the button each check the
 * network, whether the result dialog is open and canDraw before calling yao. requestOnSuccess
 * fills the result dialog, plays a sound and shows the count, while the rule response that
 * processLogic requests fills a separate explanation dialog. A background UpdateMonitor thread
 * posts to animationHandler every 2 s, so the hand image animates on the main thread.
 */
package com.norbelia.mall.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrovel.apptrack.AppTrack_2011;
import com.norbelia.mall.R;
import com.norbelia.mall.bean.YYYActionInfo;
import com.norbelia.mall.bean.YYYRuleInfo;
import com.norbelia.mall.dialog.ShareDialog;
import com.norbelia.mall.manager.FragCallback;
import com.norbelia.mall.manager.HttpManager;
import com.norbelia.mall.manager.HttpManager.UrlType;
import com.norbelia.mall.net.RequestParams;
import com.norbelia.mall.utils.IToast;
import com.norbelia.mall.utils.JSONUtil;
import com.norbelia.mall.utils.NetUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shake-to-win screen. A shake or a tap on the shake button requests one draw from the server, and
 * the result is shown in a centered dialog. The flag canDraw allows only one draw at a time, from the
 * request until the result dialog is closed or the request fails.
 */
public class YaoYiYaoActivity extends BaseActivity {
    /* fragment回调 */
    private FragCallback callback = null;
    private ShakeListener mShakeListener;
    private YYYActionInfo mYYYActionInfo;
    private List<YYYActionInfo> list;
    private static final String TAG = "YaoYiYaoFragment";
    private ImageView iv_yaoyiyao_happy;
    private ImageView iv_yaoyiyao_cry;
    private TextView tv_getyyyActionMessage;
    private TextView tv_gongxi;
    private PopupWindow window;
    private RelativeLayout layout;
    private Dialog dialog;
    public ImageView yaoyiyao_shou;
    private Animation operatingAnim;
    private Vibrator vibrator;
    private MediaPlayer player;
    /**
     * Decremented once per shown result; the number on screen comes from the server's current
     * count, not from this field.
     */
    private int limit_num = 3;
    private TextView tv_yaoyiyao_num;
    private ImageView iv_yyy_btn;
    /**
     * Set to false when a draw request is sent and back to true when the result dialog's close
     * button is pressed or the request fails.
     */
    private boolean canDraw = true;
    /**
     * Screen size in pixels, read in initWindow; both dialogs size themselves from it, so
     * initWindow must run before either dialog is configured.
     */
    private int widthPixels;
    private int heightPixels;
    private RelativeLayout layoutShuoMing;
    private PopupWindow window2;
    private Dialog dialogShuoMing;
    private TextView tv_yyy_houdongshuoming;
    private RelativeLayout yao;
    private UpdateMonitor updateMonitor;

    @Override
    protected int getContentView() {
        AppTrack_2011.countView("摇一摇");
        return R.layout.yaoyiyao;
    }

    @Override
    protected void setHeader() {

    }

    /**
     * Inflates the result dialog's layout and binds its faces, message, caption and close button;
     * initView then builds the dialog from this layout.
     */
    private void initWindow() {
        layout = (RelativeLayout) LayoutInflater.from(this).inflate(
                R.layout.popupwindow_yaoyiyao, null);

        iv_yaoyiyao_happy = (ImageView) layout
                .findViewById(R.id.iv_yaoyiyao_happy);
        iv_yaoyiyao_cry = (ImageView) layout.findViewById(R.id.iv_yaoyiyao_cry);
        tv_getyyyActionMessage = (TextView) layout
                .findViewById(R.id.tv_getyyyActionMessage);
        tv_gongxi = (TextView) layout.findViewById(R.id.tv_gongxi);

        ImageView iv_yaoyiyao_off = (ImageView) layout
                .findViewById(R.id.iv_yaoyiyao_off);
        iv_yaoyiyao_off.setOnClickListener(this);

        window = new PopupWindow(this);
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        widthPixels = outMetrics.widthPixels;
        heightPixels = outMetrics.heightPixels;

    }

    @Override
    protected void initView() {
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        // Loaded once and reused; the linear interpolator gives constant-speed playback each time
        // the handler restarts it.
        operatingAnim = AnimationUtils.loadAnimation(this,
                R.anim.yaoyiyao_anim);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);

        // The explanation layout is inflated here, but its dialog is built only on the first tap
        // of the explanation button. The rule response fills the text view, which can happen
        // before that dialog exists.
        layoutShuoMing = (RelativeLayout) LayoutInflater.from(this).inflate(
                R.layout.yaoyiyao_shuoming, null);
        ImageView iv_yyy_shuoming_off = (ImageView) layoutShuoMing
                .findViewById(R.id.iv_yyy_shuoming_off);
        tv_yyy_houdongshuoming = (TextView) layoutShuoMing
                .findViewById(R.id.yyy_huodongshuoming);
        iv_yyy_shuoming_off.setOnClickListener(this);

        yao = (RelativeLayout) findViewById(R.id.yao);
        ImageView iv_yaoyiyao_share = (ImageView) findViewById(R.id.iv_yaoyiyao_share);
        tv_yaoyiyao_num = (TextView) findViewById(R.id.tv_yaoyiyao_num);
        yaoyiyao_shou = (ImageView) findViewById(R.id.yaoyiyao_shou);
        iv_yyy_btn = (ImageView) findViewById(R.id.iv_yyy_btn);
        ImageView yaoyiyao_bg = (ImageView) findViewById(R.id.yaoyiyao_bg);
        ImageView iv_yaoyiyao_shuoming = (ImageView) findViewById(R.id.iv_yaoyiyao_shuoming);
        iv_yaoyiyao_shuoming.setOnClickListener(this);

        yaoyiyao_bg.setVisibility(View.VISIBLE);

        ImageView ibtn_header_left = (ImageView) findViewById(R.id.ibtn_header_left);
        iv_yaoyiyao_share.setOnClickListener(this);
        ibtn_header_left.setOnClickListener(this);
        iv_yyy_btn.setOnClickListener(this);

        // Must come before the dialog setup below, because it inflates layout and reads the screen
        // size used for the dialog size.
        initWindow();
        dialog = new Dialog(this, R.style.yyyDialog);
        dialog.setContentView(layout);
        dialog.setCanceledOnTouchOutside(false);
        Window dialogWindow = dialog.getWindow();
        android.view.WindowManager.LayoutParams lp = dialogWindow
                .getAttributes();
        dialogWindow.setGravity(Gravity.CENTER_VERTICAL);
        // The multiplication runs before the division, so on a 1080×1920 screen the dialog is
        // 1080*4/5 = 864 px wide and 1920*1/3 = 640 px high, and it is shifted 120 px up from the
        // vertical center.
        lp.y = -120;
        lp.width = widthPixels * 4 / 5;
        lp.height = heightPixels * 1 / 3;
        lp.alpha = 0.99f;
        dialogWindow.setAttributes(lp);

        // The constructor already registers with the accelerometer, so shake events can fire from
        // here on. onPause unregisters it and onResume registers it again.
        mShakeListener = new ShakeListener(this);
        mShakeListener.setOnShakeListener(new Shake());

        // Restarts the hand animation every 2 s through the handler. The thread loops until
        // onDestroy interrupts it.
        updateMonitor = new UpdateMonitor();
        updateMonitor.start();

    }

    @Override
    protected void setListeners() {

    }

    @Override
    protected void processLogic() {
        // The rule request runs once after the views are set up; its response sets the starting
        // count and the explanation text.
        RequestParams params = HttpManager.getYYYRule();
        requestServer(UrlType.getYYYRule, params);
    }

    /**
     * Sends one draw request; callers clear canDraw first, so another shake before the reply is
     * ignored.
     */
    protected void yao() {
        RequestParams params = HttpManager.getYYYAction();
        requestServer(UrlType.getYYYAction, params);
    }

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * and may touch yaoyiyao_shou; UpdateMonitor only posts message 0 and never touches views.
     */
    @SuppressLint("HandlerLeak")
    private Handler animationHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                yaoyiyao_shou.startAnimation(operatingAnim);
            }
        }

    };

    /**
     * When the result dialog is open, a shake only cancels the vibration. A new draw starts only
     * when the dialog is closed and canDraw is true.
     */
    class Shake implements OnShakeListener {

        @Override
        public void onShake() {
            // Without a network no draw is attempted and canDraw is left unchanged.
            if (!NetUtil.hasNetwork(getApplicationContext())) {
                IToast.makeText("请检查网络是否正常");
                return;
            }
            if (dialog.isShowing()) {
                vibrator.cancel();
            }
            mShakeListener.start();
            // Both conditions must hold, so a shake while the result dialog is open or while a
            // request is pending sends nothing. The & operator evaluates both sides, and neither
            // side has side effects.
            if (!dialog.isShowing() & canDraw) {
                if (!isFinishing()) {
                    // Skips only the vibration when the activity is finishing; the request is
                    // still sent.
                    vibrator.vibrate(500);
                }
                canDraw = false;
                yao();
            }
        }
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
        // No result dialog comes for a failed draw, so the next shake or tap may draw.
        if (tag == UrlType.getYYYAction) {
            canDraw = true;
        }
    }

    /**
     * Handles both draw and rule responses by tag in two independent checks; a tag that matches
     * neither does nothing.
     */
    @Override
    protected void requestOnSuccess(int statusCode, JSONObject response,
            UrlType tag) {
        if (tag == UrlType.getYYYAction) {
            mYYYActionInfo = new YYYActionInfo();
            // The instance created on the line above is replaced by the parsed one.
            mYYYActionInfo = JSONUtil.getObject(response,
                    "YYYAction", YYYActionInfo.class);
            // The dialog, the sound and the count update happen only when the server sends a
            // message; the face and caption below are set either way.
            if (mYYYActionInfo.getMessage() != null) {
                tv_getyyyActionMessage.setText(mYYYActionInfo.getMessage());
                startVibrato();
                if (!isFinishing()) {
                    dialog.show();
                }
                limit_num--;
                tv_yaoyiyao_num
                        .setText(new StringBuilder(String.valueOf(mYYYActionInfo
                                .getCurrCount())).toString());
            }
            // isGift 0 shows the cry face with no caption; any other value, for example 2, takes
            // the else branch and shows the happy face and the caption.
            if (mYYYActionInfo.getIsGift() == 0) {
                iv_yaoyiyao_cry.setVisibility(View.VISIBLE);
                iv_yaoyiyao_happy.setVisibility(View.GONE);
                tv_gongxi.setVisibility(View.GONE);
            } else {
                tv_gongxi.setVisibility(View.VISIBLE);
                iv_yaoyiyao_happy.setVisibility(View.VISIBLE);
                iv_yaoyiyao_cry.setVisibility(View.GONE);

            }

        }
        if (tag == UrlType.getYYYRule) {
            YYYRuleInfo mYYYRuleInfo = new YYYRuleInfo();
            mYYYRuleInfo = JSONUtil.getObject(response,
                    "YYYRule", YYYRuleInfo.class);

            // The total from the rule response stays on screen until the first shown draw replaces
            // it with the current count.
            tv_yaoyiyao_num.setText(new StringBuilder(String.valueOf(mYYYRuleInfo.getSumCount())).toString());

            String ruleList = mYYYRuleInfo.getRuleList();
            JSONArray jsonArray;
            try {
                // ruleList is parsed as a JSON array, and its first three entries are joined with
                // blank lines between them. With fewer than three entries, or a string that is not
                // an array, a JSONException is thrown, only logged, and the explanation text stays
                // as it was. Example: ["a","b","c","d"] shows a, b and c and drops d.
                jsonArray = new JSONArray(ruleList);
                String rule0=jsonArray.get(0).toString();
                String rule1=jsonArray.get(1).toString();
                String rule2=jsonArray.get(2).toString();
                tv_yyy_houdongshuoming.setText(new StringBuilder(String.valueOf(rule0)).append("\n\n").append(rule1).append("\n\n").append(rule2).toString());

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Creates a new player for each shown result and plays the shake sound once. systemMusic is
     * fixed at 3, so the start branch is the one taken.
     */
    public void startVibrato() {
        player = MediaPlayer.create(this, R.raw.weixinyaoyiyao);
        player.setLooping(false);// 设置循环
        int systemMusic = 3;
        if (systemMusic == 0) { // 静音设置为0，静音模式
            player.stop();
        } else {
            player.start();
        }
    }

    /**
     * Turns raw accelerometer samples into shake events. onSensorChanged calls onShakeListener
     * without a null check, so the listener must be set before any event is delivered.
     */
    class ShakeListener implements SensorEventListener {
        /**
         * Minimum time in milliseconds between evaluated samples; a sample that arrives sooner is
         * dropped and changes none of the stored values.
         */
        private static final int UPTATE_INTERVAL_TIME = 70;
        private Sensor sensor;
        private SensorManager sensorManager;
        private float lastX;
        private float lastY;
        private float lastZ;
        private long lastUpdateTime;
        /**
         * Threshold for the scaled speed computed in onSensorChanged.
         */
        private static final int SPEED_SHRESHOLD = 3000;
        private OnShakeListener onShakeListener;
        private Context mContext;
        private Vibrator vibrator;

        public ShakeListener(Context c) {
            mContext = c;
            start();
        }

        public ShakeListener() {
        }

        /**
         * Looks up the accelerometer on each call. On a device without one nothing is registered,
         * so no shake can fire and only the button can start a draw.
         */
        public void start() {
            sensorManager = (SensorManager) mContext
                    .getSystemService(Context.SENSOR_SERVICE);
            if (sensorManager != null) {
                sensor = sensorManager
                        .getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            }

            if (sensor != null) {
                sensorManager
                        .registerListener(this, sensor,
                                SensorManager.SENSOR_DELAY_GAME);
            }

        }

        public void stop() {
            sensorManager.unregisterListener(this);
        }

        public void setOnShakeListener(OnShakeListener listener) {
            onShakeListener = listener;
        }

        @Override
        public void onSensorChanged(SensorEvent event) {

            long currentUpdateTime = System.currentTimeMillis();
            // The first sample is compared with a stored time of 0, so the very large interval
            // makes its speed close to zero and no shake fires.
            long timeInterval = currentUpdateTime - lastUpdateTime;
            if (timeInterval < UPTATE_INTERVAL_TIME)
                return;
            lastUpdateTime = currentUpdateTime;

            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];

            float deltaX = x - lastX;
            float deltaY = y - lastY;
            float deltaZ = z - lastZ;
            // The stored values always move to the latest evaluated sample, so each comparison is
            // between consecutive evaluated samples.
            lastX = x;
            lastY = y;
            lastZ = z;
            double delta = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ
                    * deltaZ);
            // Example: a change of length 30 over 100 ms gives 30/100*10000 = 3000, which meets
            // the threshold and fires; the same change over 150 ms gives 2000 and does not.
            double speed = delta / timeInterval * 10000;
            if (speed >= SPEED_SHRESHOLD) {
                onShakeListener.onShake();
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        /**
         * Returns true when at least two of the three values exceed 10, so (11, 12, 0) is true and
         * (11, 0, 0) is false. The Float arguments are unboxed, so a null one throws
         * NullPointerException. onSensorChanged does not call it.
         */
        public boolean coordinate(Float x, Float y, Float z) {
            if ((x > 10 && y > 10) || (x > 10 && z > 10) || (y > 10 && z > 10)) {

                return true;
            }
            return false;
        }
    }

    /**
     * Single callback that ShakeListener invokes when the threshold is met; Shake is the
     * implementation this activity installs.
     */
    public interface OnShakeListener {
        public void onShake();
    }

    /**
     * Sleeps 2000 ms, then posts message 0 to restart the hand animation. An interrupt, sent when
     * the activity is destroyed, ends the loop.
     */
    public class UpdateMonitor extends Thread {
        /**
         * Milliseconds between animation restarts.
         */
        int time = 2000;

        @Override
        public void run() {
            while (true) {
                try {
                    // If the interrupt arrives while the message is being posted, the interrupt
                    // flag stays set and the next sleep throws at once, so the loop still ends.
                    sleep(time);
                } catch (InterruptedException e) {
                    return;
                }
                animationHandler.sendEmptyMessage(0);
            }
        }
    }

    /**
     * Copies a raw resource into the app's files storage as yyyShareIcon.png, so the share dialog
     * can be given a file path. Any exception is only printed, and the caller shows the share
     * dialog anyway.
     */
    public void copyImageData(Integer PicID) {
        try {
            // The folder name is appended without a separator; the share click builds the same
            // string to find the file, so the two must change together.
            String LogoFilePath = getFilesDir().getPath() + "yyyShareIcon";
            File dir = new File(LogoFilePath);
            Log.i(TAG, "" + this.getFilesDir());
            if (!dir.exists()) {
                dir.mkdirs();
            }
            boolean result = dir.mkdirs();
            Log.i(TAG, "dir.mkdirs()----->result = " + result);

            // 将本地资源图片复制到分享图标目录
            InputStream is = this.getResources().openRawResource(PicID);
            Log.i(TAG, "copyImage2Data----->InputStream open");

            FileOutputStream fos = new FileOutputStream(new File(dir,
                    "yyyShareIcon.png"));
            byte[] buffer = new byte[1024];
            int count = 0;
            // read returns -1 at the end of the stream, which ends the loop; only the count bytes
            // filled by each 1 KB read are written.
            while ((count = is.read(buffer)) > 0) {
                fos.write(buffer, 0, count);
                Log.i(TAG, "---->成功");
            }
            fos.close();
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibtn_header_left:
                finish();
                break;
            case R.id.iv_yaoyiyao_off:
                // Closing the result dialog is the only place where a successful draw turns
                // canDraw back on.
                canDraw = true;
                dialog.dismiss();
                break;
            case R.id.iv_yaoyiyao_share:
                // The icon is copied again on each share tap, which overwrites the earlier file.
                copyImageData(R.drawable.yyy_share_icon);
                String yyyShareIcon = getFilesDir().getPath() + "yyyShareIcon"
                        + File.separator + "yyyShareIcon.png";
                ShareDialog shareDialog = new ShareDialog(this, 1);
                shareDialog.setYyyShareIcon(yyyShareIcon);
                shareDialog
                        .setUrl("http://img.shop.example/wap-img/dload_icon.jpg");
                shareDialog.show(yao);
                break;
            case R.id.iv_yyy_btn:
                if (!NetUtil.hasNetwork(getApplicationContext())) {
                    IToast.makeText("请检查网络是否正常");
                    return;
                }
                // Vibrates on every tap, even when no draw is sent because the dialog is open or a
                // request is pending.
                vibrator.vibrate(500);
                if (!dialog.isShowing() & canDraw) {
                    canDraw = false;
                    yao();
                }
                break;
            case R.id.iv_yaoyiyao_shuoming:
                // Built once on first use and then reused; it covers 90% of the screen in each
                // direction.
                if (dialogShuoMing == null) {

                    dialogShuoMing = new Dialog(this, R.style.yyyDialog);
                    dialogShuoMing.setContentView(layoutShuoMing);
                    dialogShuoMing.setCanceledOnTouchOutside(false);
                    Window dialogWindow2 = dialogShuoMing.getWindow();
                    android.view.WindowManager.LayoutParams lp2 = dialogWindow2
                            .getAttributes();
                    dialogWindow2.setGravity(Gravity.CENTER_VERTICAL);
                    lp2.width = widthPixels * 9 / 10;
                    lp2.height = heightPixels * 9 / 10;
                    lp2.alpha = 0.99f;
                    dialogWindow2.setAttributes(lp2);
                }

                if (!isFinishing()) {
                    dialogShuoMing.show();
                }

                break;
            case R.id.iv_yyy_shuoming_off:
                // Reachable only once the explanation dialog exists, because this close button
                // lives in that dialog's layout.
                dialogShuoMing.dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        MobclickAgent.onPageStart("摇一摇"); // 统计页面
        super.onResume();
        mShakeListener.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        mShakeListener.stop();
        MobclickAgent.onPageEnd("摇一摇");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Ends the animation thread at its current or next sleep.
        updateMonitor.interrupt();
        super.onDestroy();
    }
}
