/*
 * Receives a popup's result: a row position, or -1 for cancel.
 */
package com.branofen.app.pop;

public interface OnItemClick {
	
	void onItemClick(int pos);

}
