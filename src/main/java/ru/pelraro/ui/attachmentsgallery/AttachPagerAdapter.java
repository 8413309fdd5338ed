package ru.pelraro.ui.attachmentsgallery;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.io.Serializable;
import java.util.List;

import ru.pelraro.mailbox.content.AttachInformation;

/**
 * The pages of the attachment gallery: an image page for each attachment known, a loading page
 * for each one still being read.
 */
public class AttachPagerAdapter extends FragmentStatePagerAdapter {

    private final Bundle extras;
    private List<AttachHolder> holders;

    /**
     * The pages get the gallery's extras (the message, its account and sender) with their holder.
     */
    public AttachPagerAdapter(FragmentManager manager, Bundle extras, List<AttachHolder> holders) {
        super(manager);
        this.extras = extras;
        this.holders = holders;
    }

    public void setHolders(List<AttachHolder> holders) {
        this.holders = holders;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        AttachHolder holder = holders.get(position);
        if (holder == null) {
            return new LoadingPageFragment();
        }
        Fragment page = new ImageFragment();
        Bundle args = new Bundle(extras);
        args.putSerializable(AttachFragment.ARG_ATTACH, holder);
        page.setArguments(args);
        return page;
    }

    @Override
    public int getItemPosition(Object page) {
        // Loading pages give way to the attachments once they are read.
        int position = page instanceof AttachFragment
                ? holders.indexOf(((Fragment) page).getArguments().getSerializable(AttachFragment.ARG_ATTACH)) : -1;
        return position < 0 ? POSITION_NONE : position;
    }

    @Override
    public int getCount() {
        return holders.size();
    }

    /**
     * An attachment handed to the gallery: the file, where its thumbnail was, and whether the
     * gallery opens on it.
     */
    public static class AttachHolder implements Serializable {
        private static final long serialVersionUID = 1L;

        private final AttachInformation attach;
        private final AttachmentGalleryActivity.PreviewInfo previewInfo;
        private final boolean opened;

        public AttachHolder(AttachInformation attach, AttachmentGalleryActivity.PreviewInfo previewInfo, boolean opened) {
            this.attach = attach;
            this.previewInfo = previewInfo;
            this.opened = opened;
        }

        public AttachInformation getAttach() {
            return attach;
        }

        public AttachmentGalleryActivity.PreviewInfo getPreviewInfo() {
            return previewInfo;
        }

        public boolean isOpened() {
            return opened;
        }
    }
}
