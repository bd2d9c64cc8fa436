/*
 * Drives MainActivity through the pro upgrade. Without the owned product, a banner ad shows and
 * two sound sets open a purchase dialog, which the BillingClient here always leaves unpaid. An
 * owned product, marked before the activity starts, hides the ads and unlocks the sets. Results
 * are read from shared preferences, ProStatus, Robolectric's latest dialog, toast, popup and
 * started intents, and from MainActivity's own fields. The interstitial test relies on
 * InterstitialAd.load answering at once, so each show appears as a replaced ad object.
 */
package com.studio.ptd.hangdrumvirtual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import billing.BillingClient;
import i4.ProStatus;

public class ProTest extends AppTest {
    /**
     * Reads the sound set the app last stored; -1 is the default when no key was saved, which is
     * what a locked set leaves.
     */
    private int musicKey() {
        return app.getSharedPreferences("HangDrumPreferences", Context.MODE_PRIVATE).getInt("hang_musicKey", -1);
    }

    @Test
    public void withoutProTheBannerShowsAndTwoSetsAskForThePurchase() {
        MainActivity activity = start();
        AdView banner = activity.findViewById(R.id.adView);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(banner.isLoaded());

        click(activity.findViewById(R.id.button_nipedge));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The purchase dialog is sized to 80% of the display width, cut to an int: a 1000-pixel
        // display expects 800.
        assertEquals((int) (Resources.getSystem().getDisplayMetrics().widthPixels * 0.8),
                dialog.findViewById(R.id.bg).getLayoutParams().width);
        click(dialog.findViewById(R.id.cancel));
        assertFalse(dialog.isShowing());

        click(activity.findViewById(R.id.button_slap));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.buy));
        // launchPurchase always answers unpaid here, so the buy button ends in this toast and pro
        // stays off.
        assertEquals("Purchase not completed", ShadowToast.getTextOfLatestToast());
        assertFalse(ProStatus.getInstance(app).isPro());
        click(activity.findViewById(R.id.button_slap));
        assertEquals(-1, musicKey());
    }

    @Test
    public void anOwnedProductUnlocksTheSetsAndHidesTheAds() {
        // Must come before start(), because ownership is queried while the activity starts; the
        // owned set is static, so the mark outlives this activity.
        BillingClient.setOwnedForTest("hang_drum_virtual_pro", true);
        MainActivity activity = start();
        assertTrue(ProStatus.getInstance(app).isPro());
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
        click(activity.findViewById(R.id.button_slap));
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(3, musicKey());
        click(activity.myRecordButton);
        // With pro, recording loads no interstitial, so the field stays null.
        assertNull(activity.interstitialAd);
    }

    @Test
    public void theInfoMenuItemsDoTheirJobs() {
        MainActivity activity = start();
        click(activity.infoButton);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        Menu menu = popup.getMenu();
        // Menu items are fired through the listener Robolectric captured, not by tapping the
        // popup; each result is the next intent started on the application.
        PopupMenu.OnMenuItemClickListener listener = shadowOf(popup).getOnMenuItemClickListener();

        listener.onMenuItemClick(menu.findItem(R.id.itemMoreApp));
        assertEquals("market://search?q=pub:com.studio.ptd", shadowOf(app).getNextStartedActivity().getDataString());
        listener.onMenuItemClick(menu.findItem(R.id.itemRateApp));
        assertEquals("market://details?id=com.studio.ptd.hangdrumvirtual",
                shadowOf(app).getNextStartedActivity().getDataString());
        listener.onMenuItemClick(menu.findItem(R.id.itemShareApp));
        // The share action is wrapped in a chooser, so the send intent sits in its EXTRA_INTENT
        // extra.
        Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.studio.ptd.hangdrumvirtual"));
        listener.onMenuItemClick(menu.findItem(R.id.itemPrivacyPolicy));
        assertEquals("https://example.com/privacy", shadowOf(app).getNextStartedActivity().getDataString());
        listener.onMenuItemClick(menu.findItem(R.id.itemProVersion));
        assertEquals("Purchase not completed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void interstitialsShowNowAndThenButNeverTwiceInARow() {
        MainActivity activity = start();
        int shows = 0;
        boolean last = false;
        // Forty taps alternate between the two ad-triggering buttons; a show is detected by
        // identity, since a shown ad is replaced at once by a newly loaded one.
        for (int i = 0; i < 40; i++) {
            InterstitialAd ad = activity.interstitialAd;
            assertNotNull(ad);
            click(i % 2 == 0 ? activity.myRecordButton : activity.recordSettingButton);
            boolean shown = activity.interstitialAd != ad;
            assertFalse(shown && last);
            shows += shown ? 1 : 0;
            last = shown;
        }
        assertTrue(shows > 0);
    }
}
