/*
 * Pairs each pooled object with a BoundSchedulable at creation, so the object can schedule itself.
 * A run on the executor calls handle and then recycles the object. obtain and recycle share the
 * deque under its lock, so callers on any thread can take objects.
 */
package ru.pelraro.util.log;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

/**
 * Hands out reusable objects. Scheduling one runs handle() on the executor and then returns the
 * object to the pool, which keeps at most poolSize of them.
 */
public abstract class PooledScheduler<T> {
    private final Executor mExecutor;
    private final int mPoolSize;
    private final ArrayDeque<T> mPool = new ArrayDeque<T>();

    protected PooledScheduler(Executor executor, int poolSize) {
        mExecutor = executor;
        mPoolSize = poolSize;
    }

    protected abstract T createDto(Schedulable schedulable);

    protected abstract void handle(T obj);

    public T obtain() {
        synchronized (mPool) {
            // The pool is checked under the lock, but a new object is built outside it so creation
            // never blocks other threads.
            T pooled = mPool.poll();
            if (pooled != null) {
                return pooled;
            }
        }
        BoundSchedulable schedulable = new BoundSchedulable();
        // The new object stays bound to this schedulable for life; a pooled object comes back
        // already bound.
        schedulable.mDto = createDto(schedulable);
        return schedulable.mDto;
    }

    protected Executor getExecutor() {
        return mExecutor;
    }

    private void recycle(T dto) {
        synchronized (mPool) {
            if (mPool.size() < mPoolSize) {
                // A full pool drops the object; push makes reuse last-in, first-out.
                mPool.push(dto);
            }
        }
    }

    public interface Schedulable {
        void schedule();
    }

    private class BoundSchedulable implements Schedulable, Runnable {
        private T mDto;

        @Override
        public void schedule() {
            mExecutor.execute(this);
        }

        @Override
        public void run() {
            try {
                handle(mDto);
            } finally {
                recycle(mDto);
            }
        }
    }
}
