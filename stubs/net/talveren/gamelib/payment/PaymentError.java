// Part of the stand-in for the maker's payment library: the stand-in's own error codes and what
// getError tells of each.
package net.talveren.gamelib.payment;

public class PaymentError {

    public static final int NOT_AUTHORIZED = 1001;
    public static final int NOT_FOUND = 1002;
    public static final int VERIFY_FAILED = 1003;
    public static final int INVALID_ARGUMENT = 1004;
    public static final int PURCHASE_NOT_PAID = 2001;
    public static final int PURCHASE_COMMIT_FAILED = 2002;

    private final int mErrorCode;
    private final String mErrorMessage;
    private final String mErrorLevel;
    private final String mErrorLocation;

    private PaymentError(int errorCode, String errorMessage, String errorLevel, String errorLocation) {
        mErrorCode = errorCode;
        mErrorMessage = errorMessage;
        mErrorLevel = errorLevel;
        mErrorLocation = errorLocation;
    }

    public static PaymentError of(int errorCode) {
        switch (errorCode) {
            case NOT_AUTHORIZED:
                return new PaymentError(errorCode, "The player is not authorized.", "error", "client");
            case NOT_FOUND:
                return new PaymentError(errorCode, "No such data.", "warning", "server");
            case VERIFY_FAILED:
                return new PaymentError(errorCode, "The code, account or password does not match.", "warning", "server");
            case INVALID_ARGUMENT:
                return new PaymentError(errorCode, "Invalid argument.", "error", "client");
            case PURCHASE_NOT_PAID:
                return new PaymentError(errorCode, "The purchase was not paid.", "warning", "store");
            case PURCHASE_COMMIT_FAILED:
                return new PaymentError(errorCode, "The purchase could not be committed.", "error", "server");
            default:
                return new PaymentError(errorCode, "Unknown error.", "error", "unknown");
        }
    }

    /** Answers the listener with this code's error. */
    public static void report(PaymentListener<?> listener, int errorCode) {
        listener.onError(errorCode, of(errorCode).getErrorMessage());
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    public String getErrorLevel() {
        return mErrorLevel;
    }

    public String getErrorLocation() {
        return mErrorLocation;
    }
}
