/*
 * Robolectric tests of the send flow and of the status bar (snackbar) on the main screen. setUp
 * signs in, takes the DAO of the outgoing queue and opens the main screen. Each test then presses
 * Send in WriteActivity, puts rows straight into the queue, or pushes statuses into ProgressRelay.
 * Robolectric only records service starts, so each test takes the intent the UI started and runs
 * SendMessageService by hand through runServiceOf or runService. Results are read from the bar's
 * text and button, from the fake server's stored messages, and from the row count of the queue.
 */
package ru.pelraro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.my.mail.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.time.Duration;

import ru.pelraro.mailapp.SplashScreenActivity;
import ru.pelraro.mailapp.service.sendmessage.NotificationContext;
import ru.pelraro.mailapp.service.sendmessage.NotificationType;
import ru.pelraro.mailapp.service.sendmessage.SendMessageService;
import ru.pelraro.mailbox.content.SendMessagePersistParamsImpl;
import ru.pelraro.mailbox.content.SendMessageProgressDetachableStatus;
import ru.pelraro.ui.SlideStackActivity;
import ru.pelraro.ui.writemail.WriteActivity;

/**
 * The sending status on the main screen, as the launcher opens it for a signed-in account.
 */
@RunWith(RobolectricTestRunner.class)
public class SendingStatusTest {
    private final MailApplication app = (MailApplication) RuntimeEnvironment.getApplication();
    /**
     * The main-screen activity whose snackbar text() and button() read; replyToNamedSenderIsSent
     * reopens it after changing the mailbox.
     */
    private SlideStackActivity host;
    /**
     * A count of 0 here means a message has left the queue after a successful send.
     */
    private Dao<SendMessagePersistParamsImpl, Integer> queue;

    @Before
    public void setUp() throws Exception {
        FiltersTest.signIn(app, TestMailApplication.LOGIN);
        queue = app.getDataManager().getDao(SendMessagePersistParamsImpl.class);
        host = MainScreenTest.openMainScreen();
    }

    /** A mail written from a mailto link and sent reaches the server; the main screen's bar tells it is sent. */
    @Test
    public void writeScreenSendsMessage() throws Exception {
        // write() has already pressed Send, so the next started service is the send request from
        // this screen.
        WriteActivity write = write("mailto:friend@mailhost.example", "Plans", "See you at noon");
        runServiceOf(shadowOf(app).getNextStartedService());
        ConfigurationTest.await(() -> app.getString(R.string.message_sent_successful).equals(text()));
        assertTrue(write.isFinishing());
        // The first message the store returns is taken as the one just sent.
        JSONObject sent = TestMailApplication.server().getStore().getMessages(TestMailApplication.LOGIN, 500000).get(0);
        assertEquals("friend@mailhost.example", sent.getString("to"));
        assertEquals("See you at noon", sent.getString("body"));
        assertEquals(0, queue.countOf());
    }

    /** The Reply button on a message from a sender with a display name, then Send: the reply lands in Sent. */
    @Test
    public void replyToNamedSenderIsSent() throws Exception {
        // The mailbox is filled and the named message is added before the screen is reopened, so
        // the list shows "Moorings".
        MainScreenTest.fillMailbox();
        TestMailApplication.server().getStore().addMessage(TestMailApplication.LOGIN, new JSONObject().put("id", "q1")
                .put("folder", 0).put("subject", "Moorings").put("from", "quentin@harbor.example")
                .put("from_full", "Quentin Marsh <quentin@harbor.example>"));
        host = MainScreenTest.openMainScreen();
        MainScreenTest.openRow(host, "Moorings");
        host.findViewById(R.id.menu_button).performClick();
        host.findViewById(R.id.menu_reply).performClick();
        Intent reply = shadowOf(host).getNextStartedActivity();
        // Resolving through the package manager shows that the reply intent reaches WriteActivity
        // even if it names no component.
        assertEquals(WriteActivity.class.getName(), app.getPackageManager().resolveActivity(reply, 0).activityInfo.name);
        // Send is pressed with no edits, so recipient and subject come only from the reply: the
        // display name is kept in "to" and the subject gets the "Re: " prefix.
        Robolectric.buildActivity(WriteActivity.class, reply).setup().get().findViewById(R.id.write_send).performClick();
        runServiceOf(shadowOf(app).getNextStartedService());
        ConfigurationTest.await(() -> app.getString(R.string.message_sent_successful).equals(text()));
        JSONObject sent = TestMailApplication.server().getStore().getMessages(TestMailApplication.LOGIN, 500000).get(0);
        assertEquals("Quentin Marsh <quentin@harbor.example>", sent.getString("to"));
        assertEquals("Re: Moorings", sent.getString("subject"));
    }

    /** Retry on a failed send has the send service send the queued message; the bar tells it is sent. */
    @Test
    public void retrySendsQueuedMessage() throws Exception {
        SendMessagePersistParamsImpl message = queued(TestMailApplication.LOGIN, "friend@mailhost.example");
        // Relaying an ERROR status sets up a failed send without running the service.
        relay(new SendMessageProgressDetachableStatus(TestMailApplication.LOGIN, NotificationType.ERROR, message.getId(), 1,
                new NotificationContext(false, false, false, null)));
        assertEquals(app.getString(R.string.sending_error), text());

        runServiceOf(click(R.string.sending_error_btn));
        ConfigurationTest.await(() -> app.getString(R.string.message_sent_successful).equals(text()));
        assertEquals(0, queue.countOf());
        // "Hello" is the subject every row from queued() carries.
        assertEquals("Hello", TestMailApplication.server().getStore().getMessages(TestMailApplication.LOGIN, 500000).get(0).getString("subject"));
    }

    /** The server's refusals: an unknown account is asked to sign in again; an invalid recipient is edited. */
    @Test
    public void refusalsOfferSignInAndEdit() throws Exception {
        // An account unknown to the server, so the send is refused and the bar asks for a new
        // sign-in.
        queued("gone@mailhost.example", "friend@mailhost.example");
        // The retry intent with an account extra runs the service directly, without any bar
        // button.
        runService(new Intent(SendMessageService.ACTION_RETRY_MAIL).putExtra("account", "gone@mailhost.example"));
        ConfigurationTest.await(() -> app.getString(R.string.no_auth, "gone@mailhost.example").equals(text()));
        click(R.string.no_auth_btn);
        Intent signIn = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashScreenActivity.class.getName(), signIn.getComponent().getClassName());
        assertEquals("check_access", signIn.getAction());
        assertEquals("gone@mailhost.example", signIn.getStringExtra("account_login"));

        // "friend" has no domain, so the server refuses it and the bar names the invalid address.
        queued(TestMailApplication.LOGIN, "friend");
        runService(new Intent(SendMessageService.ACTION_RETRY_MAIL).putExtra("account", TestMailApplication.LOGIN));
        ConfigurationTest.await(() -> "Invalid recipient: friend".equals(text()));
        // This button's intent goes to the service, which then opens the editor with ACTION_SENDTO
        // and the rejected address.
        runServiceOf(click(R.string.invalid_recipient_btn));
        ConfigurationTest.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent editor = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, editor.getAction());
        assertEquals("mailto:friend", editor.getDataString());
        WriteActivity write = Robolectric.buildActivity(WriteActivity.class, editor).setup().get();
        assertEquals("Hello", ((EditText) write.findViewById(R.id.write_subject)).getText().toString());
        assertEquals("Hi there", ((EditText) write.findViewById(R.id.write_body)).getText().toString());
        // Only rows for LOGIN are counted; the row queued for the unknown account earlier in this
        // test is not checked.
        assertEquals(0, queue.queryForEq(SendMessagePersistParamsImpl.COL_ACCOUNT, TestMailApplication.LOGIN).size());
    }

    /** With the server out of reach a written mail waits, and Retry is offered; once the server is back, Retry sends it. */
    @Test
    public void unreachableServerOffersRetry() throws Exception {
        // Binding port 0 and closing the socket yields a port that is most likely free, so
        // connections to it are refused.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // The current server address is saved so it can be restored before the retry.
        String server = PreferenceManager.getDefaultSharedPreferences(app).getString("new_mail_api", null);
        // commit() writes synchronously, so the service started next reads the unreachable
        // address.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("new_mail_api", "http://127.0.0.1:" + closedPort).commit();
        write("mailto:friend@mailhost.example", "Hello", "Hi there");
        runServiceOf(shadowOf(app).getNextStartedService());
        ConfigurationTest.await(() -> app.getString(R.string.no_internet_conection).equals(text()));
        // After the failure the message stays queued for the retry.
        assertEquals(1, queue.countOf());

        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("new_mail_api", server).commit();
        runServiceOf(click(R.string.no_internet_conection_btn));
        ConfigurationTest.await(() -> app.getString(R.string.message_sent_successful).equals(text()));
        assertEquals(0, queue.countOf());
    }

    /** A send begun while the bar of a sent mail waits to close keeps its bar. */
    @Test
    public void nextSendKeepsItsBar() throws Exception {
        // The sent bar is set to close after 2000 ms.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("close_snack_bar_delay", 2000).commit();
        NotificationContext mail = new NotificationContext(false, false, false, null);
        // SENT for message 1, then SENDING for message 2, while the close of the first bar is
        // still pending.
        relay(new SendMessageProgressDetachableStatus(TestMailApplication.LOGIN, NotificationType.SENT, 1, 0, mail));
        relay(new SendMessageProgressDetachableStatus(TestMailApplication.LOGIN, NotificationType.SENDING, 2, 1, mail));
        // Sleeping past the 2000 ms delay and then advancing the looper by a second lets the
        // pending close run; the SENDING bar must survive it.
        Thread.sleep(2500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(app.getString(R.string.sending_message), text());
    }

    /** The write screen opened by the mailto link, as typed in, after a click on Send. */
    private WriteActivity write(String mailto, String subject, String body) {
        WriteActivity write = Robolectric.buildActivity(WriteActivity.class, new Intent(Intent.ACTION_SENDTO, Uri.parse(mailto))).setup().get();
        ((EditText) write.findViewById(R.id.write_subject)).setText(subject);
        ((EditText) write.findViewById(R.id.write_body)).setText(body);
        write.findViewById(R.id.write_send).performClick();
        return write;
    }

    private SendMessagePersistParamsImpl queued(String account, String to) throws Exception {
        // Per the assertions below, "Hello" is the subject and "Hi there" the body.
        SendMessagePersistParamsImpl message = new SendMessagePersistParamsImpl(account, to, "", "Hello", "Hi there", "", false);
        queue.create(message);
        return message;
    }

    private void relay(SendMessageProgressDetachableStatus status) {
        Locator.from(app).locate(ProgressRelay.class).setProgress(status);
        // Idling the main looper applies the bar update before the caller reads text().
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text() {
        TextView text = host.findViewById(R.id.snackbar_text);
        // Returns null while no bar is shown.
        return text == null ? null : text.getText().toString();
    }

    private Button button() {
        return host.findViewById(R.id.snackbar_action);
    }

    /** Taps the bar's button, checking its label; gives the intent it sent to the app's service. */
    private Intent click(int label) {
        // Checking the label first makes sure the tap hits the button of the expected status.
        assertEquals(app.getString(label), button().getText().toString());
        button().performClick();
        return shadowOf(app).getNextStartedService();
    }

    private void runServiceOf(Intent intent) {
        // resolveService returns null for an intent no service handles, and the following
        // dereference then throws, failing the test.
        assertEquals(SendMessageService.class.getName(),
                app.getPackageManager().resolveService(intent, 0).serviceInfo.name);
        runService(intent);
    }

    private void runService(Intent intent) {
        // create() followed by startCommand(0, 1), with flags 0 and start id 1, delivers the
        // intent to onStartCommand; tests still await the result because the send may finish
        // later.
        Robolectric.buildService(SendMessageService.class, intent).create().startCommand(0, 1);
    }
}
