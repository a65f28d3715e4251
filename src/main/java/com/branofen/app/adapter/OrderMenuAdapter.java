/*
 * Lists OrderMenuInfo lines in item_order_menu rows: the name, the unit price times the quantity,
 * and the line total. The total is computed here rather than read from the item.
 */
package com.branofen.app.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.branofen.app.R;
import com.branofen.app.base.CustomBaseAdapter;
import com.branofen.app.bean.OrderMenuInfo;
import com.branofen.app.utils.PriceUtils;

import java.math.BigDecimal;
import java.util.List;

public class OrderMenuAdapter extends CustomBaseAdapter<OrderMenuInfo> {
    public OrderMenuAdapter(Context context, List<OrderMenuInfo> listData) {
        super(context, listData);
    }

    @Override
    public int getConvertViewID() {
        return R.layout.item_order_menu;
    }

    @Override
    public Object buildHolder(View convertView) {
        ViewHolder holder = new ViewHolder();
        holder.setConvertView(convertView);
        return holder;
    }

    @Override
    public void bindViewData(Object viewHolder, OrderMenuInfo t, int position) {
        ViewHolder holder = (ViewHolder) viewHolder;
        holder.name.setText(t.name);
        // Shown as ￥unit*qty; for example, price 12.5 with qty 3 shows the formatted 12.5 followed
        // by *3.
        holder.price.setText("￥" + PriceUtils.getPriceString(t.price) + "*" + t.qty);
        // The line total is price multiplied by qty converted to BigDecimal. For example, 12.5 × 3
        // gives 37.5, which PriceUtils then formats. Using BigDecimal keeps the product free of
        // floating-point rounding.
        holder.priceTotal.setText("￥" + PriceUtils.getPriceString(t.price.multiply(new BigDecimal(t.qty))));

    }

    private class ViewHolder {
        public TextView name;
        private TextView price;
        private TextView priceTotal;

        public void setConvertView(View convertView) {
            name = (TextView) convertView.findViewById(R.id.itemOrderMenu_title);
            price = (TextView) convertView.findViewById(R.id.itemOrderMenu_price);
            priceTotal = (TextView) convertView.findViewById(R.id.itemOrderMenu_priceTotal);
        }
    }
}
