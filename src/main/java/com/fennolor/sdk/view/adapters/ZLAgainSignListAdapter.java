/*
 * Backs a list of saved accounts for signing in again. Each row shows an account icon, a display
 * name and a delete icon, all bound to one AccountKey from the list passed in. getView inflates
 * the row layout by resource name, caches its views in a ViewHolder tag, and picks the icon and
 * name through FennoLorSDK.getAccountInfo(). A row tap goes to the ItemClickListener, and a delete
 * tap goes to the ItemDeleteClickListener along with the row position. The adapter removes nothing
 * on a tap; removal happens only when the caller invokes one of the deleteAccountData methods,
 * which edit the shared list and refresh the view.
 */
package com.fennolor.sdk.view.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennolor.sdk.plugin.FennoLorSDK;
import com.fennolor.sdk.util.AccountKey;
import com.fennolor.sdk.util.AccountType;

import java.util.List;

public class ZLAgainSignListAdapter extends BaseAdapter {
    private final Context mContext;
    /**
     * This is the caller's list itself, stored by reference, so removals here change the list the
     * caller holds, and changes the caller makes show up on the next refresh.
     */
    private final List<AccountKey> mAccountData;

    private ItemClickListener mItemClickListener;

    private ItemDeleteClickListener mItemDeleteClickListener;

    public ZLAgainSignListAdapter(Context context, List<AccountKey> data) {
        this.mContext = context;
        this.mAccountData = data;
    }

    /**
     * Null is ignored, so once a listener is set it cannot be cleared through this method;
     * setItemDeleteClickListener behaves the same way.
     */
    public void setItemClickListener(ItemClickListener listener) {
        if (listener != null) {
            mItemClickListener = listener;
        }
    }

    public void setItemDeleteClickListener(ItemDeleteClickListener listener) {
        if (listener != null) {
            mItemDeleteClickListener = listener;
        }
    }

    /**
     * Removes by position only when the index is below the list size, and refreshes the view even
     * when nothing was removed.
     */
    public void deleteAccountData(int index) {
        if (mAccountData != null && mAccountData.size() > index) {
            mAccountData.remove(index);
        }
        notifyDataSetChanged();
    }

    /**
     * Removes only the first entry that equals data by equals() and then stops, so any duplicates
     * further down stay in the list.
     */
    public void deleteAccountData(AccountKey data) {
        if (mAccountData != null && mAccountData.size() > 0) {
            for (int i = 0; i < mAccountData.size(); i++) {
                if (mAccountData.get(i).equals(data)) {
                    mAccountData.remove(i);
                    break;
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mAccountData == null ? 0 : mAccountData.size();
    }

    @Override
    public Object getItem(int position) {
        return mAccountData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        final AccountKey item = mAccountData.get(position);

        if (convertView == null) {
            int resId = mContext.getResources().getIdentifier("zl_common_sdk_again_sign_item", "layout", mContext.getPackageName());
            convertView = LayoutInflater.from(mContext).inflate(resId, parent, false);

            viewHolder = new ViewHolder();
            //获取控件
            viewHolder.accountIcon = convertView.findViewById(mContext.getResources().getIdentifier("zl_sdk_again_sign_item_account_icon", "id", mContext.getPackageName()));
            viewHolder.accountName = convertView.findViewById(mContext.getResources().getIdentifier("zl_sdk_again_sign_item_account_name", "id", mContext.getPackageName()));
            viewHolder.deleteAccount = convertView.findViewById(mContext.getResources().getIdentifier("zl_sdk_again_sign_item_account_delete", "id", mContext.getPackageName()));
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (item != null) {
            String drawableName;
            // A show type of 0 means the icon follows the account type; any other value picks the
            // icon by show type. Either way the returned name is then resolved as a drawable in
            // the app package.
            int showType = FennoLorSDK.getAccountInfo().getShowType(item);
            if (showType == 0) {
                drawableName = AccountType.getUserTypeIconSelect(item.getAccountType());
            } else {
                drawableName = AccountType.getShowTypeIconSelect(showType);
            }
            int imgResId = mContext.getResources().getIdentifier(drawableName, "drawable", mContext.getPackageName());
            viewHolder.accountIcon.setImageResource(imgResId);

            String nickName = FennoLorSDK.getAccountInfo().getShowName(item);
            // For guest accounts, AccountType.guestDesc is appended after the display name.
            if (AccountType.isGuestUser(item.getAccountType())) {
                viewHolder.accountName.setText(new StringBuilder(nickName).append(AccountType.guestDesc));
            } else {
                viewHolder.accountName.setText(nickName);
            }
        }

        // Both click listeners are set again on every bind, because a recycled row would otherwise
        // still report the item and position it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mItemClickListener.itemClick(item);
            }
        });

        viewHolder.deleteAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mItemDeleteClickListener.itemDeleteClick(position, item);
            }
        });

        return convertView;
    }

    public interface ItemClickListener {
        void itemClick(AccountKey accountKey);
    }

    public interface ItemDeleteClickListener {
        void itemDeleteClick(int index, AccountKey accountKey);
    }

    static class ViewHolder {
        ImageView accountIcon;
        TextView accountName;
        ImageView deleteAccount;
    }
}
