// Stand-in for the Baidu location SDK (not served by any registry): receives the fixes that
// LocationClient hands on.
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation poiLocation);
}
