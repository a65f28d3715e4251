/*
 * Shows ZhuancanOrderInfo records in item_order rows with status, title, type, amount, date and
 * deleted text. A delete button appears only when canDelete is 1. Tapping it opens a two-button
 * confirm dialog, and confirming calls OrderRequest.cancelZhuancan with the record's changeID
 * while the activity's waiting dialog is shown. On success it shows a toast and sets a refresh
 * flag on the YYApplication object; the adapter's rows are not changed here. The context must be a
 * BaseActivity whose application object is a YYApplication.
 */
package com.branofen.app.adapter;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.branofen.app.R;
import com.branofen.app.application.YYApplication;
import com.branofen.app.base.BaseActivity;
import com.branofen.app.base.CustomBaseAdapter;
import com.branofen.app.bean.BaseResult;
import com.branofen.app.bean.ZhuancanOrderInfo;
import com.branofen.app.dialog.CustomDialog;
import com.branofen.app.interf.CustomDialogListener;
import com.branofen.app.request.OrderRequest;
import com.branofen.app.utils.PriceUtils;
import com.branofen.app.utils.ToastUtils;
import com.branofen.app.volley.VolleyListener;

import java.util.List;

public class ZhuancanOrderAdapter extends CustomBaseAdapter<ZhuancanOrderInfo> {
    public ZhuancanOrderAdapter(Context context, List<ZhuancanOrderInfo> listData) {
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
    public void bindViewData(Object viewHolder, final ZhuancanOrderInfo t, int position) {
        ViewHolder holder = (ViewHolder) viewHolder;
        if (t != null) {
            // canDelete is an int compared with exactly 1; any other value hides the button. The
            // listener is replaced while the button is visible, so the dialog refers to this row's
            // record.
            if (t.canDelete == 1) {
                holder.btnDel.setVisibility(View.VISIBLE);
                setClickListener(holder.btnDel, t);
            } else {
                holder.btnDel.setVisibility(View.GONE);
            }
            holder.state.setText(t.isSettle);
            holder.title.setText("【" + t.repast + "】" + t.mess);
            holder.type.setText(t.type);
            holder.price.setText("￥" + PriceUtils.getPriceString(t.orderAmount));
            holder.date.setText(t.date);
            // isDel is made visible explicitly on every bind rather than relying on the layout's
            // default. item_order is also used by OrderAdapter, which never touches this view.
            holder.isDel.setVisibility(View.VISIBLE);
            holder.isDel.setText(t.isDeleted);
        }

    }

    private void setClickListener(Button btnDel, final ZhuancanOrderInfo t) {
        btnDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDelDialog(t);
            }
        });
    }

    /**
     * The request starts only from onSureClicked; nothing else in this adapter calls del. The
     * super call keeps CustomDialogListener's own handling for that button.
     */
    protected void showDelDialog(final ZhuancanOrderInfo t) {
        new CustomDialog.Builder(context)
                .setDialogType(CustomDialog.DIALOG_DOUBLEBTN)
                .setTitle("提示")
                .setMessage("确认取消转餐申请?")
                .setOnCustomDialogListener(new CustomDialogListener() {
                    @Override
                    public void onSureClicked() {
                        super.onSureClicked();
                        del(t);
                    }
                }).show();

    }

    /**
     * The toast and the refresh flag follow only a successful response. On error the waiting
     * dialog is hidden and nothing else changes.
     */
    protected void del(final ZhuancanOrderInfo t) {
        ((BaseActivity) context).showWaitingDialog();
        OrderRequest.cancelZhuancan(context, t.changeID, new VolleyListener<Object>() {
            @Override
            public void onResponse(Object response) {
                ((BaseActivity) context).hideWaitingDialog();
                ToastUtils.showToast("转餐申请成功");
                ((YYApplication)context.getApplicationContext()).setRefreshZhuancanOrder(true);
            }

            @Override
            public void onErrorResponse(VolleyError error, BaseResult baseResult) {
                ((BaseActivity) context).hideWaitingDialog();

            }
        });
    }


    private class ViewHolder {
        private Button btnDel;
        private TextView state;
        private TextView title;
        private TextView date;
        private TextView price;
        private TextView isDel;
        private TextView type;

        public void setConvertView(View convertView) {
            btnDel = (Button) convertView.findViewById(R.id.itemOrder_del);
            state = (TextView) convertView.findViewById(R.id.itemOrder_state);
            title = (TextView) convertView.findViewById(R.id.itemOrder_title);
            date = (TextView) convertView.findViewById(R.id.itemOrder_date);
            price = (TextView) convertView.findViewById(R.id.itemOrder_price);
            isDel = (TextView) convertView.findViewById(R.id.itemOrder_isdel);
            type = (TextView) convertView.findViewById(R.id.itemOrder_type);
        }
    }
}
