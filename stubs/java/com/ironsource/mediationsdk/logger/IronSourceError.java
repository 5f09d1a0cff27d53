// Stand-in for IronSource's IronSourceError, the error an ad event carries.
package com.ironsource.mediationsdk.logger;

public class IronSourceError {
}
