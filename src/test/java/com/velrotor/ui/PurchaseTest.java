/*
 * Checks that buying VIP or invisibility unlocks nothing when the purchase is unpaid or carries a
 * signature the app's key check refuses. Each test signs in, opens the main screen and follows a
 * click to the buy screen. It presses buy once before any purchase exists, and again after payFor
 * has put records in the billing service's static TEST_PURCHASES map. It then asserts that no
 * registration request reached the server and that the user's flags stay 0. The @Before zeroes the
 * started-activity counter by reflection, and the @After empties the map and settles pending
 * requests, so each test starts in the background and leaves nothing behind.
 */
package com.velrotor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CompoundButton;

import com.android.vending.billing.IInAppBillingService;
import com.evroren.lib.manager.SettingManager;
import com.evroren.lib.model.user.CurrentUser;
import com.evroren.lib.ui.MainVelroTorActivity;
import com.evroren.lib.ui.buy.ProfileInvisibility;
import com.evroren.lib.ui.buy.ProfileVip;

import com.evroren.lib.utils.status.AppCurrentActivityStatus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/**
 * Buying VIP and invisibility through the billing stand-in, and the paid status the server decides. A purchase the
 * tests set to paid carries no valid signature (the app's key check stays in force), so it must be refused.
 */
public class PurchaseTest extends AppTestBase {

    /**
     * The app goes to the background as Android reports it (the activity counter is static and outlives a test; a
     * stopped activity's RoboSpice unbind is not something Robolectric replays as Android does).
     */
    @Before
    public void background() throws Exception {
        java.lang.reflect.Field f = AppCurrentActivityStatus.class.getDeclaredField("startedActivities");
        // setAccessible lifts Java's access checks so the field can be written whatever its
        // visibility; 0 means no activity counts as started.
        f.setAccessible(true);
        f.setInt(AppCurrentActivityStatus.getInstance(), 0);
    }

    /** Unpays, and lets the requests this test started be answered here, not in the next test. */
    @After
    public void unpay() {
        // The map is static and outlives the test, so without clearing it a later test would find
        // these purchases already paid.
        IInAppBillingService.TEST_PURCHASES.clear();
        settle();
    }


    private static Activity mainScreen() {
        return Robolectric.buildActivity(MainVelroTorActivity.class).setup().get();
    }

    private static void payFor(String... skus) {
        for (String sku : skus) {
            // Each entry maps the SKU to a pair: purchase JSON with purchaseState 0 and a fixed
            // signature string that the app's key check has to reject.
            IInAppBillingService.TEST_PURCHASES.put(sku, new String[]{"{\"orderId\":\"o-" + sku + "\",\"productId\":\""
                    + sku + "\",\"purchaseToken\":\"t-" + sku + "\",\"purchaseState\":0}", "bm90IGEgc2lnbmF0dXJl"});
        }
    }

    private static String[] vipProducts(Activity a) {
        // Covers every VIP SKU, eight in all: men and women, reduced and full price, above and
        // below 35. The purchase is then found whichever one the buy screen offers this user.
        int[] ids = {R.string.vip_1_month_men_reduced_above_35, R.string.vip_1_month_men_reduced_below_35,
                R.string.vip_1_month_men_above_35, R.string.vip_1_month_men_below_35,
                R.string.vip_1_month_women_reduced_above_35, R.string.vip_1_month_women_reduced_below_35,
                R.string.vip_1_month_women_above_35, R.string.vip_1_month_women_below_35};
        String[] skus = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            // The SKUs are read from string resources through the activity, so they match what the
            // screen itself resolves.
            skus[i] = a.getString(ids[i]);
        }
        return skus;
    }

    private static boolean registered() {
        // The request log is read as one string; either registration path appearing in it means
        // the app accepted a purchase.
        return server.log.toString().contains("POST /v2/users/me/vip")
                || server.log.toString().contains("POST /users/me/invisible_subscribe");
    }

    @Test
    public void buyVipUnpaidOrUnsignedUnlocksNothing() {
        CurrentUser me = signIn("Avi", "male");
        Activity main = mainScreen();
        main.findViewById(R.id.llGoVip).performClick();
        Activity vip = next(main);
        assertTrue(vip instanceof ProfileVip);
        ViewPager pages = (ViewPager) vip.findViewById(R.id.subscription_view_pager);
        assertTrue(pages.getAdapter().getCount() > 0);

        // This first press comes before any purchase record exists, so the screen must stay open.
        vip.findViewById(R.id.subscription_buy).performClick();
        assertFalse(vip.isFinishing());
        payFor(vipProducts(vip));
        vip.findViewById(R.id.subscription_buy).performClick();
        // Once paid, the press ends in a dialog rather than an unlock.
        assertNotNull(ShadowDialog.getLatestDialog());

        // Running the main looper's queued tasks gives any registration the purchase could trigger
        // its chance to happen before the log is checked.
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(registered());
        assertEquals(0, SettingManager.getInstance().getCurrentUser().getIs_vip());
        // Both the local copy and the server's record must still say 0.
        assertEquals(0, server.user(me.get_id()).get("is_vip").getAsInt());
    }

    @Test
    public void buyInvisibilityUnpaidOrUnsignedUnlocksNothingAndTheIncognitoSwitchOffersTheBuyScreen() {
        signIn("Noa", "female");
        Activity main = mainScreen();
        main.findViewById(R.id.layout_menu_settings).performClick();
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        ((CompoundButton) main.findViewById(R.id.settings_edit_incognito)).setChecked(true);
        Activity buy = next(main);
        assertTrue(buy instanceof ProfileInvisibility);
        assertEquals(View.VISIBLE, buy.findViewById(R.id.ll_buy_controls).getVisibility());

        // The first press, like the VIP test's, comes before any purchase is recorded.
        buy.findViewById(R.id.btnBuyInvisibility).performClick();
        payFor(buy.getString(R.string.product_invisibility));
        buy.findViewById(R.id.btnBuyInvisibility).performClick();
        assertNotNull(ShadowDialog.getLatestDialog());
        // As with VIP, the refused purchase must send no registration request and leave the local
        // flag at 0.
        assertFalse(registered());
        assertEquals(0, SettingManager.getInstance().getCurrentUser().getCan_be_invisible());
    }
}
