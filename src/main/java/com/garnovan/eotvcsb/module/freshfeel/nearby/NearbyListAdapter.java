/*
 * Binds a mixed list of nearby people to rows, where each item is either a User or a CallingData
 * and both fill the same row layout. getView picks the branch by type and copies avatar, name, VIP
 * mark, sex-specific age badge, temperament tag, signature, distance and online time into the row.
 * It also sets a click handler that routes by login state. Rows are recycled through a ViewHolder
 * kept in the view tag, so every branch sets each view's visibility and text both ways. Keys for
 * paging come from item ids, with "0" as the default.
 */
package com.garnovan.eotvcsb.module.freshfeel.nearby;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.garnovan.eotvcsb.R;
import com.garnovan.eotvcsb.bean.User;
import com.garnovan.eotvcsb.module.base.activity.HomeActivity;
import com.garnovan.eotvcsb.module.calling.activity.AnchorInfoActivity;
import com.garnovan.eotvcsb.module.calling.data.CallingData;
import com.garnovan.eotvcsb.module.user.activity.MeHomeActivity;
import com.garnovan.eotvcsb.module.user.activity.OthersHomeActivity;
import com.garnovan.eotvcsb.utils.ActivityJumper;
import com.garnovan.eotvcsb.utils.ImageUrls;
import com.garnovan.eotvcsb.utils.LabelFormatter;
import com.garnovan.eotvcsb.utils.MyApplication;

import frame.base.BaseListAdapter;
import frame.base.bean.PageList;
import frame.prefs.PrefUtils;

import java.text.DecimalFormat;

public class NearbyListAdapter extends BaseListAdapter<Object> {

    private LayoutInflater inflater;

    public NearbyListAdapter(Context context, PageList<Object> data) {
        super(context, data);
        inflater = LayoutInflater.from(context);
        // Sets the context that the click handlers use to start activities.
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A new row is inflated and its views are looked up once; later calls reuse the holder
        // stored in the tag, so findViewById runs only for new rows.
        if (convertView == null) {
            // Inflated without a parent, so the item root's XML layout params are not applied.
            convertView = inflater.inflate(R.layout.yh_nearby_list_item, null);
            holder = new ViewHolder();
            holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.nearby_list_item_ll);
            holder.avatar = (SimpleDraweeView) convertView.findViewById(R.id.nearby_listitem_userhead_img);
            holder.nameText = (TextView) convertView.findViewById(R.id.nearby_listitem_name_text);
            holder.vipIcon = (ImageView) convertView.findViewById(R.id.nearby_listitem_vip_img);
            holder.womanAgeLayout = (RelativeLayout) convertView.findViewById(R.id.nearby_listitem_womanage_rl);
            holder.womanAgeText = (TextView) convertView.findViewById(R.id.nearby_listitem_womanage_text);
            holder.manAgeLayout = (RelativeLayout) convertView.findViewById(R.id.nearby_listitem_manage_rl);
            holder.manAgeText = (TextView) convertView.findViewById(R.id.nearby_listitem_manage_text);
            holder.pointText = (TextView) convertView.findViewById(R.id.nearby_listitem_piont_text);
            holder.signatureText = (TextView) convertView.findViewById(R.id.nearby_listitem_signature_text);
            holder.distanceText = (TextView) convertView.findViewById(R.id.nearby_listitem_distance_text);
            holder.timeText = (TextView) convertView.findViewById(R.id.nearby_listitem_time_text);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Object object = getDataItem(position);

        // Any item that is not a User is cast to CallingData in the else branch, so the page list
        // may hold only these two types.
        if (object instanceof User) {

            final User user = (User) object;

            holder.itemLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // The tapped user's id is saved under personaldetail_tu_id before any branch
                    // runs, even when the viewer is sent to HomeActivity for not being logged in.
                    PrefUtils.putString("personaldetail_tu_id", user.getUserId() + "");
                    if (MyApplication.user == null) {
                        ActivityJumper.startActivity(context, HomeActivity.class);
                    } else {
                        // Ids are compared as long values, since == on two Long objects would test
                        // identity; a match opens the viewer's own home page.
                        if (user.getUserId().longValue() == MyApplication.user
                                .getUserId().longValue()) {
                            intent.setClass(context, MeHomeActivity.class);
                            context.startActivity(intent);
                        } else {
                            PrefUtils.putLong("othersHome_userId", user.getUserId().longValue());
                            intent.setClass(context, OthersHomeActivity.class);
                            context.startActivity(intent);
                        }
                    }
                }
            });

            holder.avatar.setImageURI(Uri.parse(ImageUrls.getFullUrl(user.getAvatar())));//拼接完整图片url
            holder.nameText.setText(user.getNickname());//用户名
            // A null VIP level counts as no VIP and the icon is hidden, so a recycled row never
            // keeps an earlier row's icon.
            if (user.getVipLevel() != null && user.getVipLevel() > 0) {//VIP标识
                holder.vipIcon.setVisibility(View.VISIBLE);
                holder.vipIcon.setBackgroundResource(R.drawable.vip_label_vip);
            } else {
                holder.vipIcon.setVisibility(View.GONE);
            }
            // Sex 0 shows the woman badge and any other value shows the man badge; the unused
            // badge is hidden because a recycled row may have shown it.
            if (user.getSex() == 0) {//女
                holder.manAgeLayout.setVisibility(View.GONE);
                holder.womanAgeLayout.setVisibility(View.VISIBLE);
                if (user.getAge() != null) {
                    // The age is shown as a bare number here, while the CallingData branch adds a
                    // unit.
                    holder.womanAgeText.setText(user.getAge() + "");
                } else {
                    holder.womanAgeText.setText("");
                }
            } else {
                holder.womanAgeLayout.setVisibility(View.GONE);
                holder.manAgeLayout.setVisibility(View.VISIBLE);
                if (user.getAge() != null) {
                    holder.manAgeText.setText(user.getAge() + "");
                } else {
                    holder.manAgeText.setText("");
                }
            }
            // A temperament of 0 or null counts as none; other values index
            // MyApplication.temperament directly, so they must lie within that array.
            if (user.getTemperament() != null && user.getTemperament() != 0) {//性格标签
                holder.pointText.setVisibility(View.VISIBLE);
                holder.pointText.setText(MyApplication.temperament[user.getTemperament()]);
            } else {
                holder.pointText.setVisibility(View.GONE);
            }
            holder.signatureText.setText(user.getSignature());
            // Distance arrives in metres and is shown in kilometres with two decimals and at least
            // one integer digit, e.g. 1234 becomes "1.23km" and 500 becomes "0.50km".
            DecimalFormat df = new DecimalFormat("######0.00");
            holder.distanceText.setText(df.format(user.getDistance().doubleValue() / 1000.0) + "km");


            // Status 1 reads within 15 minutes, 2 within an hour, and anything else 24 hours; the
            // status must not be null, since equals is called on it.
            if(user.getOnlineStatus().equals(1)){
                holder.timeText.setText(  "15分钟内");
            }else if(user.getOnlineStatus().equals(2)){
                holder.timeText.setText(  "1小时内");
            }else{
                holder.timeText.setText(  "24小时");
            }


        } else {
            final CallingData callingData = (CallingData) object;

            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    if (MyApplication.user == null) {
                        ActivityJumper.startActivity(context,
                                HomeActivity.class);
                    } else {
                        // The context is cast to Activity here, so the adapter must be built with
                        // an Activity whenever CallingData items can appear.
                        AnchorInfoActivity.start((Activity) context, callingData);
                    }
                }
            });
            holder.avatar.setImageURI(Uri.parse(ImageUrls.getFullUrl(callingData.getMiniAvatar())));//拼接完整图片url
            holder.nameText.setText(callingData.getNickname());//用户名
            if (TextUtils.equals("1", callingData.getIsVip())) {//VIP标识
                holder.vipIcon.setVisibility(View.VISIBLE);
                holder.vipIcon.setBackgroundResource(R.drawable.vip_label_vip);
            } else {
                holder.vipIcon.setVisibility(View.GONE);
            }
            if (callingData.getSex() == 0) {//女
                holder.manAgeLayout.setVisibility(View.GONE);
                holder.womanAgeLayout.setVisibility(View.VISIBLE);
                if (callingData.getAge() != null) {
                    // An empty age string shows "0" with no unit, a non-empty one gets "岁"
                    // appended, and a null age clears the text.
                    holder.womanAgeText.setText(TextUtils.isEmpty(callingData.getAge()) ? "0" : callingData.getAge() + "岁");
                } else {
                    holder.womanAgeText.setText("");
                }
            } else {
                holder.womanAgeLayout.setVisibility(View.GONE);
                holder.manAgeLayout.setVisibility(View.VISIBLE);
                if (callingData.getAge() != null) {
                    holder.manAgeText.setText(TextUtils.isEmpty(callingData.getAge()) ? "0" : callingData.getAge() + "岁");
                } else {
                    holder.manAgeText.setText("");
                }
            }
            if (callingData.getTemperamentTag() != null) {//性格标签
                holder.pointText.setVisibility(View.VISIBLE);
                // Unlike the User branch, any non-null tag is shown, and LabelFormatter builds the
                // label text from the sex and the tag.
                holder.pointText.setText(LabelFormatter.getTemperamentLabel(context, callingData.getSex(), callingData.getTemperamentTag()));
            } else {
                holder.pointText.setVisibility(View.GONE);
            }
            holder.signatureText.setText(callingData.getSignature());

            String distance = callingData.getDistance();
            // The distance string is used as given with "km" appended and no unit conversion; an
            // empty or null value clears the text.
            holder.distanceText.setText(TextUtils.isEmpty(distance) ? "" : distance + "km");
            // CallingData has no online status, so the text is cleared to drop any value left by a
            // recycled User row.
            holder.timeText.setText("");

        }
        return convertView;
    }

    @Override
    public String getCacheKey() {
        return getPageList().cacheKey;
    }

    @Override
    public String getKey(Object object) {
        // The key is the item's id: the search fragment sends it back as the Long "lastId" of the next page.
        return object instanceof User ? ((User) object).getUserId() + "" : ((CallingData) object).getId();
    }

    @Override
    public String getDefaultKey() {
        return "0";
    }

    /**
     * Holds the row's views so that a recycled row skips the lookups; one instance lives in each
     * row's tag.
     */
    public static class ViewHolder {
        public LinearLayout itemLayout;
        public SimpleDraweeView avatar;
        public TextView nameText;
        public ImageView vipIcon;
        public RelativeLayout womanAgeLayout;
        public TextView womanAgeText;
        public RelativeLayout manAgeLayout;
        public TextView manAgeText;
        public TextView pointText;//性格标签
        public TextView signatureText;//签名
        public TextView distanceText;
        public TextView timeText;
    }

}
