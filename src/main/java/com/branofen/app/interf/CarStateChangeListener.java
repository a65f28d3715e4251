/*
 * Callbacks for cart screens: price changed, and select-all toggled.
 */
package com.branofen.app.interf;

public interface CarStateChangeListener {
	/**价格改变时调用*/
	public void onPriceChange();
	/**全选点击时调用*/
	public void onCheckChange(boolean isAllChecked);
}
