/*
 * Builds one child view per adapter item, rebuilding every child whenever the adapter reports a
 * change, then measures itself as a square and places the children evenly on a circle. setAdapter
 * both registers the change observer and does the first build. The adapter's items must be
 * BluetoothDevice objects, because a click casts the item at the tapped position to that type
 * before calling the listener.
 */
package com.vellenia.SHMask.view;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Lays the adapter's items on a circle and rebuilds them when its data changes. A tap on an item
 * reports the BluetoothDevice the adapter holds there.
 */
public class CircleMenuLayout extends ViewGroup {
    private BaseAdapter adapter;
    private OnItemClickListener onItemClickListener;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            addItems();
        }
    };

    public CircleMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
        // Registering before the first build makes each later notifyDataSetChanged rebuild the
        // circle.
        adapter.registerDataSetObserver(observer);
        addItems();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    private void addItems() {
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            // The index is copied into a final local so that each click listener reports its own
            // position.
            final int position = i;
            // Passing null as the convertView makes the adapter create a fresh view for each item,
            // since the old ones were just removed.
            View item = adapter.getView(i, null, this);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClickListener(v, position, (BluetoothDevice) adapter.getItem(position));
                    }
                }
            });
            addView(item);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The side is the smaller of the offered width and height: 800 by 1000 gives an 800
        // square, and each child may then be at most 200 px.
        int size = Math.min(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        measureChildren(MeasureSpec.makeMeasureSpec(size / 4, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(size / 4, MeasureSpec.AT_MOST));
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int radius = (r - l) / 2;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Items start at the top (a quarter turn back) and go clockwise, since screen y grows
            // downward.
            double angle = 2 * Math.PI * i / getChildCount() - Math.PI / 2;
            // Centres sit at 0.7 of the radius: with radius 400 and four items, item 0 is centred
            // at (400, 120) and item 1 at (680, 400).
            int x = radius + (int) (radius * 0.7 * Math.cos(angle)) - child.getMeasuredWidth() / 2;
            int y = radius + (int) (radius * 0.7 * Math.sin(angle)) - child.getMeasuredHeight() / 2;
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
        }
    }

    public interface OnItemClickListener {
        void onItemClickListener(View view, int pos, BluetoothDevice bluetoothDevice);
    }
}
