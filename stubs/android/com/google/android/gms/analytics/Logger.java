// Stand-in for the analytics client library, which is not served here. Only the members this app calls.
package com.google.android.gms.analytics;

public interface Logger {
	void setLogLevel(int iLevel);
}
