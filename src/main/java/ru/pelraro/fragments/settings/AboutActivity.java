/*
 * Shows the About links in a RecyclerView that is built in code and set as the whole content view.
 */
package ru.pelraro.fragments.settings;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.my.mail.R;

import ru.pelraro.fragments.utils.LinkListAdapter;

/**
 * About the app: its legal pages, each opened in a browser.
 */
public class AboutActivity extends BaseSettingsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RecyclerView list = new RecyclerView(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        // The link titles and URIs come from two array resources.
        list.setAdapter(new LinkListAdapter(LinkListAdapter.loadLinks(this, R.array.about_link_titles, R.array.about_link_uris),
                android.R.layout.simple_list_item_1, 0));
        setContentView(list);
    }
}
