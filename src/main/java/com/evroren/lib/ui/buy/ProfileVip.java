/*
 * Shows a full-width screen selling a one-month VIP subscription. onCreate reads the starting
 * page, loads the current user and fills an auto-advancing ViewPager with an indicator. It then
 * picks the product id from the user's gender, age and country, starts the billing helper and
 * wires the buy and close buttons. After setup, the inventory query shows the price and registers
 * any owned purchase; a new purchase takes the same registration path. An "ok" reply marks the
 * user VIP, broadcasts "user_changed" and closes the screen. onDestroy stops the pager timer and
 * disposes the helper.
 */
package com.evroren.lib.ui.buy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.evroren.lib.ActivityWithoutAds;
import com.evroren.lib.BaseActivity;
import com.evroren.lib.billing.IabHelper;
import com.evroren.lib.billing.IabResult;
import com.evroren.lib.billing.Inventory;
import com.evroren.lib.billing.Purchase;
import com.evroren.lib.dialogs.AppShowDialogs;
import com.evroren.lib.manager.SettingManager;
import com.evroren.lib.model.user.CurrentUser;
import com.evroren.lib.model.user.PurchaseRegistrationStatusResponse;
import com.evroren.lib.net.CheckVipRequest;
import com.evroren.lib.net.RegisterSubscriptionRequest;
import com.evroren.lib.ui.buy.vip.VipAddsAdapter;
import com.evroren.lib.ui.fragments.SwipeFragmentProper;
import com.evroren.lib.utils.AppUtils;
import com.evroren.lib.utils.Log;
import com.velrotor.ui.VelrotorApplication;
import com.velrotor.ui.R;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.viewpagerindicator.CirclePageIndicator;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ProfileVip extends BaseActivity implements ActivityWithoutAds, IabHelper.QueryInventoryFinishedListener, IabHelper.OnIabPurchaseFinishedListener {

    /**
     * Request code passed to the purchase flow, so that handleActivityResult can recognise the
     * result as this screen's.
     */
    private static final int PRODUCT_VIP_REQUEST_CODE_ONE_MONTH = 10005;

    private IabHelper iabHelper;
    private String productIdOneMonth;
    private RegisterPayListener registerPayListener;
    private CurrentUser currentUser;
    private ViewPagerPageChanger viewPagerPageChanger;
    /** The amount of time we wait until the next scroll of the Viewpager */
    public static final int DELAY_MILLIS = 7 * 1000;
    /**
     * Page index taken from the intent, defaulting to 0. It is used only for the first
     * setCurrentItem.
     */
    private int currentPage;
    /**
     * Extra key shared by getIntent, which writes it, and getBundleExtra, which reads it.
     */
    private static String KEY_STARTING_PAGE = "KEY_STARTING_PAGE";

    private boolean isConnectedToGooglePlay = false;
    private Purchase currentPurchase;
    /**
     * True when the inventory query found an owned purchase. A non-ok reply while it is true
     * clears it quietly instead of showing the error dialog.
     */
    private boolean hasPurchase = false;
    private int registrationRetries = 0;

    /**
     * Builds the launch intent with the starting page. An intent built any other way opens on page
     * 0.
     */
    public static Intent getIntent(Activity activity, int startingPage) {
        Intent intent = new Intent(activity, ProfileVip.class);
        intent.putExtra(KEY_STARTING_PAGE, startingPage);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.buy_vip_actv);

        // Width matches the parent and height wraps the content, so the screen spans the display
        // width.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;

        this.getWindow().setAttributes(params);

        getBundleExtra();
        addGetCurrentUser();
        addPopulateViewpager();
        addPurchaseFlow();
        addCloseAction();
    }


    private void getBundleExtra() {
        currentPage = getIntent().getIntExtra(KEY_STARTING_PAGE, 0);
    }

    private void addGetCurrentUser() {
        currentUser = SettingManager.getInstance().getCurrentUser();
    }

    /**
     * The adapter receives the current user loaded just before. The first automatic page change is
     * posted DELAY_MILLIS after setup, and ViewPagerPageChanger keeps reposting itself from then
     * on.
     */
    private void addPopulateViewpager() {
        ViewPager viewPager = (ViewPager) findViewById(R.id.subscription_view_pager);
        final VipAddsAdapter adapter = new VipAddsAdapter(getSupportFragmentManager(), currentUser);
        viewPager.setAdapter(adapter);

        CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.subscription_pager_indicator);
        indicator.setViewPager(viewPager);
        indicator.setSnap(true);

        viewPager.setCurrentItem(currentPage);
        viewPagerPageChanger = new ViewPagerPageChanger(viewPager);
        viewPager.postDelayed(viewPagerPageChanger, DELAY_MILLIS);
    }

    private void addPurchaseFlow() {
        registerPayListener = new RegisterPayListener();

        // The country code is upper-cased before the lookup, so entries in latin_countries match
        // only when written in upper case.
        List<String> latin_countries = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.latin_countries)));
		String countryCode = AppUtils.getInstance().getUserCountry(getApplicationContext()).toUpperCase();

        CurrentUser userSettings = SettingManager.getInstance().getCurrentUser();
        String gender = userSettings.getGender();
        Integer age = AppUtils.getInstance().parseAge(userSettings.getBirthday());

        // Picks one of eight product ids. Any gender other than "male" takes the women branch, and
        // age 35 counts as below since the test is age > 35. Example: a male user aged 36 whose
        // country is listed gets vip_1_month_men_reduced_above_35.
        if (gender.equals("male")) {
            if (!TextUtils.isEmpty(countryCode) && latin_countries.contains(countryCode)) {
                //reduced price for latin countries, male
                if (age > 35) {
                    productIdOneMonth = getString(R.string.vip_1_month_men_reduced_above_35);
                } else {
                    productIdOneMonth = getString(R.string.vip_1_month_men_reduced_below_35);
                }
            } else {
                //default price for other countries, male
                if (age > 35) {
                    productIdOneMonth = getString(R.string.vip_1_month_men_above_35);
                } else {
                    productIdOneMonth = getString(R.string.vip_1_month_men_below_35);
                }
            }
        } else {
            if (!TextUtils.isEmpty(countryCode) && latin_countries.contains(countryCode)) {
                //reduced price for latin countries, female
                if (age > 35) {
                    productIdOneMonth = getString(R.string.vip_1_month_women_reduced_above_35);
                } else {
                    productIdOneMonth = getString(R.string.vip_1_month_women_reduced_below_35);
                }
            } else {
                //default price for other countries, female
                if (age > 35) {
                    productIdOneMonth = getString(R.string.vip_1_month_women_above_35);
                } else {
                    productIdOneMonth = getString(R.string.vip_1_month_women_below_35);
                }
            }
        }

        // The helper uses the application context. The buy button is wired right after setup
        // starts, but its clicks do nothing until setup succeeds.
        String base64EncodedPublicKey = getString(R.string.public_key_app);
        iabHelper = new IabHelper(VelrotorApplication.getGeneralContext(), base64EncodedPublicKey);
        addStartConnWithGoogle();
        addOnBuyAction();
    }

    /**
     * The helper handles the result of the flow started with PRODUCT_VIP_REQUEST_CODE_ONE_MONTH
     * and reports it through onIabPurchaseFinished; other results go to the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        if (!iabHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * Setup finishes asynchronously. If it fails, or the helper is already null, the billing error
     * dialog is shown. On success the buy button is enabled and the inventory is queried, with
     * details, for productIdOneMonth alone.
     */
    public void addStartConnWithGoogle() {

        iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess() || iabHelper == null) {
                    AppShowDialogs.getInstance().buyGoogleExceptionDialog(ProfileVip.this);
                } else {
                    isConnectedToGooglePlay = true;
                    List<String> subscriptionList = new ArrayList<>();
                    subscriptionList.add(productIdOneMonth);
                    iabHelper.queryInventoryAsync(true, subscriptionList, ProfileVip.this);
                }
            }
        });
    }

    /*Buy btn*/
    private void addOnBuyAction() {

        AppCompatButton buy = (AppCompatButton) findViewById(R.id.subscription_buy);
        buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isConnectedToGooglePlay) {
                    // If launching the flow throws IllegalStateException, a short error toast is
                    // shown and the screen closes.
                    try {
                        iabHelper.launchSubscriptionPurchaseFlow(ProfileVip.this, productIdOneMonth, PRODUCT_VIP_REQUEST_CODE_ONE_MONTH, ProfileVip.this);
                    } catch (IllegalStateException e) {
                        Toast.makeText(ProfileVip.this.getApplicationContext(), getString(R.string.errOccured), Toast.LENGTH_SHORT).show();
                        ProfileVip.this.finish();
                    }
                }
            }
        });
    }

	@SuppressLint("SetTextI18n")
	@Override
	public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
		if (result.isFailure()) {
			notifyError(result.getMessage());
		} else {
			DecimalFormat df = new DecimalFormat("#.00");
			// The price is inserted into the vip_bottom_sub_title format only when the store has
			// details for the product. Owned purchases are checked either way.
			if (inventory.getSkuDetails(productIdOneMonth) != null) {
				String priceString = inventory.getSkuDetails(productIdOneMonth).getPrice();
				AppCompatTextView subscriptionCallOut = (AppCompatTextView) findViewById(R.id.subscription_price);
				subscriptionCallOut.setText(String.valueOf(String.format(getString(R.string.vip_bottom_sub_title), priceString)));
			}
			hasPurchase = checkAndRegisterPreviousPurchases(inventory);
		}
	}

	@Override
	public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
		if (result.isFailure()) {
			// Failures whose message contains "user canceled", in any letter case, are ignored;
			// every other failure is shown through notifyError.
			if (!result.getMessage().toLowerCase().contains("User Canceled".toLowerCase())) {
				notifyError(result.getMessage());
			}
			return;
		}
		else {
			Log.d("New purchase: " + purchase.toString());
			// A purchase of the chosen product is registered. A purchase with any other SKU closes
			// the screen without registering.
			if (productIdOneMonth.equalsIgnoreCase(purchase.getSku())) {
				currentPurchase = purchase;
				registerPurchase(purchase);
			}
			else {
				finish();
			}
		}
	}

	/**
	 * Returns true only when the inventory holds a purchase of productIdOneMonth in state 0, and
	 * in that case also starts its registration. A null inventory or no such purchase returns
	 * false and sends nothing.
	 */
	private boolean checkAndRegisterPreviousPurchases(Inventory inventory) {
		Purchase purchaseOneMonth = null;
		boolean userHasPurchase = false;
		if (inventory != null) {
			if (inventory.hasPurchase(productIdOneMonth)) {
				purchaseOneMonth = inventory.getPurchase(productIdOneMonth);
			}
		}

        if (purchaseOneMonth != null && purchaseOneMonth.getPurchaseState() == 0) {
            userHasPurchase = true;
            currentPurchase = purchaseOneMonth;
            registerPurchase(currentPurchase);
        }
        return userHasPurchase;
    }

    /**
     * Sends the token, SKU, order id, original JSON and the value 2, with no loading overlay. The
     * reply goes to RegisterPayListener.
     */
    private void registerPurchase(Purchase purchase) {
        getSpiceManager().execute(
                    new RegisterSubscriptionRequest(purchase.getToken(), purchase.getSku(), purchase.getOrderId(), purchase.getOriginalJson(), 2, this),
                registerPayListener);
    }

    /**
     * Marks the user VIP in the stored settings and, when set, in the static user held by
     * SwipeFragmentProper. It then sends the local "user_changed" broadcast so that registered
     * receivers can refresh.
     */
    private void goVipForUser() {
        CurrentUser cu = SettingManager.getInstance().getCurrentUser();
        cu.setIs_vip(1);
        SettingManager.getInstance().setCurrentUser(cu);
        if (SwipeFragmentProper.currentUser != null) {
            SwipeFragmentProper.currentUser.setIs_vip(1);
        }

        LocalBroadcastManager.getInstance(ProfileVip.this).sendBroadcast(new Intent("user_changed"));
    }

    /**
     * The first send is followed by up to three re-sends, so a purchase is sent at most four
     * times. After that the count resets to 0 and the validation error dialog is shown.
     */
    private void retryRegistration() {
        if (registrationRetries < 3) {
            registrationRetries++;
            registerPurchase(currentPurchase);
        } else {
            registrationRetries = 0;
            AppShowDialogs.getInstance().purchaseErrorValidation(this);
        }
    }

    /**
     * Handles replies to registration requests. Both callbacks do nothing once the activity is
     * finishing, so no retry or dialog follows a closed screen.
     */
    public class RegisterPayListener implements RequestListener<PurchaseRegistrationStatusResponse> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            if (!isFinishing()) {
                retryRegistration();
            }
        }

        @Override
        public void onRequestSuccess(PurchaseRegistrationStatusResponse result) {
            if (!isFinishing()) {
                // On "ok" it clears cached CheckVipRequest data so the next VIP check is fresh,
                // updates the user everywhere and closes the screen.
                if (result != null && result.getStatus().equals("ok")) {
                    registrationRetries = 0;
                    getSpiceManager().removeDataFromCache(CheckVipRequest.class);
                    goVipForUser();
                    finish();
                } else {
                    // A null or non-ok reply is not retried. A fresh purchase gets the error
                    // dialog; a re-registered owned purchase only clears hasPurchase.
                    if (!hasPurchase) {
                        AppShowDialogs.getInstance().purchaseErrorValidation(ProfileVip.this);
                    } else {
                        hasPurchase = false;
                    }
                }
            }
        }
    }

    private void notifyError(String error) {
        error(error);
    }

    private void addCloseAction() {
        AppCompatButton close = (AppCompatButton) findViewById(R.id.subscription_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An explicit close reports RESULT_CANCELED to the caller.
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending page-change callback, so the runnable does not fire after the screen
        // is gone.
        findViewById(R.id.subscription_view_pager).removeCallbacks(viewPagerPageChanger);
        // Exceptions from dispose are logged, so destruction still completes.
        try {
            iabHelper.dispose();
            iabHelper = null;
        } catch (Exception ex) {
            Log.e(ex.getMessage());
        }
    }

    /** Wrapper class for the Runnable to change the current item of the Viewpager */
    private class ViewPagerPageChanger implements Runnable {

        /**
         * The pager is held weakly. Once it has been collected, run does nothing and stops
         * reposting.
         */
        private WeakReference<ViewPager> refViewpager;

        ViewPagerPageChanger(ViewPager viewPager) {
            this.refViewpager = new WeakReference<>(viewPager);
        }

        @Override public void run() {
            ViewPager viewPager = refViewpager.get();
            if (viewPager != null) {
                int currentItem = viewPager.getCurrentItem();
                // Moves one page forward and wraps around. With 3 pages, item 2 goes back to 0 and
                // item 0 goes to 1.
                currentItem = currentItem == viewPager.getAdapter().getCount() - 1 ? 0 : currentItem + 1;
                viewPager.setCurrentItem(currentItem, true);
                // Reposts itself, so pages keep turning every 7 s until the screen is destroyed.
                viewPager.postDelayed(ProfileVip.this.viewPagerPageChanger, DELAY_MILLIS);
            }
        }
    }

}
