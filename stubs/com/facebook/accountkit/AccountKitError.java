// Stand-in for AccountKit's AccountKitError: the type of a failed sign-in. The stand-in sign-in does not fail, so
// AccountKitLoginResult.getError() gives null.
package com.facebook.accountkit;

public final class AccountKitError {
    public static final class Type {
        private final String message;

        public Type(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }

    private final Type errorType;

    public AccountKitError(Type errorType) {
        this.errorType = errorType;
    }

    public Type getErrorType() {
        return errorType;
    }
}
