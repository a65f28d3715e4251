package com.branofen.app.interf;

import java.util.List;

/**
 * 自定义对话框点击事件接口
 *
 */
public interface CustomDialogInterface {
	/**确认点击事件*/
	public void onSureClicked();

	/**确认点击事件*/
	public void onSureClicked(List<Integer> itemHadChose);

	/**取消点击事件*/
	public void onCancelClicked();

	/**列表项点击事件*/
	public void onListViewItemSelected(int position,List<Integer> itemHadChose);

	/**对话框dismiss事件*/
	public void onDismiss();
}
