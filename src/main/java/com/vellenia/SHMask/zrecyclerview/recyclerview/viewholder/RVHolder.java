/*
 * Fills one ranking row from a RecordsBean and reports taps on its like icon through the nested
 * OnClickListener. bindHolder sets every view on each call, including the row background, the
 * heart icon, name, photo, points, like count and rank number, because RecyclerView reuses holders
 * and leftover values would otherwise show. The shown name and photo come from getUser. The id
 * passed on a like comes from getUserInfo. A like goes to the listener only if the bean is not
 * already liked and has a user-info id; otherwise a toast is shown.
 */
package com.vellenia.SHMask.zrecyclerview.recyclerview.viewholder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.vellenia.SHMask.R;
import com.vellenia.SHMask.ranking.bean.RecordsBean;
import com.vellenia.SHMask.utils.ToastUtil;

import de.hdodenhof.circleimageview.CircleImageView;

public class RVHolder extends RecyclerView.ViewHolder {

    private Context mContext;
    private TextView integralTv,rankName,rankNum,pointNum;
    private CircleImageView rankPhoto;
    private ImageView thumbsIv;
    private LinearLayout mainLL;

    public RVHolder(View view) {
        super(view);
        mContext =  view.getContext();
        integralTv =  view.findViewById(R.id.integralTv);
        rankName =   view.findViewById(R.id.rankName);
        rankNum =   view.findViewById(R.id.rankNum);
        rankPhoto =  view.findViewById(R.id.rankPhoto);
        thumbsIv =  view.findViewById(R.id.thumbsIv);
        pointNum =   view.findViewById(R.id.pointNum);
        mainLL = view.findViewById(R.id.mainLL);
    }

    /**
     * position is shown as the rank number and passed to upPoint as position-1, so a row bound at
     * position 3 shows "3" and reports 2.
     */
    public void bindHolder(final RecordsBean rankingBean, final int position, final OnClickListener onClickListener){
        // Odd positions get rank_item_bg and even positions get home_fragment_textcolor, so
        // neighbouring rows alternate colours.
        if (position % 2 != 0) {
            mainLL.setBackgroundColor(mContext.getResources().getColor(R.color.rank_item_bg));
        } else {
            mainLL.setBackgroundColor(mContext.getResources().getColor(R.color.home_fragment_textcolor));
        }

        // Both branches set an icon, so a reused holder never keeps the heart from an earlier
        // bean.
        if (rankingBean.isToped()) {
            thumbsIv.setImageResource(R.mipmap.heart_red);
        } else {
            thumbsIv.setImageResource(R.mipmap.love_icon);
        }
        // Name and photo come from the user; without one they are cleared, as holders are reused.
        if (rankingBean.getUser() != null) {
            rankName.setText(rankingBean.getUser().getUsername() + "");
            //头像，使用Glide加载网络图片
            Glide.with(mContext).load(rankingBean.getUser().getPortrait()).crossFade()
                    .error(R.mipmap.head_photo)
                    .into(rankPhoto);
        } else {
            rankName.setText("");
            Glide.clear(rankPhoto);
            rankPhoto.setImageResource(R.mipmap.head_photo);
        }
        integralTv.setText("积分:"+rankingBean.getIntegrals());
        pointNum.setText(rankingBean.getTops() + "");
        rankNum.setText(position + "");

        // Each bind installs a new click listener that captures this bean and position, replacing
        // the one from the row's previous binding.
        thumbsIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isToped is read at click time, so a bean marked as liked after binding is
                // already blocked here.
                if(rankingBean.isToped()){//已经点过赞了
                    ToastUtil.showShortToast("已经点过赞啦，不能再点哦");
                }else{
                    // upPoint is called only when both getUserInfo() and its id are non-null;
                    // either null gives the same failure toast.
                    if (rankingBean.getUserInfo() != null) {
                        if (rankingBean.getUserInfo().getId() != null) {
                            onClickListener.upPoint(rankingBean.getUserInfo().getId(), position-1);
                        } else {
                            ToastUtil.showShortToast("点赞失败");
                        }
                    }else{
                        ToastUtil.showShortToast("点赞失败");
                    }
                }
            }
        });
    }

    /**
     * Implemented by the owner of the list to send a like for a user id at the adjusted list
     * index.
     */
    public interface OnClickListener {
        void upPoint(String userId, int position);
    }
}
