/*
 * Binds MenuInfo items into item_menu rows: name, price, an optional struck-through normal price,
 * image, stock state, and a count control wired to CarManager. buildHolder finds the row views
 * once, and bindViewData refills them for each item. It hands the stock label and counter to
 * StockUtils, then installs a new count listener. That listener passes each change to
 * CarManager.addCar together with the counter view.
 */
package com.branofen.app.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.branofen.app.R;
import com.branofen.app.base.CustomBaseAdapter;
import com.branofen.app.bean.MenuInfo;
import com.branofen.app.manager.CarManager;
import com.branofen.app.utils.ImageLoadUtils;
import com.branofen.app.utils.PriceUtils;
import com.branofen.app.utils.StockUtils;
import com.branofen.app.utils.StringUtils;
import com.branofen.app.widget.CountLayout;

import java.util.List;

public class MenuAdapter extends CustomBaseAdapter<MenuInfo> {
    public MenuAdapter(Context context, List<MenuInfo> listData) {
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
        final ViewHolder holder = (ViewHolder) viewHolder;
        holder.name.setText(t.name);
        holder.price.setText("￥" + PriceUtils.getPriceString(t.price));

        // The else branch is needed because rows are recycled. Without it, a normal price from an
        // earlier item would stay visible on an item that has none.
        if (!StringUtils.isEmptyString(t.NormalPrice)) {
            holder.normalPrice.setVisibility(View.VISIBLE);
            holder.normalPrice.setText("￥" + PriceUtils.getPriceString(t.NormalPrice));
            // The strike-through flag is set on the view's own Paint, so it stays on that view
            // after reuse. It only shows while the view is visible.
            holder.normalPrice.getPaint().setStrikeThruText(true);
        } else {
            holder.normalPrice.setVisibility(View.GONE);
        }
        ImageLoadUtils.getInstance().imageLoad(context, t.linkUrl, holder.img);

        //设置是否选中
        holder.countView.setCurrentCount(t.orderQty);

        // The item, the stock label and the counter are all passed to StockUtils. Nothing in this
        // method sets the counter's maximum.
        StockUtils.setStock(t, holder.stock, holder.countView);

        // The listener is replaced on every bind, so the callback's t is the item currently shown
        // in this recycled row.
        holder.countView.setOnCountChangeListener(new CountLayout.OnCountChangeListener() {
            @Override
            public void onCountChange(int count) {
                CarManager.getInstance().addCar(context, t, count, holder.countView);
            }
        });
    }

    private class ViewHolder {
        private ImageView img;
        public TextView name;
        private TextView price;
        private TextView stock;
        private TextView normalPrice;
        public CountLayout countView;

        public void setConvertView(View convertView) {
            countView = (CountLayout) convertView.findViewById(R.id.itemMenu_count);
            img = (ImageView) convertView.findViewById(R.id.itemMenu_img);
            name = (TextView) convertView.findViewById(R.id.itemMenu_title);
            price = (TextView) convertView.findViewById(R.id.itemMenu_price);
            normalPrice = (TextView) convertView.findViewById(R.id.itemMenu_normalPrice);
            stock = (TextView) convertView.findViewById(R.id.itemMenu_stock);
        }
    }
}
