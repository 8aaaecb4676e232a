/*
 * Feeds a list one row per string in the given list, in list order; the list is held as given, so
 * getCount and getView always read its current contents.
 */
package com.dranevo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * The adapter of the category list: one row a name, inflated from R.layout.item.
 */
public class MyAdapter extends BaseAdapter {
	private Context mContext;
	private List<String> list;

	public MyAdapter(Context context, List<String> list) {
		mContext = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row keeps its inflated layout and only has its title text replaced, so a
		// reused row never shows the name it had before.
		if (convertView == null) {
			// Passing the parent with false gives the row the parent's layout params without
			// attaching it; the list attaches the returned view itself.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item,
					parent, false);
		}
		TextView title = (TextView) convertView.findViewById(R.id.title);
		title.setText(list.get(position));
		return convertView;
	}
}
