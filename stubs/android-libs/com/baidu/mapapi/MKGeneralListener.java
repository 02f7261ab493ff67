// Stand-in for the Baidu map SDK 2.x (not served by any registry): the map manager's listener;
// the stand-in engine has no network or key events to report.
package com.baidu.mapapi;

public interface MKGeneralListener {
}
