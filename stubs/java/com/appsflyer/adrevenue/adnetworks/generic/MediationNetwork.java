// Stand-in for AppsFlyer's MediationNetwork: the mediation platforms that ad revenue names.
package com.appsflyer.adrevenue.adnetworks.generic;

public enum MediationNetwork {
    googleadmob
}
