/*
 * Wraps an AsyncTask so a page can run work in the background and receive callbacks, while the
 * Detachable attach and detach calls swap the page reference. The inner task forwards each of its
 * four callbacks to the overridable methods here. Both fields are transient, so after
 * deserialization the fragment and the task are both null.
 */
package ru.pelraro.ui.attachmentsgallery;

import android.os.AsyncTask;

import ru.pelraro.mailbox.content.Detachable;

/**
 * Background work for a fragment that reports to it only while attached. The AsyncTask itself is
 * not kept when the detachable is saved.
 */
public abstract class AsyncTaskDetachable<Params, Progress, Result, F> implements Detachable<F> {

    private static final long serialVersionUID = 1L;

    /**
     * Null between onDetach and onAttach, so onPostExecute and onCancelled overrides must check
     * getFragment for null.
     */
    private transient F fragment;
    private final transient AsyncTask<Params, Progress, Result> task = new AsyncTask<Params, Progress, Result>() {
        @Override
        protected void onPreExecute() {
            AsyncTaskDetachable.this.onPreExecute();
        }

        @Override
        protected Result doInBackground(Params... params) {
            return AsyncTaskDetachable.this.doInBackground(params);
        }

        @Override
        protected void onPostExecute(Result result) {
            AsyncTaskDetachable.this.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            AsyncTaskDetachable.this.onCancelled();
        }
    };

    /**
     * The fragment passed here is the target until the first detach.
     */
    public AsyncTaskDetachable(F fragment) {
        this.fragment = fragment;
    }

    protected F getFragment() {
        return fragment;
    }

    @Override
    public void onAttach(F target) {
        fragment = target;
    }

    @Override
    public void onDetach() {
        fragment = null;
    }

    public boolean cancel(boolean mayInterruptIfRunning) {
        return task.cancel(mayInterruptIfRunning);
    }

    @SafeVarargs
    public final void execute(Params... params) {
        // An AsyncTask runs only once, so calling execute a second time on the same instance
        // throws.
        task.execute(params);
    }

    protected void onPreExecute() {
    }

    protected abstract Result doInBackground(Params... params);

    protected void onPostExecute(Result result) {
    }

    protected void onCancelled() {
    }
}
