// Stand-in for chatkit (com.stfalcon.chatkit, not served here): the messages list's adapter. It keeps the
// newest message first, puts a date header after the last message of each day, tells the sender's own
// messages (author id equal to senderId) from the others, selects messages on a long click and asks for
// more when the oldest row is shown.
package com.stfalcon.chatkit.messages;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.commons.models.IMessage;
import com.stfalcon.chatkit.utils.DateFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MessagesListAdapter<MESSAGE extends IMessage> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int VIEW_TYPE_DATE_HEADER = 0;

    public interface SelectionListener {
        void onSelectionChanged(int count);
    }

    public interface OnLoadMoreListener {
        void onLoadMore(int page, int totalItemsCount);
    }

    private final String senderId;
    private final MessageHolders holders;
    private final ImageLoader imageLoader;
    /** MESSAGE rows and Date headers, newest first. */
    private final List<Object> items = new ArrayList<>();
    private final Set<String> selectedIds = new HashSet<>();
    private SelectionListener selectionListener;
    private OnLoadMoreListener loadMoreListener;
    private DateFormatter.Formatter dateHeadersFormatter;
    /** Batches added by addToEnd since the last clear. */
    private int pages;

    public MessagesListAdapter(String senderId, MessageHolders holders, ImageLoader imageLoader) {
        this.senderId = senderId;
        this.holders = holders;
        this.imageLoader = imageLoader;
    }

    public void enableSelectionMode(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void setDateHeadersFormatter(DateFormatter.Formatter dateHeadersFormatter) {
        this.dateHeadersFormatter = dateHeadersFormatter;
    }

    public void clear() {
        items.clear();
        selectedIds.clear();
        pages = 0;
        notifyDataSetChanged();
    }

    /** Adds older messages after the ones shown; with reverse, the given list runs oldest to newest. */
    public void addToEnd(List<MESSAGE> messages, boolean reverse) {
        if (messages == null || messages.isEmpty()) return;
        List<MESSAGE> list = new ArrayList<>(messages);
        if (reverse) Collections.reverse(list);
        pages++;
        int last = items.size() - 1;
        if (last >= 0 && items.get(last) instanceof Date
                && DateFormatter.isSameDay((Date) items.get(last), list.get(0).getCreatedAt())) {
            items.remove(last);
        }
        for (int i = 0; i < list.size(); i++) {
            MESSAGE message = list.get(i);
            items.add(message);
            if (i == list.size() - 1 || !DateFormatter.isSameDay(message.getCreatedAt(), list.get(i + 1).getCreatedAt())) {
                items.add(message.getCreatedAt());
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    @SuppressWarnings("unchecked")
    public int getItemViewType(int position) {
        Object item = items.get(position);
        if (item instanceof Date) return VIEW_TYPE_DATE_HEADER;
        MESSAGE message = (MESSAGE) item;
        boolean own = message.getUser() != null && senderId.equals(message.getUser().getId());
        return own ? MessageHolders.VIEW_TYPE_OUTCOMING_TEXT : MessageHolders.VIEW_TYPE_INCOMING_TEXT;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_DATE_HEADER) {
            // Date headers are plain centred TextViews, not chatkit's styled header layout.
            TextView header = new TextView(parent.getContext());
            header.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            header.setGravity(android.view.Gravity.CENTER);
            return new RecyclerView.ViewHolder(header) {
            };
        }
        return holders.create(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object item = items.get(position);
        if (item instanceof Date) {
            Date date = (Date) item;
            String text = dateHeadersFormatter != null ? dateHeadersFormatter.format(date) : null;
            ((TextView) holder.itemView).setText(text != null ? text : DateFormatter.format(date, DateFormatter.Template.STRING_DAY_MONTH_YEAR));
        } else {
            MESSAGE message = (MESSAGE) item;
            MessageHolders.BaseMessageViewHolder<MESSAGE> messageHolder = (MessageHolders.BaseMessageViewHolder<MESSAGE>) holder;
            messageHolder.imageLoader = imageLoader;
            messageHolder.onBind(message);
            holder.itemView.setSelected(selectedIds.contains(message.getId()));
            // Each long click toggles one message here; in chatkit a long click starts selection
            // mode and later plain clicks toggle.
            holder.itemView.setOnLongClickListener(v -> {
                if (selectionListener == null) return false;
                if (!selectedIds.remove(message.getId())) selectedIds.add(message.getId());
                v.setSelected(selectedIds.contains(message.getId()));
                selectionListener.onSelectionChanged(selectedIds.size());
                return true;
            });
        }
        // The listener is asked whenever the oldest row is bound, not from a scroll listener as in
        // chatkit, so rebinding that row asks again.
        if (position == items.size() - 1 && loadMoreListener != null) {
            int messages = 0;
            for (Object it : items) if (!(it instanceof Date)) messages++;
            loadMoreListener.onLoadMore(pages, messages);
        }
    }
}
