/*
 * Shows a dialog-styled screen that sells a profile invisibility subscription. Intent extras
 * decide which of three panels shows. Only when the subscription is not yet bought does it create
 * the billing helper, query the inventory for the price and wire the buy button. An owned or newly
 * finished purchase is sent to the server. RegisterPayListener retries failed sends, and on an
 * "ok" status it updates the stored current user and switches to the confirmation panel. The
 * helper is disposed in onDestroy.
 */
package com.evroren.lib.ui.buy;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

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
import com.evroren.lib.net.CheckIncognitoRequest;
import com.evroren.lib.net.RegisterSubscriptionRequest;
import com.evroren.lib.ui.views.JTextView;
import com.evroren.lib.utils.AppUtils;
import com.evroren.lib.utils.Log;
import com.velrotor.ui.VelrotorApplication;
import com.velrotor.ui.R;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.Collections;

public class ProfileInvisibility extends BaseActivity implements ActivityWithoutAds, IabHelper.QueryInventoryFinishedListener, IabHelper.OnIabPurchaseFinishedListener {

	/**
	 * Request code given to the purchase flow, so that handleActivityResult can match the result
	 * coming back to this screen.
	 */
	private static final int PRODUCT_INVISIBILITY_REQUEST_CODE = 10004;

	public static final String IS_ALREADY_BOUGHT = "profile_invisibility_is_already_bought";
	public static final String IS_ON = "profile_invisibility_is_on";

	private IabHelper mHelper;
	private String invisibilityProductId;
	/**
	 * Counts re-sends of the current registration. It is reset to 0 on success or once the retries
	 * run out.
	 */
	private int registrationRetries = 0;

	private RegisterPayListener registerPayListener;

	private FrameLayout buyUserControls;
	private FrameLayout confirmationControls;
	private FrameLayout incognitoOffControls;
	private FrameLayout progressBar;

	private JTextView txtPrice;

	/**
	 * Set only after billing setup succeeds. Until then the buy button's click does nothing.
	 */
	private boolean isConnectedToGooglePlay = false;
	private Purchase currentPurchase;
	/**
	 * True when the inventory query found an owned purchase. A non-ok reply while it is true
	 * clears it quietly instead of showing the validation error dialog.
	 */
	private boolean hasPurchase = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_buy_invisibility_new);

		setupDialogActivity();
		setupItems();
		setupPurchaseFlow();

		setCloseAction();
	}

	private void setupDialogActivity(){
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.x = -50;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.width = AppUtils.getInstance().getDisplayWidth(this);
		params.y = -50;

		this.getWindow().setAttributes(params);
	}

	private void setupItems(){
		progressBar = (FrameLayout) findViewById(R.id.progressbar_frame);
		txtPrice = (JTextView)findViewById(R.id.txt_incognito_price);
		registerPayListener = new RegisterPayListener();
		invisibilityProductId = getString(R.string.product_invisibility);

		buyUserControls = (FrameLayout) findViewById(R.id.ll_buy_controls);
		confirmationControls = (FrameLayout) findViewById(R.id.ll_confirmation);
		incognitoOffControls = (FrameLayout) findViewById(R.id.ll_off);
	}

	private void setupPurchaseFlow(){
		Intent intent = getIntent();
		// The extras bundle is read without a null check, so the starting intent must carry
		// extras.
		Bundle b = intent.getExtras();

		boolean isOn = b.getBoolean(ProfileInvisibility.IS_ON, false);
		boolean isAlreadyBought = b.getBoolean(ProfileInvisibility.IS_ALREADY_BOUGHT, false);

		// On and bought shows the confirmation panel and sets result 20 at once. Bought but off
		// shows the off panel. Anything else shows the buy panel with a spinner and starts
		// billing, which is the only branch that creates mHelper.
		if(isOn && isAlreadyBought){
			buyUserControls.setVisibility(View.GONE);
			confirmationControls.setVisibility(View.VISIBLE);
			incognitoOffControls.setVisibility(View.GONE);
			setResult(20);
		} else if(isAlreadyBought){
			buyUserControls.setVisibility(View.GONE);
			confirmationControls.setVisibility(View.GONE);
			incognitoOffControls.setVisibility(View.VISIBLE);
		} else {
			buyUserControls.setVisibility(View.VISIBLE);
			confirmationControls.setVisibility(View.GONE);
			incognitoOffControls.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);

			String base64EncodedPublicKey = getString(R.string.public_key_app);
			mHelper = new IabHelper(VelrotorApplication.getGeneralContext(), base64EncodedPublicKey);

			startConnWithGoogle();
			incognitoAction();
		}
	}

	/**
	 * Setup finishes asynchronously. On success it marks the connection and queries the inventory,
	 * with details, for this single product id; the answer arrives in onQueryInventoryFinished. On
	 * failure it shows the billing error dialog.
	 */
	public void startConnWithGoogle() {
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				if (!result.isSuccess() || mHelper == null) {
					AppShowDialogs.getInstance().buyGoogleExceptionDialog(ProfileInvisibility.this);
				} else {
					isConnectedToGooglePlay = true;
					mHelper.queryInventoryAsync(true, Collections.singletonList(invisibilityProductId), ProfileInvisibility.this);
				}
			}
		});
	}

	private void incognitoAction(){
		ImageView btnBuyInvisibility = (ImageView) findViewById(R.id.btnBuyInvisibility);
		btnBuyInvisibility.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isConnectedToGooglePlay) {
					mHelper.launchSubscriptionPurchaseFlow(ProfileInvisibility.this, invisibilityProductId, PRODUCT_INVISIBILITY_REQUEST_CODE, ProfileInvisibility.this);
				}
			}
		});
	}
	/**
	 * The helper handles the result of the flow started with PRODUCT_INVISIBILITY_REQUEST_CODE and
	 * reports it through onIabPurchaseFinished; other results go to the superclass.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Pass on the activity result to the helper for handling
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			// not handled, so handle it ourselves
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@SuppressLint("SetTextI18n")
	@Override
	public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
		// The spinner is hidden before the failure check, so it disappears on both outcomes.
		progressBar.setVisibility(View.GONE);
		if (result.isFailure()) {
			notifyError(result.getMessage());
			return;
		} else {
			// Nothing changes unless the store returns details for the product. If the user
			// already owns it in purchase state 0, the purchase is registered with the server
			// again before the price is shown.
			if (inventory.getSkuDetails(invisibilityProductId) != null) {
				if (inventory.hasPurchase(invisibilityProductId)) {
					Purchase purchase = inventory.getPurchase(invisibilityProductId);
					Log.d("Existing purchase: " + purchase.toString());
					if (purchase.getPurchaseState() == 0) {
						hasPurchase = true;
						currentPurchase = purchase;
						registerPurchase(currentPurchase);
					}
				}

				buyUserControls.setVisibility(View.VISIBLE);
				// The price text is the store's formatted price, a slash, then the PerMonth2
				// string.
				txtPrice.setText(inventory.getSkuDetails(invisibilityProductId).getPrice() + "/" + getString(R.string.PerMonth2));
			}
		}
	}

	@Override
	public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
		if (result.isFailure()) {
			// Failures whose message contains "user canceled", in any letter case, are dropped
			// silently; every other failure is reported.
			if (!result.getMessage().toLowerCase().contains("User Canceled".toLowerCase())) {
				notifyError(result.getMessage());
			}
			return;
		}
		else if (invisibilityProductId.equalsIgnoreCase(purchase.getSku())) {
			currentPurchase = purchase;
			registerPurchase(purchase);
		}

	}

	/**
	 * Shows the blocking loader, then sends the token, SKU, order id, original JSON and the value
	 * 1 through the spice manager. The reply goes to the shared RegisterPayListener.
	 */
	private void registerPurchase(Purchase purchase){
		showFullScreenLoading(getString(R.string.updating_message));
		getSpiceManager().execute(
				new RegisterSubscriptionRequest(purchase.getToken(), purchase.getSku(), purchase.getOrderId(), purchase.getOriginalJson(), 1, this),
                registerPayListener);
	}


	/**
	 * The first send is followed by up to three re-sends, so a purchase is sent at most four
	 * times. After the fourth failure the count is 3, so it resets to 0, hides the loader and
	 * shows the validation error dialog.
	 */
	private void retryRegistration() {
		if (registrationRetries < 3) {
			registrationRetries++;
			registerPurchase(currentPurchase);
		} else {
			registrationRetries = 0;
			hideFullScreenLoading();
			AppShowDialogs.getInstance().purchaseErrorValidation(this);
		}
	}

	/**
	 * Hides the loader before showing the message, so a failed query or purchase never leaves the
	 * screen blocked.
	 */
	private void notifyError(String error){
		hideFullScreenLoading();
		error(error);
	}

	private void setCloseAction (){
		ImageView closeDialog = (ImageView) findViewById(R.id.close_dialog);
		closeDialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Handles replies to registration requests. Both callbacks do nothing once the activity is
	 * finishing, so no retry or dialog starts after the screen closes.
	 */
	public class RegisterPayListener implements RequestListener<PurchaseRegistrationStatusResponse> {

		@Override
		public void onRequestFailure(SpiceException spiceException) {
			if (!isFinishing()) retryRegistration();
		}

		@Override
		public void onRequestSuccess(PurchaseRegistrationStatusResponse result) {
			if (!isFinishing()){
				// On "ok" it clears cached CheckIncognitoRequest data so the next check is fetched
				// fresh. It then marks the stored user as able to be invisible and invisible, sets
				// result 20 and shows the confirmation panel.
				if (result != null && result.getStatus().equals("ok")) {
					registrationRetries = 0;
					getSpiceManager().removeDataFromCache(CheckIncognitoRequest.class);

					CurrentUser cu = SettingManager.getInstance().getCurrentUser();
					cu.setCan_be_invisible(1);
					cu.setInvisible(1);
					SettingManager.getInstance().setCurrentUser(cu);

					ProfileInvisibility.this.setResult(20);
					buyUserControls.setVisibility(View.GONE);
					confirmationControls.setVisibility(View.VISIBLE);
					hideFullScreenLoading();
				} else {
					// A null or non-ok reply is not retried. A fresh purchase gets the error
					// dialog; a re-registered owned purchase only clears hasPurchase.
					hideFullScreenLoading();
					if (!hasPurchase) {
						AppShowDialogs.getInstance().purchaseErrorValidation(ProfileInvisibility.this);
					} else {
						hasPurchase = false;
					}
				}
			}
		}

	}

	/**
	 * Exceptions from dispose are logged, so onDestroy still completes.
	 */
	private void closeHelper() {
		if (mHelper != null) {
			try {
				mHelper.dispose();
				mHelper = null;
			} catch (Exception e) {
				Log.e(e.getMessage());
			}

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		closeHelper();
	}

}
