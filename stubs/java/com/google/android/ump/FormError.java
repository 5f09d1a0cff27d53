// Stand-in for the User Messaging Platform's FormError: why a consent request or form failed.
package com.google.android.ump;

public class FormError {
    private final String message;

    /**
     * No error code or getMessage, unlike the real FormError.
     */
    public FormError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "FormError: " + message;
    }
}
