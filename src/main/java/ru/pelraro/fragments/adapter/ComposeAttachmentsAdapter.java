/*
 * Specializes AttachmentsAdapter for writing a message: attachment holders are built with the
 * remove listener, so each row can be removed, and money rows show only their label.
 */
package ru.pelraro.fragments.adapter;

import android.content.Context;
import android.view.ViewGroup;

import java.util.List;

import ru.pelraro.mailbox.content.AttachMoneyViewModel;

/**
 * The attachments and money transfers of a message being written, each with its delete button.
 */
public class ComposeAttachmentsAdapter extends AttachmentsAdapter {

    public ComposeAttachmentsAdapter(Context context, List<? extends MoneyItem> items, String login, AttachRemoveListener removeListener) {
        super(context, items, login, removeListener);
    }

    @Override
    protected AttachViewBinder.AttachHolder createAttachViewHolder(ViewGroup group) {
        return new AttachViewBinder.AttachHolder(group, getRemoveListener());
    }

    @Override
    void bindMoneyItem(AttachViewBinder.MoneyHolder holder, AttachMoneyViewModel item) {
        // Binding sets only the label; the holder got its remove listener when it was created.
        holder.label.setText(item.getLabel());
    }
}
