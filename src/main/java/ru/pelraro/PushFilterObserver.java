/*
 * Observes the four push-filter content types (group and item, each as directory and single row);
 * on any change it asks the owning PushController's filter manager to refresh, passing null.
 */
package ru.pelraro;

import ru.pelraro.mailbox.content.impl.ResourceObserver;

public class PushFilterObserver extends ResourceObserver {
    private final PushController owner;

    public PushFilterObserver(PushController owner) {
        super("vnd.android.cursor.dir/vnd.com.my.mailbox.content.push_filter_group",
                "vnd.android.cursor.item/vnd.com.my.mailbox.content.push_filter_group",
                "vnd.android.cursor.dir/vnd.com.my.mailbox.content.push_filter_item",
                "vnd.android.cursor.item/vnd.com.my.mailbox.content.push_filter_item");
        this.owner = owner;
    }

    @Override
    public void onChanged() {
        owner.getFilterManager().refresh(null);
    }
}
