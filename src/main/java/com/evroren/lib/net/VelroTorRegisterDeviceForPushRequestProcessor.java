/*
 * Registers the device for push notifications by posting a JSON map of device details to the v2
 * register_device endpoint with the stored bearer token. Before building the body,
 * _loadDataFromNetwork fetches the advertising id into userAdId. It also computes a rooted flag
 * from three package lookups and the Fabric root check, then adds the locale from AppUtils. The
 * constructor supplies the token, OS and app version.
 */
package com.evroren.lib.net;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.evroren.lib.constants.NetworkConstants;
import com.evroren.lib.manager.SettingManager;
import com.evroren.lib.model.user.BasicStatusResponse;
import com.evroren.lib.net.core.CatchAuthErrorRequest;
import com.evroren.lib.utils.AppUtils;
import com.evroren.lib.utils.Log;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import io.fabric.sdk.android.services.common.CommonUtils;

import java.io.IOException;
import java.util.HashMap;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.web.client.RestTemplate;

public class VelroTorRegisterDeviceForPushRequestProcessor extends CatchAuthErrorRequest<BasicStatusResponse> {

    private String app_version;
    private String device_os;
    private String device_token;
    /**
     * The value is fixed, so every registration made by this class reports Android as the device
     * type.
     */
    private static final String device_type = "Android";

    /**
     * Holds the advertising id. It is filled only by getUserAdId and stays null when lookup fails.
     */
    private String userAdId;

    public VelroTorRegisterDeviceForPushRequestProcessor(String app_version, String device_os, String device_token, Activity mActivity) {
        super(BasicStatusResponse.class, mActivity);
        this.app_version = app_version;
        this.device_os = device_os;
        this.device_token = device_token;
    }

    /**
     * AdvertisingIdClient blocks on a service call and refuses to run on the main thread, so this
     * must be reached from the worker thread that runs _loadDataFromNetwork.
     */
    private void getUserAdId() {
        try {
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(mActivity.getApplicationContext());
            userAdId = adInfo.getId();
        } catch (IOException
                | GooglePlayServicesNotAvailableException
                | GooglePlayServicesRepairableException e) {
            // the advertising id stays unset
        }
    }

    @Override
    public BasicStatusResponse _loadDataFromNetwork() throws Exception {
        // This must run before the body map is filled, because user_ad_id is read from the field
        // this sets.
        getUserAdId();

        HttpHeaders outgoingHeaders = new HttpHeaders();
        outgoingHeaders.setContentType(MediaType.APPLICATION_JSON);
        outgoingHeaders.set("Authorization", "Bearer " + SettingManager.getInstance().getAccesToken());

        // Logs the device fields at debug level before the request is sent.
        Log.d("Device Token: " + device_token +
                "\nDevice Type: " + device_type +
                "\nDevice Os: " + device_os +
                "\nDevice App V: " + app_version
        );

        HashMap<String, String> postbody = new HashMap<>();
        postbody.put("device_token", device_token);
        postbody.put("device_type", device_type);
        postbody.put("device_os", device_os);
        postbody.put("app_version", app_version);
        // When Play services lookup failed, this puts a null value under user_ad_id.
        postbody.put("user_ad_id", userAdId);
        // The flag is sent as the string "true" or "false", not as a JSON boolean, because the map
        // holds only strings.
        postbody.put("is_rooted", String.valueOf(deviceIsRooted()));
        postbody.put("service", "sns");
        // The language comes from the locale AppUtils reports when the call runs.
        postbody.put("lang", AppUtils.getInstance().getLocale());

        HttpEntity<?> entity = new HttpEntity<>(postbody, outgoingHeaders);
        RestTemplate mRestTemplate = getRestTemplate();
        // Posts the map as JSON and returns the mapped status reply; RestTemplate errors propagate
        // to the caller.
        BasicStatusResponse result = mRestTemplate.postForObject(NetworkConstants.BASE_URL + "/v2/users/me/register_device", entity, BasicStatusResponse.class);
        return result;
    }

    /**
     * The package checks run first and short-circuit, so the Fabric CommonUtils root check is
     * consulted only when none of the packages is installed.
     */
    private boolean deviceIsRooted() {
        return checkLuckyPatcher()
                || CommonUtils.isRooted(mActivity.getApplicationContext());
    }

    /**
     * Returns true at the first of the three fixed package names found installed, and false if
     * none is.
     */
    private boolean checkLuckyPatcher() {
        if (packageExists("com.dimonvideo.luckypatcher")) return true;
        if (packageExists("com.chelpus.lackypatch")) return true;
        if (packageExists("com.android.vending.billing.InAppBillingService.LACK")) return true;
        return false;
    }

    /**
     * For a missing package, getApplicationInfo throws NameNotFoundException; the catch logs its
     * message and the method returns false. Any other exception also ends as false.
     */
    private boolean packageExists(String targetPackage) {
        PackageManager pm;
        try {
            pm = mActivity.getApplicationContext().getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(targetPackage, 0);
            return info != null;

        } catch (Exception e) {
            Log.e(e.getMessage());
        }
        return false;
    }
}
