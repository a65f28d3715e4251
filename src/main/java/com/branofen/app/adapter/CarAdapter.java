/*
 * Lists cart items with their price, image, date, quantity counter and a selection checkbox.
 * Changes go to the server through the plain cart manager when type is 0, or through the zhuancan
 * manager otherwise. Checking an item first asks the server to validate it, while unchecking is
 * local. Each change is reported to the optional CarStateChangeListener. A count that reaches
 * zero, or a zhuancan error with result code 201, removes the item from the adapter's list once
 * the request returns.
 */
package com.branofen.app.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.branofen.app.R;
import com.branofen.app.base.BaseActivity;
import com.branofen.app.base.CustomBaseAdapter;
import com.branofen.app.bean.BaseResult;
import com.branofen.app.bean.MenuInfo;
import com.branofen.app.interf.CarStateChangeListener;
import com.branofen.app.manager.CarManager;
import com.branofen.app.manager.ZhuancanCarManager;
import com.branofen.app.request.CarRequest;
import com.branofen.app.utils.ImageLoadUtils;
import com.branofen.app.utils.PriceUtils;
import com.branofen.app.utils.StringUtils;
import com.branofen.app.utils.TimeUtils;
import com.branofen.app.volley.VolleyListener;
import com.branofen.app.widget.CountLayout;

import java.util.Date;
import java.util.List;

public class CarAdapter extends CustomBaseAdapter<MenuInfo> {

	private CarStateChangeListener listener;
	
	/**
	 * 0 selects CarManager; any other value selects ZhuancanCarManager. The same value is also
	 * passed to validCart.
	 */
	private int type;
	
	public CarAdapter(Context context, List<MenuInfo> listData, int type) {
		super(context, listData);
		this.type = type;
	}

	@Override
	public int getConvertViewID() {
		return R.layout.item_car;
	}

	@Override
	public Object buildHolder(View convertView) {
		final ViewHolder holder = new ViewHolder();
		holder.setConvertView(convertView);
		return holder;
	}

	@Override
	public void bindViewData(Object viewHolder, final MenuInfo t, final int position) {
		final ViewHolder holder = (ViewHolder) viewHolder;
		// The title is repast inside 【】 followed by mess.
		holder.title.setText("【" + t.repast + "】" + t.mess);
		holder.name.setText(t.name);
		holder.price.setText("￥" + PriceUtils.getPriceString(t.price));
		
		// The struck-through normal price appears only when NormalPrice is non-empty. Otherwise it
		// is hidden, so a recycled row does not show an earlier item's price.
		if (!StringUtils.isEmptyString(t.NormalPrice)) {
			holder.normalPrice.setVisibility(View.VISIBLE);
			holder.normalPrice.setText("￥" + PriceUtils.getPriceString(t.NormalPrice));
			//中划线
			holder.normalPrice.getPaint().setStrikeThruText(true); 
		} else {
			holder.normalPrice.setVisibility(View.GONE);
		}
		
		// Non-empty dates go through the Date(String) constructor and are shown as yyyy-MM-dd; an
		// empty dateTime clears the field.
		if(!StringUtils.isEmptyString(t.dateTime)){
			holder.date.setText(TimeUtils.getTime(new Date(t.dateTime), "yyyy-MM-dd"));
		}else{
			holder.date.setText("");
		}
		
		ImageLoadUtils.getInstance().imageLoad(context, t.linkUrl, holder.img);
		holder.countView.setCurrentCount(t.qty);
		
		holder.checkBox.setChecked(t.isCheck);
		// Listeners are set again on each bind, so a recycled row's handlers act on the item the
		// row currently shows.
		holder.checkView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Unchecking needs no server call. Checking is handed to validMenu, and the box
				// only turns on after a successful reply, so a failed validation leaves it off.
				if(holder.checkBox.isChecked()){
					holder.checkBox.setChecked(false);
					t.isCheck = false;
					
					if(listener != null)listener.onCheckChange(false);
				}else{
					validMenu(t,holder.checkBox);
				}
			}
		});
		
		holder.countView.setOnCountChangeListener(new CountLayout.OnCountChangeListener() {
			@Override
			public void onCountChange(final int count) {
				// The type given to the constructor picks which manager receives the new count.
				if(type == 0){
					addCar(t, position, holder, count);
				}else{
					addZhuancan(t, position, holder, count);
				}
			}
		});
	}

	/**
	 * A row is removed by its item, not by the position captured at bind time, as an earlier
	 * removal may have shifted it.
	 */
	protected void addZhuancan(MenuInfo t, final int position,final ViewHolder holder,final int count) {
		ZhuancanCarManager.getInstance().addCar(context, t, count, holder.countView, new VolleyListener<Object>() {
			
			@Override
			public void onResponse(Object response) {
				// Count 0 means the item left the cart, so its row is dropped. The listener is
				// told about the price change either way.
				if(count == 0){
					getListData().remove(t);
					notifyDataSetChanged();
				}
				
				if(listener != null)listener.onPriceChange();
			}
			
			@Override
			public void onErrorResponse(VolleyError error,BaseResult baseResult) {
				if(baseResult != null){
					// Result code 201 also drops the row. Any other error keeps it, but the
					// listener is still told about the price change.
					if(baseResult.resultCode == 201){
						getListData().remove(t);
						notifyDataSetChanged();
					}
				}
				
				if(listener != null)listener.onPriceChange();
			}
		});
	}

	/**
	 * The context must be a BaseActivity, since the waiting dialog is shown and hidden through it.
	 */
	protected void validMenu(final MenuInfo t,final CheckBox checkBox) {
		((BaseActivity)this.context).showWaitingDialog();
		
		CarRequest.validCart(context, t.ID, type, new VolleyListener<Object>() {
			
			@Override
			public void onResponse(Object response) {
				((BaseActivity) context).hideWaitingDialog();
				
				t.isCheck = true;
				checkBox.setChecked(true);
				
				if(listener != null)listener.onCheckChange(false);
			}
			
			@Override
			public void onErrorResponse(VolleyError error,BaseResult baseResult) {
				((BaseActivity) context).hideWaitingDialog();
			}
		});
	}

	private void addCar(MenuInfo t,final int position,final ViewHolder holder,final int count){
		CarManager.getInstance().addCar(context, t, count, holder.countView, new VolleyListener<Object>() {
			
			@Override
			public void onResponse(Object response) {
				if(count == 0){
					getListData().remove(t);
					notifyDataSetChanged();	
				}
				
				if(listener != null)listener.onPriceChange();
			}
			
			// An error from the plain cart changes neither the list nor the listener.
			@Override
			public void onErrorResponse(VolleyError error,BaseResult baseResult) {
			}
		});
	}
	
	/**
	 * A null listener is allowed; every call site checks for it.
	 */
	public void setOnCarStateChangeListener(CarStateChangeListener listener){
		this.listener = listener;
	}
	
	private class ViewHolder {
		private ImageView img;
		public TextView title;
		private TextView name,price,normalPrice,date;
		public CountLayout countView;
		private CheckBox checkBox;
		private View checkView;

		public void setConvertView(View convertView) {

			countView = (CountLayout) convertView.findViewById(R.id.itemCar_count);
			img = (ImageView) convertView.findViewById(R.id.itemCar_img);
			title = (TextView) convertView.findViewById(R.id.itemCar_title);
			name = (TextView) convertView.findViewById(R.id.itemCar_name);
			price = (TextView) convertView.findViewById(R.id.itemCar_price);
			normalPrice = (TextView) convertView.findViewById(R.id.itemCar_normalPrice);
			date = (TextView) convertView.findViewById(R.id.itemCar_date);
			
			checkBox = (CheckBox) convertView.findViewById(R.id.itemCar_check);
			checkView = convertView.findViewById(R.id.itemCar_checkView);
		}
	}

}
