/*
 * Gathers int resource ids as static final fields: two literal values and three aliases of R.dimen
 * entries, so callers use these names.
 */
package app.res2;

import com.alibaba.cloudmail.R;

public final class ResourceIds {
	
	public static final int resIdFirst = 2131165368;
	public static final int resIdSecond = 2131165374;

	/** Dimensions of the settings rows. */
	public static final int accountItemPaddingStart = R.dimen.settings_account_item_padding_start;
	public static final int itemPaddingStart = R.dimen.settings_item_padding_start;
	public static final int resIdDefaultActionWidth = R.dimen.settings_swip_action_width;
}
