/*
 * RecyclerView adapter that shows titled links, one TextView per row. Tapping a row opens its URI
 * with ACTION_VIEW when an activity resolves, and otherwise shows a toast. loadLinks builds items
 * from two parallel string-array resources. Every row uses the single layout and view type given
 * to the constructor.
 */
package ru.pelraro.fragments.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.ArrayRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.my.mail.R;

import java.util.ArrayList;
import java.util.List;

public class LinkListAdapter extends BaseRecyclerAdapter<RecyclerView.ViewHolder> {

    /**
     * Immutable pairing of a display title with the URI it opens.
     */
    public static class LinkItem {
        private final String title;
        private final Uri uri;

        public LinkItem(String title, Uri uri) {
            this.title = title;
            this.uri = uri;
        }

        public Uri getUri() {
            return uri;
        }

        public String getTitle() {
            return title;
        }
    }

    /**
     * Inner class, so each holder is tied to its adapter instance; it listens to clicks on its own
     * TextView.
     */
    public class LinkViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final TextView textView;
        /**
         * Null until bind is first called; a click before then does nothing.
         */
        private LinkItem item;

        public LinkViewHolder(TextView textView) {
            super(textView);
            textView.setOnClickListener(this);
            this.textView = textView;
        }

        public void bind(LinkItem item) {
            this.item = item;
            textView.setText(item.getTitle());
        }

        @Override
        public void onClick(View v) {
            if (item != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(item.getUri());
                // onErrorReturn(null) makes a failed resolution return null, so it ends in the
                // same toast branch as finding no activity.
                ComponentName resolvedActivity = IntentResolver.from(v.getContext())
                        .resolveActivity(intent)
                        .onErrorReturn(null)
                        .execute();
                if (resolvedActivity == null) {
                    Toast.makeText(v.getContext(), R.string.no_browser_to_open_link, Toast.LENGTH_SHORT).show();
                } else {
                    v.getContext().startActivity(intent);
                }
            }
        }
    }

    private final int layoutResId;
    /**
     * The constructor copies the caller's items into this list, so later changes to the caller's
     * list do not reach the adapter.
     */
    private final List<LinkItem> links = new ArrayList<>();
    private final int viewType;

    public LinkListAdapter(List<LinkItem> links, int layoutResId, int viewType) {
        this.links.addAll(links);
        this.layoutResId = layoutResId;
        this.viewType = viewType;
    }

    /**
     * Pairs titles and URIs by index: titles A,B with uris x,y give items (A, x) and (B, y).
     * Arrays of lengths 3 and 2 make checkArrayLengths throw before any item is built.
     */
    public static List<LinkItem> loadLinks(Context context, @ArrayRes int titlesRes, @ArrayRes int urisRes) {
        final String[] titles = context.getResources().getStringArray(titlesRes);
        final String[] uris = context.getResources().getStringArray(urisRes);
        checkArrayLengths(titles, uris);
        List<LinkItem> items = new ArrayList<>(titles.length);
        for (int i = 0; i < titles.length; i++) {
            final String title = titles[i];
            Uri uri = Uri.parse(uris[i]);
            items.add(new LinkItem(title, uri));
        }
        return items;
    }

    private static void checkArrayLengths(String[] titles, String[] uris) {
        // The message reports both lengths, e.g. "Expecting equal array lengths. 3 and 2 are
        // passed".
        if (titles.length != uris.length) {
            throw new IllegalArgumentException(String.format("Expecting equal array lengths. %d and %d are passed",
                    titles.length,
                    uris.length));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // The layout's root must be a TextView, or this cast throws ClassCastException.
        TextView textView = (TextView) inflater.inflate(layoutResId, parent, false);
        return new LinkViewHolder(textView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder builds only LinkViewHolder instances.
        LinkViewHolder linkHolder = (LinkViewHolder) holder;
        linkHolder.bind(getItem(position));
    }

    @Override
    public int getItemCount() {
        return links.size();
    }

    public LinkItem getItem(int position) {
        return links.get(position);
    }

    @Override
    public long getItemId(int position) {
        // LinkItem does not override hashCode, so the id follows object identity: a given item
        // keeps its id, while two items with the same title and URI get different ids.
        return getItem(position).hashCode();
    }

    @Override
    public int getViewType(int position) {
        // Every position reports the constructor's view type; onCreateViewHolder does not look at
        // the type.
        return viewType;
    }
}
