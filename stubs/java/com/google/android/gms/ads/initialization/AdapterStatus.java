// Stand-in for the Google Mobile Ads SDK's AdapterStatus: one mediation adapter's state after
// initialization.
package com.google.android.gms.ads.initialization;

public class AdapterStatus {
    private final State initializationState;
    private final String description;

    public AdapterStatus(State initializationState, String description) {
        this.initializationState = initializationState;
        this.description = description;
    }

    public State getInitializationState() {
        return initializationState;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Only READY here; the real enum also has NOT_READY.
     */
    public enum State {
        READY
    }
}
