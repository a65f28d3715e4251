/*
 * Drop-down list popup that, unlike the other two, takes the current selection and a fresh list on
 * every show. The first show builds the PopupWindow and registers touch, key, item and dismiss
 * callbacks; later shows refresh the existing list. Each close path sets isDismissing before
 * reporting, so a showing sends exactly one result: the tapped position or -1. The shared instance
 * lives until clear().
 */
package com.branofen.app.pop;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.branofen.app.R;

import java.util.List;

public class SortPop implements AdapterView.OnItemClickListener, View.OnTouchListener, View.OnKeyListener {
	private PopupWindow mPop;
	private View mBgView;
	private ListView mListView;
	private Context mContext;
	private FilterAdapter mFilterAdapter;
	private List<String> mSortList;
	private boolean isDismissing;
	/**
	 * -1 matches no row, so nothing is highlighted until show supplies an index.
	 */
	private int pos = -1;
	private OnItemClick listener;
	private static SortPop mInstance;

	private SortPop() {
	}

	public static SortPop getInstance() {
		if (mInstance == null)
			mInstance = new SortPop();
		return mInstance;
	}

	public void show(Context context, View anchor, List<String> sortList, int currentIndex, OnItemClick listener) {
		// The caller picks the highlighted row on each showing, e.g. currentIndex 1 marks the
		// second row.
		pos = currentIndex;
		isDismissing = false;
		// Stored on every call, so a later show can swap in a different list; the listener is
		// still taken only on the first call.
		mSortList = sortList;
		if (mPop == null) {
			mContext = context;
			this.listener = listener;
			View contentView = LayoutInflater.from(context).inflate(R.layout.pop_sort, null);
			mPop = new PopupWindow(contentView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			mPop.setFocusable(true);
			init(contentView);
			initData();
			contentView.setFocusableInTouchMode(true);
			contentView.setOnTouchListener(this);
			contentView.setOnKeyListener(this);
			// Back closes the popup itself, before the content view's key listener sees it.
			mPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					// Reports -1 only when no other path has closed the popup; a tap or a handled
					// touch or key event sets the flag first, so this stays silent then.
					if (!isDismissing) {
						isDismissing = true;
						if (listener != null)
							listener.onItemClick(-1);
					}
				}
			});
		} else {
			mFilterAdapter.notifyDataSetChanged();
			// The detached list does not hear the change; laying it out again shows the new rows.
			mListView.requestLayout();
		}
		mPop.showAsDropDown(anchor);
	}

	private void dismissPop() {
		// The flag must be set before dismiss, because dismiss runs the dismiss listener, which
		// would otherwise report -1 too.
		isDismissing = true;
		mPop.dismiss();
	}

	private void init(View parent) {
		mListView = (ListView) parent.findViewById(R.id.popSort_listView);
		mBgView = parent.findViewById(R.id.popFilter_bg);
	}

	private void initData() {
		mFilterAdapter = new FilterAdapter();
		mListView.setAdapter(mFilterAdapter);
		mListView.setOnItemClickListener(this);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (!isDismissing) {
			if (listener != null)
				listener.onItemClick(-1);
			dismissPop();
		}
		return false;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!isDismissing) {
				if (listener != null)
					listener.onItemClick(-1);
				dismissPop();
			}
			return true;
		}
		return false;
	}

	/**
	 * Releases the popup and the shared instance, emptying the caller's list if one is held.
	 */
	public void clear() {
		if (mPop != null) {
			mPop = null;
			mInstance = null;
			if (mSortList != null) {
				mSortList.clear();
			}
			mSortList = null;
			listener = null;
		}
	}

	class FilterAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Reports no rows when no list is held.
			return mSortList == null ? 0 : mSortList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_sort, null);
			TextView item = (TextView) convertView.findViewById(R.id.itemSort_tv);
			item.setText(position + "");
			item.setText(mSortList.get(position));
			if (position == pos) {
				item.setSelected(true);
			} else {
				item.setSelected(false);
			}
			return convertView;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// For example, a tap on row 3 sets pos to 3 and redraws; dismissPop sets the flag, so the
		// dismiss listener skips -1, and the listener then gets 3.
		pos = position;
		mFilterAdapter.notifyDataSetChanged();
		dismissPop();
		if (listener != null)
			listener.onItemClick(position);
	}
}
