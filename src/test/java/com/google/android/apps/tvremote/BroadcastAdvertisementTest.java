/*
 * Checks that parse accepts only answers of the form "FUNCONTROL BOX <port> <name>", keeping the
 * sender's address, the port and the rest of the line as the name. The name may hold spaces and
 * the trailing newline is dropped, while the query itself, another prefix, a missing or blank
 * name, a non-numeric port and the ports 0 and 65536 all give null.
 */
package com.google.android.apps.tvremote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.net.InetAddress;

public class BroadcastAdvertisementTest {

	@Test
	public void parsesOnlyWellFormedAnswers() throws Exception {
		InetAddress from = InetAddress.getByName("127.0.0.7");
		BroadcastAdvertisement advert = BroadcastAdvertisement.parse("FUNCONTROL BOX 9551 客厅 盒子\n", from);
		assertEquals("客厅 盒子", advert.getServiceName());
		assertEquals(9551, advert.getServicePort());
		assertEquals(from, advert.getServiceAddress());

		assertNull(BroadcastAdvertisement.parse("FUNCONTROL DISCOVER", from));
		assertNull(BroadcastAdvertisement.parse("OTHER BOX 9551 a", from));
		assertNull(BroadcastAdvertisement.parse("FUNCONTROL BOX 9551", from));
		assertNull(BroadcastAdvertisement.parse("FUNCONTROL BOX 9551  ", from));
		assertNull(BroadcastAdvertisement.parse("FUNCONTROL BOX x a", from));
		assertNull(BroadcastAdvertisement.parse("FUNCONTROL BOX 0 a", from));
		assertNull(BroadcastAdvertisement.parse("FUNCONTROL BOX 65536 a", from));
	}
}
