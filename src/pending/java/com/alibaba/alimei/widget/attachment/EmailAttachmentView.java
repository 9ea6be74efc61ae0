/*
 * Shows one email attachment as a tile: either a loaded image thumbnail or a text card with the
 * file name and size over a drawn folded-corner shape. loadAttachmentModel chooses the path. For
 * an image extension with a loader set, it shows the text card first, and the loader callback
 * swaps in the image on success or restores the card on error. In every other case only the card
 * is shown. While the image view is not visible, onDraw paints a translucent cut-corner body, its
 * outline and a solid corner triangle into an offscreen bitmap, cached per angle color in a static
 * SparseArray of weak references. Colors, text sizes and stroke width come from resources once, on
 * the first construction, and are shared by all instances.
 */
package com.alibaba.alimei.widget.attachment;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Region;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.alimei.attachment.AttachmentFormat;
import com.alibaba.alimei.attachment.AttachmentImageLoader;
import com.alibaba.alimei.attachment.AttachmentImageLoaderHandler;
import com.alibaba.alimei.attachment.AttachmentUtils;
import com.alibaba.alimei.base.utils.FileSizeUtils;
import com.alibaba.alimei.mail.ui.R;
import com.alibaba.alimei.sdk.AlimeiSdk;
import com.alibaba.alimei.sdk.model.AttachmentModel;
import com.alibaba.alimei.widget.SingleLineView;

import java.lang.ref.WeakReference;

public class EmailAttachmentView extends FrameLayout {
    private AttachmentModel mAttachmentModel;
    private ImageView mImageView = null;
    private LinearLayout textLayout;
    private SingleLineView fileNameTxtView;
    private SingleLineView fileSizeTxtView;
    /**
     * Default corner color until setAngleColor is called; the current value is also the key into
     * sDrawingCache.
     */
    private int mAngleColor = Color.parseColor("#78919d");
    /**
     * Last string passed to setAngleColor(String), so passing the same string again skips parsing
     * and invalidate.
     */
    private String mAngleColorString = null;
    /**
     * The corner cut is max(width, height) / AngleRate pixels on both sides.
     */
    private static final int AngleRate = 6;
    /**
     * Raw pixels used as left and right padding of the text card; not scaled by density.
     */
    private static final int DEFAULT_TEXT_MARGIN = 24;
    private boolean isForMailCompose;
    private AttachmentDeleteListener mDeleteListener;
    /**
     * Passed as the color of the PorterDuff CLEAR draw; starts as transparent.
     */
    private int mAngleAreaBackgroundColor;
    private float strokeWidth;

    /**
     * Alpha out of 255 for the body fill, so the angle color shows only faintly behind the text.
     */
    private static final int BackgroundAlpha = 60;
    /**
     * These statics stay -1 until the first initViews call fills them; sInit keeps that from
     * running twice.
     */
    private static int color000000 = -1;
    private static int color858e99 = -1;
    private static int textsize11 = -1;
    private static int textsize10 = -1;
    private static boolean sInit = false;
    private static int sTransparetColor = -1;
    /**
     * Multiplied by the display density only once, guarded by sInit; at density 2.0 it becomes 3.0
     * px.
     */
    private static float STROKE_WIDTH = 1.5F;
    private static boolean isDebugMod = true;
    private static WeakReference<DrawingCanvas> sDrawingCanvasReference;
    /**
     * Keyed by angle color, so every view with the same color and size draws from one bitmap; weak
     * references let unused bitmaps be collected.
     */
    private static SparseArray<WeakReference<DrawingCanvas>> sDrawingCache;

    private AttachmentImageLoader mImageLoader;
    private AttachmentFormat mAttachmentFormat;

    /**
     * 设置是否是邮件编辑器bottom
     *
     * @param isForMailCompose
     */
    public void setForMailCompose(boolean isForMailCompose) {
        this.isForMailCompose = isForMailCompose;
    }

    public void setDeleteListener(AttachmentDeleteListener mDeleteListener) {
        this.mDeleteListener = mDeleteListener;
    }

    public void setAttachmentImageLoader(AttachmentImageLoader imageLoader) {
        this.mImageLoader = imageLoader;
    }

    public void setAttachmentFormat(AttachmentFormat attachmentFormat) {
        this.mAttachmentFormat = attachmentFormat;
    }

    public EmailAttachmentView(Context context) {
        super(context);
        initViews(context);
    }

    public EmailAttachmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public EmailAttachmentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(Context context) {
        // A ViewGroup skips onDraw by default; without this the folded corner would never be
        // painted.
        setWillNotDraw(false);
        if (!sInit) {
            // Application-context resources, so the static values do not hold on to an Activity.
            Resources resources = context.getApplicationContext().getResources();
            color000000 = resources.getColor(R.color.alm_mail_color_6_6);
            color858e99 = resources.getColor(R.color.alm_mail_color_6_3);
            textsize11 = resources.getDimensionPixelSize(R.dimen.alm_font_size_s11);
            textsize10 = resources.getDimensionPixelSize(R.dimen.alm_font_size_s10);
            DisplayMetrics displayMetrics = resources.getDisplayMetrics();
            STROKE_WIDTH *= displayMetrics.density;
            sTransparetColor = resources.getColor(android.R.color.transparent);
            sDrawingCache = new SparseArray<>();
            sInit = true;
        }
        strokeWidth = STROKE_WIDTH;
        mAngleAreaBackgroundColor = sTransparetColor;

        // The text layout is added before the image view, so the image sits on top in FrameLayout
        // stacking order.
        addTextView();
        addImageView();
    }

    public void setAngleColor(int color) {
        this.mAngleColor = color;
        invalidate();
    }

    public void setAngleColor(String colorString) {
        if ((mAngleColorString == null) || !mAngleColorString.equals(colorString)) {
            mAngleColorString = colorString;
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
            int parseColor = Color.parseColor(colorString);
            setAngleColor(parseColor);
        }
    }

    public void setAngleAreaBackgroundColor(int color) {
        // No invalidate here, so the new value is used only on the next draw.
        this.mAngleAreaBackgroundColor = color;
    }

    private void addImageView() {
        // Guarded so that the second call from loadAttachmentModel does not add another image
        // view.
        if (mImageView == null) {
            mImageView = new ImageView(getContext());
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            FrameLayout.LayoutParams layoutParams2;
            if (layoutParams != null) {
                layoutParams2 = new FrameLayout.LayoutParams(layoutParams.width, layoutParams.height);
            } else {
                // -1 is MATCH_PARENT, so the image fills the tile when no layout params are set
                // yet.
                layoutParams2 = new FrameLayout.LayoutParams(-1, -1);
            }
            // Hidden until a load succeeds; while it is hidden onDraw paints the corner shape.
            mImageView.setVisibility(View.GONE);
            mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            addView(mImageView, layoutParams2);
        }
    }

    private void addTextView() {
        if (textLayout == null) {
            Context context = getContext();
            textLayout = new LinearLayout(context);

            // Because the class extends FrameLayout, LayoutParams here is
            // FrameLayout.LayoutParams.
            LayoutParams viewParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            addView(textLayout, viewParams);

            textLayout.setOrientation(LinearLayout.VERTICAL);
            textLayout.setGravity(Gravity.CENTER);
            textLayout.setPadding(DEFAULT_TEXT_MARGIN, 0, DEFAULT_TEXT_MARGIN, 0);

            fileNameTxtView = new SingleLineView(context);
            fileNameTxtView.setTextColor(color000000);
            fileNameTxtView.setTextSize(textsize11);
            // Ellipsizing in the middle keeps the end of the name, including its extension,
            // visible.
            fileNameTxtView.setEllipsize(TextUtils.TruncateAt.MIDDLE);

            fileSizeTxtView = new SingleLineView(context);
            fileSizeTxtView.setTextColor(color858e99);
            fileSizeTxtView.setTextSize(textsize10);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            textLayout.addView(fileNameTxtView, params);

            params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            textLayout.addView(fileSizeTxtView, params);
        }
    }

    private void addDeleteIcon(final AttachmentModel attachmentModel) {
        // Inflated without a parent, so the item is added below with FrameLayout default params.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.alm_mail_attachment_delete_item, null);
        ImageView deleteIcon = (ImageView)view.findViewById(R.id.img_delete_icon);
        // The click reports the model captured at this call, not whatever mAttachmentModel holds
        // later.
        deleteIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDeleteListener != null) {
                    mDeleteListener.deleteIconClick(attachmentModel);
                }
            }
        });
        // Added last, so the delete item is drawn above both the image and the text card.
        addView(view);
    }

    /**
     * attachmentModel must not be null, since its name is read at once; dentryId and the decode
     * sizes are only passed on to the image loader.
     */
    public void loadAttachmentModel (String dentryId, AttachmentModel attachmentModel, int imgDecodeWidth, int imgDecodeHeight) {
        mAttachmentModel = attachmentModel;
        // The extension decides both whether an image load is tried and which corner color the
        // card gets.
        final String extension = AttachmentUtils.getExtension(mAttachmentModel.name);
        if(mImageLoader != null) {
            boolean loadImage = AttachmentUtils.isImage(extension);

            if(loadImage) {
                // First of all show text layout
                showNonImageView(extension);
                addImageView();
                // Load image!
                AttachmentImageLoaderHandler handle = new AttachmentImageLoaderHandler() {
                    @Override
                    public void handleLoadSuccess() {
                        // Load success! show image view(and hidden text layout)
                        showImageView();
                    }
                    @Override
                    public void handleLoadError() {
                        // Load error! show text layout(and hidden image view)
                        showNonImageView(extension);
                    }
                };

                Context context = getContext();
                // The loader runs only with a context and a non-empty token; otherwise the image
                // stays hidden and the card remains.
                String accessToken = AlimeiSdk.getInstance().getCurrentAccessToken();
                boolean nullToken = TextUtils.isEmpty(accessToken) ;
                if ((context != null) && !nullToken) {
                    mImageLoader.loadImage(context, accessToken, dentryId, imgDecodeWidth, imgDecodeHeight, mImageView, attachmentModel, handle);
                } else {
                    if (mImageView.getVisibility() != View.GONE) {
                        mImageView.setVisibility(View.GONE);
                    }
                }
            } else {
                showNonImageView(extension);
            }
        }
        else {
            showNonImageView(extension);
        }
        // setForMailCompose must be called before this method for the delete item to appear.
        if (isForMailCompose) {
            addDeleteIcon(attachmentModel);
        }
    }

    /**
     * Once the image is visible, onDraw skips the corner drawing, so only the thumbnail shows.
     */
    void showImageView() {
        if ((mImageView != null) && (mImageView.getVisibility() != View.VISIBLE))
            mImageView.setVisibility(View.VISIBLE);
        if (View.GONE != textLayout.getVisibility())
            textLayout.setVisibility(View.GONE);
    }

    void showNonImageView(String extension) {
        // mAttachmentModel must already be set; a new color string also triggers invalidate so the
        // corner is redrawn.
        setAngleColor(AttachmentUtils.getExtensionColor(extension));
        if ((mImageView != null) && (mImageView.getVisibility() != View.GONE))
            mImageView.setVisibility(View.GONE);
        if ((textLayout.getVisibility() != View.VISIBLE))
            textLayout.setVisibility(View.VISIBLE);
        fileNameTxtView.setText(mAttachmentModel.name);
        // A size of zero or less hides the size line instead of showing a formatted zero.
        if (mAttachmentModel.size > 0l) {
            if (fileSizeTxtView.getVisibility() != View.VISIBLE)
                fileSizeTxtView.setVisibility(View.VISIBLE);
            // A supplied AttachmentFormat takes precedence over the default FileSizeUtils
            // formatting.
            if (mAttachmentFormat != null) {
                fileSizeTxtView.setText(mAttachmentFormat.formatSize(mAttachmentModel.size));
            } else {
                fileSizeTxtView.setText(FileSizeUtils.formatFileSize(mAttachmentModel.size));
            }
        } else {
            if (fileSizeTxtView.getVisibility() != View.GONE)
                fileSizeTxtView.setVisibility(View.GONE);
        }
    }

    private void hiddenNonImageView() {
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no image view, visibility counts as VISIBLE and nothing is drawn.
        int visibility = mImageView == null ? View.VISIBLE : mImageView.getVisibility();
        if (visibility != View.VISIBLE) {
            int width = getWidth();
            int height = getHeight();
            // Checked before any bitmap is made, since Bitmap.createBitmap throws on a zero width
            // or height.
            if ((width <= 0) || (height <= 0)) {
                return;
            }
            // A cached canvas is reused only if its bitmap matches the current size; a view of
            // another size with the same color replaces the entry.
            WeakReference<DrawingCanvas> drawingReference = sDrawingCache.get(mAngleColor);
            DrawingCanvas mDrawingCanvas = drawingReference == null ? null : drawingReference.get();
            if ((null == mDrawingCanvas) || (mDrawingCanvas.bitmap == null)
                    || (mDrawingCanvas.bitmap.getWidth() != width) || (mDrawingCanvas.bitmap.getHeight() != height)) {
                mDrawingCanvas = DrawingCanvas.create(width, height);
                WeakReference<DrawingCanvas> reference = new WeakReference<>(mDrawingCanvas);
                sDrawingCache.put(mAngleColor, reference);
            }
            // drawAngleView returns early when the bitmap already holds this color and size, so a
            // shared bitmap is painted only once.
            try {
                mDrawingCanvas.drawAngleView(mDrawingCanvas, mAngleAreaBackgroundColor, width, height, mAngleColor, strokeWidth);
                canvas.drawBitmap(mDrawingCanvas.bitmap, 0, 0, null);
            } catch (Throwable e) {
                // On any failure the entry is dropped, so the next draw builds a new canvas.
                sDrawingCache.remove(mAngleColor);
            }
        }
    }

    public static interface AttachmentDeleteListener {
        void deleteIconClick(AttachmentModel attachmentModel);
    }
    /**
     * A Canvas bound to its own bitmap that remembers the last color and size drawn into it.
     */
    private static final class DrawingCanvas extends Canvas {
        private Path mPath = new Path();
        private Paint mPaintBackground, mPaintLine, mPaintAngel;
        private int mCurrentAngleColor = -1;
        private int mWidth = -1;
        private int mHeight = -1;
        private Bitmap bitmap;

        //region::实例方法
        public DrawingCanvas(Bitmap bitmap) {
            super(bitmap);
            this.bitmap = bitmap;
            mPaintBackground = new Paint();
            mPaintBackground.setAntiAlias(true);
            mPaintBackground.setStyle(Paint.Style.FILL);

            mPaintLine = new Paint();
            mPaintLine.setAntiAlias(true);

            mPaintAngel = new Paint();
            mPaintAngel.setAntiAlias(true);

            mPaintLine.setStyle(Paint.Style.FILL);
        }

        public void drawAngleView(Canvas canvas, int backgroundColor, int width, int height, int angleColor, float strokeWidth) {
            // The bitmap already shows this color at this size, so it is left as is.
            if ((this.mCurrentAngleColor == angleColor) && (mWidth == width) && (mHeight == height)) {
                return;
            }
            //背景颜色
            canvas.drawColor(backgroundColor, PorterDuff.Mode.CLEAR);
            mWidth = width;
            mHeight = height;
            mCurrentAngleColor = angleColor;
            // The corner size is the larger of the two sixths
            int i = width / AngleRate;
            // For a 300x120 view: i = 50, j = 20, so both become 50, which gives k = 250 and l =
            // 70.
            int j = height / AngleRate;
            if (j > i) {
                i = j;
            } else {
                j = i;
            }
            int k = width - i;
            int l = height - j;

            //背景
            canvas.save();
            mPath.rewind();
            mPath.moveTo(0, 0);
            mPath.lineTo(width, 0);
            mPath.lineTo(width, l);
            mPath.lineTo(k, height);
            mPath.lineTo(0, height);
            mPath.lineTo(0, 0);
            mPaintBackground.setColor(angleColor);
            mPaintBackground.setAlpha(BackgroundAlpha);
            canvas.drawPath(mPath, mPaintBackground);
            canvas.restore();

            //直线
            canvas.save();
            mPath.rewind();
            // Each edge is its own segment, so the stroke outlines the same cut-corner shape
            // without closing it as one path.
            mPath.moveTo(0, 0);
            mPath.lineTo(width, 0);
            mPath.moveTo(width, 0);
            mPath.lineTo(width, l);
            mPath.moveTo(width, l);
            mPath.lineTo(k, height);
            mPath.moveTo(k, height);
            mPath.lineTo(0, height);
            mPath.moveTo(0, height);
            mPath.lineTo(0, 0);
            mPath.moveTo(0, 0);
            mPaintLine.setColor(angleColor);
            // Set to STROKE on each draw; the constructor leaves this paint as FILL.
            mPaintLine.setStyle(Paint.Style.STROKE);
            mPaintLine.setStrokeWidth(strokeWidth);
            canvas.drawPath(mPath, mPaintLine);
            canvas.restore();

            canvas.save();
            mPath.rewind();
            // Triangle (k,l), (k,height), (width,l): the folded flap under the cut, filled fully
            // opaque.
            mPath.moveTo(k, l);
            mPath.lineTo(k, height);
            mPath.lineTo(width, l);
            mPath.lineTo(k, l);
            mPaintAngel.setColor(angleColor);
            // The clip limits drawing to the fold triangle (k,l)-(k,height)-(width,l), so the solid
            // corner does not spread past it.
            canvas.clipPath(mPath);
            canvas.drawPath(mPath, mPaintAngel);
            canvas.restore();
        }

        public void recycle() {
            // Frees the bitmap's pixels once and sets it to null, so onDraw's null check builds a
            // new canvas.
            if ((bitmap != null) && !bitmap.isRecycled()) {
                bitmap.recycle();
                bitmap = null;
            }
            mPaintBackground = null;
            mPaintLine = null;
            mPaintAngel = null;
        }
        //endregion

        //region::工厂方法
        static final DrawingCanvas create(int width, int height) {
            // ARGB_8888 keeps the alpha needed for the translucent body; a 300x120 bitmap takes
            // 144,000 bytes.
            Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            return new DrawingCanvas(bmp);
        }
    }
}
