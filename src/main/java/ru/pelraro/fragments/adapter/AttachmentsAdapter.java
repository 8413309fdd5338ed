/*
 * Shows a mixed list of attachments and money transfers in a RecyclerView. Each position gets a
 * type from its item's class: 1 for a MailAttacheMoney and 0 for anything else. That type picks
 * both the layout inflated in onCreateViewHolder and the cast and bind path in onBindViewHolder.
 * Plain attachments are bound through one AttachViewBinder, built in the constructor with an image
 * loader for the login. Subclasses supply the attachment holder and the money binding, and the
 * remove listener given at construction goes to money holders and to subclasses.
 */
package ru.pelraro.fragments.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.my.mail.R;

import java.util.List;

import ru.pelraro.AvatarLoader;
import ru.pelraro.mailbox.content.AttachInformation;
import ru.pelraro.mailbox.content.AttachMoneyViewModel;
import ru.pelraro.mailbox.content.MailAttacheMoney;
import ru.pelraro.util.bitmapfun.upgrade.ImageLoader;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.W, logTag = "AttachmentsAdapter")
public abstract class AttachmentsAdapter extends RecyclerView.Adapter<AttachViewBinder.BaseHolder> {

    private static final Log log = Log.getLog(AttachmentsAdapter.class);

    public interface AttachRemoveListener {
        void onRemove(int position);
    }

    /**
     * Built once per adapter and shared by every attachment row; subclasses in this package reach
     * it through getViewBinder.
     */
    private final AttachViewBinder viewBinder;
    protected final LayoutInflater inflater;
    private final AttachRemoveListener removeListener;
    /**
     * Not final, because setItems swaps it; positions index straight into it, so its size must
     * match what RecyclerView was last told.
     */
    private List<? extends MoneyItem> items;

    public AttachmentsAdapter(Context context, List<? extends MoneyItem> items, String login, AttachRemoveListener removeListener) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
        // createImageLoader can be overridden, and it runs here inside the constructor, so an
        // override must not rely on fields of the subclass, which are not yet assigned.
        viewBinder = new AttachViewBinder(context, createImageLoader(context, login));
        this.removeListener = removeListener;
    }

    /**
     * By default the loader comes from AvatarLoader for the given login; subclasses may override
     * this to supply another loader.
     */
    protected ImageLoader createImageLoader(Context context, String login) {
        return AvatarLoader.from(context).getImageLoader(login);
    }

    @Override
    public AttachViewBinder.BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        AttachViewBinder.BaseHolder holder;
        // viewType is the value returned by getItemViewType, so only 0 and 1 can arrive from this
        // adapter.
        switch (viewType) {
            case 0:
                holder = createAttachViewHolder(inflateAttachItem(inflater, parent));
                break;
            case 1:
                // inflateCloseButton attaches the button to the money layout and returns that same
                // layout, so the holder wraps the whole item.
                holder = createMoneyViewHolder(AttachDeleteHelper.inflateCloseButton(inflateAttachMoneyItem(parent)));
                break;
            default:
                throw new IllegalArgumentException("wrong type");
        }
        // Every new holder starts with its thumbnail in the reset state.
        holder.thumbnail.reset();
        return holder;
    }

    private ViewGroup inflateAttachMoneyItem(ViewGroup parent) {
        return (ViewGroup) inflater.inflate(R.layout.attach_money_item, parent, false);
    }

    /**
     * The declared return type is BaseHolder, but onBindViewHolder casts type 0 holders to
     * AttachHolder, so an implementation must return an AttachHolder or a subclass of it.
     */
    protected abstract AttachViewBinder.BaseHolder createAttachViewHolder(ViewGroup group);

    @Override
    public void onBindViewHolder(AttachViewBinder.BaseHolder holder, int position) {
        // Switches on the type recorded when the holder was created rather than recomputing it
        // from the item, so each cast matches the holder that was actually built.
        switch (holder.getItemViewType()) {
            case 0:
                // Type 0 items must be AttachInformation and type 1 items AttachMoneyViewModel.
                // Any other pairing throws ClassCastException.
                bindAttachItem((AttachViewBinder.AttachHolder) holder, (AttachInformation) items.get(position));
                break;
            case 1:
                bindMoneyItem((AttachViewBinder.MoneyHolder) holder, (AttachMoneyViewModel) items.get(position));
                break;
            default:
                throw new IllegalArgumentException("wrong type");
        }
    }

    @Override
    public void onViewRecycled(AttachViewBinder.BaseHolder holder) {
        super.onViewRecycled(holder);
        // Clears the thumbnail so a recycled holder does not show the previous item's image.
        holder.thumbnail.setImageDrawable(null);
    }

    private ViewGroup inflateAttachItem(LayoutInflater inflater, ViewGroup parent) {
        return (ViewGroup) inflater.inflate(R.layout.attach_item, parent, false);
    }

    /**
     * Money holders receive the remove listener passed to the constructor; subclasses may override
     * this to build another MoneyHolder.
     */
    protected AttachViewBinder.MoneyHolder createMoneyViewHolder(ViewGroup group) {
        return new AttachViewBinder.MoneyHolder(group, removeListener);
    }

    /**
     * The default binds through the shared binder; subclasses can override it to add to the
     * binding.
     */
    protected void bindAttachItem(AttachViewBinder.AttachHolder holder, AttachInformation item) {
        viewBinder.bind(holder, item);
    }

    /**
     * Package-private and abstract, so only subclasses in this package can implement how money
     * rows are filled.
     */
    abstract void bindMoneyItem(AttachViewBinder.MoneyHolder holder, AttachMoneyViewModel item);

    @Override
    public int getItemViewType(int position) {
        // Only the item's class matters; a list of attachment, money, attachment gives types 0, 1,
        // 0.
        if (items.get(position) instanceof MailAttacheMoney) {
            return 1;
        }
        return 0;
    }

    /**
     * Ids are plain positions, so an item's id changes when items before it are inserted or
     * removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Replaces the list reference without copying it and redraws everything.
     */
    public void setItems(List<? extends MoneyItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Reads the current list directly, so a position outside it throws IndexOutOfBoundsException
     * as List.get does.
     */
    public MoneyItem getItem(int position) {
        return this.items.get(position);
    }

    /**
     * Package access lets subclasses give their own holders the same listener, as
     * ComposeAttachmentsAdapter does for attachment rows.
     */
    AttachRemoveListener getRemoveListener() {
        return removeListener;
    }

    AttachViewBinder getViewBinder() {
        return viewBinder;
    }
}
