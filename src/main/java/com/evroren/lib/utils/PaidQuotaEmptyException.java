/*
 * Checked throwable whose message is the given text after a fixed prefix.
 */
package com.evroren.lib.utils;

public class PaidQuotaEmptyException extends Throwable {

    public PaidQuotaEmptyException(String message) {
        super("Paid quota is empty for " + message);
    }
}
