package ru.pelraro.util;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

import ru.pelraro.LogSource;
import ru.pelraro.util.log.Event;
import ru.pelraro.util.log.LogHandler;

/**
 * Keeps the newest log lines in memory, at most capacity bytes of them, to be read back as a
 * LogSource.
 */
public class BufferedLogHandler implements LogHandler, LogSource {
    private final long mCapacity;
    private final ArrayDeque<String> mLines = new ArrayDeque<String>();
    private final ArrayDeque<Long> mSizes = new ArrayDeque<Long>();
    private long mSize;

    public BufferedLogHandler(long capacity) {
        mCapacity = capacity;
    }

    @Override
    public synchronized void log(Event event) {
        // The event is reused after this call, so only its text is kept.
        long size = event.getSizeInBytes();
        mLines.add(event.toString());
        mSizes.add(size);
        mSize += size;
        while (mSize > mCapacity && !mLines.isEmpty()) {
            mLines.poll();
            mSize -= mSizes.poll();
        }
    }

    @Override
    public void commit() {
    }

    @Override
    public synchronized List<String> getLines() {
        return new ArrayList<String>(mLines);
    }
}
