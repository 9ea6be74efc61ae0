/*
 * Shows one PDF page as a bitmap, with a page counter drawn on top. The constructors build the
 * child views and open the document through the wrapper library. showCurrentPage chooses a render
 * size, works out the scale and centring, renders the page into a shared static bitmap, and
 * updates the counter, in that order, because each step reads fields set by the one before.
 * Detaching closes the document and frees library memory, and the next attach reopens it at the
 * same page. After each matrix change the visible part of the page is passed to
 * EMBJavaSupport.setPage, in thousandths of the page size. Horizontal flings step between pages.
 */
package com.rallavex.mfw.widget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallavex.mfw.pdf.FoxitEMBSDK.EMBJavaSupport;
import com.rallavex.mfw.pdf.exception.invalidLicenseException;
import com.rallavex.mfw.pdf.exception.parameterException;
import com.rallavex.mfw.pdf.service.FoxitDoc;
import com.rallavex.mfw.pdf.service.WrapPDFFunc;

@SuppressLint("ViewConstructor")
public class PDFRenderView extends ViewGroup {
    /**
     * Package-visible so that RenderPageTask logs under the same tag.
     */
    static String TAG = "PDFRenderView";

    private String pdfFilePath;
    private int totalPages = 0;
    private WrapPDFFunc mFunc;
    /**
     * Read by RenderPageTask; set to null by uninitPDF and reassigned by initPDF.
     */
    FoxitDoc mDoc;
    /**
     * Zero-based index; the counter shows it plus one.
     */
    int currentPage = 0;
    /**
     * Size in pixels at which the page is rendered into bitmapCache; calculatePage2ImgSize sets it
     * to the minimum size, and renewBitmap may shrink it after an out-of-memory error.
     */
    int currentImgWidth = 0;
    int currentImgHeight = 0;
    private int minImgWidth = 0;
    private int minImgHeight = 0;
    private int maxImgWidth = 0;
    private int maxImgHeight = 0;
    private float swapSizeScale = 1.0f;
    private float currentScale = 1.0f;
    private float currentXStart = 0;
    private float currentYStart = 0;
    private float maxScale = 1.0f;
    private float minScale = 1.0f;
    private float imgViewWidth = 0.0f;
    private float imgViewHeight = 0.0f;
    /**
     * Set as a side effect of getAdjustedSize; onPageViewLayout uses it to turn the dip-based text
     * size back into pixels.
     */
    private float density = 0.0f;

    private TextView mPageView;
    private float mTextFont;

    ImageView mPDFView;

    /**
     * Static, so every instance and RenderPageTask share one bitmap. It is created lazily at
     * 1280x768, which holds any render size chosen by calculatePage2ImgSize, since that size is at
     * most 1080x720.
     */
    static Bitmap bitmapCache = null;
    /**
     * Size of the fixed memory pool, 20 MiB, handed to the library in initPDF and released in
     * uninitPDF.
     */
    private static int FOXIT_LIB_INITIAL_MEMORY = 20 * 1024 * 1024;

    /**
     * Implemented by the hosting context; RenderPageTask calls hidePDFLoadingFlag once a
     * background render finishes.
     */
    public interface PDFLoadingProgressInterface {
        void showPDFLoadingFlag();
        void hidePDFLoadingFlag();
    }
    
    PDFLoadingProgressInterface loadingProgress = null;
    
    /**
     * Opens the file at page 0; the views must exist first because initPDF does not touch them.
     */
    public PDFRenderView(Context context, String pdfFileName) {
        super(context);
        initView(context);
        this.initPDF(pdfFileName);
    }

    /**
     * nPageIndex is zero-based and must lie below the page count, because it is later used as a
     * page index when rendering.
     */
    public PDFRenderView(Context context, String pdfFileName, int nPageIndex) {
        super(context);
        initView(context);
        this.initPDF(pdfFileName, nPageIndex);
    }

    /**
     * Initial view: mPDFView: ImageView to manipulate bitmap to show. mPageView TextView to show
     * current page
     */
    protected void initView(Context context) {
        // The image view is added before the text view, so the page counter is drawn over the
        // page; MATRIX scaling lets showCurrentStatus place the bitmap exactly.
        mPDFView = new ImageView(context);
        addView(mPDFView);
        mPDFView.setBackgroundColor(Color.BLACK);
        mPDFView.setScaleType(ImageView.ScaleType.MATRIX);

        mPageView = new TextView(context);
        addView(mPageView);
        mTextFont = getAdjustedSize(context);
        mPageView.setTextSize(mTextFont);
        mPageView.setBackgroundColor(Color.GRAY);
        mPageView.setTextColor(Color.WHITE);
        mPageView.setGravity(Gravity.CENTER);
        mPageView.setVisibility(View.VISIBLE);

        // The context passed to the constructors must implement PDFLoadingProgressInterface, or
        // this cast throws ClassCastException.
        loadingProgress = (PDFLoadingProgressInterface) context;
    }

    /**
     * adjust text size by screen resolution.
     */
    protected float getAdjustedSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        float basicFontSize = 10.0f;
        // Worked example with assumed metrics: ydpi 160 gives a target height of 30; if the 10 and
        // 30 paints measure 14 and 38 high, the size is 20*(30-14)/24+10 = 23.3, and dividing by
        // density 1.0 leaves 23.3.
        float resolutionFontSize = dm.ydpi * 0.1875f;

        float fontSize10 = 10.0f;
        Paint mPaintFont10 = new Paint();
        mPaintFont10.setTextSize(fontSize10);
        FontMetrics fm10 = mPaintFont10.getFontMetrics();
        float minFontHeight = FloatMath.ceil(fm10.descent - fm10.top) + 2;

        float fontSize30 = 30.0f;
        Paint mPaintFont30 = new Paint();
        mPaintFont30.setTextSize(fontSize30);
        FontMetrics fm30 = mPaintFont30.getFontMetrics();
        float maxFontHeight = FloatMath.ceil(fm30.descent - fm30.top) + 2;
        density = dm.density;
        // interpolate between the 10 and 30 font heights, then convert to dip
        float pageTextFontSize = ((fontSize30 - fontSize10)
                * (resolutionFontSize - minFontHeight)
                / (maxFontHeight - minFontHeight)
                + basicFontSize) / density;

        return pageTextFontSize;
    }

    protected void initPDF(String filePath) {
        Log.i(TAG, "initPDF, filePath: " + filePath);
        this.pdfFilePath = filePath;
        try {
            // Library setup errors are only logged, so the document is still opened afterwards;
            // isValid is what callers check.
            mFunc = new WrapPDFFunc();
            mFunc.InitFoxitFixedMemory(FOXIT_LIB_INITIAL_MEMORY);
            mFunc.LoadJbig2Decoder();
            mFunc.LoadJpeg2000Decoder();
            mFunc.LoadCNSFontCMap();
            mFunc.LoadKoreaFontCMap();
            mFunc.LoadJapanFontCMap();
            String font = "/data/data/" + getContext().getPackageName() + "/lib/lib_DroidSansFallback.so";
            mFunc.SetFontFileMap(font); 
        }
        catch (parameterException e) {
            Log.e(TAG, "initPDF parameterException: " + e.getMessage());
        }
        catch (invalidLicenseException e) {
            Log.e(TAG, "initPDF invalidLicenseException: " + e.getMessage());
        }
        try {
            // Any failure here leaves mDoc null or invalid and totalPages unchanged, so isValid
            // stays false and no page is drawn.
            mDoc = mFunc.createFoxitDoc(this.pdfFilePath, "");
            if (mDoc.isValid()) {
                totalPages = mDoc.CountPages();
            }
        }
        catch (Exception e) {
            Log.e(TAG, "initPDF eception: " + e.getMessage());
        }
        // Always restarts at the first page; the two-argument overload sets the requested page
        // afterwards.
        currentPage = 0;
    }

    public boolean isValid() {
        return mDoc != null && mDoc.isValid();
    }

    protected void initPDF(String filePath, int nPageIndex) {
       initPDF(filePath);
        currentPage = nPageIndex;
    }

    /**
     * Shared with RenderPageTask, so a background render never runs while the document and library
     * memory are being released.
     */
    Object pdfLibLock=new Object();    
    protected void uninitPDF() {
        try {
            synchronized (pdfLibLock) {
                // The page handles registered through setPage are closed before the document
                // itself is closed and the library memory is destroyed.
                EMBJavaSupport.closeDoc();
    
                if (mDoc != null) {
                    mFunc.closeFoxitDoc(mDoc);
                    mDoc = null;
                }
                mFunc.DestroyFoxitFixedMemory();
            }
        } catch (Exception e) {
            Log.e(TAG, "onDetachedFromWindow exception: " + e.getMessage());
        }
        System.gc();

    }

    /**
     * Set while detached, when the document has been closed, so that the next attach reopens
     * pdfFilePath at currentPage.
     */
    private boolean pdfReleased = false;

    @Override
    protected void onAttachedToWindow() {
        if (pdfReleased) {
            pdfReleased = false;
            initPDF(pdfFilePath, currentPage);
        }
        if (isValid()) {
            // A valid document is redrawn at full quality on every attach, including the first.
            showCurrentPage(false);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Releases the document before the superclass finishes detaching.
        uninitPDF();
        pdfReleased = true;
        super.onDetachedFromWindow();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The page image fills the whole view; the counter is positioned separately over its
        // top-left corner.
        mPDFView.layout(0, 0, r - l, b - t);
        onPageViewLayout();
    }

    @Override
    protected void onSizeChanged(int xNew, int yNew, int xOld, int yOld) {
        if (isValid()) {
            // Only the scale and centring are recomputed here; the render size and bitmap stay as
            // they are.
            calculateImgDefaultMatrix();
        }
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private void onPageViewLayout() {
        String pageText = (String) mPageView.getText();
        // The counter text is empty until the first page is shown, so no layout is done before
        // then.
        if (pageText != null && !pageText.isEmpty()) {
            int padding = 10;// Fixed
            Paint mPaintFont = new Paint();
            mPaintFont.setTextSize(mTextFont);
            // mTextFont is in dip units, so sizes measured with it as pixels are multiplied by
            // density to match what the TextView draws.
            int textWidth = (int) (mPaintFont.measureText(pageText) * density);
                        
            FontMetrics fm = mPaintFont.getFontMetrics();
            int textHeight = (int) (FloatMath.ceil(fm.bottom - fm.top) * density);
            // Places the counter 10 pixels in from the top-left corner, sized exactly to its text.
            mPageView.layout(padding, padding, padding + textWidth, padding + textHeight);
        }
    }

    public int getTotalPages() {
        return totalPages;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    // Choose the width & height for render
    public void calculatePage2ImgSize() {
        // Fits the page's aspect ratio into a 1080x720 box. Example: a 842x595 page in a 1280x800
        // view is taller than the view, so the width becomes 1080 and the height 763; that is
        // above 720, so the height becomes 720 and the width 1018. The 1080/1018 ratio is under
        // 1.1, so swapSizeScale becomes 1000.
        final float THRESHOLD = 1.1f;
        float pageWidth = mDoc.GetPageSizeX(currentPage);
        FoxitDoc d = mDoc;
        
        float pageHeight = d.GetPageSizeY(currentPage);
        float winWidth = getWidth();
        float winHeight = getHeight();
        // Before layout the view has no size, so a 16:9 ratio stands in to keep the branch choice
        // and the divisions below defined.
        if (winWidth == 0 || winHeight == 0) {
            winWidth = 16;
            winHeight = 9;
            Log.w(TAG, "calculatePage2ImgSize when winWidth or winHeight is 0");
        }

        final int SIZE_HIGH = 1080;
        final int SIZE_LOW = 720;
        // Pages wider than the view start from a height of 720; the other branch starts from a
        // width of 1080.
        if (pageWidth / pageHeight >= winWidth / winHeight) {
            maxImgHeight = SIZE_LOW;
            maxImgWidth = (int) (maxImgHeight * pageWidth / pageHeight);
            if (maxImgWidth > SIZE_HIGH) {
                minImgWidth = SIZE_HIGH;
                minImgHeight = (int) (minImgWidth * pageHeight / pageWidth);
                swapSizeScale = ((float)maxImgWidth) / ((float)minImgWidth);
                // Set to 1.1 when the larger size exceeds the smaller by more than 10%, and to
                // 1000 otherwise.
                swapSizeScale = swapSizeScale > THRESHOLD ? THRESHOLD : 1000.0f;
            }
            else {
                minImgWidth = maxImgWidth;
                minImgHeight = maxImgHeight;
                swapSizeScale =1000.0f;
            }
        }
        else {
            maxImgWidth = SIZE_HIGH;
            maxImgHeight = (int) (maxImgWidth * pageHeight / pageWidth);
            if (maxImgHeight > SIZE_LOW) {
                minImgHeight = SIZE_LOW;
                minImgWidth = (int) (minImgHeight * pageWidth / pageHeight);
                swapSizeScale = ((float)maxImgWidth) / ((float)minImgWidth);
                swapSizeScale = swapSizeScale > THRESHOLD ? THRESHOLD : 1000.0f;
            }
            else {
                minImgHeight = maxImgHeight;
                minImgWidth = maxImgWidth;
                swapSizeScale = 1000.0f;
            }
        }
        Log.i(TAG, String.format("calculatePage2ImgSize, (winW, winH, pageW, pageH, minW, minH, maxW, maxH), (%1.0f, %1.0f, %1.0f, %1.0f, %d, %d, %d, %d)", 
                winWidth, winHeight, pageWidth, pageHeight, 
                minImgWidth, minImgHeight,
                maxImgWidth, maxImgHeight));
        // Rendering always starts at the smaller size.
        currentImgWidth = minImgWidth;
        currentImgHeight = minImgHeight;
    }

    // Calculate the current scale and corresponding
    // X & Y coordinate of top left corner.
    //
    public void calculateImgDefaultMatrix() {
        float winWidth = getWidth();
        float winHeight = getHeight();
        // With no size yet the fields are left unchanged; onSizeChanged calls back in once the
        // view is sized.
        if (winWidth == 0 || winHeight == 0) {
            Log.w(TAG, "calculateImgMatrix when winWidth or winHeight is 0");
            return;
        }
        
        // Requires a nonzero currentImgWidth and currentImgHeight, so calculatePage2ImgSize must
        // run first. Example: a 1018x720 image in a 1280x800 view gives ratios 1.257 and 1.111, so
        // the whole page fits at 1.111.
        float minWidthScale = winWidth / currentImgWidth;
        float minHeightScale = winHeight / currentImgHeight;
        minScale = Math.min(minWidthScale, minHeightScale);
        maxScale = Math.max(minWidthScale, minHeightScale) / 0.618f; // for 1 to golden division

        // set current scale
        currentScale = minScale;
        // The page fills the top-left currentImgWidth x currentImgHeight area of the cached
        // bitmap, so the on-screen size uses those dimensions.
        imgViewWidth = currentImgWidth * currentScale;
        imgViewHeight = currentImgHeight * currentScale;

        // Centres the image: 1018*1.111 = 1131 wide leaves (1280-1131)/2 = 74.4 pixels on each
        // side, and the 800 pixel height leaves none.
        currentXStart = (winWidth - imgViewWidth) * 0.5f;
        currentYStart = (winHeight - imgViewHeight) * 0.5f;

        showCurrentStatus();
        postCurrentStatusToMP();
    }

    public void showCurrentStatus() {
        Matrix dstRect = new Matrix();
        dstRect.reset();
        // The scale is applied before the translation, so the start offsets are in screen pixels
        // and are not scaled.
        dstRect.postScale(currentScale, currentScale);
        dstRect.postTranslate(currentXStart, currentYStart);
        mPDFView.setImageMatrix(dstRect);
    }

    public void postCurrentStatusToMP() {
        float winWidth = getWidth();
        float winHeight = getHeight();
        int pageLeft = 0;
        // Each edge becomes the visible fraction of the page, from 0 to 1000. A page that fits
        // entirely gives 0, 1000, 0, 1000; a start of -100 with a 2000 pixel width gives a left
        // edge of 50.
        if (currentXStart < 0)
            pageLeft = (int) ((0 - currentXStart) * 1000 / imgViewWidth);
        
        int pageRight = 1000;
        if (currentXStart + imgViewWidth > winWidth)
            pageRight = (int) ((winWidth - currentXStart) * 1000 / imgViewWidth);
        
        int pageTop = 0;
        if (currentYStart < 0)
            pageTop = (int) ((0 - currentYStart) * 1000 / imgViewHeight);
        
        int pageBottom = 1000;
        if (currentYStart + imgViewHeight > winHeight)
            pageBottom = (int) ((winHeight - currentYStart) * 1000 / imgViewHeight);
        
        // Requires a non-null mDoc; the handle passed is that of the current page.
        EMBJavaSupport.setPage(mDoc.getPageHandles(currentPage), pageLeft, pageRight, pageTop, pageBottom);
        Log.i(TAG, "setPage start(%d, %d) ("+ pageLeft + ", " + pageTop + "), end(%d, %d) (" + pageRight + ", " + pageBottom + ")");
    }

    private void showCurrentPage(boolean showLowQuality) {
        // Order matters: the matrix needs the render size, and rendering needs the size and scale.
        calculatePage2ImgSize();
        calculateImgDefaultMatrix();
        renewBitmap(showLowQuality);
        // The counter is one-based, for example " 3/10 " on index 2; the text is set before
        // onPageViewLayout measures it.
        mPageView.setText(String.format(" %d/%d ", this.getCurrentPage() + 1, this.getTotalPages()));
    
        onPageViewLayout();
    }

 

    private void renewBitmap(boolean showLowQuality) {
        renewBitmap(showLowQuality, true);
    }

    private void renewBitmap(boolean showLowQuality, boolean tryAgain) {
        // The minimum size is what any out-of-memory fallback shrinks to.
        int tryWidth = minImgWidth;
        int tryHeight = minImgHeight;
        if (bitmapCache == null) {
            try {
                bitmapCache = Bitmap.createBitmap(1280, 768, Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError e) {
                Log.e(TAG, "renewBitmap createBitmap OutOfMemoryError for " + currentImgWidth + ":"
                        + currentImgHeight);
                bitmapCache = null;

                // divi scales the zoom factors by the same amount that the render size shrinks by,
                // so that render size times scale stays the same.
                float divi = (float) currentImgWidth / (float) tryWidth;
                currentScale *= divi;
                maxScale *= divi;
                minScale *= divi;
                currentImgWidth = tryWidth;
                currentImgHeight = tryHeight;

                try {
                    bitmapCache = Bitmap.createBitmap(1280, 768, Bitmap.Config.ARGB_8888);
                } catch (OutOfMemoryError e2) {
                    Log.e(TAG, "renewBitmap createBitmap OutOfMemoryError 2 for "
                            + tryWidth + ":" + tryHeight);
                    // TODO handle this exception case
                    return;
                }
            }
        }
        try {
        	// Clears whatever the previous page left in the shared bitmap, so the area outside the
        	// new page is transparent and shows the black background.
        	bitmapCache.eraseColor(Color.TRANSPARENT);
        	mDoc.RenderPageWithSize(currentPage, bitmapCache, 0, 0, 1f, 1f, 0, 0, null, 0, currentImgWidth, currentImgHeight);
        } catch (OutOfMemoryError e) {
            Log.e(TAG, "renewBitmap renderPage outOfMemoryError");
            float divi = (float) currentImgWidth / (float) minImgWidth;
            currentScale *= divi;
            maxScale *= divi;
            minScale *= divi;
            currentImgWidth = minImgWidth;
            currentImgHeight = minImgHeight;
            // tryAgain is false on the retry, so a repeated render failure ends after one extra
            // attempt.
            if (tryAgain) {
                renewBitmap(true, false);
            }
            return;
        }
        mPDFView.setImageBitmap(bitmapCache);
        Log.d(TAG, "renewBitmap set bitmapCache to image view.");
    }    

    public boolean onViewFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        boolean newPage = false;

        // A positive fling velocity goes back a page and a negative one goes forward; speeds
        // within 1000 of zero, or flings past the first or last page, do nothing.
        if (velocityX > 1000.0f) {
            if (currentPage > 0) {
                currentPage--;
                newPage = true;
            }
        }
        else if (velocityX < -1000.0f) {
            if (currentPage < getTotalPages() - 1) {
                currentPage++;
                newPage = true;
            }
        }
        if (newPage) {
        	
            // A new page is rendered right away on the calling thread.
            showCurrentPage(true);
        }

        // Returns false whether or not the page changed.
        return false;
    }
}
