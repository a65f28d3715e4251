/*
 * Shows each OrderMenuInfo in an item_zhuancan row with a checkbox and a counter whose maximum is
 * the ordered qty. The item's isCheck and checkCount are kept in step with the counter. Each count
 * change updates the item and the row's checkbox. Through ZhuancanActivity, it also updates the
 * page's check state and price. The context must be a ZhuancanActivity.
 */
package com.branofen.app.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.branofen.app.R;
import com.branofen.app.ZhuancanActivity;
import com.branofen.app.base.CustomBaseAdapter;
import com.branofen.app.bean.OrderMenuInfo;
import com.branofen.app.utils.PriceUtils;
import com.branofen.app.widget.CountLayout;

import java.util.List;

public class ZhuancanOrderMenuAdapter extends CustomBaseAdapter<OrderMenuInfo> {
    public ZhuancanOrderMenuAdapter(Context context, List<OrderMenuInfo> listData) {
        super(context, listData);
    }

    @Override
    public int getConvertViewID() {
        return R.layout.item_zhuancan;
    }

    @Override
    public Object buildHolder(View convertView) {
        ViewHolder holder = new ViewHolder();
        holder.setConvertView(convertView);
        return holder;
    }

    @Override
    public void bindViewData(Object viewHolder, final OrderMenuInfo t, int position) {
        final ViewHolder holder = (ViewHolder) viewHolder;
        holder.name.setText(t.name);
        holder.price.setText("￥" + PriceUtils.getPriceString(t.price) + "*" + t.qty);
        holder.countView.setisChangeImmediately(true);
        holder.countView.setMaxCount(t.qty);
        // No listener is attached to the checkbox here; its state follows only isCheck and counter
        // changes.
        holder.checkBox.setChecked(t.isCheck);
        //设置是否选中
        holder.countView.setCurrentCount(t.checkCount);
        holder.countView.setOnCountChangeListener(new CountLayout.OnCountChangeListener() {
            @Override
            public void onCountChange(int count) {
                // There are three cases. Dropping to 0 unchecks the item and calls
                // setCheckBoxState(false). Rising from 0 checks the item and calls setAllCheck. A
                // change between positive counts only stores the new count. For example, 0→2
                // checks the item, 2→3 stores 3, and 3→0 unchecks it. setPrice runs after every
                // change.
                if (count == 0) {
                    t.isCheck = false;
                    t.checkCount = count;
                    holder.checkBox.setChecked(false);
                    ((ZhuancanActivity) context).setCheckBoxState(false);
                } else {
                    if (t.checkCount == 0 && count > 0) {//选中了
                        t.isCheck = true;
                        t.checkCount = count;
                        holder.checkBox.setChecked(true);
                        ((ZhuancanActivity) context).setAllCheck();
                    } else {
                        t.checkCount = count;
                    }
                }
                ((ZhuancanActivity) context).setPrice();
            }
        });
    }

    private class ViewHolder {
        private CountLayout countView;
        private CheckBox checkBox;
        private TextView price;
        public TextView name;

        public void setConvertView(View convertView) {
            checkBox = (CheckBox) convertView.findViewById(R.id.itemZhuancan_check);
            name = (TextView) convertView.findViewById(R.id.itemZhuancan_title);
            price = (TextView) convertView.findViewById(R.id.itemZhuancan_att);
            countView = (CountLayout) convertView.findViewById(R.id.itemZhuancan_countView);
        }
    }
}
