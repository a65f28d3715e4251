/*
 * Adapts a list the caller supplies for a ListView. Subclasses name the row layout, build a holder
 * from a newly inflated row, and bind one item into a holder. getView inflates and tags only when
 * no recycled view is offered, so a holder is built once per row view and reused after that.
 */
package com.branofen.app.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * List adapter over the caller's own list: a row layout, a holder built once per row view, and
 * binding on every getView.
 */
public abstract class CustomBaseAdapter<T> extends BaseAdapter {
	protected Context context;
	private List<T> listData;

	public CustomBaseAdapter(Context context, List<T> listData) {
		this.context = context;
		// The reference is stored as given, so the caller's later changes to the list show once
		// the adapter is notified.
		this.listData = listData;
	}

	protected List<T> getListData() {
		return listData;
	}

	public abstract int getConvertViewID();

	public abstract Object buildHolder(View convertView);

	public abstract void bindViewData(Object viewHolder, T t, int position);

	@Override
	public int getCount() {
		// A null list reads as zero rows.
		return listData == null ? 0 : listData.size();
	}

	@Override
	public T getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Object holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(getConvertViewID(), parent, false);
			holder = buildHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = convertView.getTag();
		}
		// Binding also runs for recycled views, so bindViewData must set every field it uses, not
		// only the ones that differ from the default.
		bindViewData(holder, getItem(position), position);
		return convertView;
	}
}
