package ru.pelraro;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.my.mail.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.pelraro.fragments.adapter.EndlessAdapterWrapper;
import ru.pelraro.fragments.adapter.MailMessagesAdapter;
import ru.pelraro.mailbox.arbiter.DoneObserver;
import ru.pelraro.mailbox.content.MailboxProfile;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.ui.ReadActivity;
import standin.mailapi.MailStore;

/**
 * The message lists: headers from the mail API stand-in, stored, shown and paged.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageListsTest {

    private MailStore store;
    private CommonDataManager dataManager;

    @Before
    public void setUp() throws Exception {
        MailApplication app = (MailApplication) RuntimeEnvironment.getApplication();
        store = TestMailApplication.server().getStore();
        dataManager = app.getDataManager();
        final boolean[] ready = new boolean[1];
        dataManager.addInitializedObserver(new DoneObserver<Object>() {
            @Override
            public void onDone(Object result) {
                ready[0] = true;
            }
        });
        await(ready);
        dataManager.setAccount(new MailboxProfile(TestMailApplication.LOGIN));
    }

    /** The read pager of a folder shows its first page, and its end loads the rest, then no more. */
    @Test
    public void readPagerPagesFolderHeaders() throws Exception {
        for (int i = 1; i <= 25; i++) {
            store.addMessage(TestMailApplication.LOGIN, new JSONObject().put("id", "m" + i).put("folder", 7)
                    .put("subject", "Subject " + i).put("from", "sender" + i + "@mailhost.example").put("date", 1600000000L + i));
        }
        ReadActivity activity = Robolectric.buildActivity(ReadActivity.class,
                new Intent().putExtra(ReadActivity.EXTRA_FOLDER_ID, 7L)).setup().get();
        EndlessAdapterWrapper<MailMessagesAdapter> pager = activity.getPagerController().getHeadersAdapter();
        awaitCount(pager.getWrappedAdapter(), 20);
        assertEquals("Subject 25", pager.getWrappedAdapter().getItem(0).getSubject());
        assertEquals(21, pager.getItemCount());

        RecyclerView view = (RecyclerView) activity.findViewById(R.id.headers_pager);
        view.scrollToPosition(20);
        awaitCount(pager.getWrappedAdapter(), 25);
        assertEquals("Subject 1", pager.getWrappedAdapter().getItem(24).getSubject());
        assertEquals(25, pager.getItemCount());
    }

    private static void awaitCount(RecyclerView.Adapter<?> adapter, int count) throws InterruptedException {
        for (int i = 0; i < 500 && adapter.getItemCount() != count; i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        assertEquals(count, adapter.getItemCount());
    }

    private static void await(boolean[] flag) throws InterruptedException {
        for (int i = 0; i < 500 && !flag[0]; i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(flag[0]);
    }
}
