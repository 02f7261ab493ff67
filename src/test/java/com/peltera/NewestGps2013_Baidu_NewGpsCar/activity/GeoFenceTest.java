/*
 * Checks the geo-fence tab of TrackingTabhostActivity against the test server. The map holds three
 * overlay layers: index 0 is the fence circle, 1 the blue centre marker and 2 the red device
 * marker, and the helpers read them through private fields with ReflectionHelpers. A tap on the
 * map moves the centre marker and the circle, and the seek bar sets the radius in steps of 100
 * metres. The confirm and reset buttons send to the server, whose reply comes back as a toast that
 * replyTo waits for. The server's fences field shows what was saved or deleted.
 */
package com.peltera.NewestGps2013_Baidu_NewGpsCar.activity;

import static org.junit.Assert.*;

import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.AppTestBase;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.host.Host;
import com.peltera.NewestGps2014_Baidu_XiaoShouZaiXian.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;

public class GeoFenceTest extends AppTestBase {
	// device 101's newest point
	private static final GeoPoint TRUCK = new GeoPoint(22639000, 113811000);

	/** The geo-fence tab of the chosen device's screens, once the device's position is shown. */
	private GeoFecneMapSet fenceTab() throws Exception {
		// The position arrives after setup, so the tab is returned only once the map has all three
		// layers. Before that, the layer indexes used by the helpers do not exist.
		TrackingTabhostActivity tabs = Robolectric.buildActivity(TrackingTabhostActivity.class).setup().get();
		tabs.getTabHost().setCurrentTab(2);
		GeoFecneMapSet geo = (GeoFecneMapSet) tabs.getCurrentActivity();
		Host.waitFor(10000, () -> map(geo).getOverlays().size() == 3);
		return geo;
	}

	private static MapView map(GeoFecneMapSet geo) {
		return geo.findViewById(R.id.geofenceMapview_baidu);
	}

	/** The items of the map's layer at index: 1 the blue centre marker, 2 the red device marker. */
	private static List<OverlayItem> items(MapView map, int layer) {
		// Reads the layer's private items list; each item's getPoint gives a marker position.
		return ReflectionHelpers.getField(map.getOverlays().get(layer), "items");
	}

	private static Object circle(MapView map) {
		List<?> graphics = ReflectionHelpers.getField(map.getOverlays().get(0), "graphics");
		// The fence layer must hold exactly one graphic, so a second circle drawn instead of
		// moving the first fails here.
		assertEquals(1, graphics.size());
		return ReflectionHelpers.getField(graphics.get(0), "geometry");
	}

	/** The circle (and the map) is centred on centre with radius metres. */
	private static void assertCircle(GeoPoint centre, int radius, MapView map) {
		// The map view itself must also be centred on the fence centre, not just the circle.
		assertSamePoint(centre, map.getMapCenter());
		assertSamePoint(centre, ReflectionHelpers.getField(circle(map), "center"));
		// Radius is compared in whole metres, for example 300 for seek bar progress 3.
		assertEquals(radius, (int) ReflectionHelpers.getField(circle(map), "radius"));
	}

	private static void assertSamePoint(GeoPoint expected, GeoPoint actual) {
		assertEquals(expected.getLatitudeE6(), actual.getLatitudeE6());
		assertEquals(expected.getLongitudeE6(), actual.getLongitudeE6());
	}

	private static void tap(MapView map, int x, int y) {
		// A down and an up at the same point and time make a tap rather than a drag. Both go
		// through dispatchTouchEvent as a finger's events would.
		long now = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
	}

	private static String radiusText(GeoFecneMapSet geo) {
		return ((TextView) geo.findViewById(R.id.geoFence_SeekBar_CurrentTxt)).getText().toString();
	}

	/** Clicks a button and waits for the server's reply as a toast. */
	private String replyTo(GeoFecneMapSet geo, int button) throws Exception {
		// The toast count is taken before the click, so an older toast cannot end the wait; only a
		// toast shown after the click does.
		int shown = ShadowToast.shownToastCount();
		geo.findViewById(button).performClick();
		Host.waitFor(10000, () -> ShadowToast.shownToastCount() > shown);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void tapSetsTheCentreAndConfirmSavesTheFence() throws Exception {
		deviceChosen(101, "Truck 01");
		GeoFecneMapSet geo = fenceTab();
		MapView map = map(geo);
		assertEquals(1, items(map, 2).size());
		assertSamePoint(TRUCK, items(map, 2).get(0).getPoint());
		// Before any tap, the fence is centred on the device's newest point with the default
		// radius of 100.
		assertCircle(TRUCK, 100, map);
		assertEquals("100M", radiusText(geo));

		// The map must be larger than 100 px each way so that a point 40 px right of and below the
		// centre lies inside it.
		assertTrue(map.getWidth() > 100 && map.getHeight() > 100);
		// The expected point is converted while the map is still centred on the truck. The tap
		// re-centres the map, which would change the conversion afterwards.
		GeoPoint tapped = map.getProjection().fromPixels(map.getWidth() / 2 + 40, map.getHeight() / 2 + 40);
		tap(map, map.getWidth() / 2 + 40, map.getHeight() / 2 + 40);
		assertEquals(1, items(map, 1).size());
		assertSamePoint(tapped, items(map, 1).get(0).getPoint());
		assertCircle(tapped, 100, map);

		((SeekBar) geo.findViewById(R.id.geoFenceSeekBar)).setProgress(3);
		// Progress 3 shows 300M and widens the circle at once, before anything is sent.
		assertEquals("300M", radiusText(geo));
		assertCircle(tapped, 300, map);

		assertEquals(app.getString(R.string.state_0), replyTo(geo, R.id.geoFenceComfirmBtn));
		Map<Integer, double[]> fences = ReflectionHelpers.getField(server, "fences");
		// The server stores latitude and longitude in degrees, as E6 values divided by 1E6
		// (22639000 gives 22.639). The radius is stored as the seek bar progress, 3, not as 300
		// metres.
		assertArrayEquals(new double[] {tapped.getLatitudeE6() / 1E6, tapped.getLongitudeE6() / 1E6, 3}, fences.get(101), 1e-9);

		// A reference to the old device layer lets the wait below notice when reset has put in a
		// new one.
		Object red = map.getOverlays().get(2);
		assertEquals(app.getString(R.string.state_0), replyTo(geo, R.id.geoFenceResetBtn));
		Host.waitFor(10000, () -> map.getOverlays().get(2) != red);
		assertEquals("the device's marker layer is replaced", 3, map.getOverlays().size());
		assertTrue("the fence is deleted", fences.isEmpty());
		assertTrue("the centre marker is gone", items(map, 1).isEmpty());
		// After reset, the fence returns to the device's point but keeps the chosen 300-metre
		// radius.
		assertCircle(TRUCK, 300, map);
	}

	@Test
	public void withoutThePositionConfirmSendsNothing() throws Exception {
		deviceChosen(101, "Truck 01");
		// With the server stopped, the position fetch fails, and the tab reports it with a No Data
		// toast.
		server.stop();
		TrackingTabhostActivity tabs = Robolectric.buildActivity(TrackingTabhostActivity.class).setup().get();
		tabs.getTabHost().setCurrentTab(2);
		GeoFecneMapSet geo = (GeoFecneMapSet) tabs.getCurrentActivity();
		Host.waitFor(10000, () -> "No Data".equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
		// Without a position, confirm only repeats No Data and opens no sending dialog.
		geo.findViewById(R.id.geoFenceComfirmBtn).performClick();
		assertEquals("No Data", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Reset still tries the server, so it ends with the cannot-connect text instead.
		geo.findViewById(R.id.geoFenceResetBtn).performClick();
		Host.waitFor(10000, () -> ShadowToast.showedToast(app.getString(R.string.login_not_connect_host)));
	}

	@Test
	public void markerTapOutOfRangeRadiusAndResetWithoutFence() throws Exception {
		deviceChosen(106, "Car 06");
		GeoFecneMapSet geo = fenceTab();
		MapView map = map(geo);
		GeoPoint car = items(map, 2).get(0).getPoint();
		// A tap near the top-left corner first moves the centre away from the car, so the marker
		// tap below has something to undo.
		tap(map, 10, 10);
		assertNotEquals(car.getLatitudeE6(), map.getMapCenter().getLatitudeE6());
		// a tap just above the device's point lands on its red marker: the centre goes back there
		Point at = map.getProjection().toPixels(car, null);
		tap(map, at.x, at.y - 3);
		assertSamePoint(car, items(map, 1).get(0).getPoint());
		assertCircle(car, 100, map);

		((SeekBar) geo.findViewById(R.id.geoFenceSeekBar)).setProgress(0);
		// Progress 0 is accepted by the seek bar and shows 0M, but the server refuses such a fence
		// with its geoFence_status_3001 text.
		assertEquals("0M", radiusText(geo));
		assertEquals(app.getString(R.string.geoFence_status_3001), replyTo(geo, R.id.geoFenceComfirmBtn));

		// Device 106 has no stored fence, so reset gets the geoFence_status_2001 reply.
		assertEquals(app.getString(R.string.geoFence_status_2001), replyTo(geo, R.id.geoFenceResetBtn));
	}
}
