/*
 * Shows a contact avatar in an ImageView: a cached or asynchronously loaded bitmap, or a colored
 * circle holding the first character of the name or email when no bitmap is available. In
 * multi-contact mode it tiles up to four smaller avatars in a 2x2 grid. loadAvatar checks the
 * avatar cache first, draws initials as a placeholder, then starts an async load. The load
 * callback applies the bitmap only if the view's tag still equals the requested email, so a reused
 * view ignores results meant for another contact. The flags mIsSelfDraw and mIsMultiAvatar choose
 * which branch onDraw takes, and the text sizes and default color are static and loaded once by
 * the first constructed view.
 */
package com.alibaba.alimei.widget.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetricsInt;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.alibaba.alimei.contact.displayer.DisplayNameListener;
import com.alibaba.alimei.contact.displayer.IDisplayNameCache;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.sdk.model.AddressModel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import switches.ConfigSwitches;

import app.avatar.AvatarManager;

import app.resource.ColorRes2;
import app.resource.DimenRes;
import app.resource.IdRes;
import app.resource.StyleableAttrs;

import app.account4.AlimeiSdkProxy;
import app.account4.MailFacade;

/**
 * The contact image view, through returning the contact email and name to
 * display the image with contact image if the contacts' image is present,
 * display the name first letter if the image is not present
 */
@SuppressLint("NewApi")
public class AvatarImageView extends ImageView {

    /**
     * Loaded by the first initView call and shared by every instance; SMALL_TEXT_SIZE is half of
     * BIG_TEXT_SIZE and is used for the quadrant initials.
     */
    private static int BIG_TEXT_SIZE;
    private static int SMALL_TEXT_SIZE;
    private static int DEFAULT_BG_COLOR;
    /**
     * Set after the static sizes and color are read, so later constructions skip the resource
     * lookup; nothing shown resets it.
     */
    private static boolean sInit;

    /**
     * Palette indexed by getRandomColor from an email hash. The array length is the modulus, so
     * adding or removing entries changes the color of existing emails. Each entry must stay
     * parseable by Color.parseColor.
     */
    public static final String[] AVATAR_COLORS = {
            "#dc3131", // red-1
            "#9b4d0e", // brown-1
            "#e65e04", // orange-1
            "#eeb300", // yellow-1
            "#c4c61b", // juvenile greenery-1
            "#4dbf20", // fresh green-1
            "#089e47", // green-1
            "#1aafbc", // tealish green-1
            "#1284d1", // cyan-1
            "#3473db", // sky blue-1
            "#2442b2", // dark blue-1
            "#6444ad", // purpley blue-1
            "#ed3d95", // pink-1
            "#7f8c8d", // cool grey-1
            "#4a5354" // grey-1
    };
    /**
     * Size used for cache lookup and loading when a non-positive size is given; also the initial
     * value of mAvatarSize.
     */
    public static final int DEFAULT_AVATAR_DP_SIZE = 40;
    public static final int BIG_AVATAR_DP_SIZE = 60;

    /**
     * True once a real bitmap is shown in single mode; AvatarNameListener checks it so a late
     * display-name result does not replace the photo with initials.
     */
    private boolean mHasLoadAvatar;
    private TextPaint textPaint;
    /**
     * Makes single-mode onDraw draw the initials circle; set by selfDraw and cleared by every
     * image and background setter below.
     */
    private boolean mIsSelfDraw;
    private Paint paint;
    /**
     * One character from the name or email drawn in single mode; empty when both are empty.
     */
    private String mSelfDrawString;
    /**
     * Pixel text size from XML, -1 when unset; initView reads it, so initAttrs must run first.
     */
    private int mTextSize;
    private int mAvatarSize = DEFAULT_AVATAR_DP_SIZE;

    /**
     * Switches onDraw to the 2x2 layout; set by loadAvatars and cleared by loadAvatar.
     */
    private boolean mIsMultiAvatar;
    /**
     * Quadrant data, index 0 top-left, 1 top-right, 2 bottom-left, 3 bottom-right; an empty
     * initial makes that quadrant a default-colored circle.
     */
    public String[] mSelfDrawStrings = new String[4];
    public String[] mEmails = new String[4];

    /**
     * Quadrant bitmaps; onDraw draws one only when the matching initial is also non-empty.
     */
    public Bitmap mContactPhoto1 = null;
    public Bitmap mContactPhoto2 = null;
    public Bitmap mContactPhoto3 = null;
    public Bitmap mContactPhoto4 = null;

    // private vars
    private Paint sSelfContactPaint1;
    private Paint sSelfContactPaint2;
    private Paint sSelfContactPaint3;
    private Paint sSelfContactPaint4;
    /**
     * Fills empty quadrants; anti-aliasing and the default background color are set in initView.
     */
    private Paint sSelfDefaultContactPaint = new Paint();
    private TextPaint textMiniPaint;

    /**
     * Quadrant bounds, created by the first onDraw that needs them from the width and height at
     * that moment and reused afterwards. For a 40px view, rect1 is (0,0,18,18) and rect2 is
     * (22,0,40,18), which leaves a 4px gap between quadrants.
     */
    Rect rect1,rect2,rect3,rect4;
    /**
     * When true, draw adds a 2dp grey ring on top of the content.
     */
    private boolean isDrawCircleBolder;
    public String email;

    /**
     * Creates the four quadrant paints lazily, and only in multi mode. loadAvatars sets
     * mIsMultiAvatar before calling this, so the paints exist before it colors them. They stay
     * null for views that only use single mode.
     */
    private void checkMultiAvatarPaint() {
        if (mIsMultiAvatar) {
            if (sSelfContactPaint1 == null) {
                sSelfContactPaint1 = new Paint();
            }
            if (sSelfContactPaint2 == null) {
                sSelfContactPaint2 = new Paint();
            }
            if (sSelfContactPaint3 == null) {
                sSelfContactPaint3 = new Paint();
            }
            if (sSelfContactPaint4 == null) {
                sSelfContactPaint4 = new Paint();
            }
        }
    }

    /**
     * Clears the avatar cache for the given user id
     */
    public static void clearCache(Context context, String userId) {
        AvatarManager.getInstance(context).clearAccountCache(userId);
    }

    /**
     * Cache lookup only, at the fixed size 40, which matches DEFAULT_AVATAR_DP_SIZE; no load is
     * started.
     */
    public static Bitmap getAvatarCache(Context context, String email) {
        return AvatarManager.getInstance(context).getCachedBitmap(email, 40);
    }

    /**
     * The size picks which cached version is returned: loadAvatar passes its avatarSize and
     * loadAvatars passes 20.
     */
    public static Bitmap getAvatarCache(Context context, int size, String email) {
        return AvatarManager.getInstance(context).getCachedBitmap(email, size);
    }

    public AvatarImageView(Context context) {
        super(context);
        initView();
    }

    /**
     * avatarSize is read as a plain int, while textSize is read as a pixel dimension. A missing or
     * non-positive avatarSize keeps the default of 40.
     */
    private void initAttrs(Context context, AttributeSet attrs) {
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableAttrs.AvatarImageView);
        final int avatarSize = typedArray.getInt(StyleableAttrs.AvatarImageView_avatarSize, -1);
        mTextSize = typedArray.getDimensionPixelSize(StyleableAttrs.AvatarImageView_textSize, -1);

        if (avatarSize > 0) {
            mAvatarSize = avatarSize;
        }

        // Returns the TypedArray after both values are read; no further reads are allowed after
        // this.
        typedArray.recycle();
    }

    public AvatarImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
        initView();
    }

    public AvatarImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttrs(context, attrs);
        initView();
    }

    /**
     * Initialize the general vars and the image view view
     */
    private void initView() {
        // Only the first view ever constructed reads these resources. Application-context
        // resources are used, and later resource changes are not picked up because sInit stays
        // true.
        if (!sInit) {
            Resources re = getContext().getApplicationContext().getResources();
            BIG_TEXT_SIZE = re.getDimensionPixelSize(DimenRes.avatar_text_size);
            // Right shift by one halves the size, for example 28px becomes 14px.
            SMALL_TEXT_SIZE = BIG_TEXT_SIZE >> 1;
            DEFAULT_BG_COLOR = re.getColor(ColorRes2.avatar_default_bg);
            sInit = true;
        }

        textPaint = new TextPaint();
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTextSize(BIG_TEXT_SIZE);
        textPaint.setTypeface(Typeface.DEFAULT);
        textPaint.setAntiAlias(true);
        // An XML textSize overrides BIG_TEXT_SIZE only for the single-avatar paint; quadrant text
        // always uses SMALL_TEXT_SIZE.
        if (mTextSize > 0) {
            textPaint.setTextSize(mTextSize);
        }

        paint = new Paint();
        paint.setAntiAlias(true);

        textMiniPaint = new TextPaint();
        textMiniPaint.setColor(0xFFFFFFFF);
        textMiniPaint.setTextSize(SMALL_TEXT_SIZE);
        textMiniPaint.setTypeface(Typeface.DEFAULT);
        textMiniPaint.setAntiAlias(true);

        sSelfDefaultContactPaint.setAntiAlias(true);
        sSelfDefaultContactPaint.setColor(DEFAULT_BG_COLOR);
    }

    /**
     * Maps an email to a palette color deterministically: it trims, hashes, takes the remainder
     * modulo the palette length, then abs. Taking the remainder before abs keeps the index within
     * 0..14 even for Integer.MIN_VALUE, whose own abs stays negative. Example: a hash of -17 gives
     * -17 % 15 = -2, so the third entry. A null email is treated like an empty one.
     */
    public static int getRandomColor(String email) {
        if (null == email) {
            email = "";
        } else
            email = email.trim();

        int color = Math.abs(email.hashCode() % AVATAR_COLORS.length);
        return Color.parseColor(AVATAR_COLORS[color]);

    }

    /**
     * Affects only later loadAvatar calls that use mAvatarSize; it does not redraw or reload.
     */
    public void setAvatarSize(int avatarSize) {
        this.mAvatarSize = avatarSize;
    }

    /**
     * Text bounds for the single-mode initial, created at the first self-draw from the size at
     * that moment and reused afterwards.
     */
    private Rect targetRect;

    /**
     * Prefers the first char of the name, then of the email, else "". substring(0,1) takes one
     * UTF-16 unit. Example: ("Li Lei", "x@y") gives "L", and (null, "bob@x") gives "b".
     */
    public String buildSelfDrawString(String userName, String email) {
        String s = null;
        if (!TextUtils.isEmpty(userName)) {
            s = userName.substring(0, 1);
        } else if (!TextUtils.isEmpty(email)) {
            s = email.substring(0, 1);
        }
        if (s == null)
            s = "";
        return s;
    }

    /**
     * Same rule for an AddressModel, using alias then address; a null model yields "", which
     * onDraw renders as a default circle.
     */
    public String buildSelfDrawString(AddressModel addressModel) {

        String s = "";
        if (addressModel != null) {
            String userName = addressModel.alias;
            String email = addressModel.address;

            if (!TextUtils.isEmpty(userName)) {
                s = userName.substring(0, 1);
            } else if (!TextUtils.isEmpty(email)) {
                s = email.substring(0, 1);
            }
        }

        return s;

    }

    @Override
    public void draw(Canvas canvas) {
        // The ring is drawn after super.draw, so it sits above the image or the initials.
        super.draw(canvas);
        if(isDrawCircleBolder){
            drawCircle(canvas,2,0xFFC2C9CC);
        }

    }

    /**
     * Scales the dp width by density and shrinks the radius by half the stroke so the stroke stays
     * inside the view. Example: density 2 gives a 4px stroke, and a 40px view gets radius 18
     * centered at (20,20). The center uses getWidth for both axes. A new Paint is created on each
     * call.
     */
    protected void drawCircle(Canvas canvas ,float width,int color){
        float f = getContext().getResources().getDisplayMetrics().density;
        width = width * f;
        float radius = (getWidth() / 2F) - (width / 2);
        Paint mPaint = new Paint();
        mPaint.setColor(color);
        mPaint.setStrokeWidth(width);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setAntiAlias(true);
        canvas.drawCircle(width/2 + radius, width/2+ radius, radius, mPaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        if (!mIsMultiAvatar) {
            if (mIsSelfDraw) {
                int height = getHeight();
                int width = getWidth();
                // Circle centered in the view with radius half the height; its color was set by
                // selfDraw.
                canvas.drawCircle(width / 2, height / 2, height / 2, paint);
                float tw = textPaint.measureText(mSelfDrawString);
                if (targetRect == null) {
                    targetRect = new Rect(0, 0, width, height);
                }
                FontMetricsInt fmi = textPaint.getFontMetricsInt();
                // Centers the text vertically: the text spans fmi.top..fmi.bottom around the
                // baseline. Example: height 40, top -30, bottom 8 gives (40-8-30)/2 = 1, so the
                // baseline is 1+30 = 31 and the glyphs span 1..39.
                int baseline = targetRect.top
                        + (targetRect.bottom - targetRect.top - fmi.bottom + fmi.top) / 2 - fmi.top;
                canvas.drawText(mSelfDrawString, targetRect.centerX() - tw / 2.0f, baseline,
                        textPaint);
            } else {
                // Outside self-draw mode, the normal image or bitmap is drawn.
                super.onDraw(canvas); 
            }
        }else{
            
            // Each quadrant shows its bitmap if present, else a colored circle with its initial,
            // else a default-colored circle.
            int height = getHeight();
            int width = getWidth();
            
            //3.1.1.第一个头像（名字首字母或者头像）渲染
            if (mContactPhoto1!=null&&!TextUtils.isEmpty(mSelfDrawStrings[0])) {
                if(rect1 ==null){
                    rect1=new Rect(0,0, width/2 - 2, height/2 -2);
                }
                // A null source rect draws the whole bitmap scaled into rect1.
                canvas.drawBitmap(mContactPhoto1,null, rect1,null);
                
              //3.1.1如果图片没有，则滑显示成名字
            }else if (!TextUtils.isEmpty(mSelfDrawStrings[0])) {
                //3.1.2 画圆圈
                canvas.drawCircle(width/4 - 1, height/4-1, height/4-1, sSelfContactPaint1);
                //3.1.3 画上名字
                float tw = textMiniPaint.measureText(mSelfDrawStrings[0]);
                // rect1 may be created here when the bitmap branch never ran. Its circle, for a
                // 40px view, is centered at (9,9) with radius 9, covering 0..18 like rect1.
                if (rect1 ==null) {
                    rect1=new Rect(0,0, width/2 - 2, height/2 -2);
                }
                FontMetricsInt fmi = textMiniPaint.getFontMetricsInt();
                // Same centering formula as single mode, but against the quadrant bounds, so the
                // initial sits in its circle.
                int baseline = rect1.top
                        + (rect1.bottom - rect1.top - fmi.bottom + fmi.top) / 2 - fmi.top;
                
                canvas.drawText(mSelfDrawStrings[0], rect1.centerX() - tw / 2.0f, baseline,
                        textMiniPaint);
            //如果名字也没有，就画上空头像    
            } else {
                //3.1.5 画上默认背景色的圆圈
                canvas.drawCircle(width/4 - 1, height/4-1, height/4-1, sSelfDefaultContactPaint);
            }
            
            //3.2.1第二个头像
            if (mContactPhoto2!=null&&!TextUtils.isEmpty(mSelfDrawStrings[1])) {
                if(rect2 ==null){
                    // Top-right quadrant; for a 40px view its circle center is at x = 40/4*3+1 =
                    // 31 with radius 9, spanning 22..40 like rect2.
                    rect2=new Rect(width/2 + 2,0, width, height/2 -2);
                }
                canvas.drawBitmap(mContactPhoto2,null, rect2,null);
            }else if (!TextUtils.isEmpty(mSelfDrawStrings[1])) {
                //3.2.2 画圆圈
                canvas.drawCircle(width/4*3+1, height/4-1, height/4-1, sSelfContactPaint2);
                
                //3.2.3 画上名字
                float tw = textMiniPaint.measureText(mSelfDrawStrings[1]);
                if (rect2 ==null) {
                    rect2=new Rect(width/2 + 2,0, width, height/2 -2);
                }
                FontMetricsInt fmi = textMiniPaint.getFontMetricsInt();
                int baseline = rect2.top
                        + (rect2.bottom - rect2.top - fmi.bottom + fmi.top) / 2 - fmi.top;
                
                canvas.drawText(mSelfDrawStrings[1], rect2.centerX() - tw / 2.0f, baseline,
                        textMiniPaint);
            } else {
                //3.2.5 画上默认背景色的圆圈
                canvas.drawCircle(width/4*3+1, height/4-1, height/4-1, sSelfDefaultContactPaint);
            }
            
            //3.3.1第三个头像（名字首字母或者头像）渲染
            if (mContactPhoto3!=null&&!TextUtils.isEmpty(mSelfDrawStrings[2])) {
                if(rect3 ==null){
                    // Bottom-left quadrant, starting 2px below the vertical midpoint.
                    rect3=new Rect(0,height/2 + 2, width/2 - 2, height);
                }
                canvas.drawBitmap(mContactPhoto3,null, rect3,null);
            }else if (!TextUtils.isEmpty(mSelfDrawStrings[2])) {
                 //3.3.2 画圆圈
                canvas.drawCircle(width/4 -1, height/4*3+1, height/4-1, sSelfContactPaint3);
                //3.3.3 画上名字
                float tw = textMiniPaint.measureText(mSelfDrawStrings[2]);
                if (rect3 ==null) {
                    rect3=new Rect(0, height/2 + 2, width/2 - 2, height);
                }
                FontMetricsInt fmi = textMiniPaint.getFontMetricsInt();
                int baseline = rect3.top
                        + (rect3.bottom - rect3.top - fmi.bottom + fmi.top) / 2 - fmi.top;
               
                canvas.drawText(mSelfDrawStrings[2], rect3.centerX() - tw / 2.0f, baseline,
                        textMiniPaint);
            } else {
                //画上默认背景色的圆圈
                canvas.drawCircle(width/4 - 1, height/4*3+1, height/4-1, sSelfDefaultContactPaint);
            }
            
            //3.4第四个头像（名字首字母或者头像）渲染
            if (mContactPhoto4!=null&&!TextUtils.isEmpty(mSelfDrawStrings[3])) {
                if(rect4 ==null){
                    // Bottom-right quadrant, offset 2px right of and below the midpoint.
                    rect4=new Rect(width/2 + 2, height/2 + 2, width, height);
                }
                canvas.drawBitmap(mContactPhoto4,null, rect4,null);
            }else if (!TextUtils.isEmpty(mSelfDrawStrings[3])) {
                //3.4.1 画圆圈
                canvas.drawCircle(width/4*3+1, height/4*3+1, height/4-1, sSelfContactPaint4);
               //3.4.2 画上名字
                float tw = textMiniPaint.measureText(mSelfDrawStrings[3]);
                if (rect4 ==null) {
                    rect4=new Rect(width/2 + 2, height/2 + 2, width, height);
                }
                FontMetricsInt fmi = textMiniPaint.getFontMetricsInt();
                int baseline = rect4.top
                        + (rect4.bottom - rect4.top - fmi.bottom + fmi.top) / 2 - fmi.top;
                
                canvas.drawText(mSelfDrawStrings[3], rect4.centerX() - tw / 2.0f, baseline,
                        textMiniPaint);
            } else {
                //画上默认背景色的圆圈
                canvas.drawCircle(width/4*3+1, height/4*3+1, height/4-1, sSelfDefaultContactPaint);
            }
        }
        
    }
    /**
     * Change to the self draw, set the contact drawn by the name of the characters drawn
     */
    public void selfDraw(String name, String email) {
        // Enters self-draw mode and colors the circle from the email if it is non-empty, else from
        // the name, so the same email always gets the same color.
        this.email = email;
        mIsSelfDraw = true;
        mSelfDrawString = buildSelfDrawString(name, email);
        paint.setColor(getRandomColor(!TextUtils.isEmpty(email) ? email : name));
        invalidate();
    }

    public void loadAvatar(String accountName, String email, String name, int avatarSize, boolean downloadOnMeet) {
        // Leaves multi mode. The plain tag records which email this view now expects, and async
        // callbacks compare against it.
        mIsMultiAvatar = false;
        setTag(email);

        Bitmap cachedBitmap = getAvatarCache(getContext().getApplicationContext(),
                avatarSize,
                email);
        // On a cache hit the bitmap is shown at once and no load starts; setImageBitmap also
        // clears mIsSelfDraw.
        if (null != cachedBitmap) {
            this.setImageBitmap(cachedBitmap);
            mHasLoadAvatar = true;
            return;
        }

        String displayName = name;
        // For contacts other than the account itself, a non-empty cached display name replaces the
        // given name for the initial.
        if (!TextUtils.equals(accountName, email)) {
            IDisplayNameCache cache = AlimeiSdkProxy.getDisplayNameCache();
            if (cache != null) {
                String dName = cache.getCacheName(email);
                if (!TextUtils.isEmpty(dName)) {
                    displayName = dName;
                }
            }
        }
        mHasLoadAvatar = false;
        // The initials act as a placeholder until a bitmap arrives.
        this.selfDraw(displayName, email);

        // When downloadOnMeet is true, only the placeholder is shown and no async load is started
        // here.
        if (downloadOnMeet) {
            return;
        }

        if (TextUtils.isEmpty(email)) {
            return;
        }

        // A non-positive size falls back to 40 for the async load, though the cache lookup above
        // used the raw value.
        final int size = avatarSize <= 0 ? DEFAULT_AVATAR_DP_SIZE : avatarSize;

        // The listener holds only a weak reference, so a pending load does not keep the view
        // alive.
        AvatarLoadListenerImpl l = new AvatarLoadListenerImpl(this);

        AvatarManager.getInstance(getContext()).loadAvatarAsync(accountName, email, size, l);
    }

    /**
     * Uses the current account name from MailFacade as the account for the lookup.
     */
    public void loadAvatar(String email, String name, boolean downloadOnMeet) {
        mIsMultiAvatar = false;
        loadAvatar(MailFacade.getAccountApi().getCurrentAccountName(), email, name, downloadOnMeet);
    }

    public void loadAvatar(String email, String name) {
        loadAvatar(email, name, false);
    }

    /**
     * Uses mAvatarSize, which comes from XML or setAvatarSize.
     */
    public void loadAvatar(String accountName, String email, String name, boolean downloadOnMeet) {
        loadAvatar(accountName, email, name, mAvatarSize, downloadOnMeet);
    }

    public void loadAvatar(String accountName, String email, String name, int avatarSize) {
        loadAvatar(accountName, email, name, avatarSize, false);
    }

    /**
     * With the switch off this behaves like loadAvatar. With it on, it also requests a display
     * name asynchronously when the email is non-empty, not the current account, and not yet
     * cached.
     */
    public void loadAvatarV2(String email, String name, boolean downloadOnMeet) {
        if (!ConfigSwitches.isContactDisplayUnifyEnabled()) {
            loadAvatar(email, name, downloadOnMeet);
            return;
        }

        this.loadAvatar(email, name, downloadOnMeet);

        if (TextUtils.isEmpty(email)) {
            return;
        }

        if (TextUtils.equals(MailFacade.getAccountApi().getCurrentAccountName(), email)) {
            return;
        }

        IDisplayNameCache cache = AlimeiSdkProxy.getDisplayNameCache();
        if (cache == null) {
            return;
        }

        String displayName = cache.getCacheName(email);
        if (!TextUtils.isEmpty(displayName)) {
            return;
        }

        // The listener redraws the initials only if no photo has loaded and the tag still equals
        // this email.
        AvatarNameListener listener = new AvatarNameListener(this, email);
        cache.obtainTranslateName(email, downloadOnMeet, listener);
    }

    /**
     * A single-entry list delegates to loadAvatar, which resets mIsMultiAvatar to false. Otherwise
     * up to four entries fill the quadrants, later entries are ignored, and an empty list gives
     * four default circles.
     */
    public void loadAvatars(ArrayList<AddressModel> addressList) {
        mIsMultiAvatar = true;
        checkMultiAvatarPaint();
        // 1.如果只有一个地址，显示头像或者姓名
        if(addressList != null && addressList.size()==1){
            loadAvatar(addressList.get(0).address,addressList.get(0).alias);
            return ;
        }else{
            //2.多个地址，数据处理
            mSelfDrawStrings[0] = buildSelfDrawString(addressList.size() > 0 ? addressList.get(0)
                    : null);
            mSelfDrawStrings[1] = buildSelfDrawString(addressList.size() > 1 ? addressList.get(1)
                    : null);
            mSelfDrawStrings[2] = buildSelfDrawString(addressList.size() > 2 ? addressList.get(2)
                    : null);
            mSelfDrawStrings[3] = buildSelfDrawString(addressList.size() > 3 ? addressList.get(3)
                    : null);
            // A null entry yields a null email, which getRandomColor treats like an empty one.
            mEmails[0] = addressList.size() > 0 && addressList.get(0)!=null? addressList.get(0).address : null;
            mEmails[1] = addressList.size() > 1 &&addressList.get(1)!=null? addressList.get(1).address : null;
            mEmails[2] = addressList.size() > 2 &&addressList.get(2)!=null? addressList.get(2).address : null;
            mEmails[3] = addressList.size() > 3 &&addressList.get(3)!=null? addressList.get(3).address : null;
            
            //3.开始画头像和缩写
            sSelfContactPaint1.setAntiAlias(true);
            sSelfContactPaint2.setAntiAlias(true);
            sSelfContactPaint3.setAntiAlias(true);
            sSelfContactPaint4.setAntiAlias(true);
            
            sSelfContactPaint1.setColor(getRandomColor(mEmails[0]));
            sSelfContactPaint2.setColor(getRandomColor(mEmails[1]));
            sSelfContactPaint3.setColor(getRandomColor(mEmails[2]));
            sSelfContactPaint4.setColor(getRandomColor(mEmails[3]));
            // Draws at once with initials; cached or loaded bitmaps trigger further redraws.
            invalidate();
            // 3.1.加载第一个头像
            if (!TextUtils.isEmpty(mSelfDrawStrings[0])) {
                // A per-quadrant tag key records the expected email, so a later loadAvatars with
                // other addresses makes stale callbacks for this quadrant be ignored.
                this.setTag(IdRes.avatar_tag_first, mEmails[0]);
                // Quadrant avatars use size 20 for both cache and load.
                mContactPhoto1 = getAvatarCache(getContext().getApplicationContext(), 20,
                        mEmails[0]);
                if (null != mContactPhoto1) {
                    invalidate();
                } else if (!TextUtils.isEmpty(mEmails[0])) {
                    AvatarManager.LoadCallback listener = new AvatarManager.LoadCallback() {
                        @Override
                        public void onLoadSuccess(Bitmap bitmap, String email) {
                            String tag = (String) AvatarImageView.this.getTag(IdRes.avatar_tag_first);
                            // On a mismatch or a null bitmap, the quadrant keeps showing its
                            // initial.
                            if (tag.equals(email) && null != bitmap) {
                                mContactPhoto1 = bitmap;
                                invalidate();
                            }
                        }
                    };
                    AvatarManager.getInstance(getContext()).loadAvatarAsync(
                            MailFacade.getAccountApi().getCurrentAccountName(), mEmails[0], 20,
                            listener);
                }
            }

            // 加载第二个头像
            if (!TextUtils.isEmpty(mSelfDrawStrings[1])) {
                // The second quadrant follows the same cache, tag and async steps as the first.
                this.setTag(IdRes.avatar_tag_second, mEmails[1]);
                mContactPhoto2 = getAvatarCache(getContext().getApplicationContext(), 20,
                        mEmails[1]);
                if (null != mContactPhoto2) {
                    invalidate();
                } else if (!TextUtils.isEmpty(mEmails[1])) {
                    AvatarManager.LoadCallback listener = new AvatarManager.LoadCallback() {
                        @Override
                        public void onLoadSuccess(Bitmap bitmap, String email) {
                            String tag = (String) AvatarImageView.this.getTag(IdRes.avatar_tag_second);
                            if (tag.equals(email) && null != bitmap) {
                                mContactPhoto2 = bitmap;
                                invalidate();
                            }
                        }
                    };
                    AvatarManager.getInstance(getContext()).loadAvatarAsync(
                            MailFacade.getAccountApi().getCurrentAccountName(), mEmails[1], 20,
                            listener);

                }
            }

            // 加载第三个头像
            if (!TextUtils.isEmpty(mSelfDrawStrings[2])) {
                // The third quadrant follows the same steps.
                this.setTag(IdRes.avatar_tag_third, mEmails[2]);
                mContactPhoto3 = getAvatarCache(getContext().getApplicationContext(), 20,
                        mEmails[2]);
                if (null != mContactPhoto3) {
                    invalidate();
                } else if (!TextUtils.isEmpty(mEmails[2])) {
                    AvatarManager.LoadCallback listener = new AvatarManager.LoadCallback() {

                        @Override
                        public void onLoadSuccess(Bitmap bitmap, String email) {
                            String tag = (String) AvatarImageView.this.getTag(IdRes.avatar_tag_third);
                            if (tag.equals(email) && null != bitmap) {
                                mContactPhoto3 = bitmap;
                                invalidate();
                            }
                        }
                    };
                    AvatarManager.getInstance(getContext()).loadAvatarAsync(
                            MailFacade.getAccountApi().getCurrentAccountName(), mEmails[2], 20,
                            listener);

                }
            }

            // 加载第四个头像
            if (!TextUtils.isEmpty(mSelfDrawStrings[3])) {
                // The fourth quadrant follows the same steps.
                this.setTag(IdRes.avatar_tag_fourth, mEmails[3]);
                mContactPhoto4 = getAvatarCache(getContext().getApplicationContext(), 20,
                        mEmails[3]);
                if (null != mContactPhoto4) {
                    invalidate();
                } else if (!TextUtils.isEmpty(mEmails[3])) {
                    AvatarManager.LoadCallback listener = new AvatarManager.LoadCallback() {
                        @Override
                        public void onLoadSuccess(Bitmap bitmap, String email) {
                            String tag = (String) AvatarImageView.this.getTag(IdRes.avatar_tag_fourth);
                            if (tag.equals(email) && null != bitmap) {
                                mContactPhoto4 = bitmap;
                                invalidate();
                            }
                        }
                    };
                    AvatarManager.getInstance(getContext()).loadAvatarAsync(
                            MailFacade.getAccountApi().getCurrentAccountName(), mEmails[3], 20,
                            listener);

                }
            }

        }
    }

    @Override
    public void setBackground(Drawable background) {
        // Every image and background setter leaves self-draw mode so that onDraw falls back to
        // normal ImageView drawing.
        mIsSelfDraw = false;
        super.setBackground(background);
    }

    @Override
    public void setBackgroundColor(int color) {
        mIsSelfDraw = false;
        super.setBackgroundColor(color);
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
        mIsSelfDraw = false;
        super.setBackgroundDrawable(background);
    }

    @Override
    public void setBackgroundResource(int resid) {
        mIsSelfDraw = false;
        super.setBackgroundResource(resid);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        mIsSelfDraw = false;
        super.setImageBitmap(bm);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        mIsSelfDraw = false;
        super.setImageDrawable(drawable);
    }

    @Override
    public void setImageResource(int resId) {
        mIsSelfDraw = false;
        super.setImageResource(resId);
    }

    /**
     * Handles an async display-name result. It applies the name only when the name is non-empty,
     * the view is still reachable, no photo has loaded, and the view's tag still equals mEmail;
     * then it redraws the initials with the new name.
     */
    public static final class AvatarNameListener extends DisplayNameListener {

        private final WeakReference<AvatarImageView> mAvatarRef;

        AvatarNameListener(AvatarImageView view, String email) {
            super(email);
            mAvatarRef = new WeakReference<AvatarImageView>(view);
        }

        @Override
        public void onSuccess(String displayName) {
            if (TextUtils.isEmpty(displayName)) {
                return;
            }
            AvatarImageView avatarImageView = mAvatarRef.get();
            if (null == avatarImageView) {
                return;
            }

            if (avatarImageView.mHasLoadAvatar) {
                return;
            }

            Object tag = avatarImageView.getTag();
            if (tag instanceof String && TextUtils.equals((String) tag, mEmail)) {
                avatarImageView.selfDraw(displayName, mEmail);
            }
        }

        @Override
        public void onException(AlimeiSdkException exception) {
        }
    }

    /**
     * Handles an async avatar load. It sets the bitmap only when the view is still reachable, its
     * tag equals the loaded email, and the bitmap is non-null. It then marks mHasLoadAvatar so
     * later name results leave the photo alone.
     */
    public static class AvatarLoadListenerImpl implements AvatarManager.LoadCallback {
        private WeakReference<AvatarImageView> avatarImageViewRef;

        public AvatarLoadListenerImpl(AvatarImageView imageView) {
            super();
            avatarImageViewRef = new WeakReference<AvatarImageView>(imageView);
        }

        @Override
        public void onLoadSuccess(Bitmap bitmap, String email) {
            AvatarImageView imageView = getAvatarImageView();
            if (null == imageView) {
                return;
            }

            String tag = (String) imageView.getTag();
            if (null != tag && tag.equals(email)) {
                if (null != bitmap) {
                    imageView.setImageBitmap(bitmap);
                    imageView.mHasLoadAvatar = true;
                }
            }
        }

        private AvatarImageView getAvatarImageView() {
            return avatarImageViewRef.get();
        }
    }

    /**
     * Takes effect at the next draw; no invalidate is issued here.
     */
    public void setDrawCircleBolder(boolean isDrawCircleBolder){
        this.isDrawCircleBolder=isDrawCircleBolder;
    }

    /**
     * Only stores the value; it neither redraws nor reloads.
     */
    public void setEmail(String email) {
        this.email = email;
    }
}
