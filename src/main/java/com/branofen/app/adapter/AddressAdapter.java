/*
 * Binds a list of address entries to item_address rows, each showing only the entry's address
 * text. The holder looks up the single TextView once per row view, and bindViewData reuses it.
 */
package com.branofen.app.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.branofen.app.R;
import com.branofen.app.base.CustomBaseAdapter;
import com.branofen.app.bean.AddressResult;

import java.util.List;

/**
 * 地址Adapter
 * 
 */
public class AddressAdapter extends CustomBaseAdapter<AddressResult.AddressInfo> {

	public AddressAdapter(Context context, List<AddressResult.AddressInfo> listData) {
		super(context, listData);
	}

	@Override
	public int getConvertViewID() {
		return R.layout.item_address;
	}

	@Override
	public Object buildHolder(View convertView) {
		return new ViewHolder(convertView);
	}

	@Override
	public void bindViewData(Object viewHolder, AddressResult.AddressInfo t, int position) {
		ViewHolder holder = (ViewHolder) viewHolder;

		// A null entry leaves the row's text as it was, which on a recycled view is the previous
		// row's address.
		if (t != null) {
			holder.address.setText(t.address);
		}
	}

	private class ViewHolder {
		private TextView address;

		public ViewHolder(View convertView) {
			address = (TextView) convertView.findViewById(R.id.itemAddress_address);
		}
	}

}
