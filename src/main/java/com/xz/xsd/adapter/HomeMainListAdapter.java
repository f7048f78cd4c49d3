/*
 * Binds HomeStar records to rows of list_home_cell: a banner preview sized to the screen width, a
 * name, the first tag, recommendation text and a collect button. getView builds a row and its
 * ViewHolder only when no tagged view can be reused, and sizes the preview once at that point. It
 * then rebinds every text on each call. The collect button carries the row position as its tag.
 * This adapter's onClick drops clicks on already collected stars and passes the rest to the
 * listener set with setOnCollectClickListener.
 */
package com.xz.xsd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.xz.xsd.R;
import com.xz.xsd.common.Bean.home.HomeStar;
import com.xz.xsd.common.utils.DeviceUtil;
import com.xz.xsd.common.utils.L;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class HomeMainListAdapter extends BaseAdapter implements View.OnClickListener {
    /**
     * Read by both getView and onClick; a null list shows no rows.
     */
    public ArrayList<HomeStar> starList;
    private LayoutInflater inflater;
    private Context context;
    private IOnCollectClickListener collectClickListener;

    public HomeMainListAdapter(ArrayList<HomeStar> starList, Context context) {
        this.starList = starList;

        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public void setOnCollectClickListener(IOnCollectClickListener collectClickListener) {
        this.collectClickListener = collectClickListener;
    }

    @Override
    public int getCount() {
        return starList == null ? 0 : starList.size();
    }

    @Override
    public Object getItem(int position) {
        return starList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        View view = convertView;
        // A recycled view that carries no holder tag is rebuilt rather than cast.
        if (convertView == null || convertView.getTag() == null) {
            viewHolder = new ViewHolder();
            view = inflater.inflate(R.layout.list_home_cell, null);
            view.setTag(viewHolder);
            viewHolder.previewImgView = view.findViewById(R.id.img_preview);
            // preview keeps a 612:280 ratio over the screen width minus 45dp
            int deviceWidth = DeviceUtil.screenDpWidth(context) - 45;
            // Example: a 360dp wide screen gives 315dp, and 315 * 280 / 612 is about 144.1,
            // truncated to 144dp before conversion to pixels.
            int previewImgHeight = (int) (deviceWidth * 280 / 612f);
            ViewGroup.LayoutParams layoutParams = viewHolder.previewImgView.getLayoutParams();
            // The height is set only when the row is inflated, so recycled rows keep the size
            // computed then.
            layoutParams.height = DeviceUtil.dp2px(previewImgHeight, context);
            viewHolder.previewImgView.setLayoutParams(layoutParams);
            viewHolder.titleTxt = view.findViewById(R.id.txt_title);
            viewHolder.tag1Txt = view.findViewById(R.id.txt_tag_1);
            viewHolder.recommendTxt = view.findViewById(R.id.txt_recommend);
            viewHolder.collectTxt = view.findViewById(R.id.txt_collect);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            view = convertView;
        }

        HomeStar star = starList.get(position);
        viewHolder.titleTxt.setText(star.getName());

        // Defaults to empty so that a recycled row drops its old tag when the star has none.
        // Otherwise only the first ';'-separated tag is shown; for example, "a;b" shows "a".
        String tag1 = "";
        if (StringUtils.isNotBlank(star.getTags())) {
            String[] tags = star.getTags().split(";");
            tag1 = tags[0];
        }
        viewHolder.tag1Txt.setText(tag1);

        viewHolder.recommendTxt.setText(star.getRecommendInfo());
        // The position tag lets the shared onClick find the star behind the button.
        viewHolder.collectTxt.setTag(position);
        viewHolder.collectTxt.setOnClickListener(this);
        // A collect value of 0 shows the orange add label; any other value shows the gray
        // collected label.
        if (star.getCollect() == 0) {
            viewHolder.collectTxt.setText("+ 添加收藏");
            viewHolder.collectTxt.setTextColor(context.getResources().getColor(R.color.orange));
        } else {
            viewHolder.collectTxt.setText("- 已收藏");
            viewHolder.collectTxt.setTextColor(context.getResources().getColor(R.color.grayColorText));
        }
        // A missing banner is logged with the name and avatar; the load below then clears the
        // preview, as Picasso refuses a blank path.
        if (StringUtils.isBlank(star.getBanner())) {
            L.e("----->" + star.getName() + "/" + star.getAvatar());
        }
        // trimToNull also strips surrounding spaces from a non-blank path before Picasso loads it.
        Picasso.get().load(StringUtils.trimToNull(star.getBanner())).into(viewHolder.previewImgView);

        return view;
    }

    public ArrayList<HomeStar> getStarList() {
        return starList;
    }

    @Override
    public void onClick(View view) {
        Integer position = (Integer) view.getTag();
        // A star with collect 1 is already collected, so its click returns early and the listener
        // is never called.
        int collect = starList.get(position).getCollect();
        if (collect == 1) {
            return;
        }
        collectClickListener.onClick(view, position);
    }

    private class ViewHolder {
        ImageView previewImgView;
        TextView titleTxt;
        TextView tag1Txt;
        TextView recommendTxt;
        TextView collectTxt;
    }

    public interface IOnCollectClickListener {
        void onClick(View view, Integer position);
    }
}
