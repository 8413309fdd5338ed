/*
 * Shows a message's attachments in a swipeable pager that opens on the one tapped. onCreate fills
 * the pager with empty slots for the count given in the intent and puts the tapped holder at its
 * position. When more than one attachment is expected, it reads the message content and swaps in a
 * holder for each attachment. The current page is found by its visible hint and provides the
 * immersive effect, the options menu and the Back handling. A page change drops the effect,
 * restores every page's image and rebuilds the menu.
 */
package ru.pelraro.ui.attachmentsgallery;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.my.mail.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.pelraro.mailbox.cmd.CommandCallback;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.mailbox.cmd.database.SelectMailContent;
import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.Attach;
import ru.pelraro.mailbox.content.MailMessageContent;
import ru.pelraro.ui.BackPressHandler;
import ru.pelraro.ui.BaseMailActivity;
import ru.pelraro.util.immerse.ImmerseEffect;

/**
 * The full-screen gallery of a message's attachments. It opens on the attachment tapped on the
 * mail screen, with loading pages for the others until the message's attachments are read.
 */
public class AttachmentGalleryActivity extends BaseMailActivity implements AttachFragment.ImmerseEffectHolder {

    private ViewPager pager;
    private AttachPagerAdapter adapter;
    /**
     * The immersive effect of the current page: made on first request in getEffect, then exited
     * and cleared on each page change so the next page supplies its own.
     */
    private ImmerseEffect effect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.attachment_gallery);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(null);
        final AttachPagerAdapter.AttachHolder opened = (AttachPagerAdapter.AttachHolder) getIntent().getSerializableExtra("visible_attachments");
        // The count is at least one and the position stays inside it: a count of 3 with position 5
        // opens on slot 2.
        int count = Math.max(1, getIntent().getIntExtra("attachments_count", 1));
        int position = Math.min(getIntent().getIntExtra("current_visible_attach_position", 0), count - 1);
        // Every slot but the opened one stays null, which the adapter shows as a loading page
        // until loadAttachments replaces the list.
        List<AttachPagerAdapter.AttachHolder> holders = new ArrayList<>(Collections.<AttachPagerAdapter.AttachHolder>nCopies(count, null));
        holders.set(position, opened);
        // Every image page gets the intent's whole extras bundle as the base of its arguments.
        adapter = new AttachPagerAdapter(getSupportFragmentManager(), getIntent().getExtras(), holders);
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(adapter);
        // No smooth scroll, so the gallery opens straight on the tapped slot.
        pager.setCurrentItem(position, false);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The effect belonged to the page left behind; clearing it lets getEffect take the
                // new page's effect.
                if (effect != null) {
                    effect.exit(false);
                    effect = null;
                }
                // restoreImage is called on every attachment page the fragment manager holds, not
                // only the newly selected one.
                for (Fragment page : getSupportFragmentManager().getFragments()) {
                    if (page instanceof AttachFragment) {
                        ((AttachFragment) page).restoreImage();
                    }
                }
                // The menu depends on the current page, so onCreateOptionsMenu runs again for it.
                supportInvalidateOptionsMenu();
            }
        });
        // With a single attachment, the opened holder is the whole gallery and nothing is read.
        if (count > 1) {
            loadAttachments(opened);
        }
    }

    /**
     * Puts the message's attachments in place of the loading pages, the opened one where it stands.
     */
    private void loadAttachments(final AttachPagerAdapter.AttachHolder opened) {
        // The message is read by the id and account in the intent; the result is ignored once the
        // activity is finishing, or when the read fails or yields no content.
        getDataManager().submitRequest(new SelectMailContent(this, new SelectMailContent.Params(getIntent().getStringExtra("mail_id"),
                getIntent().getStringExtra("mail_account"))), new CommandCallback() {
            @Override
            @SuppressWarnings("unchecked")
            public void onCommandComplete(MailCommand command) {
                AsyncDbHandler.CommonResponse<MailMessageContent, Integer> response =
                        (AsyncDbHandler.CommonResponse<MailMessageContent, Integer>) command.getResult();
                if (isFinishing() || response == null || response.isFailed() || response.getItem() == null) {
                    return;
                }
                List<AttachPagerAdapter.AttachHolder> holders = new ArrayList<>();
                int current = -1;
                for (Attach attach : response.getItem().getAttachList(Attach.Disposition.ATTACHMENT)) {
                    // The opened holder is matched by part id only when its attachment is an
                    // Attach, and it is kept as it is, preview included; the others get holders
                    // with no preview that are not opened. For attachments A, B and C with B
                    // tapped, the list becomes [A, opened, C] and current is 1.
                    boolean isOpened = opened.getAttach() instanceof Attach && ((Attach) opened.getAttach()).getPartId().equals(attach.getPartId());
                    current = isOpened ? holders.size() : current;
                    holders.add(isOpened ? opened : new AttachPagerAdapter.AttachHolder(attach, null, false));
                }
                // If no part id matched, the loading pages stay. Otherwise the pager jumps to
                // where the opened attachment now stands, which can differ from the intent's
                // position.
                if (current >= 0) {
                    adapter.setHolders(holders);
                    pager.setCurrentItem(current, false);
                }
            }
        });
    }

    /**
     * FragmentStatePagerAdapter marks its primary page with the user-visible hint, so the first
     * fragment with that hint counts as the current page; null if none has it.
     */
    private Fragment getCurrentPage() {
        for (Fragment page : getSupportFragmentManager().getFragments()) {
            if (page.getUserVisibleHint()) {
                return page;
            }
        }
        return null;
    }

    @Override
    public ImmerseEffect getEffect() {
        Fragment page = getCurrentPage();
        // The effect is taken once per page and attached to this activity; a page that provides
        // none leaves it null.
        if (effect == null && page instanceof ImmerseEffectProvider) {
            effect = ((ImmerseEffectProvider) page).getImmerseEffect();
            effect.attach(this);
        }
        return effect;
    }

    /**
     * The gallery never holds its bars in place.
     */
    @Override
    public boolean isLocked() {
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Fragment page = getCurrentPage();
        // The menu stays empty until the page's file is loaded; returning true still shows it, and
        // a page change rebuilds it.
        if (page instanceof AttachFragment && ((AttachFragment) page).isFileLoaded()) {
            getMenuInflater().inflate(((AttachFragment) page).getMenuId(), menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        Fragment page = getCurrentPage();
        // The current page gets the first chance at Back; the activity closes only if that page is
        // not a handler or does not consume the press.
        if (!(page instanceof BackPressHandler) || !((BackPressHandler) page).onBackPressed()) {
            super.onBackPressed();
        }
    }

    /**
     * Where the tapped thumbnail was in the window, and its visible part, so the gallery can grow
     * the picture from it.
     */
    public static class PreviewInfo implements Parcelable, Serializable {
        /**
         * Also Serializable so it can travel inside AttachHolder, which is put into the intent and
         * the page arguments as a Serializable.
         */
        private static final long serialVersionUID = 1L;

        public int startX;
        public int startY;
        public int width;
        public int height;
        public int left;
        public int top;
        public int right;
        public int bottom;

        public PreviewInfo() {
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The eight ints are written in this order, and createFromParcel reads them back in
            // the same order; changing one side alone would swap the fields.
            for (int value : new int[]{startX, startY, width, height, left, top, right, bottom}) {
                dest.writeInt(value);
            }
        }

        @Override
        public int describeContents() {
            // No file descriptors are written.
            return 0;
        }

        public static final Creator<PreviewInfo> CREATOR = new Creator<PreviewInfo>() {
            @Override
            public PreviewInfo createFromParcel(Parcel in) {
                PreviewInfo info = new PreviewInfo();
                info.startX = in.readInt();
                info.startY = in.readInt();
                info.width = in.readInt();
                info.height = in.readInt();
                info.left = in.readInt();
                info.top = in.readInt();
                info.right = in.readInt();
                info.bottom = in.readInt();
                return info;
            }

            @Override
            public PreviewInfo[] newArray(int size) {
                return new PreviewInfo[size];
            }
        };
    }
}
