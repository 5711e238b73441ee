/*
 * Backs the ranking RecyclerView with three kinds of row: a header at position 0 showing the
 * user's own record, one ranking row per entry, and a single footer after them, so the count is
 * always the list size plus two. Data arrives through the constructor and the set and reflush
 * methods. Each of those methods replaces a reference and rebinds every row. The footer holder is
 * public and static so that other lists can reuse it.
 */
package com.vellenia.SHMask.zrecyclerview.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.vellenia.SHMask.R;
import com.vellenia.SHMask.ranking.bean.PersonalInfo;
import com.vellenia.SHMask.ranking.bean.RecordsBean;
import com.vellenia.SHMask.zrecyclerview.bean.FooterData;
import com.vellenia.SHMask.zrecyclerview.recyclerview.viewholder.RVHolder;

import java.util.List;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * The ranking: the user's own points at position 0, row n (rank n) from rankingData[n-1], then
 * the load-more footer.
 */
public class RvAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_HEADER = 0, TYPE_ITEM = 1, TYPE_FOOTER = 2;
    private final Context mContext;
    private List<RecordsBean> rankingData;
    private FooterData footerData;
    private PersonalInfo personalInfo;
    private RVHolder.OnClickListener onClickListener;

    public RvAdapter(Context context, List<RecordsBean> rankingData, FooterData footerData) {
        this.mContext = context;
        this.rankingData = rankingData;
        this.footerData = footerData;
    }

    public void setOnClickListener(RVHolder.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public void setPersonalInfo(PersonalInfo personalInfo) {
        this.personalInfo = personalInfo;
        notifyDataSetChanged();
    }

    public void reflushList(List<RecordsBean> rankingData) {
        this.rankingData = rankingData;
        notifyDataSetChanged();
    }

    public void reflushFooterData(FooterData footerData) {
        this.footerData = footerData;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // With three entries, position 0 is the header, positions 1 to 3 are items, and position 4
        // (greater than the size) is the footer.
        return position == 0 ? TYPE_HEADER : position > rankingData.size() ? TYPE_FOOTER : TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        // rankingData must not be null, and an empty list still yields the header and the footer.
        return rankingData.size() + 2;
    }

    @Override
    public long getItemId(int position) {
        // Ids are the positions themselves, so they don't follow an entry that moves.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_HEADER) {
            // ViewHolder is abstract, so the header uses an empty anonymous subclass.
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.item_rank_header, parent, false)) {
            };
        } else if (viewType == TYPE_FOOTER) {
            return new FooterHolder(inflater.inflate(R.layout.item_footer, parent, false));
        }
        return new RVHolder(inflater.inflate(R.layout.item_rank, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Holders are told apart by class. RVHolder rows take entry position - 1 and use the
        // position as the shown rank. The header is filled only once personalInfo is set, and
        // until then it keeps its layout's contents.
        if (holder instanceof RVHolder) {
            ((RVHolder) holder).bindHolder(rankingData.get(position - 1), position, onClickListener);
        } else if (holder instanceof FooterHolder) {
            ((FooterHolder) holder).bind(footerData);
        } else if (personalInfo != null) {
            View view = holder.itemView;
            ((TextView) view.findViewById(R.id.nameTv)).setText(personalInfo.getUsername());
            ((TextView) view.findViewById(R.id.integralSelf)).setText(personalInfo.getIntegrals());
            ((TextView) view.findViewById(R.id.topsTv)).setText(personalInfo.getTops());
            ((TextView) view.findViewById(R.id.rankSelfTv)).setText(personalInfo.getRank());
            // Glide shows the default head image when the user's picture fails to load.
            Glide.with(mContext).load(personalInfo.getHeadImage()).error(R.mipmap.head_photo)
                    .into((CircleImageView) view.findViewById(R.id.headPhoto));
        }
    }

    /**
     * The load-more footer, also used by the beauty list.
     */
    public static class FooterHolder extends RecyclerView.ViewHolder {
        public FooterHolder(View itemView) {
            super(itemView);
        }

        public void bind(FooterData footerData) {
            // A hidden footer is GONE and takes no space, while the spinner and the text follow
            // their own settings.
            itemView.setVisibility(footerData.isShowFooter() ? View.VISIBLE : View.GONE);
            itemView.findViewById(R.id.footerPb).setVisibility(footerData.isShowProgressBar() ? View.VISIBLE : View.GONE);
            ((TextView) itemView.findViewById(R.id.footerTv)).setText(footerData.getTitle());
        }
    }
}
