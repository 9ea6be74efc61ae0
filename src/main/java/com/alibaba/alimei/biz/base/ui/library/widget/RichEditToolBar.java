/*
 * Toolbar that drives a RichEditor: taps on the bold, italic, underline and list buttons toggle
 * formatting in the editor, and the font-size switcher cycles through three sizes. The editor
 * reports its decoration back through a listener. That report is posted to MainHandler and shown
 * as activated button states and the switcher label, so the buttons follow the editor's current
 * styles. setRichEditor must be called before any tap, because onClick throws without an editor.
 * The fontSizeIndex field links both directions: taps advance it, editor reports overwrite it, and
 * an unchanged value stops further work.
 */
package com.alibaba.alimei.biz.base.ui.library.widget;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.mail.base.widget.RichEditor;

import app.util2.KeyboardUtils;
import app.util2.ViewUtils2;
import app.util4.MainHandler;
import res.ArrayIds;
import app.webview.ColorIds;
import app.webview.IdRes;
import app.webview.LayoutIds;

import java.util.List;

public class RichEditToolBar extends FrameLayout implements View.OnClickListener {
    private RichEditor richEditor;
    private TextSwitcher fontSizeSwitcher;
    private View menuView;
    private View boldView;
    private View italicView;
    private View underlineView;
    private View unorderedListView;
    private View orderedListView;

    private OnItemClickListener itemClickListener;

    /**
     * Index into fontSizeNames and the three switcher styles (0 small, 1 medium, 2 large). The
     * value -1 means no size has been chosen yet, so the first cycle lands on 0.
     */
    private int fontSizeIndex = -1;
    private String[] fontSizeNames;

    /**
     * Kept in a field so one listener instance is handed to the editor; it only forwards to
     * onDecorationChanged.
     */
    private RichEditor.DecorationChangeListener decorationListener = (decoration, styles, size) -> onDecorationChanged(decoration, styles, size);

    private void onDecorationChanged(String decoration, List<RichEditor.Type> styles, double fontSize) {
        // A null or empty style list is ignored, so such a report never clears the button states
        // or the size label.
        if (styles != null && !styles.isEmpty()) {
            MainHandler.getInstance().post(() -> updateStyles(styles, fontSize));
        }
    }

    /**
     * Each button is activated exactly when its style is in the reported list. The label follows
     * fontSizeIndexFor with applyToEditor false, so the reported size is not sent back to the
     * editor.
     */
    private void updateStyles(List<RichEditor.Type> styles, double fontSize) {
        boldView.setActivated(styles.contains(RichEditor.Type.BOLD));
        italicView.setActivated(styles.contains(RichEditor.Type.ITALIC));
        underlineView.setActivated(styles.contains(RichEditor.Type.UNDERLINE));
        orderedListView.setActivated(styles.contains(RichEditor.Type.ORDEREDLIST));
        unorderedListView.setActivated(styles.contains(RichEditor.Type.UNORDEREDLIST));

        int index = fontSizeIndexFor(fontSize);
        setTextSwitchStyle(index, false);
    }

    public void setRichEditor(RichEditor richEditor) {
        this.richEditor = richEditor;
        richEditor.setOnDecorationChangeListener(decorationListener);
        // Advances from the current index without refreshing the editor. From the initial -1 this
        // gives (-1+1)%3 = 0, and the small size is also sent to the editor. Each later call
        // advances the size once more.
        setTextSwitchStyle(false);
    }

    // Maps the editor's font size to a switcher index; an unknown size keeps the current index.
    private int fontSizeIndexFor(double fontSize) {
        if (fontSize <= 0) {
            return fontSizeIndex;
        }

        if (fontSize >= 24) {
            return 2;
        }

        // Thresholds are inclusive: 24 gives 2, 20 gives 1, and 12 gives 0.
        if (fontSize >= 18) {
            return 1;
        }

        return 0;
    }

    /**
     * Guards onClick: it fails fast with a NullPointerException when no editor has been set.
     */
    private void ensureEditor() {
        if (richEditor == null) {
            throw new NullPointerException("richEidtor can not be null");
        }
    }

    public RichEditToolBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public RichEditToolBar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    /**
     * Views must be inflated before listeners can bind to them, and the font names must be loaded
     * before setRichEditor first sets the label.
     */
    public void initialize() {
        initViews();
        bindClickListeners();
        loadFontSizeNames();
    }

    private void bindClickListeners() {
        menuView.setOnClickListener(this);
        // A tap on the switcher itself matches no branch in onClick and only refreshes the editor;
        // its child TextViews have their own click handler that cycles the size.
        this.fontSizeSwitcher.setOnClickListener(this);
        this.boldView.setOnClickListener(this);
        this.italicView.setOnClickListener(this);
        this.underlineView.setOnClickListener(this);
        this.unorderedListView.setOnClickListener(this);
        this.orderedListView.setOnClickListener(this);
    }

    /**
     * Called after each formatting tap and after a size cycle started by a tap, so the editor has
     * focus and the keyboard is shown.
     */
    public void refreshEditor() {
        richEditor.focusEditor();
        KeyboardUtils.showKeyboard(richEditor);
    }

    private void initViews() {
        // With this as root, the layout is attached to the toolbar and the returned view is the
        // toolbar, so the lookups search the inflated children.
        View view = View.inflate(getContext(), LayoutIds.toolBar, this);

        menuView = ViewUtils2.findView(view, IdRes.menuId);
        fontSizeSwitcher = ViewUtils2.findView(view, IdRes.fontSizeId);
        boldView = ViewUtils2.findView(view, IdRes.boldId);
        italicView = ViewUtils2.findView(view, IdRes.italicId);
        underlineView = ViewUtils2.findView(view, IdRes.underlineId);
        unorderedListView = ViewUtils2.findView(view, IdRes.unorderedListId);
        orderedListView = ViewUtils2.findView(view, IdRes.orderedListId);

        // initialize text switcher
        fontSizeSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                // The switcher asks this factory for each of its two children. Both start with the
                // same base style, and setTextSwitchStyle later restyles whichever child is shown
                // next.
                TextView textView = new TextView(getContext());
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                textView.setTextColor(getResources().getColor(ColorIds.textColor));
                textView.setSingleLine();
                textView.setEllipsize(TextUtils.TruncateAt.END);
                textView.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
                // Clicks land on these children rather than on the switcher, so this handler is
                // what cycles the font size; passing true also refreshes the editor.
                textView.setOnClickListener(v -> onSwitcherClick(v));
                return textView;
            }

            private void onSwitcherClick(View v) {
                setTextSwitchStyle(true);
            }
        });
    }

    private void loadFontSizeNames() {
        fontSizeNames = getResources().getStringArray(ArrayIds.resourceId);
    }

    @Override
    public void onClick(View v) {
        ensureEditor();

        int id = v.getId();
        // The menu tap goes to the outside listener and returns before refreshEditor, so it
        // neither refocuses the editor nor shows the keyboard.
        if (IdRes.menuId == id) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(v);
            }
            return;
        }

        // A toggle only asks the editor to change. The button states update later, when the editor
        // reports its decoration.
        if (IdRes.boldId == id) {
            richEditor.toggleBold();
        } else if (IdRes.italicId == id) {
            richEditor.toggleItalic();
        } else if (IdRes.underlineId == id) {
            richEditor.toggleUnderline();
        } else if (IdRes.orderedListId == id) {
            richEditor.toggleNumbers();
        } else if (IdRes.unorderedListId == id) {
            richEditor.toggleBullets();
        }

        refreshEditor();
    }

    /**
     * An index change sends the matching size and bold state to the editor only when applyToEditor
     * is set; a change that comes from the editor's own decoration report only updates the label.
     * An unchanged index returns early, so nothing is sent twice.
     */
    private void setTextSwitchStyle(int index, boolean applyToEditor) {
        if (this.fontSizeIndex == index) {
            return;
        }
        this.fontSizeIndex = index;

        // getNextView is the child not yet shown. It is styled before setText swaps it in, so the
        // new label appears with its new size and weight.
        TextView textView = (TextView) fontSizeSwitcher.getNextView();
        Paint paint = textView.getPaint();
        // Each index pairs an editor size with a label style: 0 sends 3 unbolded and gets a plain
        // 14sp label, 1 sends 4 bold with 15sp, and 2 sends 5 bold with 18sp.
        if (this.fontSizeIndex == 0) {
            if (applyToEditor) applySmallFont();
            paint.setFakeBoldText(false);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        } else if (2 == this.fontSizeIndex) {
            if (applyToEditor) applyLargeFont();
            paint.setFakeBoldText(true);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        } else if (1 == this.fontSizeIndex) {
            if (applyToEditor) applyMediumFont();
            paint.setFakeBoldText(true);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        }

        // Only 0 to 2 reach this point: a -1 from fontSizeIndexFor equals the current -1 and has
        // already returned above.
        fontSizeSwitcher.setText(fontSizeNames[fontSizeIndex]);
    }

    private void setTextSwitchStyle(boolean apply) {
        if (apply) {
            // With apply set, the editor is focused before the new size is sent to it.
            refreshEditor();
        }
        // Cycles small, medium, large and back to small; from 2, (2+1)%3 = 0.
        int fontSizeIndex = (this.fontSizeIndex + 1) % 3;
        setTextSwitchStyle(fontSizeIndex, true);
    }

    private void applySmallFont() {
        applyFontSize(3, false);
    }

    private void applyMediumFont() {
        applyFontSize(4, true);
    }

    private void applyLargeFont() {
        applyFontSize(5, true);
    }

    /**
     * The medium and large sizes are bold in the editor and the small one is not. Bold is toggled
     * only when boldView's activated state, which follows the editor's last report, differs from
     * what the size needs.
     */
    private void applyFontSize(int size, boolean boldAble) {
        if (boldAble != boldView.isActivated()) {
            richEditor.toggleBold();
        }
        richEditor.setFontSize(size);
    }

    public void setOnRichToolBarItemClick(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Receives taps on the menu button only.
     */
    public interface OnItemClickListener {
        void onItemClick(View v);
    }
}
