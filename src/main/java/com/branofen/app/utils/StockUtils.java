package com.branofen.app.utils;

import android.text.TextUtils;
import android.widget.TextView;

import com.branofen.app.bean.MenuInfo;
import com.branofen.app.widget.CountLayout;

public class StockUtils {

	public static void setStock(MenuInfo item, TextView tvStock,CountLayout countlayout) {
		// "-1" or an empty value means unlimited stock; any other value must parse as an int.
		if ("-1".equals(item.stock) || TextUtils.isEmpty(item.stock)) {// 说明库存充足
			tvStock.setText("库存充足");
			countlayout.setMaxCount(Integer.MAX_VALUE);
		} else if (!TextUtils.isEmpty(item.stock)) {
			tvStock.setText("剩余" + item.stock + "份");
			// Non-numeric stock throws NumberFormatException here.
			countlayout.setMaxCount(Integer.valueOf(item.stock));
		}
	}
}
