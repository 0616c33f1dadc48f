// Stand-in for the Facebook SDK's login screen: the user types the name or email of the account to sign in as; it
// returns that account's id and token (derived from the name) with the requested permissions granted.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public class FacebookActivity extends Activity {
    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_TOKEN = "access_token";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final EditText account = new EditText(this);
        account.setHint("Name or email");
        Button login = new Button(this);
        login.setText("Log in");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(account);
        layout.addView(login);
        setContentView(layout);

        setResult(RESULT_CANCELED);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = account.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    account.setError("Name the account");
                    return;
                }
                // The id is a number derived from the name; the token carries the name itself, so the
                // stub server can tell whose profile /me asks for.
                String userId = String.valueOf(name.toLowerCase().hashCode() & 0x7fffffffL);
                String token = "fb." + userId + "." + Base64.encodeToString(name.getBytes(StandardCharsets.UTF_8),
                        Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
                ArrayList<String> permissions = getIntent().getStringArrayListExtra(EXTRA_PERMISSIONS);
                Intent data = new Intent();
                data.putExtra(EXTRA_USER_ID, userId);
                data.putExtra(EXTRA_TOKEN, token);
                data.putStringArrayListExtra(EXTRA_PERMISSIONS, permissions != null ? permissions : new ArrayList<String>());
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
