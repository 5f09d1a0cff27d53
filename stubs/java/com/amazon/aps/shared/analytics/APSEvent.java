// Stand-in for Amazon APS's analytics event.
package com.amazon.aps.shared.analytics;

public class APSEvent {
}
