/*
 * Checks PooledScheduler's contract using a scheduler whose pooled objects are simple Dto holders
 * and whose executor runs work inline. The tests check that data set on an obtained object is
 * handled after schedule(), that a scheduled object is handed out again, and that recycling stays
 * within the pool size. Each Dto wraps the Schedulable the scheduler gives it and forwards
 * schedule() to it.
 */
package ru.pelraro.util.log;

import android.test.suitebuilder.annotation.Suppress;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;

import junit.framework.TestCase;

@Suppress
public class PooledSchedulerTest extends TestCase {

    private static final int POOL_SIZE = 10;

    public void testSyntax() {
        new TestableScheduler().obtain().schedule();
    }

    public void testGotRightData() {
        TestableScheduler scheduler = new TestableScheduler();

        Dto dto = scheduler.obtain();
        dto.setData("data");
        dto.schedule();
        scheduler.assertDataHandled("data");
    }

    public void testDtoReused() {
        TestableScheduler scheduler = new TestableScheduler();

        Dto dto = scheduler.obtain();
        dto.schedule();
        assertSame(dto, scheduler.obtain());
    }

    public void testPoolLimit() {
        TestableScheduler scheduler = new TestableScheduler();

        Set<Dto> available = new HashSet<Dto>();
        // Obtains all ten pooled objects, then an eleventh that is expected to fall outside the
        // pool.
        for (int i = 0; i < POOL_SIZE; ++i) {
            available.add(scheduler.obtain());
        }
        Dto unavailable = scheduler.obtain();
        for (Dto dto : available) {
            dto.schedule();
        }
        unavailable.schedule();
        // After everything is scheduled, each of the next ten obtains must return one of the
        // original ten and never the extra object.
        for (int i = 0; i < POOL_SIZE; ++i) {
            Dto dto = scheduler.obtain();
            assertTrue(available.contains(dto));
            assertNotSame(unavailable, dto);
        }
    }

    private class TestableScheduler extends PooledScheduler<Dto> {
        private List<String> mHandledData = new ArrayList<String>();

        protected TestableScheduler() {
            // The executor passed in runs each command on the calling thread before execute
            // returns.
            super(new ImmediateExecutor(), POOL_SIZE);
        }

        @Override
        protected Dto createDto(PooledScheduler.Schedulable schedulable) {
            return new Dto(schedulable);
        }

        @Override
        protected void handle(Dto obj) {
            // Records data in handling order for assertDataHandled.
            mHandledData.add(obj.getData());
        }

        public void assertDataHandled(String... params) {
            junit.framework.Assert.assertEquals(new ArrayList<String>(Arrays.asList(params)), mHandledData);
        }
    }

    private class Dto {
        private final PooledScheduler.Schedulable mSchedulable;
        private String mData;

        private Dto(PooledScheduler.Schedulable schedulable) {
            mSchedulable = schedulable;
        }

        public void schedule() {
            mSchedulable.schedule();
        }

        public void setData(String data) {
            mData = data;
        }

        public String getData() {
            return mData;
        }
    }

    private class ImmediateExecutor implements Executor {
        @Override
        public void execute(Runnable command) {
            command.run();
        }
    }
}
