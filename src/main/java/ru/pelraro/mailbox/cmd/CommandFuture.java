/*
 * Runs a command's code as a FutureTask and hands its outcome to callbacks registered with
 * observe. A callback registered before the end is held with its executor and dispatched by
 * done(); one registered after the end is dispatched at once, and the shared lock on
 * pendingDeliveries means each callback is delivered exactly once. Each delivery reads the outcome
 * with get() and turns it into onDone, onError or onCancelled.
 */
package ru.pelraro.mailbox.cmd;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;

/**
 * A command's code as a Future that hands its outcome to the observers when it ends.
 */
class CommandFuture<T> extends FutureTask<T> implements Command<T> {

    /**
     * Deliveries waiting for the end, each with the context it runs in.
     */
    private final Map<Runnable, Executor> pendingDeliveries = new LinkedHashMap<>();

    CommandFuture(Callable<T> code) {
        super(code);
    }

    @Override
    public void observe(Executor context, final Callback<? super T> callback) {
        Runnable delivery = new Runnable() {
            @Override
            public void run() {
                deliver(callback);
            }
        };
        // FutureTask marks itself done before it calls done(), so under this lock a delivery
        // either joins the map that done() will drain or sees isDone() and runs here.
        synchronized (pendingDeliveries) {
            if (!isDone()) {
                pendingDeliveries.put(delivery, context);
                return;
            }
        }
        // Runs outside the lock, so an executor that runs the delivery inline never holds it.
        context.execute(delivery);
    }

    @Override
    protected void done() {
        Map<Runnable, Executor> deliveries;
        synchronized (pendingDeliveries) {
            // Copied and cleared under the lock, then executed outside it, in registration order.
            deliveries = new LinkedHashMap<>(pendingDeliveries);
            pendingDeliveries.clear();
        }
        for (Map.Entry<Runnable, Executor> delivery : deliveries.entrySet()) {
            delivery.getValue().execute(delivery.getKey());
        }
    }

    private void deliver(Callback<? super T> callback) {
        T result;
        try {
            result = get();
        } catch (CancellationException e) {
            callback.onCancelled();
            return;
        } catch (ExecutionException e) {
            Throwable cause = e.getCause();
            // An Error cause is not an Exception, so the wrapping ExecutionException is passed
            // instead.
            callback.onError(cause instanceof Exception ? (Exception) cause : e);
            return;
        } catch (InterruptedException e) {
            // Restores the interrupt flag and delivers nothing.
            Thread.currentThread().interrupt();
            return;
        }
        callback.onDone(result);
    }
}
