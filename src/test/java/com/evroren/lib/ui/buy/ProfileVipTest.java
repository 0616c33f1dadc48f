package com.evroren.lib.ui.buy;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.android.vending.billing.IInAppBillingService;
import com.evroren.lib.manager.SettingManager;
import com.evroren.lib.model.user.CurrentUser;
import com.velrotor.ui.AppTestBase;
import com.velrotor.ui.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/** The VIP product the screen sells, by gender (only exactly "male" is a man), age (above 35) and country. */
public class ProfileVipTest extends AppTestBase {

    @After
    public void unpay() {
        IInAppBillingService.TEST_PURCHASES.clear();
    }

    /**
     * True when Buy on the screen for this user buys exactly `product`: only that product is set to paid, so the
     * store answers the flow with it (and the key check then refuses it with a dialog), while any other product
     * ends as cancelled, silently.
     */
    private static boolean sells(String gender, int age, String simCountry, int product) {
        CurrentUser u = signIn("Ami", "male");
        u.setGender(gender);
        u.setBirthday("1/1/" + (Calendar.getInstance().get(Calendar.YEAR) - age));
        SettingManager.getInstance().setCurrentUser(u);
        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        Shadows.shadowOf(tm).setSimCountryIso(simCountry);
        String sku = RuntimeEnvironment.getApplication().getString(product);
        IInAppBillingService.TEST_PURCHASES.put(sku, new String[]{"{\"productId\":\"" + sku + "\",\"orderId\":\"o1\"}", ""});
        ProfileVip vip = Robolectric.buildActivity(ProfileVip.class).setup().get();
        Dialog before = ShadowDialog.getLatestDialog();
        vip.findViewById(R.id.subscription_buy).performClick();
        IInAppBillingService.TEST_PURCHASES.clear();
        return ShadowDialog.getLatestDialog() != before;
    }

    @Test
    public void productFollowsGenderAgeAndCountry() {
        assertEquals(true, sells("male", 30, "us", R.string.vip_1_month_men_below_35));
        assertEquals(true, sells("male", 40, "us", R.string.vip_1_month_men_above_35));
        assertEquals(true, sells("male", 35, "ar", R.string.vip_1_month_men_reduced_below_35));
        assertEquals(true, sells("male", 36, "br", R.string.vip_1_month_men_reduced_above_35));
        assertEquals(true, sells("female", 36, "il", R.string.vip_1_month_women_above_35));
        assertEquals(true, sells("Male", 20, "mx", R.string.vip_1_month_women_reduced_below_35));
        assertEquals(false, sells("female", 20, "mx", R.string.vip_1_month_women_below_35));
    }
}
