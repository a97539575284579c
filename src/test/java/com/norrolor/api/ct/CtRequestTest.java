/*
 * Exercises CtRequest's contact and group calls against a stub server. A contact is added, updated
 * with a photo and listed, and its avatar URL serves the uploaded bytes. A group is created, its
 * reach-me flag, members and greeting are changed, and it is then listed and deleted. Byte
 * comparisons download the URLs the server returns, so they check the stored content and not just
 * the metadata.
 */
package com.norrolor.api.ct;

import com.norrolor.android.cimvvm.TestSupport;
import com.norrolor.utils.AndroidUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import stubserver.StubServer;

import static com.norrolor.android.cimvvm.TestSupport.app;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CtRequestTest {
	private static final String NUMBER = "2125550100";
	private static final String PIN = "1234";
	/**
	 * A small fixed byte array used as the photo and compared byte for byte after download.
	 */
	private static final byte[] PNG = { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 0 };
	private StubServer m_server;

	@Before
	public void setUp() {
		m_server = TestSupport.startServer();
		synchronized (m_server.state) {
			m_server.state.createAccount(NUMBER, PIN);
		}
	}

	@After
	public void tearDown() {
		m_server.stop();
	}

	@Test
	public void aContactIsAddedGivenAPhotoAndListed() {
		int nAbid = CtRequest.addContact(NUMBER, PIN, "ms-1", "Ann", "Lee", null, null, "5551110001", null).getABID();
		// A newly added contact gets a positive ABID, which the update and the listing below refer
		// to.
		assertTrue(nAbid > 0);
		// Updating by ABID with only a new first name and a photo keeps the last name and phone
		// from addContact, as the listing below shows.
		CtCreateUpdateContactResponse upd = CtRequest.createUpdateContact(NUMBER, PIN, null, nAbid, "Anne", null, null, null,
				null, null, "photo", "photo.png", PNG);
		assertEquals(nAbid, upd.getABID());

		ArrayList<CtContact> al = CtRequest.getContacts(NUMBER, PIN).getContacts();
		assertEquals(1, al.size());
		CtContact c = al.get(0);
		assertEquals("Anne", c.getFirstName());
		assertEquals("Lee", c.getLastName());
		assertEquals("5551110001", c.getCellPhone());
		assertArrayEquals(PNG, AndroidUtils.saveUrlAsBytes(c.getAvatarUrl()));
	}

	@Test
	public void aGroupIsCreatedChangedGivenAGreetingAndDeleted() throws Exception {
		// With null in the first id slot and gid -1, the call returns null instead of creating a
		// group.
		assertNull(CtRequest.createUpdateGroup(NUMBER, PIN, null, -1, "No id", null, null, null, null, null, null));
		// Gid -1 together with the id "g-1" creates the group; that id comes back as getMSID in
		// the listing.
		int nGid = CtRequest.createUpdateGroup(NUMBER, PIN, "g-1", -1, "Family", "1,2", true, null, null, null, null).getGID();
		assertFalse(CtRequest.updateReachMe(NUMBER, PIN, nGid, false).getGroup().getReachMe());
		assertEquals("3", CtRequest.updateMembers(NUMBER, PIN, nGid, "3").getGroup().getMembers());

		File f = new File(app().getCacheDir(), "family.3gp");
		Files.write(f.toPath(), new byte[] { 1, 2, 3 });
		CtGroup g = CtRequest.updateGreeting(NUMBER, PIN, nGid, f).getGroup();
		// The first greeting uploaded gives version 1, and removing it sets the version back to 0.
		assertEquals(1, g.getGreetVer());
		assertArrayEquals(new byte[] { 1, 2, 3 }, AndroidUtils.saveUrlAsBytes(g.getGreetUrl()));
		assertEquals(0, CtRequest.removeGreeting(NUMBER, PIN, nGid).getGroup().getGreetVer());

		ArrayList<CtGroup> al = CtRequest.getGroupList(NUMBER, PIN).getGroups();
		assertEquals(1, al.size());
		assertEquals("Family", al.get(0).getName());
		assertEquals("g-1", al.get(0).getMSID());
		assertTrue(CtRequest.deleteGroup(NUMBER, PIN, nGid).isSuccess());
		assertEquals(0, CtRequest.getGroupList(NUMBER, PIN).getGroups().size());
	}
}
