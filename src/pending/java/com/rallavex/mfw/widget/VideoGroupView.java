/*
 * Manages four stacked video cells for a call: the local preview at index 0, one remote stream at
 * index 1, a PDF-backed sent-content cell at index 2 and a received-content cell at index 3, each
 * cell's view id matching its index in cellList. Remote streams arrive in rounds:
 * onRefreshChannalCount resets the bookkeeping, then one addChannal per stream, and when the count
 * reaches the announced total the streams are bound to cells through ssrcCellIdMap, visibility is
 * reset and the active speaker is highlighted. onInterceptTouchEvent lets only a second touch
 * within 250 ms reach a cell, whose click toggles it full screen and hides or restores the others.
 * onLayout picks a fraction table by visible cell count and orientation, and places each cell
 * either full screen or as a small top-left inset.
 */
package com.rallavex.mfw.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.alibaba.alimei.sdk.utils.CommonUtility;
import com.alibaba.cloudmail.R;
import com.rallavex.mfw.apps.mfwContentView;
import com.rallavex.mfw.apps.mfwLocalView;
import com.rallavex.mfw.apps.mfwRemoteView;
import com.rallavex.mfw.sdk.PLCM_MFW_CallHandle;
import com.rallavex.mfw.sdk.PLCM_MFW_WndSize;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Hosts itself as the click listener of every cell, so onClick receives the tapped VideoCell
 * directly.
 */
public class VideoGroupView extends ViewGroup implements View.OnClickListener {
    private static String TAG = "VideoGroup";
    private final static int LOCAL_VIEW_ID = 1;
    private final static int SENDCONTENT_VIEW_ID = 2;
    private final static int CONTENT_VIEW_ID = 3;


    /**
     * Also the size of cellList; the cell slots are 0 local, 1 remote, 2 sent content
     * (TOTALVIDEONUM - 2) and 3 received content (TOTALVIDEONUM - 1).
     */
    private final static int TOTALVIDEONUM = 4; //local + remote + sent content + received content

    /**
     * When both flags are set, the received-content cell wins every else-if choice in this class;
     * startSendContent clears this flag so the sent cell can take that place.
     */
    private boolean isReceivingContent = false;
    private boolean isSendingContent = false;

    /**
     * Read once from the default display at construction and used as the full-screen rectangle for
     * cells, not the measured size of this view.
     */
    private int screenHeight;
    private int screenWidth;

    /**
     * Counts addChannal calls since the last onRefreshChannalCount; binding runs when it equals
     * totalChanNum.
     */
    private int currentChanNum;
    private int totalChanNum;

    //remote stream id -> cell id
    private HashMap<Integer, Integer> ssrcCellIdMap = new HashMap<Integer, Integer>();

    //local + remote + sent content + received content
    private ArrayList<VideoCell> cellList = new ArrayList<VideoCell>();

    private int activeCellId = -1;


    /**
     * Selects autoLayoutQuotaMap_Portrait instead of autoLayoutQuotaMap in getLayout; takes effect
     * on the next layout pass.
     */
    private boolean isPortrait = false;

    public void setIsPortrait(boolean isPortrait){
        this.isPortrait = isPortrait;
    }


    /**
     * initScreenSize runs before initCell, and instance field initializers such as
     * currentLayoutMode have already run before this body, so initCell sees the default layout
     * mode of 1.
     */
    public VideoGroupView(Context context) {
        super(context);
        initScreenSize();
        setBackgroundResource(R.drawable.alm_voip_voice_bg);
        initCell();
    }

    public VideoGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScreenSize();
        setBackgroundResource(R.drawable.alm_voip_voice_bg);
        initCell();
    }

    /**
     * Takes the pixel size of the default display via DisplayMetrics; it is not refreshed later,
     * so a rotation keeps the old width and height.
     */
    private void initScreenSize() {
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        screenHeight = outMetrics.heightPixels;
        screenWidth = outMetrics.widthPixels;
    }

    /**
     * Index 0 is always the local cell, as created first by initCell.
     */
    public VideoCell getLocalVideo(){
          return cellList.get(0);

    }

    /**
     * Builds the cells in index order so that cellList position, view id and the *_VIEW_ID
     * constants agree; every cell starts GONE and then only the first currentLayoutMode cells are
     * shown.
     */
    protected void initCell() {
        for (int i = 0; i < TOTALVIDEONUM; i++) {
            VideoCell view = null;
            if (i == 0) //local
            {
                // The local player is attached to the cell's own SurfaceView, while remote and
                // content players are attached without one.
                view = new VideoCell(getContext());
                ((VideoCell) view).attachPlay(new mfwLocalView((SurfaceView) ((VideoCell) view)
                        .getVideoView()));
                view.setZOrderMediaOverlay(false);
                view.setBackgroundColor(0xFF50BDDD);
            } else if (i == TOTALVIDEONUM - 1) //content receive
            {
                view = new VideoCell(getContext());
                ((VideoCell) view).attachPlay(new mfwContentView());
                view.setZOrderMediaOverlay(true);
            } else if (i == TOTALVIDEONUM - 2) // content send
            {
                // The sent-content slot is a PDFVideoCell, which startSendContent, stopSendContent
                // and onViewFling cast back to reach its PDF methods.
                view = new PDFVideoCell(getContext());
                view.setZOrderMediaOverlay(true);
            }
            else // remote
            {
                view = new VideoCell(getContext());
                ((VideoCell) view).attachPlay(new mfwRemoteView());
                view.setZOrderMediaOverlay(true);
            }
            // The id equals the list index; onClick, closeFullCell and ssrcCellIdMap compare
            // against it.
            view.setId(i);
            cellList.add(view);
            addView(view);
            view.setVisibility(View.GONE);
            view.setOnClickListener(this);

        }

        // With the default currentLayoutMode of 1, only the local cell becomes visible here.
        for (int i = 0; i < currentLayoutMode; i++) {
            VideoCell tempvideo = cellList.get(i);
            tempvideo.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Undoes a full-screen state: shows the remote cells from 1 up to currentLayoutMode - 1 and at
     * most one content cell, then toggles the full cell back and clears the reference; does
     * nothing when no cell is full screen.
     */
    public void closeFullCell() {
        if (mFullScreenCell != null) {
            for (int i = 1; i < currentLayoutMode; i++) {
                VideoCell videoview = cellList.get(i);
                if (mFullScreenCell.getId() != i) {
                    videoview.onResume();
                    videoview.setVisibility(View.VISIBLE);
                    videoview.getVideoView().setVisibility(View.VISIBLE);
                }
            }

            // Received content is restored in preference to sent content because of the else-if,
            // so with both flags set the sent cell stays hidden.
            if (isReceivingContent && mFullScreenCell.getId() != CONTENT_VIEW_ID) {
                VideoCell videoview = cellList.get(CONTENT_VIEW_ID);
                videoview.onResume();
                videoview.setVisibility(View.VISIBLE);
                videoview.getVideoView().setVisibility(View.VISIBLE);
            }
            	
            	else if (isSendingContent && mFullScreenCell.getId() != SENDCONTENT_VIEW_ID) {
            		
                VideoCell videoview = cellList.get(SENDCONTENT_VIEW_ID);
                videoview.onResume();
                videoview.setVisibility(View.VISIBLE);
                videoview.getVideoView().setVisibility(View.VISIBLE);
            }

            // Toggling must come after the other cells are restored, and the reference is cleared
            // so onLayout resumes placing cells.
            mFullScreenCell.toggleFullscreen();
            mFullScreenCell = null;
        }
    }

    /**
     * Non-null while some cell is full screen; onLayout skips placement during that time.
     */
    VideoCell mFullScreenCell = null;

    /**
     * Reached only through a cell click, which the double-tap logic in onInterceptTouchEvent lets
     * through; a first click hides the other remote and content cells (pausing them), a second
     * click on the full cell restores them.
     */
    @Override
    public void onClick(View v) {
        int displayCellCount = currentLayoutMode  + ((isReceivingContent || isSendingContent) ? 1 : 0);
     
        // Entering full screen: every cell other than the tapped one from index 1 up to
        // currentLayoutMode - 1 is paused and hidden, plus the active content cell; the local cell
        // at 0 is never hidden here.
        if (mFullScreenCell == null) {
            for (int i = 1; i < currentLayoutMode ; i++) {
                VideoCell videoview = cellList.get(i);
                if (v.getId() != i) {
                    videoview.onPause();
                    videoview.setVisibility(View.GONE);
                    videoview.getVideoView().setVisibility(View.GONE);
                }
            }
            if (isReceivingContent && v.getId() != CONTENT_VIEW_ID) {
                VideoCell videoview = cellList.get(CONTENT_VIEW_ID);
                videoview.onPause();
                videoview.setVisibility(View.GONE);
                videoview.getVideoView().setVisibility(View.GONE);
            }
            else if (isSendingContent && v.getId() != SENDCONTENT_VIEW_ID) {
            	
                VideoCell videoview = cellList.get(SENDCONTENT_VIEW_ID);
                videoview.onPause();
                videoview.setVisibility(View.GONE);
                videoview.getVideoView().setVisibility(View.GONE);
            }
        } else {
        	
            // Leaving full screen: the same set of cells is resumed and shown again.
            for (int i = 1; i < currentLayoutMode ; i++) {
                VideoCell videoview = cellList.get(i);
                if (v.getId() != i) {
                    videoview.onResume();
                    videoview.setVisibility(View.VISIBLE);
                    videoview.getVideoView().setVisibility(View.VISIBLE);
                }
            }
            if (isReceivingContent && v.getId() != CONTENT_VIEW_ID) {
            	
                VideoCell videoview = cellList.get(CONTENT_VIEW_ID);
                videoview.onResume();
                videoview.setVisibility(View.VISIBLE);
                videoview.getVideoView().setVisibility(View.VISIBLE);
            }
            else if (isSendingContent && v.getId() != SENDCONTENT_VIEW_ID) {
            	
                VideoCell videoview = cellList.get(SENDCONTENT_VIEW_ID);
                videoview.onResume();
                videoview.setVisibility(View.VISIBLE);
                videoview.getVideoView().setVisibility(View.VISIBLE);
            }
        }

        VideoCell videoview = (VideoCell) v;
        // toggleFullscreen reports whether the cell is now full screen, so the reference is kept
        // only on entering.
        mFullScreenCell = videoview.toggleFullscreen() ? videoview : null;
        
        // Raising the tapped cell keeps it above the siblings that were placed full screen behind
        // it.
        if (videoview != null)
            bringChildToFront(videoview);
        invalidate();
        // Ends the double-click gesture so the next single touch is intercepted again.
        isDoubleClick = false;
    }

    /**
     * Forwards to every cell, including hidden ones.
     */
    public void onResume() {
        for (VideoCell videoview : cellList) {
            videoview.onResume();
        }
    }

    public void onPause() {
        for (VideoCell videosview : cellList) {
            videosview.onPause();
        }
    }

    /**
     * Resets cells 1 to 3 to the idle colour, then finds the cell showing streamId and, if
     * canShow, paints it with the highlight colour; canShow must not be null, as it is unboxed,
     * and an unknown streamId leaves all cells idle.
     */
    public void onRefreshActiveSpeaker(int streamId, Boolean canShow) {
        for (int i = 1; i < TOTALVIDEONUM; i++) {
            cellList.get(i).setBackgroundColor(0xFF004080);
        }
        Integer cellid = ssrcCellIdMap.get(streamId);
        if (cellid != null) {
            // The move into cell 1 happens only when currentChanNum equals TOTALVIDEONUM (4 added
            // channels); then the speaker's stream and name trade places with cell 1's.
            if (currentChanNum == TOTALVIDEONUM && cellid != 1) {
                mfwRemoteView cellplayer1 = ((mfwRemoteView) cellList.get(1).getPlayer());
                mfwRemoteView cellplayer2 = ((mfwRemoteView) cellList.get(cellid).getPlayer());
                // Both players are paused before their stream ids change and resumed after, so
                // neither renders mid-swap.
                cellList.get(1).onPause();
                cellList.get(cellid).onPause();
                int id1 = cellplayer1.getStreamId();
                int id2 = cellplayer2.getStreamId();
                cellplayer1.setStreamId(id2);
                cellplayer2.setStreamId(id1);

                String name1 = cellList.get(1).getDisplayName();
                String name2 = cellList.get(cellid).getDisplayName();
                
                cellList.get(1).setDisplayName(name2);
                cellList.get(cellid).setDisplayName(name1);
                
                // Example: stream 5 in cell 1 and speaker stream 7 in cell 2 end as 5 mapped to 2
                // and 7 mapped to 1.
                ssrcCellIdMap.put(id1, cellid);
                ssrcCellIdMap.put(id2, 1);

                cellList.get(1).onResume();
                cellList.get(cellid).onResume();
                // The highlight below then lands on cell 1, where the speaker now is.
                cellid = 1;
            }

            if (canShow) {
                cellList.get(cellid).setBackgroundColor(0xFFFF6347);
            }
        }
    }

    /**
     * Stops any earlier sent content first, so the PDF cell is destroyed before being
     * re-initialised with the new path.
     */
    public void startSendContent(String path) {
        Log.d(TAG, "startSendContent");
        stopSendContent();
        
        // Clearing the receive flag makes layout and full-screen logic pick the sent-content cell
        // for the content slot.
        isReceivingContent = false;
        isSendingContent = true;
        
        VideoCell videoview =  cellList.get(SENDCONTENT_VIEW_ID);
        
        if (videoview != null) {
        	((PDFVideoCell)videoview).initView(this.getContext(),path);
            videoview.setVisibility(View.VISIBLE);
            videoview.getVideoView().setVisibility(View.VISIBLE);
            videoview.setDisplayName("Send Content");
        }        
    }

    /**
     * Clears the flag, destroys the PDF cell and hides it, leaving full screen first when that
     * cell is the full one.
     */
    public void stopSendContent() {
        Log.d(TAG, "stopSendContent");
        
        isSendingContent= false;
        
        VideoCell videoview = cellList.get(SENDCONTENT_VIEW_ID);
        
        if (videoview != null) {
        			((PDFVideoCell)videoview).destroy();
        			videoview.getVideoView().setVisibility(View.GONE);
            videoview.setVisibility(View.GONE);
            
            if (mFullScreenCell == videoview) {
                closeFullCell();
            }
        }       
    }

    /**
     * Marks received content as active and shows its cell; the cell is paused around the
     * surface-size change to w by h and resumed afterwards.
     */
    public void onContentIncoming(int w, int h) {
        Log.d(TAG, "onContentIncoming");
        isReceivingContent = true;
        VideoCell videoview = cellList.get(CONTENT_VIEW_ID);
        if (videoview != null) {
            videoview.onPause();
            videoview.setVisibility(View.VISIBLE);
            PLCM_MFW_WndSize windowSize = new PLCM_MFW_WndSize(w, h);
            videoview.getPlayer().setSurfaceSize(windowSize);
            videoview.getVideoView().setVisibility(View.VISIBLE);
            videoview.getPlayer().setDisplayName("Content");
            videoview.setDisplayName("Content");
            videoview.onResume();
        }
    }

    /**
     * Pauses and hides the received-content cell, leaving full screen first when it was the full
     * one.
     */
    public void onContentClose() {
        Log.d(TAG, "onContentClose");
        isReceivingContent = false;
        VideoCell videoview = cellList.get(CONTENT_VIEW_ID);
        if (videoview != null) {
            videoview.onPause();
            videoview.getVideoView().setVisibility(View.GONE);
            videoview.setVisibility(View.GONE);
            if (mFullScreenCell == videoview) {
                closeFullCell();
            }
        }
    }

    /**
     * Updates the name on the bound cell and its player and on the stored channel, so a later
     * rebinding in addChannal keeps the name; unknown stream ids are ignored.
     */
    public void onRefreshDispalyName(int streamId, String name) {
        Integer cellid = ssrcCellIdMap.get(streamId);
        if (cellid != null) {
            VideoCell cell = cellList.get(cellid);
            cell.getPlayer().setDisplayName(name);
            cell.setDisplayName(name);

            if (remoteChannals.containsKey(streamId)) {
                remoteChannals.get(streamId).setDisplayName(name);
            }
        }
    }

    public void onRefreshLocalResolution(PLCM_MFW_WndSize wndsize) {
        // LOCAL_VIEW_ID - 1 is index 0, the local cell.
        VideoCell cell = cellList.get(LOCAL_VIEW_ID - 1);
        if (cell != null) {
            cell.onPause();
            ((mfwLocalView)cell.getPlayer()).setSurfaceSize(wndsize);
            cell.onResume();
        }
    }
    
    /**
     * Looks up the cell bound to streamId; the reported size is logged but the surface is set to
     * the screen size, and the same size is stored on the channel for later rebinding.
     */
    public void onRefreshRemoteResolution(int streamId, PLCM_MFW_WndSize size) {
        Integer cellid = ssrcCellIdMap.get((streamId));
        if (cellid != null) {
            VideoCell cell = cellList.get(cellid);

            if (cell != null) {
                cell.onPause();

                // Example: a reported 640X360 on a 1080 by 1920 display still yields a 1080 by
                // 1920 surface.
                int width = size.getWidth();
                int height = size.getHeight();
                Log.d(TAG, "onRefreshRemoteResolution: streamid " + streamId + ", Resolution " + width + "X" + height);

                // the surface always uses the full screen size
                width = screenWidth;
                height = screenHeight;
                size = new PLCM_MFW_WndSize(width, height);
                // The channel may be absent if the stream was dropped as expired; then only the
                // cell is updated.
                RemoteVideoChannal channal = remoteChannals.get(streamId);
                if (channal != null) {
                    channal.setWndSize(size);
                }

                ((mfwRemoteView)cell.getPlayer()).setSurfaceSize(size);
                cell.onResume();
            }
        }
    }


    /**
     * Takes whatever size the parent allows and measures each child with an UNSPECIFIED spec of
     * that size, so children pick their own measured size; their real rectangles come from
     * onLayout.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(width,
                MeasureSpec.UNSPECIFIED);
        int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(height,
                MeasureSpec.UNSPECIFIED);
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            getChildAt(i).measure(childWidthMeasureSpec, childHeightMeasureSpec);
        }


    }


    /**
     * Places cells from a fraction table keyed by the visible cell count: the local and remote
     * cells up to currentLayoutMode plus one more for active content.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        // While a full-screen cell is visible, layout passes leave every child where it is.
        if (mFullScreenCell != null && mFullScreenCell.getVisibility() == View.VISIBLE)
            return;

        // Example: currentLayoutMode 2 with no content gives 2 and the _w variant; 2 with content
        // gives 3 and the _h variant.
        int displayCellCount = currentLayoutMode  + ((isReceivingContent || isSendingContent) ? 1 : 0);
        if (displayCellCount == 2)
            refreshChildViewLayout_w(displayCellCount);
        else
            refreshChildViewLayout_h(displayCellCount);

        // Marks this view for layout again, so the next layout traversal repeats this placement.
        forceLayout();
        invalidate();
    }

    /**
     * Returns the row table for the given count in the current orientation, or null for a count
     * with no entry (such as 0 or 7), in which case no cell is placed.
     */
    public Float[][] getLayout(int layout) {
        return  isPortrait ? autoLayoutQuotaMap_Portrait.get(layout) : autoLayoutQuotaMap.get(layout);

    }

    /**
     * Each row is {left, top, right, bottom} as fractions of the area, and the row count is the
     * number of cells placed; negative keys are alternative arrangements looked up only when a
     * negative count is passed.
     */
    static private HashMap<Integer, Float[][]> autoLayoutQuotaMap = new HashMap<Integer, Float[][]>();
    static private HashMap<Integer, Float[][]> autoLayoutQuotaMap_Portrait = new HashMap<Integer, Float[][]>();



    static {
        autoLayoutQuotaMap.put(1, new Float[][]{
                {0.0f, 0.0f, 1.0f, 1.0f}
        });

        autoLayoutQuotaMap.put(2, new Float[][]{
                {0.5f, 0.25f, 1.0f, 0.75f},
                {0.0f, 0.25f, 0.5f, 0.75f}
        });

        autoLayoutQuotaMap.put(-2, new Float[][]{
                {0.75f, 0.0f, 1.0f, 0.25f},
                {0.0f, 0.0f, 0.75f, 1.0f}
        });

        autoLayoutQuotaMap.put(3, new Float[][]{
                {0.5f, 0.5f, 1.0f, 1.0f},
                {0.0f, 0.5f, 0.5f, 1.0f},
                {0.25f, 0.0f, 0.75f, 0.5f}
        });

        autoLayoutQuotaMap.put(-3, new Float[][]{
                {0.75f, 0.0f, 1.0f, 0.25f},
                {0.0f, 0.0f, 0.75f, 1.0f},
                {0.75f, 0.25f, 1.0f, 0.5f}
        });

        autoLayoutQuotaMap.put(-4, new Float[][]{
                {0.667f, 0.667f, 1.0f, 1.0f},
                {0.167f, 0.0f, 0.833f, 0.667f},
                {0.0f, 0.667f, 0.333f, 1.0f},
                {0.333f, 0.667f, 0.667f, 1.0f}
        });
        autoLayoutQuotaMap.put(4, new Float[][]{
                {0.5f, 0.5f, 1.0f, 1.0f},
                {0.5f, 0.0f, 1.0f, 0.5f},
                {0.0f, 0.5f, 0.5f, 1.0f},
                {0.0f, 0.0f, 0.5f, 0.5f}
        });

        autoLayoutQuotaMap.put(5, new Float[][]{
                {0.667f, 0.0f, 1.0f, 0.333f},
                {0.0f, 0.0f, 0.667f, 0.667f},
                {0.0f, 0.667f, 0.333f, 1.0f},
                {0.333f, 0.667f, 0.667f, 1.0f},
                {0.667f, 0.333f, 1.0f, 0.667f},
        });

        autoLayoutQuotaMap.put(-5, new Float[][]{
                {0.667f, 0.0f, 1.0f, 0.333f},
                {0.0f, 0.0f, 0.667f, 0.667f},
                {0.0f, 0.667f, 0.333f, 1.0f},
                {0.333f, 0.667f, 0.667f, 1.0f},
                {0.667f, 0.333f, 1.0f, 0.667f},
        });

        autoLayoutQuotaMap.put(6, new Float[][]{
                {0.667f, 0.0f, 1.0f, 0.333f},
                {0.0f, 0.0f, 0.667f, 0.667f},
                {0.0f, 0.667f, 0.333f, 1.0f},
                {0.333f, 0.667f, 0.667f, 1.0f},
                {0.667f, 0.333f, 1.0f, 0.667f},
                {0.667f, 0.667f, 1.0f, 1.0f},
        });

        // The portrait table differs from the landscape one only at count 2, where the second cell
        // takes the top 70 percent and the first a corner of the bottom.
        autoLayoutQuotaMap_Portrait.put(1, new Float[][]{
                {0.0f, 0.0f, 1.0f, 1.0f}
        });

        autoLayoutQuotaMap_Portrait.put(2, new Float[][]{
                {0.83125f, 0.7f, 1.0f, 1.0f},
                {0.0f, 0.0f, 1.0f, 0.7f}
        });

        autoLayoutQuotaMap_Portrait.put(-2, new Float[][]{
                {0.75f, 0.0f, 1.0f, 0.25f},
                {0.0f, 0.0f, 0.75f, 1.0f}
        });

        autoLayoutQuotaMap_Portrait.put(3, new Float[][]{
                {0.5f, 0.5f, 1.0f, 1.0f},
                {0.0f, 0.5f, 0.5f, 1.0f},
                {0.25f, 0.0f, 0.75f, 0.5f}
        });

        autoLayoutQuotaMap_Portrait.put(-3, new Float[][]{
                {0.75f, 0.0f, 1.0f, 0.25f},
                {0.0f, 0.0f, 0.75f, 1.0f},
                {0.75f, 0.25f, 1.0f, 0.5f}
        });

        autoLayoutQuotaMap_Portrait.put(-4, new Float[][]{
                {0.667f, 0.667f, 1.0f, 1.0f},
                {0.167f, 0.0f, 0.833f, 0.667f},
                {0.0f, 0.667f, 0.333f, 1.0f},
                {0.333f, 0.667f, 0.667f, 1.0f}
        });
        autoLayoutQuotaMap_Portrait.put(4, new Float[][]{
                {0.5f, 0.5f, 1.0f, 1.0f},
                {0.5f, 0.0f, 1.0f, 0.5f},
                {0.0f, 0.5f, 0.5f, 1.0f},
                {0.0f, 0.0f, 0.5f, 0.5f}
        });

        autoLayoutQuotaMap_Portrait.put(5, new Float[][]{
                {0.667f, 0.0f, 1.0f, 0.333f},
                {0.0f, 0.0f, 0.667f, 0.667f},
                {0.0f, 0.667f, 0.333f, 1.0f},
                {0.333f, 0.667f, 0.667f, 1.0f},
                {0.667f, 0.333f, 1.0f, 0.667f},
        });

        autoLayoutQuotaMap_Portrait.put(-5, new Float[][]{
                {0.667f, 0.0f, 1.0f, 0.333f},
                {0.0f, 0.0f, 0.667f, 0.667f},
                {0.0f, 0.667f, 0.333f, 1.0f},
                {0.333f, 0.667f, 0.667f, 1.0f},
                {0.667f, 0.333f, 1.0f, 0.667f},
        });

        autoLayoutQuotaMap_Portrait.put(6, new Float[][]{
                {0.667f, 0.0f, 1.0f, 0.333f},
                {0.0f, 0.0f, 0.667f, 0.667f},
                {0.0f, 0.667f, 0.333f, 1.0f},
                {0.333f, 0.667f, 0.667f, 1.0f},
                {0.667f, 0.333f, 1.0f, 0.667f},
                {0.667f, 0.667f, 1.0f, 1.0f},
        });

    }

    /**
     * Walks the table rows up to the cell count; row i normally takes cell i, but the last row
     * takes the received or, failing that, the sent content cell when one is active.
     */
    protected void refreshChildViewLayout_w(int layout) {
        int Width = getWidth();
        int Height = getHeight();

        // A null table means no entry for this count, and nothing is placed.
        Float[][] Quota = getLayout(layout);
        if (Quota != null) {
            for (int i = 0; i < Quota.length; i++) {
                // Guards against tables with more rows than the four cells.
                if (i >= cellList.size())
                    break;

                Float[] fl = Quota[i];

                VideoCell cellInfo = null;
                {
                    if (isReceivingContent && i == Quota.length - 1) {
                        cellInfo = cellList.get(CONTENT_VIEW_ID);
                    }
                    else if (isSendingContent && i == Quota.length - 1){
                    		cellInfo = cellList.get(SENDCONTENT_VIEW_ID);
                    }
                    else
                        cellInfo = cellList.get(i);
                }

                if (fl != null && cellInfo != null) {
                 
                    float l = (fl[0] - 0.5f) * Width;
                    float t = (fl[1] - 0.5f) * 3 / 4 * Width;
                    float r = (fl[2] - 0.5f) * Width;
                    float b = (fl[3] - 0.5f) * 3 / 4 * Width;
                    // With a single row the cell fills the screen size read at construction and is
                    // drawn as a media overlay.
                    if (Quota.length == 1) {
                        cellInfo.layout((int) 0, (int) 0, (int) (screenWidth), (int) (screenHeight));
                        cellInfo.setZOrderMediaOverlay(true);
                    } else if (i == 0) {
                        // With several rows the first cell becomes a 100 by 120 dp inset at 20 dp
                        // from the top-left, scaled by CommonUtility.density and drawn above the
                        // others.
                        cellInfo.layout((int) (20*CommonUtility .density), (int) (20*CommonUtility .density), (int) (120*CommonUtility .density), (int) (140*CommonUtility .density));
                        cellInfo.setZOrderMediaOverlay(true);
                    } else {
                        // Every later row fills the screen behind the inset; with several such
                        // rows they overlap, and the later one in child order is drawn on top.
                        cellInfo.layout((int) 0, (int) 0, (int) (screenWidth), (int) (screenHeight));
                        cellInfo.setZOrderMediaOverlay(false);
                    }

                    cellInfo.invalidate();

                }
            }

        }
    }

    /**
     * Same cell choice and placement rules as refreshChildViewLayout_w; used for every count other
     * than 2.
     */
    protected void refreshChildViewLayout_h(int layout) {
        int Width = getWidth();
        int Height = getHeight();

        Float[][] Quota = getLayout(layout);
        if (Quota != null) {
            for (int i = 0; i < Quota.length; i++) {
                if (i >= cellList.size())
                    break;

                Float[] fl = Quota[i];

                VideoCell cellInfo = null;
                {         
                		if (isReceivingContent && i == Quota.length - 1) {
                        cellInfo = cellList.get(CONTENT_VIEW_ID);
                    }
                    else if (isSendingContent && i == Quota.length - 1){
                    		cellInfo = cellList.get(SENDCONTENT_VIEW_ID);
                    }
                    else {
                        cellInfo = cellList.get(i);
                    }
                }

                if (fl != null && cellInfo != null) {
                 
                    float ratio = (float) (Width * 1.0 / Height);
                    float l = (fl[0] - 0.5f) * ratio * Height;
                    float t = (fl[1] - 0.5f) * 0.97f * Height;
                    float r = ratio * (fl[2] - 0.5f) * Height;
                    float b = (fl[3] - 0.5f) * 0.97f * Height;
                    if (Quota.length == 1) {
                        cellInfo.layout((int) 0, (int) 0, (int) (screenWidth), (int) (screenHeight));
                        cellInfo.setZOrderMediaOverlay(true);
                    } else if (i == 0) {
                        cellInfo.layout((int) (20*CommonUtility .density), (int) (20*CommonUtility .density), (int) (120*CommonUtility .density), (int) (140*CommonUtility .density));
                        cellInfo.setZOrderMediaOverlay(true);
                    } else {
                        cellInfo.layout((int) 0, (int) 0, (int) (screenWidth ), (int) (screenHeight ));
                        cellInfo.setZOrderMediaOverlay(false);
                    }
                    cellInfo.invalidate();
                }
            }

        }
    }

    /**
     * Shows cells whose index is below the requested count plus any active content cell, hides the
     * rest, and stores the count as currentLayoutMode; shown cells are paused and resumed around
     * the visibility change so their players restart.
     */
    public void setVisibleViews(int Excepttotalchannel) {
        for (int i = 0; i < TOTALVIDEONUM; i++) {
            VideoCell videoview = cellList.get(i);
            // Example: a count of 2 with received content shows cells 0, 1 and 3 and hides cell 2.
            if (((CONTENT_VIEW_ID == i && isReceivingContent) || ((SENDCONTENT_VIEW_ID == i && isSendingContent)))
                    || i < Excepttotalchannel) {
                videoview.onPause();
                videoview.setVisibility(View.VISIBLE);
                videoview.getVideoView().setVisibility(View.VISIBLE);
                videoview.onResume();
            } else {
                videoview.onPause();
                videoview.getVideoView().setVisibility(View.GONE);
                videoview.setVisibility(View.GONE);
            }
        }
        currentLayoutMode = Excepttotalchannel;
        Log.d(TAG, "currentLayoutMode " + currentLayoutMode);
    }

    /**
     * Starts at 1, so only the local cell is laid out before any channel round completes.
     */
    private int currentLayoutMode = TOTALVIDEONUM - 3;

    public int getCurrentLayoutMode() {
        return currentLayoutMode;
    }

    private int currentActiveStreamId = -1;

    /**
     * Opens a new channel round: records the expected stream count and active speaker, clears
     * stream-to-cell bindings and highlights, and marks every stored channel expired until
     * addChannal sees it again.
     */
    public void onRefreshChannalCount(int channalnum, int activeSteamId) {
    		
        totalChanNum = channalnum;
        currentActiveStreamId = activeSteamId;
        Log.d(TAG, "onRefreshChannalCount, channalNum " + channalnum + " activeStreamId " + activeSteamId);
        // Bindings are cleared now and rebuilt when the round completes, so lookups by stream id
        // in between find nothing.
        ssrcCellIdMap.clear();
        for (int i = 1; i < TOTALVIDEONUM; i++) {
            cellList.get(i).setBackgroundColor(0xFF004080);
        }
        currentChanNum = 0;
        for (RemoteVideoChannal channal : remoteChannals.values()) {
            channal.setExpired(true);
        }
    }

    public int getTotalChanNum() {
        return totalChanNum;
    }


    private HashMap<Integer, RemoteVideoChannal> remoteChannals = new HashMap<Integer, RemoteVideoChannal>();


    /**
     * Registers one stream for the current round, reusing the stored channel when the id is known
     * so its name and window size survive; a stream id of 0 is rejected and not counted.
     */
    public void addChannal(int streamId, String name) {
        Log.d(TAG, "addChannal, streamid " + streamId);
        if (streamId == 0) {
            Log.e(TAG, "addChannal, streamid is 0 ");
            return;
        }
        if (remoteChannals.containsKey(streamId)) {
            remoteChannals.get(streamId).setExpired(false);
            Log.d(TAG, "addChannal, set expire to false for streamid " + streamId);
        } else {
            RemoteVideoChannal vc = new RemoteVideoChannal(streamId, name);
            remoteChannals.put(streamId, vc);
            Log.d(TAG, "addChannal, add streamid " + streamId);
        }

        // Each accepted call counts, including a repeat of the same id, so the round completes
        // after totalChanNum calls.
        currentChanNum ++;
        Log.d(TAG, "addChannal, totalChanNum " + totalChanNum);
        Log.d(TAG, "addChannal, currentChanNum " + currentChanNum);

        // Binding happens only on the exact call that makes the counts equal; later calls in the
        // same round go past the total and do not rebind.
        if (currentChanNum == totalChanNum) {
            // Leaves full screen first, since visibility is about to be reset.
            closeFullCell();

            //drop channels that were not added again since the last count refresh
            Integer[] chanIdArray = remoteChannals.keySet().toArray(new Integer[0]);
            // Collects keys before removing, so the map is not modified while its key set is being
            // iterated.
            for (int i = 0; i < chanIdArray.length; i++) {
                int id = chanIdArray[i];
                if (remoteChannals.get(id).isExpired()) {
                    remoteChannals.remove(id);
                }
            }

            // Streams go to cells in HashMap iteration order, which is not the order addChannal
            // was called.
            RemoteVideoChannal[] channles = remoteChannals.values().toArray(new RemoteVideoChannal[0]);
            Log.d(TAG, "channles length " + channles.length);
            // The i + 1 < CONTENT_VIEW_ID bound limits binding to cell indexes 1 and 2 at most.
            for (int i = 0; i < channles.length && i + 1 < CONTENT_VIEW_ID; i ++) {
                VideoCell cell = cellList.get(i + 1);
                ssrcCellIdMap.put(channles[i].getStreamId(), cell.getId());

                Log.d(TAG, "index: " + i + ",streamId:" + channles[i].getStreamId());

                // Each cell is paused while its stream id, name and surface size change and
                // resumed after.
                cell.onPause();
                ((mfwRemoteView)(cell.getPlayer())).setStreamId(channles[i].getStreamId());
                cell.getPlayer().setDisplayName(channles[i].getDisplayName());
                cell.getPlayer().setSurfaceSize(channles[i].getWndSize());
                cell.setDisplayName(channles[i].getDisplayName());
                cell.onResume();
            }

            Log.d(TAG, "totalChanNum " + totalChanNum);
            Log.d(TAG, "currentChanNum " + currentChanNum);

            // Adds one for the local cell, so one remote stream makes the layout count 2.
            setVisibleViews(totalChanNum + 1);
            // Highlights the speaker recorded by onRefreshChannalCount, moving it into cell 1 when
            // the swap condition holds.
            onRefreshActiveSpeaker(currentActiveStreamId, true);
        }
    }

    public int getCurrentActiveStreamId() {
        return currentActiveStreamId;
    }


    private PLCM_MFW_CallHandle mCallHandle;

    /**
     * Stores the handle and passes it to the player of every cell.
     */
    public void setCallHandle(PLCM_MFW_CallHandle mCallHandle) {
        this.mCallHandle = mCallHandle;

        for (int i = 0; i < TOTALVIDEONUM; i++) {
            VideoCell videoview = cellList.get(i);
            videoview.getPlayer().setCallHandle(this.mCallHandle);
        }
    }


    /**
     * Keeps a stream's last known name and window size across rounds; the expired flag marks
     * streams not seen again since the last onRefreshChannalCount.
     */
    class RemoteVideoChannal {
        private int mStreamId;
        private String mDisplayName = "Remote";
        private PLCM_MFW_WndSize mWndSize;

        private boolean mExpired = false;

        RemoteVideoChannal(int streamId) {
            setStreamId(streamId);
            setDisplayName(mDisplayName);
            // Starts at 320 by 240 until onRefreshRemoteResolution stores another size.
            mWndSize = new PLCM_MFW_WndSize(320, 240);
            mExpired = false;
        }

        RemoteVideoChannal(int streamId, String name) {
            setStreamId(streamId);
            // An empty name becomes "Remote"; name must not be null, as equals is called on it.
            name = name.equals("") ? "Remote" : name;
            setDisplayName(name);
            mWndSize = new PLCM_MFW_WndSize(320, 240);
            mExpired = false;
        }

        public int getStreamId() {
            return mStreamId;
        }

        public void setStreamId(int streamId) {
            this.mStreamId = streamId;
        }

        public String getDisplayName() {
            return mDisplayName;
        }

        public void setDisplayName(String displayName) {
            this.mDisplayName = displayName;
        }

        public PLCM_MFW_WndSize getWndSize() {
            return mWndSize;
        }

        public void setWndSize(PLCM_MFW_WndSize wndSize) {
            this.mWndSize = wndSize;
        }

        public boolean isExpired() {
            return mExpired;
        }

        public void setExpired(boolean expired) {
            this.mExpired = expired;
        }
    }

    /**
     * Receives gestures this group intercepted; consumes the event only in the double-click state,
     * clearing it, otherwise returns false.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isDoubleClick) {
            isDoubleClick = false;
            return true;
        }
        
        return false;
    }

    /**
     * Set on a fast second touch and cleared by onClick or onTouchEvent.
     */
    boolean isDoubleClick = false;
    /**
     * Time in milliseconds of the last down that did not complete a double click; -1 makes the
     * first touch always look slow.
     */
    long lastTouchTime = -1l;


    /**
     * Intercepts every gesture except a second down within 250 ms of the previous one, so single
     * taps never reach a cell and a double tap reaches the cell's click listener.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isDoubleClick) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                long currentTime = System.currentTimeMillis();
                // a second touch within 250 ms counts as a double click
                if ((currentTime - lastTouchTime) < 250) {
                    // Returning false here lets this down and the rest of the gesture go to the
                    // child cell.
                    isDoubleClick = true;
                    return false;
                }
                else
                    lastTouchTime = currentTime;
            }

            // Moves and ups of an intercepted gesture are also intercepted.
            return true;
        }
        // While a double click is pending, events go to the children.
        return false;
    }
    
    /**
     * Returns the PDF-backed cell at the sent-content index.
     */
    public VideoCell getSendContentCell()
    {
    	if(cellList != null){
    		return cellList.get(SENDCONTENT_VIEW_ID);	
    	}
    	return null;
    	
    }
    
    /**
     * Hands a fling gesture to the sent-content PDF cell; always reports it as not consumed.
     */
    public boolean onViewFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY){
    	if (cellList != null) {
    		
    		VideoCell videoview = getSendContentCell();
    		if(videoview!=null){
    			PDFVideoCell sendContentCell = (PDFVideoCell) videoview;
  
    			sendContentCell.onViewFling(e1, e2, velocityX, velocityY);
    		}
    		}
    	return false;
    }
}
