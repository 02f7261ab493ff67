/*
 * Runs every parse through one ResolveData instance, so a value left over from an earlier call
 * would show up as a wrong result; messagetype 2, read just before returnDeviceID is given the
 * same reply, is the case this order sets up.
 */
package com.peltera.NewestGps2013_Baidu_NewGpsCar.util;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Replies that lack a field: a failure, never an earlier reply's value or a half-filled model. */
@RunWith(RobolectricTestRunner.class)
public class ResolveDataTest {
	/**
	 * A device carrying every key the list parser is checked against; the third list case appends
	 * a second device that holds only id.
	 */
	private static final String DEVICE = "{\"id\":101,\"name\":\"Truck 01\",\"car\":\"B1\",\"status\":1,\"icon\":\"27\",\"groupID\":1,"
			+ "\"latitude\":\"22.5\",\"longitude\":\"114.0\",\"acc\":1,\"isGT08\":0}";

	@Test
	public void missingFieldsAreFailures() {
		ResolveData data = new ResolveData();
		assertNotEquals("no state is no success", 0, data.returnState("{}"));
		assertEquals(2, data.returnMessageType("{\"messagetype\":2}"));
		assertNotEquals("not the message type", 2, data.returnDeviceID("{\"messagetype\":2}"));

		assertEquals(1, data.returnDeviceList("{\"arr\":[" + DEVICE + "]}").size());
		assertNull(data.returnDeviceList("{\"state\":0}"));
		// One incomplete entry must void the whole list rather than give a one-item list.
		assertNull(data.returnDeviceList("{\"arr\":[" + DEVICE + ",{\"id\":102}]}"));

		assertEquals(7, data.returnUserModel("{\"userInfo\":{\"userID\":7,\"userName\":\"a\",\"loginName\":\"a\",\"timeZone\":\"8:00\"}}").userID);
		assertNull(data.returnUserModel("{\"state\":0}"));
		assertNull(data.returnTracking("{\"deviceUtcDate\":\"2026-12-12 14:16:00\",\"latitude\":\"22.6\"}"));
		assertNull(data.returnDeviceDetailModel("{\"id\":101,\"speedLimit\":80}"));
	}
}
