/*
 * Empty implementation of every CustomDialogInterface callback, so a caller can subclass it and
 * override only the events it needs.
 */
package com.branofen.app.interf;

import java.util.List;

public class CustomDialogListener implements CustomDialogInterface {
	@Override
	public void onSureClicked() {
	}

	@Override
	public void onSureClicked(List<Integer> itemHadChose) {
	}

	@Override
	public void onCancelClicked() {
	}

	@Override
	public void onListViewItemSelected(int position, List<Integer> itemHadChose) {
	}

	@Override
	public void onDismiss() {
	}

}
