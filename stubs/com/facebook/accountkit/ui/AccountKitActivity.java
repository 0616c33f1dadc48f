// Stand-in for AccountKit's AccountKitActivity: the user types a phone number; it returns the result extra
// "account_kit_log_in_result" with an access token (account id and token derived from the number), or a cancelled
// result on back.
package com.facebook.accountkit.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.facebook.accountkit.AccessToken;
import com.facebook.accountkit.AccountKit;
import com.facebook.accountkit.AccountKitLoginResult;

public class AccountKitActivity extends Activity {
    /**
     * The configuration passed under this key is never read here, so login type and response type
     * change nothing, unlike AccountKit, which uses them to choose the sign-in flow.
     */
    public static final String ACCOUNT_KIT_ACTIVITY_CONFIGURATION = "AccountKitConfiguration";

    public enum ResponseType {
        TOKEN
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final EditText phone = new EditText(this);
        phone.setHint("Phone number");
        phone.setInputType(InputType.TYPE_CLASS_PHONE);
        Button next = new Button(this);
        next.setText("Next");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(phone);
        layout.addView(next);
        setContentView(layout);

        setResult(RESULT_CANCELED, new Intent().putExtra(AccountKitLoginResult.RESULT_KEY, new AccountKitLoginResult(null)));
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String accountId = phone.getText().toString().replaceAll("[^0-9]", "");
                if (TextUtils.isEmpty(accountId)) {
                    phone.setError("Enter a phone number");
                    return;
                }
                // Signs in at once without sending or checking a confirmation code, unlike
                // AccountKit, which verifies the number by SMS; for example "+1 555-0100" gives id
                // "15550100" and token "ak.15550100".
                AccessToken accessToken = new AccessToken(accountId, "ak." + accountId);
                AccountKit.setCurrentAccessToken(accessToken);
                setResult(RESULT_OK, new Intent().putExtra(AccountKitLoginResult.RESULT_KEY, new AccountKitLoginResult(accessToken)));
                finish();
            }
        });
    }
}
