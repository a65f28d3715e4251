/*
 * Binds balance records to item_balance rows showing amount, date and type. The holder looks up
 * the three TextViews once per row view.
 */
package com.branofen.app.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.branofen.app.R;
import com.branofen.app.base.CustomBaseAdapter;
import com.branofen.app.bean.AmountResult;

import java.util.List;

/**
 * 余额Adapter
 * 
 */
public class BalanceAdapter extends CustomBaseAdapter<AmountResult.AmountInfo> {

	public BalanceAdapter(Context context, List<AmountResult.AmountInfo> listData) {
		super(context, listData);
	}

	@Override
	public int getConvertViewID() {
		return R.layout.item_balance;
	}

	@Override
	public Object buildHolder(View convertView) {
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.setConvertView(convertView);
		return viewHolder;
	}

	@Override
	public void bindViewData(Object viewHolder, AmountResult.AmountInfo t, int position) {
		ViewHolder holder = (ViewHolder) viewHolder;

		// A null record leaves the previous texts on a recycled row.
		if(t != null){
			holder.price.setText(t.amount);
			// Keeps only the text before the first space of time, so "A B" shows "A". A time with
			// no space makes indexOf return -1 and substring throw, and a null time throws as
			// well.
			holder.date.setText(t.time.substring(0, t.time.indexOf(" ")));
			holder.type.setText(t.type);
		}
	}

	private class ViewHolder{
		private TextView price,date,type;
		public void setConvertView(View convertView) {
			type = (TextView) convertView.findViewById(R.id.itemBalance_type);
			price = (TextView) convertView.findViewById(R.id.itemBalance_price);
			date = (TextView) convertView.findViewById(R.id.itemBalance_date);
		}
	}
}
