/*
 * Shows each string of the list as one tappable text row, and a tap hands that row's text to the
 * listener. The list is kept as passed in, not copied.
 */
package ru.pelraro.fragments.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.my.mail.R;

import java.util.List;

/**
 * A row of short texts to pick from (the smart replies of a message).
 */
public class SmartRepliesAdapter extends RecyclerView.Adapter<SmartRepliesAdapter.ViewHolder> {

    private final List<String> items;
    private final SmartReplyListener listener;

    public SmartRepliesAdapter(List<String> items, SmartReplyListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.smart_reply_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The final text is captured for the click listener, so a tap reports what this binding
        // shows; a later bind sets a new listener.
        final String text = items.get(position);
        holder.text.setText(text);
        holder.text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called without a null check, so it must be given.
                listener.onSmartReplySelected(text);
            }
        });
    }

    public interface SmartReplyListener {
        void onSmartReplySelected(String smartReply);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView text;

        ViewHolder(View itemView) {
            super(itemView);
            // The cast needs the root view of smart_reply_item to be a TextView; any other root
            // throws ClassCastException here.
            text = (TextView) itemView;
        }
    }
}
