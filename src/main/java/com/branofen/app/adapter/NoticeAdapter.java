/*
 * Lists notices in item_notice rows, each with a title and a date. The date is reformatted as
 * year-month-day from the notice's time string.
 */
package com.branofen.app.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.branofen.app.R;
import com.branofen.app.base.CustomBaseAdapter;
import com.branofen.app.bean.NoticeResult;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class NoticeAdapter extends CustomBaseAdapter<NoticeResult.NoticeInfo> {

	public NoticeAdapter(Context context, List<NoticeResult.NoticeInfo> listData) {
		super(context, listData);
	}

	@Override
	public int getConvertViewID() {
		return R.layout.item_notice;
	}

	@Override
	public Object buildHolder(View convertView) {
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.title = (TextView) convertView.findViewById(R.id.itemNotice_title);
		viewHolder.date = (TextView) convertView.findViewById(R.id.itemNotice_date);
		return viewHolder;
	}

	@Override
	public void bindViewData(Object viewHolder, NoticeResult.NoticeInfo t, int position) {
		ViewHolder holder = (ViewHolder) viewHolder;
		// A null item is skipped, so a recycled row keeps the text it showed for its previous
		// item.
		if (t != null) {
			holder.title.setText(t.title);
			holder.date.setText(getTimeStr(t.time));
		}
	}

	/**
	 * Parses time with the Date(String) constructor, so the string must be in a form that
	 * constructor accepts. The result keeps only the zero-padded year, month and day; for example,
	 * month 3 prints as 03. A new formatter is built on each call.
	 */
	private String getTimeStr(String time) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd",Locale.CHINESE);
		return format.format(new Date(time));
	}

	private class ViewHolder {
		private TextView title;
		private TextView date;
	}
}
