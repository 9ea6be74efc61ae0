/*
 * Shows an emoji set as swipeable pages in a ViewPager, with a row of dots underneath that marks
 * the current page. The emojis come from the fragment arguments, or from Custom.DATA when there
 * are none. EmojiPagerAdapter cuts them into pages of up to 20, each shown as a 7-column grid with
 * an extra backspace cell at the end. Grid taps go to the attached activity when it implements
 * OnEmojiconBackspaceClickedListener. Page swipes and dot taps both go through setCurDot, which
 * keeps exactly one dot disabled as the current marker. RepeatListener is a touch listener that
 * clicks once on press and then keeps clicking while the finger stays down.
 */
package com.alibaba.openim.demo.emojicon;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import android.support.v4.app.Fragment;
import com.alibaba.openim.demo.R;
import com.alibaba.openim.demo.emoji.Custom;
import com.alibaba.openim.demo.emoji.Emojicon;
import com.alibaba.openim.demo.util.AndTools;

public class EmojiconGridFragment extends Fragment implements ViewPager.OnPageChangeListener,
        View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Grid spacing in dp, converted to pixels by AndTools.dp2px in the adapter constructor.
     */
    private static final int ITEM_HORIZONTAL_PADDING = 3;
    /**
     * Emojis per page. getData adds one more cell after them, so a full page has 21 cells, which
     * is 3 rows of 7.
     */
    private static final int MAX_PAGE_SIZE = 20;
    private static final String TAG = "EmojiconGridFragment";
    private static final int MAX_COLUMN_SIZE = 7;
    private OnEmojiconBackspaceClickedListener mOnEmojiconBackspaceClickedListener;
    private Emojicon[] mData;
    private ViewPager mParentViewPager;

    public interface OnEmojiconBackspaceClickedListener {
        void onEmojiconBackspaceClicked(View v);

        void onEmojiconClicked(Emojicon emoji);
    }

    public static class RepeatListener implements View.OnTouchListener {

        /**
         * Posts are tagged with downView as their token, so removeCallbacksAndMessages(downView)
         * cancels exactly this press's repeats.
         */
        private Handler handler = new Handler();

        private int initialInterval;
        private final int normalInterval;
        private final View.OnClickListener clickListener;

        private View downView;
        /**
         * Runs first after initialInterval, then reschedules itself every normalInterval. The null
         * check stops it when a release has already cleared downView.
         */
        private Runnable handlerRunnable = new Runnable() {
            @Override
            public void run() {
                if(downView == null) {
                    return;
                }
                handler.removeCallbacksAndMessages(downView);
                handler.postAtTime(this, downView, SystemClock.uptimeMillis() + normalInterval);
                clickListener.onClick(downView);
            }
        };

        /**
         * Both intervals are in milliseconds of SystemClock.uptimeMillis. Zero is allowed and
         * gives back-to-back repeats. A negative interval or a null listener throws at
         * construction.
         */
        public RepeatListener(int initialInterval, int normalInterval, View.OnClickListener clickListener) {
            if (clickListener == null)
                throw new IllegalArgumentException("null runnable");
            if (initialInterval < 0 || normalInterval < 0)
                throw new IllegalArgumentException("negative interval");

            this.initialInterval = initialInterval;
            this.normalInterval = normalInterval;
            this.clickListener = clickListener;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downView = v;
                    // Drops any repeat still pending from an earlier press, even one posted with a
                    // different view as its token.
                    handler.removeCallbacks(handlerRunnable);
                    handler.postAtTime(handlerRunnable, downView, SystemClock.uptimeMillis() + initialInterval);
                    // The first click fires at once on press. Repeats start only after
                    // initialInterval.
                    clickListener.onClick(v);
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                    // Releasing, cancelling or moving outside all stop the repeat. Clearing
                    // downView also stops a run that is already queued.
                    handler.removeCallbacksAndMessages(downView);
                    downView = null;
                    return true;
            }
            return false;
        }

    }

    /**
     * Builds one GridView per page from mData and sends grid taps to the outer listener. Its
     * constructor calls getActivity(), so it can only be created while the fragment is attached.
     */
    class EmojiPagerAdapter extends PagerAdapter implements AdapterView.OnItemClickListener {
        private int mGridViewItemWidth = -1;
        private int mHorizontalSpace;

        public EmojiPagerAdapter() {
            int screenWidth = getActivity().getResources()
                    .getDisplayMetrics().widthPixels;
            mHorizontalSpace = AndTools.dp2px(getActivity(), ITEM_HORIZONTAL_PADDING);

            // The screen width, minus 8 gaps of mHorizontalSpace, is split over 7 columns to give
            // a square cell size. Example: a 1080 px screen with 9 px gaps gives (1080 - 72) / 7 =
            // 144 px.
            mGridViewItemWidth = (screenWidth - 8 * mHorizontalSpace) / MAX_COLUMN_SIZE;
        }

        @Override
        public int getCount() {
            // Page count is mData.length / 20, rounded up. Example: 75 items gives 3 full pages
            // and a remainder of 15, so 4 pages. onViewCreated computes mPages the same way and
            // must stay in step.
            int l = mData.length % MAX_PAGE_SIZE;
            int r = mData.length / MAX_PAGE_SIZE;
            return l == 0 ? r : r + 1;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Emojicon[] subData = getData(position);
            View tmp = View.inflate(container.getContext(), R.layout.emojicon_grid, null);
            GridView mGridView = (GridView) tmp;
            mGridView.setNumColumns(MAX_COLUMN_SIZE);
            mGridView.setHorizontalSpacing(mHorizontalSpace);
            printEmojis(subData);
            EmojiAdapter adapter = new EmojiAdapter(mGridView.getContext(), subData);
            adapter.setDimesionSize(mGridViewItemWidth, mGridViewItemWidth);
            mGridView.setAdapter(adapter);
            // Grid clicks go to this adapter's onItemClick, which handles the trailing backspace
            // cell.
            mGridView.setOnItemClickListener(this);
            container.addView(mGridView);
            return mGridView;
        }

        private void printEmojis(Emojicon[] emojis) {
            for (Emojicon emoji : emojis) {
                Log.d(TAG, "emoji = " + emoji.getEmoji());
            }
        }

        /**
         * Copies page position's slice of mData into a new array that is one cell longer. Example
         * with 75 emojis: page 0 starts at 0, and 20 < 75, so it takes 20 emojis and makes 21
         * cells. Page 3 starts at 60, and 80 is not < 75, so it takes 75 - 60 = 15 emojis and
         * makes 16 cells.
         */
        private Emojicon[] getData(int position) {
            Emojicon[] res;
            int dataLength = mData.length;
            int subLength;
            int startIndex = position * MAX_PAGE_SIZE;
            if (startIndex + MAX_PAGE_SIZE < dataLength) {
                subLength = MAX_PAGE_SIZE;
            } else {
                subLength = dataLength - startIndex;
            }
            res = new Emojicon[subLength + 1];
            int count = 0;
            while (count < subLength) {
                res[count] = mData[startIndex];
                startIndex++;
                count++;
            }
            // The last cell always holds this fixed token, which EmojiconHandler maps to the
            // emoji_back drawable.
            res[res.length - 1] = Emojicon.fromChars("[回退]");
            return res;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * The last position is the cell that getData appended, so a tap there is reported as
         * backspace. Any other position is reported as that emoji. Taps are dropped while no
         * listener is attached.
         */
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            if (mOnEmojiconBackspaceClickedListener != null) {
                if (i == adapterView.getAdapter().getCount() - 1) {
                    mOnEmojiconBackspaceClickedListener.onEmojiconBackspaceClicked(view);
                } else {
                    mOnEmojiconBackspaceClickedListener
                            .onEmojiconClicked((Emojicon) adapterView.getItemAtPosition(i));
                }
            }
        }
    }


    private ImageView[] mPoints;
    private ViewPager mViewPager;
    /**
     * Index of the dot now shown disabled. It must always match the page the ViewPager is showing.
     */
    private int mCurrentIndex;
    private int mPages;

    /**
     * Stores the array under the "emojicons" key, which onViewCreated reads back.
     */
    protected static EmojiconGridFragment newInstance(Emojicon[] emojicons) {
        EmojiconGridFragment instance = new EmojiconGridFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("emojicons", emojicons);
        instance.setArguments(bundle);
        return instance;
    }

    @Override
    public void onClick(View v) {
        // Each dot's tag is its page index, set in initPoint.
        int index = (Integer) v.getTag();
        setCurDot(index);
        setCurView(index);
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    /**
     * Keeps the dots in step when the user swipes, since setCurView only handles dot taps.
     */
    @Override
    public void onPageSelected(int arg0) {
        setCurDot(arg0);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    public void setParentViewPager(ViewPager parentViewPager) {
        mParentViewPager = parentViewPager;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.emojicon_grid_pager, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mViewPager = (ViewPager) view.findViewById(R.id.view_pager);
        // If we were given Emojis use that else use the default Emojis.Emojis are usually given when the EmojiFragment is used for more than one EditText
        mData = getArguments() == null ? Custom.DATA : (Emojicon[]) getArguments().getSerializable("emojicons");
        mViewPager.setAdapter(new EmojiPagerAdapter());
        mViewPager.setOnPageChangeListener(this);
        // indicator
        LinearLayout point = (LinearLayout) view.findViewById(R.id.dot_layout);
        // Same rounding-up page count as EmojiPagerAdapter.getCount. For example, 40 emojis give 2
        // pages and 41 give 3.
        mPages = mData.length % MAX_PAGE_SIZE == 0 ? mData.length / MAX_PAGE_SIZE : mData.length / MAX_PAGE_SIZE + 1;
        initPoint(point, mPages);
    }

    /**
     * Adds one dot per page, each padded 5 dp on both sides. Tapping a dot goes to onClick. The
     * first dot starts disabled as the current page, so count must be at least 1.
     */
    private void initPoint(LinearLayout point, int count) {
        mPoints = new ImageView[count];
        int padding = (int) (5 * getActivity().getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            mPoints[i] = new ImageView(getActivity());
            mPoints[i].setImageResource(R.drawable.alm_guide_point);
            mPoints[i].setPadding(padding, 0, padding, 0);
            mPoints[i].setEnabled(true);
            mPoints[i].setOnClickListener(this);
            mPoints[i].setTag(i);
            point.addView(mPoints[i]);
        }
        mCurrentIndex = 0;
        mPoints[mCurrentIndex].setEnabled(false);
    }

    private void setCurView(int position) {
        // Ignores indexes outside 0 to mPages - 1.
        if (position < 0 || position >= mPages) {
            return;
        }
        mViewPager.setCurrentItem(position);
    }

    private void setCurDot(int positon) {
        // Returns early when the index is out of range or already current. Otherwise it disables
        // the new dot, re-enables the old one, and then moves mCurrentIndex.
        if (positon < 0 || positon > mPages - 1 || mCurrentIndex == positon) {
            return;
        }
        mPoints[positon].setEnabled(false);
        mPoints[mCurrentIndex].setEnabled(true);
        mCurrentIndex = positon;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key that newInstance uses for the arguments.
        outState.putSerializable("emojicons", mData);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Clicks reach the activity only if it implements the listener. Otherwise the reference
        // stays null and every tap is dropped.
        if (activity instanceof OnEmojiconBackspaceClickedListener) {
            mOnEmojiconBackspaceClickedListener = (OnEmojiconBackspaceClickedListener) activity;
        }
    }

    @Override
    public void onDetach() {
        mOnEmojiconBackspaceClickedListener = null;
        super.onDetach();
    }

    /**
     * Unlike the adapter's handler, this one has no backspace case and reports every position as
     * an emoji.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mOnEmojiconBackspaceClickedListener != null) {
            mOnEmojiconBackspaceClickedListener.onEmojiconClicked((Emojicon) parent.getItemAtPosition(position));
        }
    }
}
