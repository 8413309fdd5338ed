/*
 * The list's labels are given in a fixed order, and the tapped position chooses the Listener
 * method: 0 copies, 1 shares the item, and anything else searches. The popup closes before the
 * listener runs, so the listener can open other screens without the popup staying on top.
 */
package ru.pelraro.fragments.view;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.my.mail.R;

import ru.pelraro.util.address.ViewHolderItem;

/**
 * The actions on an address bubble, dropped down under it: copy the address, write to it, find
 * the mail from it.
 */
public class BubblePopupWindow extends PopupWindow {

    public BubblePopupWindow(Context context, final ViewHolderItem item, final Listener listener) {
        super(context);
        ListView actions = new ListView(context);
        // The label order must match the positions tested in onItemClick; changing one means
        // changing the other.
        actions.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new String[]{
                context.getString(R.string.action_email_copy),
                context.getString(R.string.action_email_send),
                context.getString(R.string.action_email_find)}));
        actions.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                // Closed first, whichever action follows.
                dismiss();
                if (position == 0) {
                    listener.copyEmail(item.getEmail());
                } else if (position == 1) {
                    listener.onShareItemClick(item);
                } else {
                    // The else branch takes position 2, the only position left.
                    listener.searchFrom(item.getEmail());
                }
            }
        });
        setContentView(actions);
        setWidth(context.getResources().getDimensionPixelSize(R.dimen.bubble_popup_width));
        setHeight(android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable, so the popup gets key events such as Back while it is open.
        setFocusable(true);
        // A touch outside the popup dismisses it.
        setOutsideTouchable(true);
    }

    public interface Listener {
        void copyEmail(String email);

        void onShareItemClick(ViewHolderItem item);

        void searchFrom(String email);
    }
}
