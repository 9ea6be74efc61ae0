/*
 * Feeds a mixed list of account models and plain strings into one adapter. getItemType sorts each
 * item into view type 0 (UserAccountModel) or 1 (anything else). createCreator then turns that
 * type into the matching item creator, which supplies the row layout and binds the item to it.
 */
package account.list;

import android.content.Context;
import android.view.View;

import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.widget.common.AvatarImageView;

import app.adapter.MultiTypeAdapter;
import app.res2.LayoutIds;
import app.res2.ViewIds;
import app.adapter.holder.ViewHolder;
import app.adapter.creator.ItemCreator;

public class AccountListAdapter extends MultiTypeAdapter<Object> {

    public static class TextItemHolder implements ItemCreator<String> {

        private TextItemHolder() {
        }

        @Override
        public int getLayoutId() {
            return LayoutIds.textItem;
        }

        @Override
        public void bind(ViewHolder holder, String text, Object... data) {
            holder.setText(ViewIds.itemText, text);
        }

        @Override
        public View createView(Context context) {
            return null;
        }
    }

    public static class AccountItemHolder implements ItemCreator<UserAccountModel> {

        private AccountItemHolder() {
        }

        @Override
        public int getLayoutId() {
            return LayoutIds.accountItem;
        }

        @Override
        public void bind(ViewHolder holder, UserAccountModel account, Object... data) {
            AvatarImageView ivAvatar = (AvatarImageView) holder.findView(ViewIds.avatar);
            // The avatar is loaded from the account name and nickname, while the row text shows
            // the account name alone.
            ivAvatar.loadAvatar(account.accountName, account.accountName, account.nickName, false);
            holder.setText(ViewIds.accountName, account.accountName);
        }

        @Override
        public View createView(Context context) {
            return null;
        }
    }

    @Override
    protected int getItemType(Object data) {
        // Any item that is not a UserAccountModel falls to type 1, whose creator binds it as a
        // String.
        if (data instanceof UserAccountModel) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public int getViewTypeCount() {
        // Must stay equal to the number of distinct values getItemType returns, here 0 and 1.
        return 2;
    }

    @Override
    protected ItemCreator createCreator(int viewType) {
        // Type 0 pairs with the account row and every other type with the text row, mirroring
        // getItemType.
        if (viewType == 0) {
            return new AccountItemHolder();
        } else {
            return new TextItemHolder();
        }
    }

    public AccountListAdapter(Context context) {
        super(context);
    }
}
