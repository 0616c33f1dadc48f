/* Stand-in for the Branch SDK's BranchError: why a link or session call to the link server (the stub server here)
 * failed. */
package io.branch.referral;

public class BranchError {
    private final String message;

    public BranchError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
