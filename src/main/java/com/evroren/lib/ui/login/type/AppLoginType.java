package com.evroren.lib.ui.login.type;

/**
 * How the user signed in; stored as its string type.
 */
public enum AppLoginType {

    ACCOUNT_KIT_PROVIDER("account_kit"),
    FACEBOOK_PROVIDER("facebook");

    private final String stringType;

    AppLoginType(String stringType) {
        this.stringType = stringType;
    }

    public String getStringType() {
        return stringType;
    }
}
