/*
 * Shows each MessInfo's messName as one line of text in an item_mess row. buildHolder stores the
 * single TextView, so bindViewData only has to set its text.
 */
package com.branofen.app.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.branofen.app.R;
import com.branofen.app.base.CustomBaseAdapter;
import com.branofen.app.bean.MessResult;

import java.util.List;

public class MessAdapter extends CustomBaseAdapter<MessResult.MessInfo> {
    public MessAdapter(Context context, List<MessResult.MessInfo> listData) {
        super(context, listData);
    }

    @Override
    public int getConvertViewID() {
        return R.layout.item_mess;
    }

    @Override
    public Object buildHolder(View convertView) {
        ViewHolder holder = new ViewHolder();
        // The view lookup happens once per inflated row. Every item later shown in that row reuses
        // the stored reference.
        holder.tv = (TextView) convertView.findViewById(R.id.itemMess_tv);
        return holder;
    }

    @Override
    public void bindViewData(Object viewHolder, MessResult.MessInfo t, int position) {
        ViewHolder holder = (ViewHolder) viewHolder;
        holder.tv.setText(t.messName);
    }

    private class ViewHolder {
        public TextView tv;
    }
}
