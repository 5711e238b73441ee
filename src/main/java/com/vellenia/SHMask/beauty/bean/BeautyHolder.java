/*
 * Binds one record to a list row: it shows the record's title, view count and top count, loads its
 * cover image, and opens HtmlActivity with the record's details when the row is tapped. The
 * constructor looks up each child view once. bindHolder is then called per position to fill those
 * views from a RecordsBean and its nested HtmlBean. The title bar view is visible only for
 * position 0.
 */
package com.vellenia.SHMask.beauty.bean;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.vellenia.SHMask.R;
import com.vellenia.SHMask.html.HtmlActivity;
import com.vellenia.SHMask.view.RoundedImageView;
import com.vellenia.SHMask.view.StatusBarView;

public class BeautyHolder extends RecyclerView.ViewHolder {
    /**
     * Taken from itemView and used both as the Glide context and to start HtmlActivity.
     */
    private Context mContext;
    public TextView titleTv;
    public LinearLayout itemLL;
    public TextView watchNum;
    public TextView complimentsNum;
    public RoundedImageView contentIv;
    private StatusBarView titleBar;
    private ImageView topIv;

    public BeautyHolder(View itemView) {
        super(itemView);
        mContext = itemView.getContext();
        this.titleTv = (TextView) itemView.findViewById(R.id.titleTv);
        this.itemLL = (LinearLayout) itemView.findViewById(R.id.itemLL);
        this.watchNum = (TextView) itemView.findViewById(R.id.watchNum);
        this.complimentsNum = (TextView) itemView.findViewById(R.id.complimentsNum);
        this.contentIv = (RoundedImageView) itemView.findViewById(R.id.contentIv);
        this.titleBar = (StatusBarView) itemView.findViewById(R.id.titleBar);
        this.topIv = (ImageView) itemView.findViewById(R.id.topIv);
    }

    /**
     * Expects rankingBean.getHtml() and its cover URL to be non-null, since both are dereferenced
     * without a check. position is captured by the click listener as it was at bind time.
     */
    public void bindHolder(final RecordsBean rankingBean, final int position) {
        // Rows are recycled, so visibility is set in both branches. Setting it only for position 0
        // would leave a reused first-row view showing its title bar at other positions.
        if (position == 0) {
            titleBar.setVisibility(View.VISIBLE);
        } else {
            titleBar.setVisibility(View.GONE);
        }
        // Absolute URLs are loaded as-is, relative paths are resolved against the file server
        if (rankingBean.getHtml().getCoverUrl().startsWith("http://") || rankingBean.getHtml().getCoverUrl().startsWith("https://")) {
            Glide.with(mContext).load(rankingBean.getHtml().getCoverUrl()).crossFade().into(contentIv);
        } else {
            Glide.with(mContext).load("https://app.example/webFile/file/" + rankingBean.getHtml().getCoverUrl()).crossFade().into(contentIv);
        }
        // Both branches set the icon for the same reason as the title bar: a recycled row must not
        // keep the previous record's heart.
        if (rankingBean.isToped()){
            topIv.setBackgroundResource(R.mipmap.heart_red);
        }else{
            topIv.setBackgroundResource(R.mipmap.love_icon);
        }
        this.titleTv.setText(rankingBean.getHtml().getTitle());
        // Appending "" turns the int into a String. Passing the int to setText directly would be
        // taken as a string resource id.
        this.watchNum.setText(rankingBean.getSeeNum() + "");
        this.complimentsNum.setText(rankingBean.getTopNum() + "");
        // A new listener is set on every bind, so a recycled row opens the bean it currently
        // shows, not an earlier one.
        this.itemLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The "htmlId" and "HtmlId" keys differ only by case. "htmlId" carries the content
                // URL and "HtmlId" carries the record's htmlId.
                mContext.startActivity(new Intent(mContext, HtmlActivity.class)
                        .putExtra("htmlId", rankingBean.getHtml().getContentUrl())
                        .putExtra("titleName", rankingBean.getHtml().getTitle())
                        .putExtra("HtmlId", rankingBean.getHtmlId())
                        .putExtra("toped", rankingBean.isToped())
                        .putExtra("titleBg", rankingBean.getHtml().getCoverUrl())
                        .putExtra("htmlDesc", rankingBean.getHtml().getHtmlDesc())
                        .putExtra("position", position));
            }
        });
    }

}
