/*
 * Binds feedback entries to item_feedback rows showing the content and a formatted time.
 * buildHolder fills the holder's two TextViews directly, because the holder class has no setup
 * method of its own.
 */
package com.branofen.app.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.branofen.app.R;
import com.branofen.app.base.CustomBaseAdapter;
import com.branofen.app.bean.FeedBackListResult;
import com.branofen.app.utils.StringUtils;
import com.branofen.app.utils.TimeUtils;

import java.util.Date;
import java.util.List;

/**
 * 意见反馈Adapter
 * 
 */
public class FeedBackAdapter extends CustomBaseAdapter<FeedBackListResult.FeedBackInfo> {

	public FeedBackAdapter(Context context, List<FeedBackListResult.FeedBackInfo> listData) {
		super(context, listData);
	}

	@Override
	public int getConvertViewID() {
		return R.layout.item_feedback;
	}

	@Override
	public Object buildHolder(View convertView) {
		ViewHolder viewHolder = new ViewHolder();
		// The views are looked up once per row view, when the holder is built, and then reused on
		// every bind.
		viewHolder.content = (TextView) convertView.findViewById(R.id.itemFeed_content);
		viewHolder.time = (TextView) convertView.findViewById(R.id.itemFeed_time);
		return viewHolder;
	}

	@Override
	public void bindViewData(Object viewHolder, FeedBackListResult.FeedBackInfo t, int position) {
		ViewHolder holder = (ViewHolder) viewHolder;
		
		// A null entry leaves both texts showing whatever the row displayed before.
		if(t != null){
			holder.content.setText(t.content);
			
			// An empty time clears the text so a recycled row does not keep an old time.
			// Non-empty values go through the Date(String) constructor.
			if(!StringUtils.isEmptyString(t.time)){
				holder.time.setText(TimeUtils.getData(new Date(t.time)));
			}else{
				holder.time.setText("");
			}
		}
	}

	/**
	 * Plain field container; its fields are only assigned in buildHolder.
	 */
	private class ViewHolder{
		private TextView content,time;
	}
}
