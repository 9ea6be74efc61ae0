/*
 * Shows a multi-select list of contacts and hands the chosen addresses back to the hosting
 * activity as one packed string. onActivityCreated sets up the list, starts loader 1 and posts a
 * 200 ms timeout message. If the load has not finished by then, LoadTimeoutHandler swaps the list
 * panel for the prompt. onLoadFinished cancels that message, shows the list, installs the adapter,
 * swaps in the cursor and restores any saved scroll position. A fling shows the fast scroller, and
 * a Timer task hides it again on the UI thread; selection changes show or hide the host's title
 * bar.
 */
package com.alibaba.cloudmail.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.cloudmail.R;
import com.alibaba.cloudmail.activity.setup.AccountTitleBarBaseActivity;
import com.android.emailcommon.EmailConfig;
import com.android.emailcommon.mail.EmailAddress;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Timer;
import java.util.TimerTask;

public class ContactsPickerFragment extends ListFragment implements OnScrollListener,
		ContactsPickerAdapter.Callback {
	
	private View listPanel;
	private TextView promptView;

	private Activity activity;

	private ContactsPickerAdapter adapter;

	/**
	 * Scroll position taken in onPause or from the saved bundle; it is applied once on the next
	 * onLoadFinished and then cleared, so later reloads do not jump back.
	 */
	private Parcelable listState;

	/**
	 * True from onCreateView until onDestroyView; onSaveInstanceState reads the list only while it
	 * is set, because getListView needs the view.
	 */
	private boolean viewCreated;

	/**
	 * Created in onCreate on the main thread, so its messages are handled there; it carries only
	 * the load-timeout message.
	 */
	private Handler handler;

	/**
	 * One timer thread serves every hide task; it is cancelled in onDestroy, and no task can be
	 * scheduled on it after that.
	 */
	private final Timer timer = new Timer();

	/**
	 * A cancelled TimerTask cannot be scheduled again, so each reschedule creates a new one; null
	 * once cancelHide has run.
	 */
	private FastScrollHideTask hideTask = new FastScrollHideTask();

	/**
	 * Mirrors the last call to setFastScroll, so onScroll enables the scroller only when it is
	 * off.
	 */
	private boolean fastScrollEnabled = false;

	private int scrollState = OnScrollListener.SCROLL_STATE_IDLE;

	/**
	 * Taken only while not flinging, so during a fling it holds the position where the fling
	 * began.
	 */
	private int lastFirstVisibleItem = 0;

	public ContactsPickerFragment() {
	}

	@Override
	public void onAttach(Activity activity) {
		if (EmailConfig.debugEnabled) {
			Log.d("Email", this + " onAttach");
		}
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (EmailConfig.debugEnabled) {
			Log.d("Email", this + " onCreate");
		}
		super.onCreate(savedInstanceState);
		activity = getActivity();
		setHasOptionsMenu(true);
		handler = new LoadTimeoutHandler();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (EmailConfig.debugEnabled) {
			Log.d("Email", this + " onCreateView");
		}
		View v = inflater.inflate(R.layout.contact_picker_fragment, container, false);
		viewCreated = true;
		listPanel = ViewFinder.findView(v, R.id.list_panel);
		promptView = (TextView) ViewFinder.findView(v, R.id.prompt);
		adapter = new ContactsPickerAdapter(activity, this);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		if (EmailConfig.debugEnabled) {
			Log.d("Email", this + " onActivityCreated");
		}
		super.onActivityCreated(savedInstanceState);
		// The host must be an AccountTitleBarBaseActivity, or this cast throws. Its title bar
		// stays hidden until a contact is selected.
		AccountTitleBarBaseActivity baseActivity = (AccountTitleBarBaseActivity) getActivity();
		baseActivity.setTitleBarButtons(R.string.cancel_action,
				R.string.pick_contact_label, R.string.ok);
		baseActivity.setTitleBarVisible(false);
		
        final ListView listView = getListView();
        listView.setItemsCanFocus(false);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // Fast scroll starts off; onScroll turns it on only during a long fling.
        listView.setFastScrollEnabled(false);
        listView.setScrollBarStyle(ListView.SCROLLBARS_OUTSIDE_OVERLAY);
        listView.setOnScrollListener(this);
        // Row clicks go to the adapter, which reports selection changes back through
        // onSelectionChanged.
        listView.setOnItemClickListener(adapter);
        // The layout brings its own list and empty view (setEmptyText only serves the default one).
        ((TextView) listView.getEmptyView()).setText(R.string.no_contact);
        if (savedInstanceState != null) {
        		if (EmailConfig.debugEnabled) {
    			Log.d("Email", this + " restoreInstanceState");
    		}
            listState = savedInstanceState.getParcelable(LIST_STATE_KEY);
        }

		getListView().setBackgroundColor(Color.WHITE);
		getListView().setDivider(
				getResources().getDrawable(R.drawable.list_line));
		if (EmailConfig.debugEnabled) {
			Log.d("Email", this + " startLoading");
		}
		getLoaderManager().initLoader(1, null, loaderCallbacks);
		// If no load finishes within 200 ms, the prompt view replaces the list panel until
		// onLoadFinished shows the list again.
		handler.sendEmptyMessageDelayed(LoadTimeoutHandler.LOAD_TIME_OUT_WHAT, 200L);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Example: a fling that starts with row 10 at the top and reaches row 14 differs by 4,
		// which is more than 3, so the scroller appears and its hide is pushed back 3 s.
		if (scrollState == OnScrollListener.SCROLL_STATE_FLING
				&& Math.abs(firstVisibleItem - lastFirstVisibleItem) > 3) {
			if (!fastScrollEnabled) {
				setFastScroll(true);
			}
			scheduleHide(3000L);
		} else if (scrollState != OnScrollListener.SCROLL_STATE_FLING) {
			lastFirstVisibleItem = firstVisibleItem;
			// Touch-dragging while the scroller is shown keeps postponing its hide.
			if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
					&& fastScrollEnabled) {
				scheduleHide(3000);
			}
		}
	}

	/**
	 * Drops any pending hide and schedules a fresh task to run 3000 ms later.
	 */
	private void scheduleHide(long delayInMills) {
		cancelHide();
		hideTask = new FastScrollHideTask();
		timer.schedule(hideTask, 3000L);
	}

	private void cancelHide() {
		if (hideTask != null) {
			hideTask.cancel();
			hideTask = null;
		}
	}

	/**
	 * Turns the fast scroller on or off. When turning it on, the scroller's thumb
	 * drawable is replaced and its track drawable removed through reflection.
	 * @param enabled
	 */
	public final void setFastScroll(boolean enabled) {
		try {
			if (enabled) {
				// Enabling comes before the reflective reads, and the scroller object is read only
				// after that.
				getListView().setFastScrollEnabled(true);
				fastScrollEnabled = true;
				getListView().setScrollBarStyle(
						View.SCROLLBARS_INSIDE_OVERLAY);
				Field mFastScrollerField = AbsListView.class
						.getDeclaredField("mFastScroller");
				mFastScrollerField.setAccessible(true);
				Object mFastScroller = mFastScrollerField.get(getListView());
				Field mThumbDrawableField = mFastScrollerField.getType()
						.getDeclaredField("mThumbDrawable");
				mThumbDrawableField.setAccessible(true);
				Object mThumbDrawable = mThumbDrawableField.get(mFastScroller);
				mThumbDrawableField.set(mFastScroller, getResources()
						.getDrawable(R.drawable.fastscroll_bar));

				// mTrackDrawable
				Field mTrackDrawableField = mFastScrollerField.getType()
						.getDeclaredField("mTrackDrawable");
				mTrackDrawableField.setAccessible(true);
				// Any reflection failure, such as a missing field, lands in the catch below, and
				// fast scroll then stays on with its default look.
				mTrackDrawableField.set(mFastScroller, null);
			} else {
				getListView().setFastScrollEnabled(false);
				fastScrollEnabled = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onStart() {
		if (EmailConfig.debugEnabled) {
			Log.d("Email", this + " onStart");
		}
		super.onStart();
	}

	@Override
	public void onResume() {
		if (EmailConfig.debugEnabled) {
			Log.d("Email", this + " onResume");
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		if (EmailConfig.debugEnabled) {
			Log.d("Email", this + " onPause");
		}
		// Taken here so that a later onLoadFinished can put the list back at the same place.
		listState = getListView().onSaveInstanceState();
		super.onPause();
	}

	@Override
	public void onStop() {
		if (EmailConfig.debugEnabled) {
			Log.d("Email", this + " onStop");
		}
		// Stops any pending hide and turns the scroller off, so no hide task fires while the
		// fragment is stopped.
		cancelHide();
		setFastScroll(false);
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		if (EmailConfig.debugEnabled) {
			Log.d("Email", this + " onDestroyView");
		}
		viewCreated = false;
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		if (EmailConfig.debugEnabled) {
			Log.d("Email", this + " onDestroy");
		}
		// Ends the timer thread; scheduled hide tasks are discarded.
		timer.cancel();
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		if (EmailConfig.debugEnabled) {
			Log.d("Email", this + " onDetach");
		}
		super.onDetach();
	}

	/**
	 * Save list state (if applicable).
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (EmailConfig.debugEnabled) {
			Log.d("Email", this + " onSaveInstanceState");
		}
		super.onSaveInstanceState(outState);
		if (viewCreated) {
			// Remember where the list is scrolled to, so we can restore it at a later time
			outState.putParcelable(LIST_STATE_KEY, getListView().onSaveInstanceState());
		}
	}

	private static final String LIST_STATE_KEY = "EmailContactsPickerFragment.state.listState";

	private final LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>(){

		@Override
		public final Loader<Cursor> onCreateLoader(int id, Bundle args) {
			if (EmailConfig.debugEnabled) {
				Log.d("Email", ContactsPickerFragment.this + " onCreateLoader(messages)");
			}
			return ContactsPickerAdapter.createLoader(getActivity());
		}

		@Override
		public final void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
			if (EmailConfig.debugEnabled) {
				Log.d("Email", ContactsPickerFragment.this + " onLoadFinished(messages)");
			}
			handler.removeMessages(LoadTimeoutHandler.LOAD_TIME_OUT_WHAT);
			listPanel.setVisibility(View.VISIBLE);
			promptView.setVisibility(View.GONE);
			// The adapter is set only on the first load; later loads just swap the cursor.
			if (getListAdapter() == null) {
				setListAdapter(adapter);
			}
			adapter.swapCursor(cursor);
			if (listState != null) {
	            getListView().onRestoreInstanceState(listState);
	            listState = null;
	        }
		}

		@Override
		public final void onLoaderReset(Loader<Cursor> loader) {
			if (EmailConfig.debugEnabled) {
				Log.d("Email", ContactsPickerFragment.this + " onLoaderReset(messages)");
			}
			// Hands the adapter a null cursor so it drops its reference to the old one.
			adapter.swapCursor(null);
		}
	};

	/**
	 * Runs on the main thread, the looper of onCreate, so it may change view visibility directly.
	 */
	private final class LoadTimeoutHandler extends Handler{
		
		static final int LOAD_TIME_OUT_WHAT = 1;

		@Override
		public final void handleMessage(Message msg) {
			switch (msg.what) {	
			case LOAD_TIME_OUT_WHAT:
				handler.removeMessages(LOAD_TIME_OUT_WHAT);
				listPanel.setVisibility(View.GONE);
				promptView.setVisibility(View.VISIBLE);
				break;
			}
		}
	}

	/**
	 * Runs on the timer thread, so it posts the view change to the UI thread.
	 */
	private final class FastScrollHideTask extends TimerTask {
		@Override
		public final void run() {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public final void run() {
					setFastScroll(false);
				}
			});
		}
	}

	@Override
	public final void onSelectionChanged(
			ContactsPickerAdapter.ContactViewHolder viewHolder, boolean checked, int selectedTotal) {
		AccountTitleBarBaseActivity baseActivity = (AccountTitleBarBaseActivity) getActivity();
		// Only the count is used: the title bar, with its OK button, shows while at least one
		// contact is selected.
		if(selectedTotal > 0){
			baseActivity.setTitleBarVisible(true);
		}else{
			baseActivity.setTitleBarVisible(false);
		}
		
	}
	

	/**
	 * Return the selected addresses to the caller as a string of packed addresses.
	 */
	public final void returnSelectedAddresses() {
		// Takes the values of the adapter's selected map, packs them into one string under
		// "PACKED_ADDRESSES_STRING", returns RESULT_OK and closes the host activity.
		Collection ades = adapter.getSelectedEmails().values();
		
		String packedAddresses = EmailAddress.packAddresses((EmailAddress[]) ades.toArray(
				new EmailAddress[ades.size()]));
		Intent intent = new Intent();
		intent.putExtra("PACKED_ADDRESSES_STRING",
				packedAddresses);
		getActivity().setResult(Activity.RESULT_OK, intent);
		getActivity().finish();
	}

	

}
