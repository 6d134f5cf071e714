package com.bramelio.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.ServiceServer;

/** The service's requests through the shared client, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LinphoneUtilsTest {

	private ServiceServer server;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.startServer();
	}

	@After
	public void tearDown() {
		TestSupport.tearDown(server);
	}

	@Test
	public void loginAnswersTheSipUserOfARegisteredAccountAndRefusesAWrongPassword() {
		TestSupport.register();
		assertEquals("SUCCESS=" + server.account(TestSupport.EMAIL).sipUser,
				LinphoneUtils.getLogin(TestSupport.EMAIL, TestSupport.PASSWORD));
		assertTrue(LinphoneUtils.getLogin(TestSupport.EMAIL, "wrong").startsWith("FAILURE="));
	}

	@Test
	public void getResponseStringSendsSpacesAndGivesNullForARefusal() {
		TestSupport.register();
		LinphoneUtils.getResponseString(String.format(LinphoneUtils.UPDATE_PROFILE, TestSupport.EMAIL,
				TestSupport.PASSWORD, "Ann", "Lee", "4477001", "UK", "1 High Street", "London", "None", "N1"));
		assertEquals("1 High Street", server.account(TestSupport.EMAIL).address);
		assertNull(LinphoneUtils.getResponseString("https://www.contacts-service.example/api/ebook-list.php?key=k&username="
				+ TestSupport.EMAIL + "&passwd=wrong"));
	}
}
