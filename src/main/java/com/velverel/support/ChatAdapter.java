/*
 * Feeds a list of SupportSessionItem objects to a list widget as chat rows, one row per item. Each
 * row inflates chat_item and caches its four TextViews in a ViewHolder, stored as the view's tag.
 * A speaker of "gm" fills the right-hand pair, and any other speaker fills the left-hand pair. The
 * list is held by reference and can be replaced or appended to, but none of these methods notifies
 * the widget that the data changed.
 */
package com.velverel.support;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velverel.dev.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ChatAdapter extends BaseAdapter {

    /**
     * Starts empty, so getCount returns 0 until items are added or the list is replaced. It must
     * stay non-null, because getCount, getView and addItem all dereference it.
     */
    private List<SupportSessionItem> supportSessionItemList = new ArrayList<>();
    private final LayoutInflater mInflater;
    private Context mContext;

    public ChatAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return supportSessionItemList.size();
    }

    @Override
    public Object getItem(int position) {
        return supportSessionItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is only the position, so an item's id changes when items are inserted before it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no recycled row to reuse. A fresh row is inflated and
        // its holder is attached through setTag, so later reuse can skip the findViewById calls.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.chat_item, null);
            holder.tvContentClient = (TextView) convertView
                    .findViewById(R.id.ChatContentLeft);
            holder.tvTimeClient = (TextView) convertView
                    .findViewById(R.id.DateContentLeft);
            holder.tvContentGm = (TextView) convertView
                    .findViewById(R.id.ChatContentRight);
            holder.tvTimeGm = (TextView) convertView
                    .findViewById(R.id.DateContentRight);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SupportSessionItem supportSessionItem = getSupportSessionItemList()
                .get(position);
        // The check is case-insensitive and null-guarded. For example, "GM" or "Gm" goes to the
        // right-hand pair, while null, an empty string or "user" falls to the left-hand pair.
        if (StringUtils.isNotEmpty(supportSessionItem.getSpeaker())
                && supportSessionItem.getSpeaker().equalsIgnoreCase("gm")) {
            // Both branches set all four visibilities, because a recycled row may still show the
            // other side's views from its last item.
            holder.tvContentClient.setVisibility(View.GONE);
            holder.tvTimeClient.setVisibility(View.GONE);
            holder.tvContentGm.setVisibility(View.VISIBLE);
            holder.tvTimeGm.setVisibility(View.VISIBLE);
            holder.tvContentGm.setText("客服： " + supportSessionItem.getContent());
            holder.tvTimeGm.setText(supportSessionItem.getTime());
        } else {
            // For a non-gm speaker, getTime and getContent still fill the left-hand pair. The
            // content is shown after a fixed prefix.
            holder.tvContentClient.setVisibility(View.VISIBLE);
            holder.tvTimeClient.setVisibility(View.VISIBLE);
            holder.tvContentGm.setVisibility(View.GONE);
            holder.tvTimeGm.setVisibility(View.GONE);
            holder.tvContentClient.setText("我说： " + supportSessionItem.getContent());
            holder.tvTimeClient.setText(supportSessionItem.getTime());
        }

        return convertView;
    }

    static class ViewHolder {
        public TextView tvContentClient;
        public TextView tvTimeClient;
        public TextView tvContentGm;
        public TextView tvTimeGm;
    }

    public List<SupportSessionItem> getSupportSessionItemList() {
        return supportSessionItemList;
    }

    /**
     * The list is stored without copying, so the caller and the adapter share it, and later
     * changes on either side show up in the rows.
     */
    public void setSupportSessionItemList(
            List<SupportSessionItem> supportSessionItemList) {
        this.supportSessionItemList = supportSessionItemList;
    }

    /**
     * Appends to the end of the list only. The rows refresh only when the widget next asks the
     * adapter for views.
     */
    public void addItem(SupportSessionItem supportSessionItem) {
        supportSessionItemList.add(supportSessionItem);
    }

    /**
     * Appends every element of itemList in order; a null itemList throws instead of adding
     * nothing.
     */
    public void addAllItem(List<SupportSessionItem> itemList) {
        getSupportSessionItemList().addAll(itemList);
    }
}
