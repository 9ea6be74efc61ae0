/*
 * Drives a title bar whose parts (left and right buttons, title, subtitle, search input, ops
 * container, action view, divider and the bar root) are injected through setters, not created
 * here. Most operations skip a part that was never injected, but applyStyle and setBarBackground
 * need the bar. setActionBarStyle stores the style and applyStyle resolves its resource ids into
 * colors and pixel sizes on every present part. Ops cells are built by createOpsView from that
 * stored style and are filled by bindOpsItem. So the bar, and any part that should be styled, must
 * be injected before setActionBarStyle, and the style must be set before ops items are added.
 */
package ui.actionbar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;

import app.anr.style.ActionBarStyle;
import app.anr.style.MutableStyle;
import app.menu.MenuItem2;
import app.menu.MenuItemClickListener;
import res.R;

import com.alibaba.mail.base.ThrottledClickListener;
import com.alibaba.mail.base.widget.IconFontTextView;

import java.util.List;

/**
 * 标题栏的实现，各子视图通过 setter 注入
 */
public class ActionBarView implements ActionBarController {

	/**
	 * Injected parts; each may stay null, and most methods then do nothing for that part.
	 */
	private IconFontTextView leftButton;
	private IconFontTextView rightButton;
	private ViewGroup opsContainer;
	private TextView title;
	private IconFontTextView subtitle;
	private EditText input;
	private View bar;
	private View actionView;
	private View divider;

	/**
	 * Set only by setActionBarStyle; createOpsView reads it, so adding an ops item before a style
	 * is set dereferences null.
	 */
	private ActionBarStyle style;

	/**
	 * Builds one ops cell from the current style: a state-aware text color, a pixel text size,
	 * equal start and end padding from action_bar_ops_padding and no vertical padding. It is
	 * clickable even when bindOpsItem later attaches no listener.
	 */
	private IconFontTextView createOpsView(Context context) {
		Resources resources = context.getResources();
		ColorStateList textColor = AppCompatResources.getColorStateList(context, style.getOpsTextColor());
		float fontSize = resources.getDimensionPixelSize(style.getOpsTextSize());
		int margin = context.getResources().getDimensionPixelSize(R.dimen.action_bar_ops_padding);

		IconFontTextView opsView = new IconFontTextView(context);
		opsView.setPadding(margin, 0, margin, 0);
		opsView.setClickable(true);
		opsView.setGravity(Gravity.CENTER_VERTICAL);
		opsView.setTextColor(textColor);
		opsView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);

		return opsView;
	}

	/**
	 * Pushes the stored style onto every present part. The bar supplies the context and gets its
	 * background with no null check, so it must be injected first. The left button, subtitle and
	 * right button get color state lists, so enabled and pressed states can look different. The
	 * title, input and divider get one plain color each.
	 */
	private void applyStyle() {
		Context context = bar.getContext();
		Resources resources = context.getResources();
		ActionBarStyle style = this.style;

		TextView leftTitleTextView = this.leftButton;
		if (leftTitleTextView != null) {
			leftTitleTextView.setTextColor(AppCompatResources.getColorStateList(context, style.getLeftButtonTextColor()));
			leftTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(style.getLeftButtonTextSize()));
			leftTitleTextView.setGravity(Gravity.CENTER_VERTICAL);
		}

		TextView mainTitleTextView = this.title;
		if (mainTitleTextView != null) {
			// Resources.getColor returns a single color; for a state-list resource that is only
			// its default color.
			mainTitleTextView.setTextColor(resources.getColor(style.getTitleColor()));
			mainTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(style.getTitleTextSize()));
			mainTitleTextView.setGravity(Gravity.CENTER_VERTICAL);
		}

		TextView subTitleTextView = this.subtitle;
		if (subTitleTextView != null) {
			subTitleTextView.setTextColor(AppCompatResources.getColorStateList(context, style.getSubtitleTextColor()));
			subTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(style.getSubtitleTextSize()));
			subTitleTextView.setGravity(Gravity.CENTER_VERTICAL);
		}

		TextView inputTextView = this.input;
		if (inputTextView != null) {
			inputTextView.setTextColor(resources.getColor(style.getInputTextColor()));
			inputTextView.setHintTextColor(resources.getColor(style.getInputHintColor()));
			inputTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(style.getInputTextSize()));
		}

		this.bar.setBackgroundDrawable(ContextCompat.getDrawable(context, style.getBackground()));

		if (divider != null) {
			divider.setBackgroundColor(resources.getColor(style.getDividerColor()));
			// The style hides the divider with GONE, which removes its space, unlike
			// setDividerVisible.
			divider.setVisibility(style.isDividerShown() ? View.VISIBLE : View.GONE);
		}

		TextView endTitleTextView = this.rightButton;
		if (endTitleTextView != null) {
			endTitleTextView.setTextColor(AppCompatResources.getColorStateList(context, style.getRightButtonTextColor()));
			endTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(style.getRightButtonTextSize()));
			endTitleTextView.setGravity(Gravity.CENTER_VERTICAL);
		}
	}

	/**
	 * 设置更新左上角标题栏位的文本
	 *
	 * @param text 文本
	 */
	public void setLeftText(String text) {
		if (leftButton != null) {
			leftButton.setText(text);
		}
	}

	/**
	 * 展示顶部标题栏
	 */
	public void showBar() {
		if (this.bar != null) {
			this.bar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 设置副标题是否可见
	 *
	 * @param visible 是否可见
	 */
	public void setSubtitleVisible(boolean visible) {
		if (subtitle != null) {
			subtitle.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * 设置分割线是否可见
	 *
	 * @param visible 是否可见
	 */
	public void setDividerVisible(boolean visible) {
		// INVISIBLE keeps the divider's layout space, whereas setDividerShown and applyStyle use
		// GONE and collapse it.
		if (divider != null) {
			divider.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		}
	}

	/**
	 * 设置左上角标题栏位是否可见
	 *
	 * @param visible 是否可见
	 */
	public void setLeftButtonVisible(boolean visible) {
		if (leftButton != null) {
			leftButton.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * 设置指定index的ops view的字体大小
	 *
	 * @param index 指定的index
	 * @param size  字体大小(px)
	 */
	public void setOpsItemTextSize(int index, int size) {
		// Like the other index-based ops methods: does nothing without a container and throws for
		// an index outside [0, child count). With 3 cells, index 3 throws and index 2 is the last
		// one.
		if (opsContainer == null) {
			return;
		}

		int count = opsContainer.getChildCount();
		if (index < 0 || index >= count) {
			throw new IllegalArgumentException("position can not be negative or can not large than ops count, position: " + index + ", count: " + count);
		}

		// The cast assumes every child is an IconFontTextView, which holds for cells added by
		// addOpsItem.
		IconFontTextView item = (IconFontTextView) opsContainer.getChildAt(index);
		if (item != null) {
			item.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		}
	}

	/**
	 * 设置指定index的ops view
	 *
	 * @param index    index
	 * @param item     item
	 * @param listener 点击事件监听器
	 */
	public void setOpsItem(int index, MenuItem2 item, MenuItemClickListener<View> listener) {
		if (opsContainer == null) {
			return;
		}

		int count = opsContainer.getChildCount();
		if (index < 0 || index >= count) {
			throw new IllegalArgumentException("position can not be negative or can not large than ops count, position: " + index + ", count: " + count);
		}

		IconFontTextView opsView = (IconFontTextView) opsContainer.getChildAt(index);
		// Reuses the existing cell, so only its text and listener change; the style-derived color,
		// size and padding stay.
		bindOpsItem(opsView, item, listener);
	}

	/**
	 * 设置指定index的ops view的字体颜色
	 *
	 * @param index index
	 * @param color 字体颜色
	 */
	public void setOpsItemColor(int index, int color) {
		if (opsContainer == null) {
			return;
		}

		int count = opsContainer.getChildCount();
		if (index < 0 || index >= count) {
			throw new IllegalArgumentException("position can not be negative or can not large than ops count, position: " + index + ", count: " + count);
		}

		IconFontTextView childAt = (IconFontTextView) opsContainer.getChildAt(index);
		// Takes an ARGB int, not a resource id, and replaces the cell's state list with one color,
		// so enabled and disabled cells then look the same.
		childAt.setTextColor(color);
	}

	/**
	 * 设置指定index的ops view的textColor
	 *
	 * @param index     index
	 * @param textColor 字体色
	 */
	public void setOpsItemTextColor(int index, ColorStateList textColor) {
		if (opsContainer == null) {
			return;
		}

		int count = opsContainer.getChildCount();
		if (index < 0 || index >= count) {
			throw new IllegalArgumentException("position can not be negative or can not large than ops count, position: " + index + ", count: " + count);
		}

		IconFontTextView childAt = (IconFontTextView) opsContainer.getChildAt(index);
		// Keeps per-state colors, unlike setOpsItemColor.
		childAt.setTextColor(textColor);
	}

	/**
	 * 添加搜索框输入监听器
	 *
	 * @param watcher 搜索框输入监听器
	 */
	public void addInputWatcher(TextWatcher watcher) {
		if (this.input != null) {
			// Watchers accumulate; remove one by passing the same instance to removeInputWatcher.
			this.input.addTextChangedListener(watcher);
		}
	}

	/**
	 * 添加op item
	 *
	 * @param item     item
	 * @param listener 点击事件监听器
	 */
	@Override
	public void addOpsItem(MenuItem2 item, MenuItemClickListener<View> listener) {
		if (opsContainer == null) {
			return;
		}

		IconFontTextView opsView = createOpsView(opsContainer.getContext());
		// Each cell is as wide as its text and fills the container's height.
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		opsContainer.addView(opsView, layoutParams);

		// The cell is added before binding, so an item with no icon, icon text or title still
		// occupies a slot and later indexes stay aligned with the item list.
		bindOpsItem(opsView, item, listener);
	}

	/**
	 * 添加op item集合
	 *
	 * @param items    items
	 * @param listener 点击事件监听器
	 */
	@Override
	public void addOpsItems(List<MenuItem2> items, MenuItemClickListener<View> listener) {
		if (opsContainer == null || items == null || items.isEmpty()) {
			return;
		}

		// Appends after any existing cells; use setOpsItems to replace them instead.
		for (int i = 0, size = items.size(); i < size; i++) {
			addOpsItem(items.get(i), listener);
		}
	}

	/**
	 * 设置副标题是否可点击
	 *
	 * @param enabled 是否可点击
	 */
	public void setSubtitleEnabled(boolean enabled) {
		if (subtitle != null) {
			subtitle.setEnabled(enabled);
		}
	}

	/**
	 * 设置左上角按钮是否可用
	 *
	 * @param enabled 是否可用
	 */
	public void setLeftButtonEnabled(boolean enabled) {
		if (leftButton != null) {
			leftButton.setEnabled(enabled);
		}
	}

	/**
	 * 禁用指定index的ops view
	 *
	 * @param index    指定的index
	 */
	@Override
	public void disableOpsItem(int index) {
		if (opsContainer == null) {
			return;
		}

		int count = opsContainer.getChildCount();
		if (index < 0 || index >= count) {
			throw new IllegalArgumentException("position can not be negative or can not large than ops count, position: " + index + ", count: " + count);
		}

		View item = opsContainer.getChildAt(index);
		item.setEnabled(false);
	}

	/**
	 * 启用指定index的ops view
	 *
	 * @param index 指定的index
	 */
	@Override
	public void enableOpsItem(int index) {
		if (opsContainer == null) {
			return;
		}

		int count = opsContainer.getChildCount();
		if (index < 0 || index >= count) {
			throw new IllegalArgumentException("position can not be negative or can not large than ops count, position: " + index + ", count: " + count);
		}

		View item = opsContainer.getChildAt(index);
		item.setEnabled(true);
	}

	/**
	 * 设置右上角按钮是否可用
	 *
	 * @param enable 右上角按钮是否可用
	 */
	@Override
	public void enableRightButton(boolean enable) {
		if (rightButton != null) {
			rightButton.setEnabled(enable);
		}
	}

	/**
	 * 隐藏顶部标题栏
	 */
	public void hideBar() {
		if (this.bar != null) {
			this.bar.setVisibility(View.GONE);
		}
	}

	/**
	 * 移除搜索框输入监听器
	 *
	 * @param watcher 搜索框输入监听器
	 */
	public void removeInputWatcher(TextWatcher watcher) {
		if (this.input != null) {
			this.input.removeTextChangedListener(watcher);
		}

	}

	/**
	 * 设置背景色
	 *
	 * @param color 背景色颜色
	 */
	public void setBarColor(int color) {
		// Gives the divider the bar's own color, so it blends into the background until
		// setDividerColor or applyStyle changes it. The bar must be injected.
		setBarBackground(new ColorDrawable(color));
		if (divider != null) {
			divider.setBackgroundColor(color);
		}
	}

	/**
	 * 设置分割线是否显示
	 *
	 * @param shown 是否显示分割线
	 */
	public void setDividerShown(boolean shown) {
		if (divider != null) {
			divider.setVisibility(shown ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * 设置副标题字符
	 *
	 * @param textRes 字符串资源
	 */
	public void setSubtitle(int textRes) {
		if (subtitle != null) {
			subtitle.setText(textRes);
		}
	}

	/**
	 * 设置副标题字符
	 *
	 * @param title 字符串
	 */
	public void setSubtitle(String title) {
		if (subtitle != null) {
			subtitle.setText(title);
		}
	}

	/**
	 * 设置动作视图的点击监听器
	 *
	 * @param clickListener 点击监听器
	 */
	public void setActionClickListener(View.OnClickListener clickListener) {
		if (actionView != null) {
			// Even a null listener installs the throttled wrapper, so the view becomes clickable
			// and a click just does nothing.
			actionView.setOnClickListener(new ThrottledClickListener() {
				@Override
				public void onThrottledClick(View v) {
					if (clickListener != null) {
						clickListener.onClick(v);
					}
				}
			});
		}
	}

	/**
	 * 设置样式
	 *
	 * @param style 样式
	 */
	@Override
	public void setActionBarStyle(ActionBarStyle style) {
		// A MutableStyle is stored as its clone, so later changes to the caller's object are not
		// read here; other styles are stored as passed. It is applied at once, so the bar must
		// already be injected.
		this.style = style instanceof MutableStyle ? (ActionBarStyle) ((MutableStyle) style).clone() : style;
		applyStyle();
	}

	/**
	 * 设置左上角标题栏位的文本
	 *
	 * @param textRes 文本资源
	 */
	@Override
	public void setLeftButton(int textRes) {
		if (leftButton != null) {
			leftButton.setText(textRes);
		}
	}

	/**
	 * 绑定左上角点击事件
	 *
	 * @param clickListener 点击监听器
	 */
	@Override
	public void setLeftClickListener(View.OnClickListener clickListener) {
		if (leftButton != null) {
			leftButton.setOnClickListener(new ThrottledClickListener() {
				@Override
				public void onThrottledClick(View v) {
					if (clickListener != null) {
						clickListener.onClick(v);
					}
				}
			});
		}
	}

	/**
	 * 绑定或则更新items
	 *
	 * @param items    items
	 * @param listener 点击事件监听器
	 */
	@Override
	public void setOpsItems(List<MenuItem2> items, MenuItemClickListener<View> listener) {
		// Reconciles the container with the list, reusing cells. With 5 cells and 3 items, minSize
		// is 3: cells 0 to 2 are rebound and cells 3 and 4 are removed. With 2 cells and 4 items,
		// cells 0 and 1 are rebound and items 2 and 3 are appended. A null or empty list removes
		// every cell.
		if (opsContainer == null) {
			return;
		}

		if (items == null || items.isEmpty()) {
			opsContainer.removeAllViews();
			return;
		}

		int size = items.size();
		int count = opsContainer.getChildCount();
		int minSize = count > size ? size : count;

		// 两者交集直接刷新数据
		for (int i = 0; i < minSize; i++) {
			IconFontTextView opsView = (IconFontTextView) opsContainer.getChildAt(i);
			bindOpsItem(opsView, items.get(i), listener);
		}

		if (count > minSize) {
			// 移除多余的
			opsContainer.removeViews(minSize, count - minSize);
		} else {
			// 添加新增的
			for (int i = minSize; i < size; i++) {
				addOpsItem(items.get(i), listener);
			}
		}
	}

	/**
	 * 设置右上角标题栏位的文本
	 *
	 * @param textRes 文本资源
	 */
	@Override
	public void setRightButton(int textRes) {
		if (rightButton != null) {
			rightButton.setText(textRes);
		}
	}

	/**
	 * 绑定右上角点击事件
	 *
	 * @param clickListener 点击监听器
	 */
	@Override
	public void setRightClickListener(View.OnClickListener clickListener) {
		if (rightButton != null) {
			rightButton.setOnClickListener(new ThrottledClickListener() {
				@Override
				public void onThrottledClick(View v) {
					if (clickListener != null) {
						clickListener.onClick(v);
					}
				}
			});
		}
	}

	/**
	 * 设置主标题字符
	 *
	 * @param title 字符串
	 */
	@Override
	public void setTitle(String title) {
		if (this.title != null) {
			this.title.setText(title);
		}
	}

	/**
	 * 显示ops视图，显示时隐藏右上角按钮
	 *
	 * @param show 是否显示ops视图
	 */
	@Override
	public void showOpsView(boolean show) {
		if (opsContainer != null) {
			opsContainer.setVisibility(show ? View.VISIBLE : View.GONE);
			if (rightButton != null) {
				// Showing ops forces the right button GONE; hiding ops leaves the right button's
				// visibility unchanged.
				rightButton.setVisibility(show ? View.GONE : rightButton.getVisibility());
			}
		}
	}

	/**
	 * 显示右上角按钮，显示时隐藏ops视图
	 *
	 * @param show 是否显示右上角按钮
	 */
	@Override
	public void showRightButton(boolean show) {
		if (rightButton != null) {
			rightButton.setVisibility(show ? View.VISIBLE : View.GONE);
			if (opsContainer != null) {
				// Mirrors showOpsView: showing the button hides the ops container, and hiding it
				// leaves the container as it is.
				opsContainer.setVisibility(show ? View.GONE : opsContainer.getVisibility());
			}
		}
	}

	/**
	 * 设置主标题字符
	 *
	 * @param textRes 字符串资源
	 */
	@Override
	public void setTitle(int textRes) {
		if (title != null) {
			title.setText(textRes);
		}
	}

	/**
	 * 设置分割线颜色
	 *
	 * @param color 颜色
	 */
	public void setDividerColor(int color) {
		if (divider != null) {
			divider.setBackgroundColor(color);
		}
	}

	public void setInputHint(int textRes) {
		if (input != null) {
			input.setHint(textRes);
		}
	}

	public void setInputHint(String text) {
		if (input != null) {
			input.setHint(text);
		}
	}

	/**
	 * Replacing the text fires any watchers added through addInputWatcher.
	 */
	public void setInputText(int textRes) {
		if (input != null) {
			input.setText(textRes);
		}
	}

	public void setInputText(String text) {
		if (input != null) {
			input.setText(text);
		}
	}

	/**
	 * 设置右上角标题栏位的文本
	 *
	 * @param text 文本
	 */
	@Override
	public void setRightButton(String text) {
		if (rightButton != null) {
			rightButton.setText(text);
		}
	}

	/**
	 * Injection setters only store the reference and apply no style; call setActionBarStyle
	 * afterwards for the new part to be styled.
	 */
	public void setInputField(EditText input) {
		this.input = input;
	}

	/**
	 * 设置左上角按钮
	 * @param button 左上角按钮
	 */
	public void setLeftButtonView(IconFontTextView button) {
		leftButton = button;
	}

	/**
	 * 设置OPs容器
	 * @param opsContainer OPs容器
	 */
	public void setOpsContainer(ViewGroup opsContainer) {
		this.opsContainer = opsContainer;
	}

	/**
	 * 设置右上角按钮
	 * @param button 右上角按钮
	 */
	public void setRightButtonView(IconFontTextView button) {
		rightButton = button;
	}

	/**
	 * 设置动作视图
	 * @param actionView 动作视图
	 */
	public void setActionView(View actionView) {
		this.actionView = actionView;
	}

	/**
	 * 设置主标题视图
	 * @param title 主标题视图
	 */
	public void setTitleView(TextView title) {
		this.title = title;
	}

	/**
	 * 获取顶部标题栏
	 * @return 顶部标题栏
	 */
	public View getBar() {
		// Returns null until setBar has been called.
		return bar;
	}

	/**
	 * 获取搜索框输入视图
	 * @return 搜索框输入视图
	 */
	public EditText getInputField() {
		return input;
	}

	/**
	 * 获取左上角文本视图
	 * @return 左上角文本视图
	 */
	public IconFontTextView getLeftButton() {
		return leftButton;
	}

	/**
	 * 获取Ops容器
	 * @return Ops容器
	 */
	public ViewGroup getOpsContainer() {
		return opsContainer;
	}

	/**
	 * 获取主标题视图
	 * @return 主标题视图
	 */
	public TextView getTitleView() {
		return title;
	}

	/**
	 * 设置顶部标题栏的背景
	 *
	 * @param drawable drawable
	 */
	public void setBarBackground(Drawable drawable) {
		// Has no null check, so setBar must come first; it also backs setBarColor.
		this.bar.setBackground(drawable);
	}

	/**
	 * 设置顶部标题栏
	 * @param bar 顶部标题栏
	 */
	public void setBar(View bar) {
		this.bar = bar;
	}

	/**
	 * Chooses the cell text by priority: an icon resource id above zero, else non-empty icon text,
	 * else the title. For example, an id of 0, empty icon text and the title "Edit" shows "Edit".
	 * If all three are empty, it returns without touching the cell, so a reused cell keeps its old
	 * text and listener. A null listener also leaves any earlier listener in place. A click passes
	 * both the item and the clicked view to the listener.
	 */
	private void bindOpsItem(IconFontTextView opsView, final MenuItem2 item, final MenuItemClickListener<View> listener) {
		final int iconRes = item.getIconResId();
		final String iconText = item.getText();
		final String text = item.getTitle();
		if (iconRes <= 0 && TextUtils.isEmpty(iconText) && TextUtils.isEmpty(text)) {
			return;
		}
		if (iconRes > 0) {
			opsView.setText(iconRes);
		} else if (!TextUtils.isEmpty(iconText)) {
			opsView.setText(iconText);
		} else {
			opsView.setText(text);
		}

		if (listener != null) {
			opsView.setOnClickListener(new ThrottledClickListener() {
				@Override
				public void onThrottledClick(View v) {
					listener.onMenuItemClick(item, v);
				}
			});
		}
	}

	/**
	 * 设置副标题视图
	 * @param subtitle 副标题视图
	 */
	public void setSubtitleView(IconFontTextView subtitle) {
		this.subtitle = subtitle;
	}

	/**
	 * 设置分割线
	 * @param divider 分割线
	 */
	public void setDivider(View divider) {
		this.divider = divider;
	}
}
