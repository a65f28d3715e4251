/*
 * Binds MenuInfo items into item_menu rows. Each row shows the name, price, remaining quantity and
 * image, plus a count control whose changes go to ZhuancanCarManager. buildHolder looks up the
 * row's views once and keeps them in a ViewHolder. bindViewData then fills those views for each
 * item and installs a fresh count listener. The item's qty caps the counter, and orderQty sets its
 * starting value.
 */
package com.branofen.app.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.branofen.app.R;
import com.branofen.app.base.CustomBaseAdapter;
import com.branofen.app.bean.MenuInfo;
import com.branofen.app.manager.ZhuancanCarManager;
import com.branofen.app.utils.ImageLoadUtils;
import com.branofen.app.utils.PriceUtils;
import com.branofen.app.widget.CountLayout;

import java.util.List;

public class JiecanMenuAdapter extends CustomBaseAdapter<MenuInfo> {
    public JiecanMenuAdapter(Context context, List<MenuInfo> listData) {
        super(context, listData);
    }

    @Override
    public int getConvertViewID() {
        return R.layout.item_menu;
    }

    @Override
    public Object buildHolder(View convertView) {
        ViewHolder holder = new ViewHolder();
        holder.setConvertView(convertView);
        return holder;
    }

    @Override
    public void bindViewData(Object viewHolder, final MenuInfo t, int position) {
        // The holder is the ViewHolder made by buildHolder in this adapter, so this cast depends
        // on both methods belonging to the same class.
        final ViewHolder holder = (ViewHolder) viewHolder;
        holder.name.setText(t.name);
        holder.price.setText("￥" + PriceUtils.getPriceString(t.price));
        holder.stock.setText("剩余" + t.qty + "份");

        // qty does two jobs here: it is shown as the stock text and it is the counter's upper
        // bound.
        holder.countView.setMaxCount(t.qty);
        ImageLoadUtils.getInstance().imageLoad(context, t.linkUrl, holder.img);

        //设置是否选中
        holder.countView.setCurrentCount(t.orderQty);
        // A new listener is set on every bind because rows are reused. Capturing this call's t and
        // holder sends each change to the item now on screen, not to an item bound to the row
        // earlier.
        holder.countView.setOnCountChangeListener(new CountLayout.OnCountChangeListener() {
            @Override
            public void onCountChange(int count) {
                ZhuancanCarManager.getInstance().addCar(context, t, count, holder.countView);
            }
        });
    }

    private class ViewHolder {
        private ImageView img;
        public TextView name;
        private TextView price;
        private TextView stock;
        public CountLayout countView;

        public void setConvertView(View convertView) {
            countView = (CountLayout) convertView.findViewById(R.id.itemMenu_count);
            img = (ImageView) convertView.findViewById(R.id.itemMenu_img);
            name = (TextView) convertView.findViewById(R.id.itemMenu_title);
            price = (TextView) convertView.findViewById(R.id.itemMenu_price);
            stock = (TextView) convertView.findViewById(R.id.itemMenu_stock);
        }
    }
}
