/*
 * Checks what starting the game loads from the server. With the server running, the client id and
 * both notices are stored. With it stopped before start, the client id and the pop notice stay
 * null.
 */
package com.dravalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.melrarel.korea.platform.android.mode.ExitMode;
import com.melrarel.korea.platform.android.mode.NoticeMode;

import org.junit.Test;

public class PlatformInitTest extends PluginTestCase {

	@Test
	public void initLoadsTheClientIdAndTheNotices() {
		start();
		assertEquals("client-19", PlatformInterface.getClientId());
		assertNotNull(NoticeMode.getInstance().getNotice());
		assertEquals("image", ExitMode.getInstance().getExitMode().getMode());
	}

	@Test
	public void initWithTheServerDownLoadsNothing() {
		device.server.stop();
		start();
		assertNull(PlatformInterface.getClientId());
		assertNull(NoticeMode.getInstance().getNotice());
	}
}
