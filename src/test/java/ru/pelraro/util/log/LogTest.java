/*
 * Exercises Log end to end by installing a recording handler and comparing the tag and message of
 * each event it receives. The tests cover masking with text and regex constraints, and an e-mail
 * masking expression against plain, URL-encoded and hyphen-encoded addresses. They also check how
 * the LogConfig tag is found on annotated, inherited and overriding local classes. Identity hashes
 * are stripped from tags so expectations stay stable. The handler list, filtering strategy and
 * constraints all live in static state shared across tests.
 */
package ru.pelraro.util.log;

import android.test.suitebuilder.annotation.Suppress;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import junit.framework.TestCase;

/**
 * Marks the class to be left out of generated Android test suites.
 */
@Suppress
public class LogTest extends TestCase {

    private TestableLogHandler mLogHandler;

    @Override
    protected void setUp() throws Exception {
        super.setUp();
        mLogHandler = new TestableLogHandler();
        // Replaces the shared handler list before each test, so only this run's recorder receives
        // events.
        Log.setHandlers(Collections.<LogHandler>singletonList(mLogHandler));
    }

    public void testLogFilterSensitiveData() {
        Log log = Log.getLog(new Object());

        Log.setFilteringEnabled(false);
        log.d("pass=super_pass");
        log.d("id=123&token=123fb0x141");
        mLogHandler.assertEventsLogged(
                event(MAIL_APPLICATION_IDENTITY, "pass=super_pass"),
                event(MAIL_APPLICATION_IDENTITY, "id=123&token=123fb0x141")
        );
        mLogHandler.clear();

        Log.setFilteringEnabled(true);
        // Constraints are added after filtering is enabled so they land on the masking strategy.
        // "super_pass" becomes the default "***", and [^$;]+ swallows the whole token value,
        // giving "token=***".
        Log.addConstraint(Constraints.newTextConstraint("super_pass"));
        Log.addConstraint(Constraints.newRegexpConstraint("token=[^$;]+", "token=***"));

        log.d("pass=super_pass");
        log.d("id=123&token=123fb0x141");
        mLogHandler.assertEventsLogged(
                event(MAIL_APPLICATION_IDENTITY, "pass=***"),
                event(MAIL_APPLICATION_IDENTITY, "id=123&token=***")
        );
    }

    public void testLogMarkingEmailAddresses() {
        final String content = "ru.pelraro.TestClass@4fc85b7, "
                + "correspondents:to:email: alpha.user@mailhost.example, "
                + "name:alpha.user,email: bravouser@post.example, "
                + "name:bravouser,email: cd.user@post.example, "
                + "name:cd.user";

        final String expectedContent = "ru.pelraro.TestClass@4fc85b7, "
                + "correspondents:to:email: alp***@mailhost.example, "
                + "name:alpha.user,email: bra***@post.example, "
                + "name:bravouser,email: cd.***@post.example, "
                + "name:cd.user";

        startTestLogEmailAddresses(content, expectedContent);
    }

    public void testLogMarkingEmailAddressesWithSpecSymbolsSpaceAndAt() {
        // Here group 1 of the expression matches "=" before the first address and "%20" before the
        // second, and %40 serves as the @.
        final String content = "https://ads.example/mobile/33352?"
                + "email=bravouser%40post.example%2C%20alpha.user%40mailhost.example&"
                + "connection=WIFI&memoryUse=33219792&currentTime=498713012694109&"
                + "density=2.0&device=Android&deviceId=9c49b4d60a3a8bf56da9";

        final String expectedContent = "https://ads.example/mobile/33352?"
                + "email=bra***%40post.example%2C%20alp***%40mailhost.example&"
                + "connection=WIFI&memoryUse=33219792&currentTime=498713012694109&"
                + "density=2.0&device=Android&deviceId=9c49b4d60a3a8bf56da9";

        startTestLogEmailAddresses(content, expectedContent);
    }

    public void testLogMarkingEmailAddressesWithSpecSymbolHyphen() {
        // The local part starts at ^ and uses %2d or %2D as hyphens, so only its first three
        // characters, "rep", survive.
        final String content = "reply%2dfe9d15737060047d70%2d342_html%2D149723035"
                + "%2d7003478%2d9246@send.grammarly.com";

        final String expectedContent = "rep***@send.grammarly.com";

        startTestLogEmailAddresses(content, expectedContent);
    }

    private void startTestLogEmailAddresses(String content, String expectedContent) {
        Log log = Log.getLog(new Object());

        Log.setFilteringEnabled(false);
        log.d(content);
        mLogHandler.assertEventsLogged(
                event(MAIL_APPLICATION_IDENTITY, content)
        );
        mLogHandler.clear();

        final String emailRegex = "(%\\w{2}|\\W|^)(([\\w\\-.]|%2[Dd]){3})([\\w\\-.]|%2[Dd])+(%40|@)([\\w\\-]+\\.[A-Za-z]+)";
        final String emailReplacement = "$1$2***$5$6";

        Log.setFilteringEnabled(true);
        // Constraints are keyed by pattern, so when this expression is added again by another
        // test, the first stored copy is kept. The strategy is shared, so constraints added by
        // earlier tests also apply here.
        Log.addConstraint(Constraints.newRegexpConstraint(emailRegex, emailReplacement));

        log.d(content);

        mLogHandler.assertEventsLogged(event(MAIL_APPLICATION_IDENTITY, expectedContent));
    }

    public void testConfigInfoOnObject() {
        Log.getLog(new Object()).i("Test");
        mLogHandler.assertEventsLogged(
                event(MAIL_APPLICATION_IDENTITY, "Test")
        );
    }

    public void testConfigInfoInSimpleCase() {
        @LogConfig(logTag = "A")
        class _A {};
        Log.getLog(new _A()).i("Test");
        mLogHandler.assertEventsLogged(
                event("A@identity", "Test")
        );
    };

    public void testConfigInfoInInherited() {
        @LogConfig(logTag = "A")
        class _A {};
        // _B has no annotation, so findLogData climbs to _A and uses "A".
        class _B extends _A {};

        Log.getLog(new _B()).i("Test");
        mLogHandler.assertEventsLogged(
                event("A@identity", "Test")
        );

    };

    public void testConfigInfoInShadowed() {
        @LogConfig(logTag = "A")
        class _A {};
        class _B extends _A {};
        // _C's own annotation is found before _A's, so "C" wins.
        @LogConfig(logTag = "C")
        class _C extends _B {};

        Log.getLog(new _C()).i("Test");
        mLogHandler.assertEventsLogged(
                event("C@identity", "Test")
        );
    }

    public static final String MAIL_APPLICATION_IDENTITY = Log.DBG_TAG_DEFAULT + "@identity";

    private TestEvent event(String tag, String message) {
        return new TestEvent(tag, message);
    }

    private static class TestEvent {
        private final String mTag;
        private final String mMsg;

        private TestEvent(String aTag, String aMsg) {
            mTag = excludeIdentity(aTag);
            mMsg = aMsg;
        }

        private String excludeIdentity(String aTag) {
            final String result;
            if (aTag.contains("@")) {
                result = aTag.substring(0, aTag.indexOf('@')) + "@identity";
            } else {
                result = aTag;
            }
            return result;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            TestEvent testEvent = (TestEvent) o;

            if (mTag != null ? !mTag.equals(testEvent.mTag) : testEvent.mTag != null)
                return false;
            if (mMsg != null ? !mMsg.equals(testEvent.mMsg) : testEvent.mMsg != null)
                return false;

            return true;
        }

        @Override
        public int hashCode() {
            int result = mTag != null ? mTag.hashCode() : 0;
            result = 31 * result + (mMsg != null ? mMsg.hashCode() : 0);
            return result;
        }

        @Override
        public String toString() {
            return "{" +
                    "tag:" + mTag + ", " +
                    "msg:" + mMsg + "}";
        }
    }

    private class TestableLogHandler implements LogHandler {

        private final List<TestEvent> mEvents = new ArrayList<TestEvent>();

        @Override
        public void log(Event event) {
            // Locked because events may arrive from another thread; assertEventsLogged reads the
            // list under the same lock.
            synchronized (mEvents) {
                mEvents.add(new TestEvent(event.getTag(), event.getMessage()));
            }
        }

        @Override
        public void commit() {}

        public void assertEventsLogged(TestEvent... events) {
            Log.commit();
            synchronized (mEvents) {
                // Compares the toString of both lists, so the count, order, tags and messages must
                // all match.
                junit.framework.Assert.assertEquals(new ArrayList<TestEvent>(Arrays.asList(events)).toString(), mEvents.toString());
            }
        }

        void clear() {
            mEvents.clear();
        }
    }
}
