/*
 * access first calls getFragmentOrThrow, then starts an app-wall load for the slot constant. The
 * listener shows the first banner at position 0 only if the view is still there and the load
 * returned banners. Both onLoad and onNoAd call onEventComplete, so the event ends whether or not
 * an ad arrives.
 */
package ru.pelraro.fragments.mailbox;

import com.my.target.nativeads.NativeAppwallAd;

import ru.pelraro.fragments.mailbox.newmail.filepicker.MailboxPresenter;
import ru.pelraro.mailbox.content.AccessCallBackHolder;
import ru.pelraro.mailbox.content.AccessibilityException;

/**
 * Loads the cross-promotion app-wall ad and shows its first app as the drawer's banner.
 */
public class CrossPromoPresenterEvent
        extends BasePresenterEvent<MailboxView.MailboxViewCallbacks, MailboxPresenter, MailboxView> {

    private static final long serialVersionUID = 1L;
    private static final int CROSS_PROMO_SLOT_ID = 1;

    public CrossPromoPresenterEvent(MailboxView view) {
        super(view);
    }

    @Override
    public void access(AccessCallBackHolder holder) throws AccessibilityException {
        // The returned view is not used; the call is kept for the check it makes before any ad is
        // loaded.
        getFragmentOrThrow();
        NativeAppwallAd ad = new NativeAppwallAd(CROSS_PROMO_SLOT_ID);
        ad.setListener(new NativeAppwallAd.AppwallAdListener() {
            @Override
            public void onLoad(NativeAppwallAd ad) {
                MailboxView view = getFragment();
                if (view != null && !ad.getBanners().isEmpty()) {
                    view.showBanner(ad.getBanners().get(0), 0);
                }
                onEventComplete();
            }

            @Override
            public void onNoAd(String reason, NativeAppwallAd ad) {
                onEventComplete();
            }
        });
        ad.load();
    }
}
