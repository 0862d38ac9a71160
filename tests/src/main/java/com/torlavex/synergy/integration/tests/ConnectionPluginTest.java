/*
 * Checks that the connection plug-in saves its connection map to the _connections file in its
 * state location when the bundle stops, and loads it again when the bundle starts. The first test
 * registers a connection with a saved password, stops the bundle to force the write, and reads the
 * serialized map straight from the file. It then restarts the bundle and reads the loaded entry.
 * The second test adds an older-type connection for another user to that file and checks that it
 * survives a stop/start cycle. Both tests take their entries out of the live map afterwards.
 */
package com.torlavex.synergy.integration.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.Platform;
import org.junit.Test;
import org.osgi.framework.Bundle;

import com.torlavex.integration.wswb.core.CMSRegisteredConnection;
import com.torlavex.integration.wswb.core.CMSRegisteredConnectionNew;
import com.torlavex.synergy.integration.connection.ConnectionPlugin;

/** Connections and their saved passwords outlive a restart of the connection plug-in. */
public class ConnectionPluginTest {

	@Test
	public void savedPasswordIsStoredEncryptedAndReadBack() throws Exception {
		CMSRegisteredConnectionNew connection = new CMSRegisteredConnectionNew();
		connection.connectionName = "Persisted";
		connection.userName = System.getProperty("user.name");
		connection.password = "s3cret-pw";
		connection.savePassword = true;
		// The key is the upper-cased connection name, the same key that is read back from the file
		// below.
		ConnectionPlugin.getDefault().getConnectionMap().put("PERSISTED", connection);

		Bundle bundle = Platform.getBundle("com.torlavex.synergy.integration.connection");
		String file = ConnectionPlugin.getDefault().getStateLocation().append("_connections").toOSString();
		// Stopping the bundle is what writes the file, so the read that follows sees this
		// connection.
		bundle.stop();
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
			CMSRegisteredConnectionNew stored = (CMSRegisteredConnectionNew) ((Map<?, ?>) in.readObject()).get("PERSISTED");
			// The password field is stored empty. Decoding the bytes as ISO-8859-1 maps each byte
			// to one char, so a plaintext copy of the password would show up as a substring.
			assertEquals("", stored.password);
			assertNotNull(stored.bytes);
			assertFalse(new String(stored.bytes, "ISO-8859-1").contains("s3cret-pw"));
		}
		// Restarting loads the file into the map, so the entry removed next comes from disk and
		// not from the object put in above.
		bundle.start();

		// the test's connection leaves the registry, so no later job meets it
		CMSRegisteredConnectionNew loaded = ConnectionPlugin.getDefault().getConnectionMap().remove("PERSISTED");
		assertEquals("s3cret-pw", loaded.password);
		assertEquals("Persisted", loaded.connectionName);
	}

	@Test
	public void anotherUsersConnectionOfTheOlderTypeDoesNotStopTheStore() throws Exception {
		Bundle bundle = Platform.getBundle("com.torlavex.synergy.integration.connection");
		String file = ConnectionPlugin.getDefault().getStateLocation().append("_connections").toOSString();
		// The bundle is stopped first so the plug-in does not write the file while it is edited
		// here.
		bundle.stop();
		Map<Object, Object> stored;
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
			// The map is copied into a HashMap so that an entry can be added whatever map class
			// was deserialized.
			stored = new HashMap<Object, Object>((Map<?, ?>) in.readObject());
		}
		// as an older plug-in left it for another user of the same workspace
		CMSRegisteredConnection older = new CMSRegisteredConnection();
		older.connectionName = "Older";
		older.userName = "not-" + System.getProperty("user.name");
		stored.put("OLDER", older);
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
			out.writeObject(stored);
		}
		// The first start reads the added entry, and the stop after it writes the map out again.
		// The second start therefore shows that the entry survives both a write and a read.
		bundle.start();
		try {
			bundle.stop();
			bundle.start();
			assertEquals("Older", ConnectionPlugin.getDefault().getConnectionMap().get("OLDER").connectionName);
		} finally {
			// The entry leaves the live map so it is not written back by the next save.
			ConnectionPlugin.getDefault().getConnectionMap().remove("OLDER");
		}
	}
}
