package me.velvofen.service.billing;

/**
 * Outcome of a billing call: success, or failure with a message for the user.
 */
public class PayResponse {
    private final boolean success;
    private final String message;

    public PayResponse(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public boolean isFailure() {
        return !success;
    }

    public String getMessage() {
        return message;
    }
}
