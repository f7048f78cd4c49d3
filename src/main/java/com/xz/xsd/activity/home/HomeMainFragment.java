/*
 * Runs a home screen: a pull-to-zoom list whose header holds a rotating banner, a search entry, a
 * notification icon and an optional notice row, with one list row per star the user can collect.
 * onCreateView wires the views in initViews, then shows the refresh spinner and calls toLoadData.
 * toLoadData posts to the home endpoint and fills bannerList, homeNotice and the adapter's star
 * list from the response's "data" object. The click listeners read that shared state: banner
 * clicks read bannerList, the notice row reads homeNotice, and row clicks read the adapter list. A
 * swipe-to-refresh runs toLoadData again, and the header height switches between two sizes
 * depending on whether a notice came back.
 */
package com.xz.xsd.activity.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sdsmdg.harjot.materialshadows.MaterialShadowViewWrapper;
import com.xz.xsd.R;
import com.xz.xsd.activity.home.detail.NoticeDetailActivity;
import com.xz.xsd.activity.home.detail.StarDetailActivity;
import com.xz.xsd.activity.home.mine.NotificationActivity;
import com.xz.xsd.activity.home.search.StarSearchActivity;
import com.xz.xsd.adapter.HomeMainListAdapter;
import com.xz.xsd.common.Bean.home.HomeBanner;
import com.xz.xsd.common.Bean.home.HomeNotice;
import com.xz.xsd.common.Bean.home.HomeStar;
import com.xz.xsd.common.utils.DeviceUtil;
import com.xz.xsd.common.utils.GlideImageLoaderUtil;
import com.xz.xsd.common.utils.SharePreferenceUtil;
import com.xz.xsd.common.utils.UserUtil;
import com.xz.xsd.common.utils.http.HttpException;
import com.xz.xsd.common.utils.http.HttpRequest;
import com.xz.xsd.common.utils.http.HttpResultHandle;
import com.xz.xsd.common.utils.http.HttpResultListener;
import com.xz.xsd.common.utils.http.HttpUtil;
import com.xz.xsd.common.utils.http.RequestParams;
import com.xz.xsd.common.utils.pulltozoom.PullToZoomListViewSuperEx;
import com.xz.xsd.common.utils.pulltozoom.SwipeLayoutEnableScrollListener;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class HomeMainFragment extends Fragment {

    private Activity activity;

    private PullToZoomListViewSuperEx listView;

    private SwipeRefreshLayout swipeLyout;

    private HomeMainListAdapter listAdapter;

    private Banner banner;

    private ConstraintLayout noticeCLyout;

    /** 轮播的数据 */
    private ArrayList<HomeBanner> bannerList;

    /** 通告 */
    private HomeNotice homeNotice;

    private TextView noticeTxt;

    private TextView starsTitleTxt;

    public HomeMainFragment() {
    }

    public static HomeMainFragment newInstance() {
        return new HomeMainFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host context to be an Activity, or it throws ClassCastException.
        // The activity is later used for toasts, window metrics, user lookups and starting other
        // screens.
        activity = (Activity) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {

        View layout = inflater.inflate(R.layout.fragment_home_main, container, false);

        initViews(layout);
        // The spinner is turned on before the first load, and both the success and failure
        // callbacks of toLoadData turn it off again.
        swipeLyout.setRefreshing(true);
        toLoadData();
        toLoadNoReadNotification();

        return layout;
    }

    private void initViews(View layout) {

        swipeLyout = layout.findViewById(R.id.swipe_lyout);
        listView = layout.findViewById(R.id.list);
        // The adapter starts with no stars, and each successful load replaces its starList.
        listAdapter = new HomeMainListAdapter(null, activity);
        listView.setAdapter(listAdapter);
        // The list reports through this callback whether the swipe layout should react, and the
        // flag goes straight to setEnabled.
        listView.setSwipeScrollListener(new SwipeLayoutEnableScrollListener() {

            @Override
            public void swipeScrollEnable(boolean enable) {
                swipeLyout.setEnabled(enable);
            }
        });

        listAdapter.setOnCollectClickListener(new HomeMainListAdapter.IOnCollectClickListener() {
            @Override
            public void onClick(View view, Integer position) {
                // Adapter positions here index starList directly, with no header offset, unlike
                // the row click below.
                HomeStar homeStar = listAdapter.getStarList().get(position);
                // 1 - value works as a toggle only while the flag is 0 or 1: 1 becomes 0 and 0
                // becomes 1. The local flag is changed and redrawn first, and the request's result
                // never changes it afterwards.
                homeStar.setCollect(1 - homeStar.getCollect());
                listAdapter.notifyDataSetChanged();
                toAddCollection(homeStar.getId());
            }
        });
        // This listener on the inner list only logs the tapped position.
        listView.getPullRootView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.e("HomeMainFragment", "position = " + position);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position 0 is the zoom header
                HomeStar homeStar = listAdapter.getStarList().get(position - 1);
                Intent intent = new Intent(activity, StarDetailActivity.class);
                intent.putExtra("id", homeStar.getId());
                startActivity(intent);
            }
        });
        // Before any data arrives, the header uses the taller size meant for a visible notice.
        // toLoadData shrinks it when the response has no notice.
        setHeaderHeight(true);
        swipeLyout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                toLoadData();
            }
        });

        MaterialShadowViewWrapper searchShadowView = layout.findViewById(R.id.shadow_view_search);
        // The same listener class serves search, notification and notice clicks, and it dispatches
        // by view id.
        searchShadowView.setOnClickListener(new MainItemOnClickListener());

        banner = layout.findViewById(R.id.banner);
        //设置banner样式
        banner.setBannerStyle(BannerConfig.CIRCLE_INDICATOR_TITLE_INSIDE);
        //set指示器位置（当banner模式中有指示器时）
        banner.setIndicatorGravity(BannerConfig.RIGHT);
        //设置banner动画效果
        banner.setBannerAnimation(Transformer.Default);
        //设置轮播时间
        banner.setDelayTime(4000);
        //设置图片加载器
        banner.setImageLoader(new GlideImageLoaderUtil());
        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int i) {

                // Position i matches bannerList because the banner's images were built from
                // bannerList in the same order.
                HomeBanner homeBanner = bannerList.get(i);
                if (homeBanner.getLinkId() == null) {
                    return;
                }
                // Type 0 opens a notice and any other type opens a star. Both pass linkId as "id",
                // and banners without a linkId do nothing.
                if (homeBanner.getType() == 0) {
                    Intent intent = new Intent(activity, NoticeDetailActivity.class);
                    intent.putExtra("id", homeBanner.getLinkId());
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(activity, StarDetailActivity.class);
                    intent.putExtra("id", homeBanner.getLinkId());
                    startActivity(intent);
                }
            }
        });

        ImageView notificationImg = layout.findViewById(R.id.img_notification);
        notificationImg.setOnClickListener(new MainItemOnClickListener());

        noticeCLyout = layout.findViewById(R.id.clyout_notice);
        noticeTxt = layout.findViewById(R.id.txt_notice_content);
        starsTitleTxt = layout.findViewById(R.id.txt_stars_title);
        noticeCLyout.setOnClickListener(new MainItemOnClickListener());
    }

    public void toLoadData() {

        HashMap<String, Object> parmMap = new HashMap<>();
        parmMap.put("userId", UserUtil.getId(activity));
        RequestParams params = new RequestParams(parmMap);
        HttpRequest request = HttpRequest.createPost("/api/home/", params);

        HttpUtil.post(request, new HttpResultHandle(new HttpResultListener() {
            @Override
            public void onSuccess(Object jsonObj) {
                JSONObject dataJsonObj = ((JSONObject) jsonObj).getJSONObject("data");
                // bannerList is replaced on every successful load, so later banner clicks use the
                // newest data.
                bannerList = new ArrayList<>();
                JSONArray bannerArray = dataJsonObj.getJSONArray("banner");
                for (int i = 0; i < bannerArray.size(); i++) {
                    JSONObject tempJsonObj = bannerArray.getJSONObject(i);
                    HomeBanner tempBanner = JSONObject.toJavaObject(tempJsonObj, HomeBanner.class);
                    bannerList.add(tempBanner);
                }
                // Images and titles are kept as parallel lists in bannerList's order, so index i
                // in each refers to the same banner.
                List<String> bImgs = new ArrayList<>();
                List<String> bTitles = new ArrayList<>();
                for (HomeBanner tempBanner : bannerList) {
                    bImgs.add(tempBanner.getImg());
                    bTitles.add(tempBanner.getTitle());
                }
                banner.setImages(bImgs);
                banner.setBannerTitles(bTitles);
                banner.start();
                JSONObject noticeJsonObj = dataJsonObj.getJSONObject("notice");
                // With a notice, its summary is shown and the header grows to the taller size.
                // Without one, the row is hidden and the header shrinks. homeNotice keeps any
                // earlier value in that case, but the hidden row can no longer be clicked.
                if (noticeJsonObj != null) {
                    homeNotice = JSONObject.toJavaObject(noticeJsonObj, HomeNotice.class);
                    noticeTxt.setText(homeNotice.getSummary());
                    noticeCLyout.setVisibility(View.VISIBLE);
                    setHeaderHeight(true);
                } else {
                    noticeCLyout.setVisibility(View.GONE);
                    setHeaderHeight(false);
                }
                JSONArray starArray = dataJsonObj.getJSONArray("star");
                List<HomeStar> tStarList = new ArrayList<>();
                for (int i = 0; i < starArray.size(); i++) {
                    JSONObject starJsonObj = starArray.getJSONObject(i);
                    HomeStar hs = JSONObject.toJavaObject(starJsonObj, HomeStar.class);
                    tStarList.add(hs);
                }
                // The parsed stars are copied into a new list and assigned straight to the
                // adapter's field. notifyDataSetChanged is then needed to redraw the rows.
                listAdapter.starList = new ArrayList<>(tStarList);
                listAdapter.notifyDataSetChanged();
                String shareUrl = dataJsonObj.getString("share");
                // The share URL is stored only when it is not blank, so a blank value leaves the
                // previously saved one in place.
                if (StringUtils.isNotBlank(shareUrl)) {
                    SharePreferenceUtil
                            .putString(activity, "PRE_KEY_SHARE_URL", shareUrl);
                }
                // The star section title stays hidden until the first successful load finishes.
                swipeLyout.setRefreshing(false);
                starsTitleTxt.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(HttpException ex) {
                // On failure, the banner, notice and star list keep whatever the last successful
                // load set.
                Toast.makeText(activity, "加载失败,请稍候重试!", Toast.LENGTH_SHORT).show();
                swipeLyout.setRefreshing(false);
            }
        }));
    }

    /**
     * The request sends the user id, token and star id. Both callbacks are empty, so its outcome
     * is never shown to the user.
     */
    private void toAddCollection(Long starId) {

        HashMap<String, Object> parmMap = new HashMap<>();
        parmMap.put("userId", UserUtil.getId(activity));
        parmMap.put("token", UserUtil.getToken(activity));
        parmMap.put("starId", starId);
        RequestParams params = new RequestParams(parmMap);
        HttpRequest request = HttpRequest.createPost("/api/collect/add", params);

        HttpUtil.post(request, new HttpResultHandle(new HttpResultListener() {
            @Override
            public void onSuccess(Object jsonObj) {

            }

            @Override
            public void onFailure(HttpException ex) {
            }
        }));
    }

    /**
     * 设置PullToZoomListView的头部高度
     *
     * @param hasNotice
     */
    private void setHeaderHeight(boolean hasNotice) {

        // The header is 356 dp with a notice row and 267 dp without one. The height is converted
        // to pixels with DeviceUtil.dp2px before use.
        int height = hasNotice ? 356 : 267;//dp
        DisplayMetrics dm = new DisplayMetrics();//创建了一张白纸
        // getMetrics fills dm with the default display's size. Its widthPixels makes the header
        // span the full screen width.
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);//给白纸设置宽高
        int mScreenWidth = dm.widthPixels;
        AbsListView.LayoutParams headerLayoutParams = new AbsListView.LayoutParams(mScreenWidth,
                DeviceUtil.dp2px(height, activity));
        listView.setHeaderLayoutParams(headerLayoutParams);
    }

    /**
     * 查询未读的通知
     */
    private void toLoadNoReadNotification() {

    }

    //===点击事件

    /**
     * 头部各个点击事件的分发
     */
    private class MainItemOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Each case matches one of the three views given this listener in initViews. intent is
            // declared in the first case and reused by the later ones, since a switch shares one
            // scope.
            switch (v.getId()) {
                case R.id.img_notification:
                    Intent intent = new Intent(activity, NotificationActivity.class);
                    activity.startActivity(intent);
                    break;
                case R.id.shadow_view_search:
                    intent = new Intent(activity, StarSearchActivity.class);
                    activity.startActivity(intent);
                    break;
                case R.id.clyout_notice:
                    intent = new Intent(activity, NoticeDetailActivity.class);
                    // homeNotice is filled in by toLoadData. The row shows before the first load
                    // ends and stays after a failed one, when there is no notice to open yet.
                    if (homeNotice == null) {
                        break;
                    }
                    intent.putExtra("id", homeNotice.getId());
                    activity.startActivity(intent);
                    break;

            }
        }
    }
}
