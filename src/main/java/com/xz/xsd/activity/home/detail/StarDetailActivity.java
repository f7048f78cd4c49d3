package com.xz.xsd.activity.home.detail;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jzvd.Jzvd;

import com.alibaba.fastjson.JSONObject;
import com.danikula.videocache.CacheListener;
import com.danikula.videocache.HttpProxyCacheServer;
import com.jaeger.library.StatusBarUtil;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;
import com.squareup.picasso.Picasso;
import com.xz.xsd.R;
import com.xz.xsd.activity.base.BaseActivity;
import com.xz.xsd.activity.user.LoginMobileActivity;
import com.xz.xsd.application.VideoApplication;
import com.xz.xsd.common.Bean.star.StarDetail;
import com.xz.xsd.common.enums.LoadType;
import com.xz.xsd.common.events.LoadDataEvent;
import com.xz.xsd.common.utils.AmountUnit;
import com.xz.xsd.common.utils.DeviceUtil;
import com.xz.xsd.common.utils.L;
import com.xz.xsd.common.utils.UserUtil;
import com.xz.xsd.common.utils.dialog.LoadingDialog;
import com.xz.xsd.common.utils.http.HttpException;
import com.xz.xsd.common.utils.http.HttpRequest;
import com.xz.xsd.common.utils.http.HttpResultHandle;
import com.xz.xsd.common.utils.http.HttpResultListener;
import com.xz.xsd.common.utils.http.HttpUtil;
import com.xz.xsd.common.utils.http.RequestParams;
import com.xz.xsd.common.utils.jzvideo.MyJzvdStd;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;

/**
 * Screen for a single star record fetched by id. It plays the record's video through a local
 * caching proxy and loads up to six content images on a worker thread. It also lets the user
 * toggle a collect flag, or pick one of two services in a bottom dialog and either add it to the
 * cart or create an order. It implements CacheListener so the proxy can report download progress
 * for the video.
 */
public class StarDetailActivity extends BaseActivity implements CacheListener {

    /**
     * Once start() is called, this handler re-posts message 0 to itself every 500 ms until stop()
     * removes the pending message.
     */
    private final VideoProgressHandler progressHandler = new VideoProgressHandler();

    /**
     * Read from the "id" extra, and 0 when the extra is absent; it is sent as the star id in every
     * request this screen makes.
     */
    private Long starId;
    /**
     * A new dialog is created for each request and stored here, so each callback dismisses
     * whichever dialog was shown most recently.
     */
    private LoadingDialog loadingDialog;

    /**
     * The video address as returned by the server; it is used both for the cache check and as the
     * key under which this listener is registered with the proxy.
     */
    private String url;

    /**
     * Null until /api/star/find succeeds; updateViews, toCollect, the service dialog and the
     * confirm step all read it, so they depend on that load having finished.
     */
    private StarDetail starDetail;

    /**
     * Built on the first call to showServiceCategoryDialog and reused on every later opening.
     */
    private DialogPlus dialog;

    /**
     * Set just before the service dialog opens; toConfirmServiceCategory sends a request only for
     * 1 or 2.
     */
    private int chooseType = 0;   // 1-加入购物车  2-购买
    /**
     * 0 means nothing is picked, 1 means service A and 2 means service B; the same number is sent
     * to the server as starServiceCategory.
     */
    private int chooseService = 0;    // 当前选择服务项

    private TextView serviceANameTxt;

    private TextView serviceBNameTxt;

    /**
     * These dialog views live in the inflated dialog layout, not the activity layout, and stay
     * null until the dialog is first built.
     */
    private TextView serviceCategory1Txt;

    private TextView serviceCategory2Txt;

    private ImageView serviceCategory1ImgView;

    private ImageView serviceCategory2ImgView;

    private TextView serviceAPriceTxt;

    private TextView serviceBPriceTxt;

    private ImageView avatarImgView;

    private TextView nameTxt;

    private TextView introduceTxt;

    private LinearLayout dlimgLyout;

    // 标签文本
    private TextView[] tagTxtArray;

    // 标签icon
    private ImageView[] tagIconImgArray;

    // 介绍图片
    private ImageView[] contentImgArray;

    /**
     * Shows the highlighted icon exactly when the record's collect flag equals 1.
     */
    private ImageView collectImgView;

    private ConstraintLayout videoClyout;
    private MyJzvdStd jzvdStd;
    private ImageView shareImgView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_star_detail);
        initViews();
        starId = getIntent().getLongExtra("id", 0);

        toLoadData();
    }

    @Override
    protected void setStatusBar() {
        // Applies the dark status bar color first, then switches to light mode, then makes the bar
        // transparent.
        StatusBarUtil.setColor(this, this.getResources().getColor(R.color.dark));
        StatusBarUtil.setLightMode(this);
        StatusBarUtil.setTransparent(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Jzvd.backPress returns true when the player consumed the back press itself, for example
        // to leave fullscreen; in that case the activity stays open.
        if (Jzvd.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases every player when the screen leaves the foreground, so playback does not
        // continue behind other screens.
        Jzvd.releaseAllVideos();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerCacheListener in startVideo, so the shared proxy stops calling back
        // into this activity once it is destroyed.
        VideoApplication.getProxy(activity).unregisterCacheListener(this);
    }

    private void initViews() {
        videoClyout = findViewById(R.id.clyout_video);
        jzvdStd = findViewById(R.id.jz_video);
        jzvdStd.fullscreenButton.setVisibility(View.GONE);

        ViewGroup.LayoutParams videoClyoutLP = videoClyout.getLayoutParams();
        // The video box keeps a 659:432 ratio over the screen width minus 31 dp. For example, a
        // 375 dp wide screen gives (375 - 31) * 432 / 659 = 225.5, truncated to 225 dp, which is
        // then converted to pixels.
        videoClyoutLP.height = DeviceUtil.dp2px((int) ((DeviceUtil.screenDpWidth(activity) - 31) * 432 / 659d), activity);
        videoClyout.setLayoutParams(videoClyoutLP);

        serviceANameTxt = findViewById(R.id.txt_service_a_name);
        serviceAPriceTxt = findViewById(R.id.txt_service_a_price);

        serviceBNameTxt = findViewById(R.id.txt_service_b_name);
        serviceBPriceTxt = findViewById(R.id.txt_service_b_price);

        avatarImgView = findViewById(R.id.img_avatar);
        nameTxt = findViewById(R.id.txt_name);
        collectImgView = findViewById(R.id.img_collect);
        introduceTxt = findViewById(R.id.txt_introduce);

        // Six fixed image slots; the loader thread's loop bound of 6 must stay in step with this
        // array size.
        contentImgArray = new ImageView[6];
        contentImgArray[0] = findViewById(R.id.img_detail_0);
        contentImgArray[1] = findViewById(R.id.img_detail_1);
        contentImgArray[2] = findViewById(R.id.img_detail_2);
        contentImgArray[3] = findViewById(R.id.img_detail_3);
        contentImgArray[4] = findViewById(R.id.img_detail_4);
        contentImgArray[5] = findViewById(R.id.img_detail_5);
    }

    private void checkCachedState() {
        // Asks the proxy whether the whole file for url is already on disk and passes that answer
        // to setCachedState.
        HttpProxyCacheServer proxy = VideoApplication.getProxy(activity);
        boolean fullyCached = proxy.isCached(url);
        setCachedState(fullyCached);
    }

    // video
    private void startVideo() {
        HttpProxyCacheServer proxy = VideoApplication.getProxy(activity);
        // The listener is registered under the original url before playback starts, so cache
        // progress for this video reaches onCacheAvailable.
        proxy.registerCacheListener(this, url);

        String proxyUrl = proxy.getProxyUrl(url);
        // The player is given the proxy's local address rather than the remote one, so the video
        // streams through the cache; the title is left empty.
        jzvdStd.setUp(proxyUrl, "");
    }

    /**
     * Runs off the main thread because Picasso's get() loads synchronously and blocks. It sends
     * exactly one message per slot 0..5: the bitmap on success, or null when the slot has no URL
     * or the load threw. For example, three URLs produce slots 3 to 5 as null and hidden. It reads
     * starDetail, so it is started only from updateViews.
     */
    Thread thread = new Thread() {
        @Override
        public void run() {
            String[] contentArray = starDetail.getContentArray();
            for (int i = 0; i < 6; i++) {
                if (i >= contentArray.length) {
                    Message msg = new Message();
                    msg.obj = null;
                    msg.arg1 = i;
                    imageHandler.sendMessage(msg);
                    continue;
                }
                String imgUrl = contentArray[i];
                Bitmap image = null;
                try {
                    image = Picasso.get().load(imgUrl).get();
                } catch (Exception ex) {
                    L.e(ex.toString());
                }
                Message msg = new Message();
                msg.obj = image;
                msg.arg1 = i;
                imageHandler.sendMessage(msg);
            }
        }
    };

    /**
     * Created while the activity is being constructed on the main thread, so handleMessage runs on
     * the UI thread, where views may be changed. arg1 carries the slot index.
     */
    Handler imageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A null bitmap means either no image or a failed load; the slot is removed from the
            // layout rather than left empty.
            if (msg.obj == null) {
                contentImgArray[msg.arg1].setVisibility(View.GONE);
                return;
            }

            Bitmap bitmap = (Bitmap) msg.obj;
            int screenWidth = DeviceUtil.screenWidth(activity);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) contentImgArray[msg.arg1].getLayoutParams();
            // Scales the height so the image keeps its aspect ratio at full screen width. For
            // example, an 800x600 bitmap on a 1080 px wide screen gets 600 * 1080 / 800 = 810 px.
            layoutParams.height = (int) (bitmap.getHeight() * screenWidth * 1.0f / bitmap.getWidth());
            contentImgArray[msg.arg1].setLayoutParams(layoutParams);
            contentImgArray[msg.arg1].setImageBitmap(bitmap);

        }
    };

    /**
     * Fills every detail view from starDetail and then starts the image thread; it must run only
     * after starDetail has been assigned.
     */
    private void updateViews() {
        nameTxt.setText(starDetail.getName());
        // 头像
        Picasso.get().load(starDetail.getAvatar()).into(avatarImgView);

        tagTxtArray = new TextView[3];
        tagTxtArray[0] = findViewById(R.id.txt_tag_1);
        tagTxtArray[1] = findViewById(R.id.txt_tag_2);
        tagTxtArray[2] = findViewById(R.id.txt_tag_3);

        tagIconImgArray = new ImageView[3];
        tagIconImgArray[0] = findViewById(R.id.img_tag_1);
        tagIconImgArray[1] = findViewById(R.id.img_tag_2);
        tagIconImgArray[2] = findViewById(R.id.img_tag_3);
        // Tags come as one ";"-separated string, and only the first three are shown. For example,
        // "a;b" shows two tag rows and hides the third, while a blank string leaves the array
        // empty and hides all three.
        String[] tagArray = new String[0];
        if (StringUtils.isNotBlank(starDetail.getTags())) {
            tagArray = starDetail.getTags().split(";");
        }
        for (int i = 0; i < 3; i++) {
            if (i < tagArray.length) {
                tagTxtArray[i].setVisibility(View.VISIBLE);
                tagIconImgArray[i].setVisibility(View.VISIBLE);
                tagTxtArray[i].setText(tagArray[i]);
            } else {
                tagTxtArray[i].setVisibility(View.GONE);
                tagIconImgArray[i].setVisibility(View.GONE);
            }
        }

        serviceANameTxt.setText(starDetail.getServiceA());
        // Each price is passed through AmountUnit.fenToYuan and prefixed with the yuan sign.
        serviceAPriceTxt.setText("￥" + AmountUnit.fenToYuan(starDetail.getServiceAPrice()));

        serviceBNameTxt.setText(starDetail.getServiceB());
        serviceBPriceTxt.setText("￥" + AmountUnit.fenToYuan(starDetail.getServiceBPrice()));

        if (StringUtils.isNotBlank(starDetail.getIntroduce())) {
            introduceTxt.setText(starDetail.getIntroduce());
            introduceTxt.setVisibility(View.VISIBLE);
        } else {
            introduceTxt.setVisibility(View.GONE);
        }

        // Started only after all text views are filled, because the thread reads starDetail's
        // content array.
        thread.start();

        collectImgView.setImageResource(starDetail.getCollect() == 1 ? R.mipmap.icon_collect_highlight : R.mipmap.icon_collect);
    }

    /**
     * Takes a View so it can be bound as a click handler. It only records the cart intent and
     * opens the service dialog; nothing is sent until the choice is confirmed.
     */
    public void toAddCart(View view) {
        chooseType = 1;
        showServiceCategoryDialog();
    }

    /**
     * Same as toAddCart(View), but it marks the choice as a direct purchase.
     */
    public void toBuy(View view) {
        chooseType = 2;
        showServiceCategoryDialog();
    }

    public void toShare(View view) {

    }

    /**
     * Toggles the collect state on the server, sending the user's id, token and the star id.
     */
    public void toCollect(View view) {
        Map<String, Object> data = new HashMap<>();
        data.put("userId", UserUtil.getId(activity));
        data.put("token", UserUtil.getToken(activity));
        data.put("starId", starId);

        loadingDialog = new LoadingDialog(activity, "加载中...", R.mipmap.ic_dialog_loading);
        loadingDialog.show();

        // The endpoint depends on the current flag: 1 calls delete, and any other value calls add.
        HttpRequest request = HttpRequest.createPost(starDetail.getCollect() == 1 ? "/api/collect/del" : "/api/collect/add", new RequestParams(data));
        HttpUtil.post(request, new HttpResultHandle(new HttpResultListener() {
            @Override
            public void onSuccess(Object response) {
                loadingDialog.dismiss();
                // The local flag and icon flip only after the server confirms; on failure they
                // stay unchanged.
                starDetail.setCollect(starDetail.getCollect() == 1 ? 0 : 1);
                collectImgView.setImageResource(starDetail.getCollect() == 1 ? R.mipmap.icon_collect_highlight : R.mipmap.icon_collect);
                // 通知刷新收藏
                LoadDataEvent loadDataEvent = new LoadDataEvent();
                loadDataEvent.loadType = LoadType.COLLECT_LIST;
                EventBus.getDefault().post(loadDataEvent);
                Toast.makeText(activity, starDetail.getCollect() == 1 ? "已添加收藏" : "已取消收藏", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(HttpException e) {
                loadingDialog.dismiss();
            }
        }));
    }

    /**
     * Fetches the record by id with the user's credentials. On success it parses the "data" object
     * into StarDetail and drives the rest of the screen.
     */
    private void toLoadData() {
        Map<String, Object> data = new HashMap<>();
        data.put("id", starId);
        data.put("userId", UserUtil.getId(activity));
        data.put("token", UserUtil.getToken(activity));

        loadingDialog = new LoadingDialog(activity, "加载中...", R.mipmap.ic_dialog_loading);
        loadingDialog.show();

        HttpRequest request = HttpRequest.createPost("/api/star/find", new RequestParams(data));
        HttpUtil.post(request, new HttpResultHandle(new HttpResultListener() {
            @Override
            public void onSuccess(Object response) {
                JSONObject object = (JSONObject) response;
                JSONObject dataObj = object.getJSONObject("data");
                starDetail = JSONObject.toJavaObject(dataObj, StarDetail.class);
                updateViews();
                // url must be set before checkCachedState and startVideo, since both read it.
                url = starDetail.getVideo();
                checkCachedState();
                startVideo();

                loadingDialog.dismiss();
            }

            @Override
            public void onFailure(HttpException e) {
                loadingDialog.dismiss();
                // On failure the user can retry, which calls this method again with a fresh
                // loading dialog, or cancel, which closes the screen.
                new AlertDialog.Builder(activity).setTitle("温馨提示")
                        .setMessage("加载失败，是否重新加载？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                toLoadData();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                        .show();
            }
        }));
    }

    /**
     * Creates an order for the chosen service, sending the category number, name and price along
     * with the device IMEI. On success it opens OrderConfirmActivity with the order fields from
     * the response and the star's avatar, tags and name.
     */
    private void toBuy(int starServiceCategory, String starServiceName, Long starServicePrice) {
        Map<String, Object> data = new HashMap<>();
        data.put("userId", UserUtil.getId(activity));
        data.put("token", UserUtil.getToken(activity));
        data.put("starId", starId);
        data.put("starServiceCategory", starServiceCategory);
        data.put("starServiceName", starServiceName);
        data.put("starServicePrice", starServicePrice);
        data.put("imei", DeviceUtil.imei(activity));

        loadingDialog = new LoadingDialog(activity, "加载中...", R.mipmap.ic_dialog_loading);
        loadingDialog.show();

        HttpRequest request = HttpRequest.createPost("/api/order/add", new RequestParams(data));
        HttpUtil.post(request, new HttpResultHandle(new HttpResultListener() {
            @Override
            public void onSuccess(Object response) {

                loadingDialog.dismiss();

                // Every order value shown on the confirm screen, including the fee and payment
                // amount, is taken from the server response rather than computed here.
                JSONObject object = (JSONObject) response;
                JSONObject dataObj = object.getJSONObject("data");
                String id = dataObj.getString("id");
                String outTradeNo = dataObj.getString("outTradeNo");
                String createTimeStr = dataObj.getString("createTimeStr");
                String starServiceName = dataObj.getString("starServiceName");
                Long starServicePrice = dataObj.getLong("starServicePrice");
                Long starServiceFee = dataObj.getLong("starServiceFee");
                Long paymentAmount = dataObj.getLong("paymentAmount");
                String categoryName = dataObj.getString("categoryName");
                Intent intent = new Intent(activity, OrderConfirmActivity.class);
                intent.putExtra("orderId", id);
                intent.putExtra("outTradeNo", outTradeNo);
                intent.putExtra("createTimeStr", createTimeStr);
                intent.putExtra("starServicePrice", starServicePrice);
                intent.putExtra("starServiceFee", starServiceFee);
                intent.putExtra("starServiceName", starServiceName);
                intent.putExtra("paymentAmount", paymentAmount);
                intent.putExtra("starId", starId);
                intent.putExtra("starAvatar", starDetail.getAvatar());
                intent.putExtra("starTags", starDetail.getTags());
                intent.putExtra("starName", starDetail.getName());
                intent.putExtra("starName", starDetail.getName());
                intent.putExtra("categoryName", categoryName);
                startActivity(intent);
            }

            @Override
            public void onFailure(HttpException e) {
                loadingDialog.dismiss();
                // Code -99 means the login has expired: the dialog offers the login screen, and
                // the return skips the generic failure toast.
                if (e.getCode() == -99) {
                    new AlertDialog.Builder(activity).setTitle("温馨提示")
                            .setMessage("您的登录已失效，请重新登录！")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(activity, LoginMobileActivity.class);
                                    activity.startActivity(intent);
                                }
                            }).show();
                    return;
                }
                Toast.makeText(activity, "加载失败,请稍候重试!", Toast.LENGTH_SHORT).show();

            }
        }));

    }

    /**
     * Adds the chosen service to the cart with the same fields as an order. On success it posts a
     * CART_LIST event so cart screens can reload.
     */
    private void toAddCart(int starServiceCategory, String starServiceName, Long starServicePrice) {
        Map<String, Object> data = new HashMap<>();
        data.put("userId", UserUtil.getId(activity));
        data.put("token", UserUtil.getToken(activity));
        data.put("starId", starId);
        data.put("starServiceCategory", starServiceCategory);
        data.put("starServiceName", starServiceName);
        data.put("starServicePrice", starServicePrice);
        data.put("imei", DeviceUtil.imei(activity));

        loadingDialog = new LoadingDialog(activity, "加载中...", R.mipmap.ic_dialog_loading);
        loadingDialog.show();

        HttpRequest request = HttpRequest.createPost("/api/cart/add", new RequestParams(data));
        HttpUtil.post(request, new HttpResultHandle(new HttpResultListener() {
            @Override
            public void onSuccess(Object response) {
                JSONObject object = (JSONObject) response;
                object.getJSONObject("data");

                // 通知刷新
                LoadDataEvent event = new LoadDataEvent();
                event.loadType = LoadType.CART_LIST;
                EventBus.getDefault().post(event);

                Toast.makeText(activity, "加入购物车成功!", Toast.LENGTH_SHORT).show();
                loadingDialog.dismiss();
            }

            @Override
            public void onFailure(HttpException e) {
                loadingDialog.dismiss();
                // Handles code -99 the same way as the order request: a login prompt instead of
                // the generic toast.
                if (e.getCode() == -99) {
                    new AlertDialog.Builder(activity).setTitle("温馨提示")
                            .setMessage("您的登录已失效，请重新登录！")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(activity, LoginMobileActivity.class);
                                    activity.startActivity(intent);
                                }
                            }).show();
                    return;
                }
                Toast.makeText(activity, "加载失败,请稍候重试!", Toast.LENGTH_SHORT).show();
            }
        }));
    }

    // CacheListener
    @Override
    public void onCacheAvailable(File cacheFile, String url, int percentsAvailable) {
        boolean fullyCached = (percentsAvailable == 100);
        setCachedState(fullyCached);
    }

    // 购买菜单
    private void showServiceCategoryDialog() {
        if (dialog == null) {
            View contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_service_choose, null);
            ViewHolder viewHolder = new ViewHolder(contentView);
            serviceCategory1Txt = contentView.findViewById(R.id.txt_service_category_1);
            serviceCategory2Txt = contentView.findViewById(R.id.txt_service_category_2);
            serviceCategory1ImgView = contentView.findViewById(R.id.img_service_category_1);
            serviceCategory2ImgView = contentView.findViewById(R.id.img_service_category_2);

            dialog = DialogPlus.newDialog(activity)
                    .setContentHolder(viewHolder)
                    .setGravity(Gravity.BOTTOM)
                    .setOverlayBackgroundResource(R.color.transblack)
                    .setContentWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
                    .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                    .create();
        }
        // 重置选项
        chooseService = 0;
        serviceCategory1Txt.setText(starDetail.getServiceA());
        serviceCategory2Txt.setText(starDetail.getServiceB());
        serviceCategory1ImgView.setImageResource(R.mipmap.cart_status_uncheck);
        serviceCategory2ImgView.setImageResource(R.mipmap.cart_status_uncheck);

        dialog.show();
    }

    private void updateVideoProgress() {

    }

    private void setCachedState(boolean state) {

    }

    /**
     * Closes the dialog without sending anything; the next opening resets chooseService.
     */
    public void toCloseBuyMenu(View view) {
        dialog.dismiss();
    }

    /**
     * The two choices are mutually exclusive: picking one shows it checked and the other
     * unchecked.
     */
    public void toChooseCategory1(View view) {
        chooseService = 1;
        serviceCategory1ImgView.setImageResource(R.mipmap.cart_status_checked);
        serviceCategory2ImgView.setImageResource(R.mipmap.cart_status_uncheck);
    }

    public void toChooseCategory2(View view) {
        chooseService = 2;
        serviceCategory1ImgView.setImageResource(R.mipmap.cart_status_uncheck);
        serviceCategory2ImgView.setImageResource(R.mipmap.cart_status_checked);
    }

    /**
     * With no choice made, it shows a toast and returns before the dismiss, so the dialog stays
     * open. Otherwise it maps the choice to a name and price. For example, chooseService 2 with
     * chooseType 1 calls toAddCart(2, serviceB, serviceBPrice).
     */
    public void toConfirmServiceCategory(View view) {
        if (chooseService == 0) {
            Toast.makeText(activity, "请先选择项目", Toast.LENGTH_SHORT).show();
            return;
        }

        String starServiceName = chooseService == 1 ? starDetail.getServiceA() : starDetail.getServiceB();
        Long starServicePrice = chooseService == 1 ? starDetail.getServiceAPrice() : starDetail.getServiceBPrice();
        if (chooseType == 1) {
            // 加入购物车
            toAddCart(chooseService, starServiceName, starServicePrice);
        } else if (chooseType == 2) {
            // 直接购买
            toBuy(chooseService, starServiceName, starServicePrice);
        }
        // The dialog closes as soon as the request is sent, without waiting for its result.
        dialog.dismiss();
    }

    /**
     * Drives a polling loop on the thread that created it: start() posts message 0 immediately,
     * each handling calls updateVideoProgress and schedules the next message 500 ms later, and
     * stop() removes the pending one to end the loop.
     */
    private final class VideoProgressHandler extends Handler {

        public void start() {
            sendEmptyMessage(0);
        }

        public void stop() {
            removeMessages(0);
        }

        @Override
        public void handleMessage(Message msg) {
            updateVideoProgress();
            sendEmptyMessageDelayed(0, 500);
        }

    }
}
