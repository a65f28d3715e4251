/*
 * Shows OrderInfo rows in item_order with status, title, send flag, amount and date, plus two
 * action buttons. Each button is visible only when its field, canChange or CanReturn, is "1".
 * Clicks on either button are dispatched by view ID to cancel or zhuancan. Each action shows the
 * activity's waiting dialog and asks OrderRequest whether the order allows it. On success it opens
 * ZhuancanActivity with the order ID and a flag saying which action was chosen; on error it only
 * hides the dialog. The adapter's context must be a BaseActivity for these casts to work.
 */
package com.branofen.app.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.branofen.app.R;
import com.branofen.app.ZhuancanActivity;
import com.branofen.app.base.BaseActivity;
import com.branofen.app.base.CustomBaseAdapter;
import com.branofen.app.bean.BaseResult;
import com.branofen.app.bean.OrderInfo;
import com.branofen.app.request.OrderRequest;
import com.branofen.app.utils.PriceUtils;
import com.branofen.app.utils.StringUtils;
import com.branofen.app.utils.TimeUtils;
import com.branofen.app.volley.VolleyListener;

import java.util.Date;
import java.util.List;

public class OrderAdapter extends CustomBaseAdapter<OrderInfo> {
    public OrderAdapter(Context context, List<OrderInfo> listData) {
        super(context, listData);
    }

    @Override
    public int getConvertViewID() {
        return R.layout.item_order;
    }

    @Override
    public Object buildHolder(View convertView) {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.setConvertView(convertView);
        return viewHolder;
    }

    @Override
    public void bindViewData(Object viewHolder, OrderInfo t, int position) {
        ViewHolder holder = (ViewHolder) viewHolder;
        if (t != null) {
            // Only the exact string "1" shows the button; null, "0" or any other value hides it.
            // The listener is reset while the button is visible, so a recycled row's button acts
            // on this order's ID.
            if ("1".equals(t.canChange)) {
                holder.btnZhuancan.setVisibility(View.VISIBLE);
                setClickListener(holder.btnZhuancan, t.orderID);
            } else {
                holder.btnZhuancan.setVisibility(View.GONE);
            }
            if ("1".equals(t.CanReturn)) {
                holder.btnCancel.setVisibility(View.VISIBLE);
                setClickListener(holder.btnCancel, t.orderID);
            } else {
                holder.btnCancel.setVisibility(View.GONE);
            }
            holder.state.setText(t.status);
            // The title takes the form 【repast】mess; for example, repast "A" and mess "B" give
            // 【A】B.
            holder.title.setText("【" + t.repast + "】" + t.mess);
            holder.isNeed.setText(t.IsNeedSend);
            holder.price.setText("￥" + PriceUtils.getPriceString(t.amount));
            // An empty date leaves the date view untouched, so a recycled row can keep the
            // previous order's date. Otherwise the text is parsed with Date(String) and formatted
            // by TimeUtils with the pattern yyyy-MM-dd.
            if (!StringUtils.isEmptyString(t.date)) {
                holder.date.setText(TimeUtils.getTime(new Date(t.date), "yyyy-MM-dd"));
            }
        }
    }

    /**
     * Chooses the action from the clicked view's ID, so it responds only to the itemOrder_cancel
     * and itemOrder_zhuancan buttons. Any other view ID does nothing.
     */
    private void setClickListener(Button button, final String orderID) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.itemOrder_cancel:
                        cancel(orderID);
                        break;
                    case R.id.itemOrder_zhuancan:
                        zhuancan(orderID);
                        break;
                }
            }
        });
    }

    /**
     * Calls canCancel first; only a successful response opens ZhuancanActivity, with
     * extra_zhuancan set to false. The waiting dialog is hidden on both the success and error
     * paths.
     */
    protected void cancel(final String orderID) {
        ((BaseActivity) context).showWaitingDialog();
        OrderRequest.canCancel(context, orderID, new VolleyListener<Object>() {
            @Override
            public void onResponse(Object response) {
                ((BaseActivity) context).hideWaitingDialog();
                Bundle bundle = new Bundle();
                bundle.putString("extra_orderid", orderID);
                bundle.putBoolean("extra_zhuancan", false);
                ((BaseActivity) context).openActivity(ZhuancanActivity.class, bundle);
            }

            @Override
            public void onErrorResponse(VolleyError error, BaseResult baseResult) {
                ((BaseActivity) context).hideWaitingDialog();
            }
        });
    }    protected void zhuancan(final String orderID) {
        ((BaseActivity) context).showWaitingDialog();
        // Follows the same flow as cancel, but asks canZhuanCan and passes extra_zhuancan as true.
        OrderRequest.canZhuanCan(context, orderID, new VolleyListener<Object>() {
            @Override
            public void onResponse(Object response) {
                ((BaseActivity) context).hideWaitingDialog();
                Bundle bundle = new Bundle();
                bundle.putString("extra_orderid", orderID);
                bundle.putBoolean("extra_zhuancan", true);
                ((BaseActivity) context).openActivity(ZhuancanActivity.class, bundle);
            }

            @Override
            public void onErrorResponse(VolleyError error, BaseResult baseResult) {
                ((BaseActivity) context).hideWaitingDialog();
            }
        });
    }

    private class ViewHolder {
        private Button btnCancel;
        private Button btnZhuancan;
        private TextView state;
        private TextView title;
        private TextView date;
        private TextView price;
        private TextView isNeed;

        public void setConvertView(View convertView) {
            btnCancel = (Button) convertView.findViewById(R.id.itemOrder_cancel);
            btnZhuancan = (Button) convertView.findViewById(R.id.itemOrder_zhuancan);
            state = (TextView) convertView.findViewById(R.id.itemOrder_state);
            title = (TextView) convertView.findViewById(R.id.itemOrder_title);
            date = (TextView) convertView.findViewById(R.id.itemOrder_date);
            price = (TextView) convertView.findViewById(R.id.itemOrder_price);
            isNeed = (TextView) convertView.findViewById(R.id.itemOrder_isneed);
        }
    }
}
