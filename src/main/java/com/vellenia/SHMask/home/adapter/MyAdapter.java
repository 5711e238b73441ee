/*
 * Feeds a list of Bluetooth devices to an adapter-backed view, showing each device as the tail of
 * its MAC address. upData swaps in a new list and triggers a refresh, and getCount reports zero
 * until a list has been given. getView inflates a new item view on every call, ignoring
 * convertView, and initMenuItem fills in its text.
 */
package com.vellenia.SHMask.home.adapter;

import android.bluetooth.BluetoothDevice;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vellenia.SHMask.R;

import java.util.List;

public class MyAdapter extends BaseAdapter{

	private List<BluetoothDevice> bluetoothDevices;
	/**
	 * Stores the caller's list as given and tells attached views to re-query count and items.
	 */
	public void upData(List<BluetoothDevice> bluetoothDevices) {
		this.bluetoothDevices = bluetoothDevices;
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return bluetoothDevices != null ? bluetoothDevices.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return bluetoothDevices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A fresh view is inflated each time, so no recycled view carries old text.
		View itemView=LayoutInflater.from(parent.getContext()).inflate(R.layout.circle_menu_item,parent,false);
		initMenuItem(itemView, position);
		return itemView;
	}

	private void initMenuItem(View itemView, int position) {
		BluetoothDevice device = bluetoothDevices.get(position);
		TextView tv_text= (TextView) itemView.findViewById(R.id.tv_text);
		// MAC address without separators, last six hex digits
		String s=device.getAddress().replaceAll(":","" ).substring(6);
		tv_text.setText(s);
	}
}
