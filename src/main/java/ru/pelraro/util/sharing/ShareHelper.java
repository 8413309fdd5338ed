/*
 * Renders a PrintDocumentAdapter's output into a PDF file by calling the adapter's layout and
 * write steps directly. writePdf posts the layout call to the main looper. The layout callback
 * opens the file and asks for all pages, and the write callbacks report the outcome. The calling
 * thread blocks on a one-count latch that every outcome path counts down (write finished, write
 * failed, file open error, layout failed). It therefore wakes on the first outcome or when the
 * timeout expires.
 */
package ru.pelraro.util.sharing;

import android.app.Activity;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Writes a rendered page (its print adapter) to a PDF file.
 */
public class ShareHelper {

    /**
     * Bound on the whole layout-and-write cycle. If it expires, writePdf returns false even if the
     * adapter finishes later.
     */
    private static final long TIMEOUT_S = 30;

    private final PrintDocumentAdapter adapter;

    public ShareHelper(Activity activity, PrintDocumentAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Lays the page out on A4 and writes all of it to the file; off the main thread, it waits for
     * the adapter, which runs on the main thread. False when it failed or took too long.
     */
    public boolean writePdf(final File file) throws InterruptedException {
        // Count of one: each of the four outcome callbacks counts it down once, so the await below
        // returns as soon as any of them runs.
        final CountDownLatch done = new CountDownLatch(1);
        // One-element array so the anonymous callbacks can set the result. Only onWriteFinished
        // sets it, so a failure or a timeout leaves it false.
        final boolean[] written = new boolean[1];
        // A4 at 300 dpi in both directions with no margins, passed to the adapter as the new
        // attributes for its layout.
        final PrintAttributes attributes = new PrintAttributes.Builder().setMediaSize(PrintAttributes.MediaSize.ISO_A4)
                .setResolution(new PrintAttributes.Resolution("pdf", "pdf", 300, 300))
                .setMinMargins(PrintAttributes.Margins.NO_MARGINS).build();
        // Posted rather than run inline because the caller blocks on the latch below. If writePdf
        // ran on the main thread, this runnable could not run until the await had timed out.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                adapter.onLayout(null, attributes, new CancellationSignal(), new PrintDocumentAdapter.LayoutResultCallback() {
                    @Override
                    public void onLayoutFinished(PrintDocumentInfo info, boolean changed) {
                        try {
                            // Read-write, created if absent and truncated, so writing a shorter
                            // PDF over an older file leaves none of its old bytes at the end.
                            ParcelFileDescriptor out = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_WRITE
                                    | ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE);
                            adapter.onWrite(new PageRange[]{PageRange.ALL_PAGES}, out, new CancellationSignal(),
                                    new PrintDocumentAdapter.WriteResultCallback() {
                                        @Override
                                        public void onWriteFinished(PageRange[] pages) {
                                            written[0] = true;
                                            done.countDown();
                                        }

                                        @Override
                                        public void onWriteFailed(CharSequence error) {
                                            done.countDown();
                                        }
                                    });
                        } catch (IOException e) {
                            done.countDown();
                        }
                    }

                    @Override
                    public void onLayoutFailed(CharSequence error) {
                        done.countDown();
                    }
                }, new Bundle());
            }
        });
        // await gives false on timeout, so the result is false then. If the latch reached zero,
        // written decides: true only when the write finished.
        return done.await(TIMEOUT_S, TimeUnit.SECONDS) && written[0];
    }
}
