/*
 * Adapter for a RecyclerView that shows one row per RecordsBean, followed by exactly one footer
 * row bound to the current FooterData. The list and the footer are each replaced whole by the two
 * reflush methods, and each of those calls rebinds every row.
 */
package com.vellenia.SHMask.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.vellenia.SHMask.R;
import com.vellenia.SHMask.beauty.bean.BeautyHolder;
import com.vellenia.SHMask.beauty.bean.RecordsBean;
import com.vellenia.SHMask.zrecyclerview.adapter.RvAdapter;
import com.vellenia.SHMask.zrecyclerview.bean.FooterData;

import java.util.List;

/**
 * The beauty feed: one BeautyHolder row a tip, then the load-more footer.
 */
public class BeautyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_ITEM = 0, TYPE_FOOTER = 1;
    private List<RecordsBean> list;
    private FooterData footerData;

    public BeautyAdapter(Context context, List<RecordsBean> list, FooterData footerData) {
        this.list = list;
        this.footerData = footerData;
    }

    public void reflushList(List<RecordsBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public void reflushFooterData(FooterData footerData) {
        this.footerData = footerData;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // The footer sits at index list.size(): with 3 records, positions 0 to 2 are tips and
        // position 3 is the footer.
        return position == list.size() ? TYPE_FOOTER : TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        // One more than the number of records, so an empty list still shows the footer.
        return list.size() + 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_FOOTER) {
            return new RvAdapter.FooterHolder(inflater.inflate(R.layout.item_footer, parent, false));
        }
        return new BeautyHolder(inflater.inflate(R.layout.item_beauty, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the holder's class, which onCreateViewHolder chose from getItemViewType,
        // so the footer position never reaches list.get.
        if (holder instanceof BeautyHolder) {
            ((BeautyHolder) holder).bindHolder(list.get(position), position);
        } else {
            ((RvAdapter.FooterHolder) holder).bind(footerData);
        }
    }
}
