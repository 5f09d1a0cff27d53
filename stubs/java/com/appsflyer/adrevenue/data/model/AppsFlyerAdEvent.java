// Stand-in for AppsFlyer's AppsFlyerAdEvent: one ad revenue event as the connector reports it.
package com.appsflyer.adrevenue.data.model;

public class AppsFlyerAdEvent {
    private final String eventType;
    private final String actionName;
    private final String payload;

    public AppsFlyerAdEvent(String eventType, String actionName, String payload) {
        this.eventType = eventType;
        this.actionName = actionName;
        this.payload = payload;
    }

    public String getAdNetworkEventType() {
        return eventType;
    }

    public String getAdNetworkActionName() {
        return actionName;
    }

    public String getAdNetworkPayload() {
        return payload;
    }
}
