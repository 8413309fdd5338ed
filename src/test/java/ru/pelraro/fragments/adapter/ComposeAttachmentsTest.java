package ru.pelraro.fragments.adapter;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.my.mail.R;

import ru.pelraro.mailbox.cmd.server.parser.AttachParser;
import ru.pelraro.mailbox.content.AttachMoneyViewModel;
import ru.pelraro.mailbox.content.MailMessageContent;

/**
 * J47: the delete buttons of a message being written remove its attachment and its money transfer.
 */
@RunWith(RobolectricTestRunner.class)
public class ComposeAttachmentsTest {

    @Test
    public void removesAttachmentAndMoney() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<MoneyItem> items = new ArrayList<MoneyItem>(Arrays.asList(
                new AttachParser(activity, new MailMessageContent(), "user@mail.example", "files.mail.example", "prefetch")
                        .parseAttach(new JSONObject().put("PartID", "1").put("FileName", "report.pdf")
                                .put("ContentType", "application/pdf").put("FileSize", "2048")),
                new AttachMoneyViewModel("tx-1", "250", "RUB", "pending")));
        final RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new ComposeAttachmentsAdapter(activity, items, "user@mail.example", new AccountsAdapter.AttachRemoveListener() {
            @Override
            public void onRemove(int position) {
                items.remove(position);
                list.getAdapter().notifyItemRemoved(position);
            }
        }));
        activity.setContentView(list);
        shadowOf(getMainLooper()).idle();
        assertEquals("report.pdf", ((TextView) list.getChildAt(0).findViewById(R.id.attach_name)).getText().toString());
        assertEquals("250 RUB", ((TextView) list.getChildAt(1).findViewById(R.id.attach_name)).getText().toString());

        list.getChildAt(1).findViewById(R.id.attachment_delete_btn).performClick();
        list.getChildAt(0).findViewById(R.id.attachment_delete_btn).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(0, items.size());
    }
}
