// Stand-in for the Baidu map SDK 2.x (not served by any registry): offline map packages; the
// stand-in has none.
package com.baidu.mapapi.map;

public class MKOfflineMap {
}
