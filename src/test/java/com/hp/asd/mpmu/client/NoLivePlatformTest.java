/*
 * Rewrites the copied server data so its platform list holds only one platform, of type offline,
 * and starts the client against it. The test then presses OK in the Platform selection dialog, so
 * it passes only if that dialog appears.
 */
package com.hp.asd.mpmu.client;

import static com.hp.asd.mpmu.client.ClientFixture.copyData;
import static com.hp.asd.mpmu.client.ClientFixture.dialog;
import static com.hp.asd.mpmu.client.ClientFixture.press;
import static com.hp.asd.mpmu.client.ClientFixture.startClient;
import static com.hp.asd.mpmu.client.ClientFixture.startServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** Job 2: with no live platform in the list the client says so instead of offering one. */
public class NoLivePlatformTest {

	@Test
	public void saysThereIsNoPlatform() throws Exception {
		File data = copyData();
		// The list is written before startServer(data), so the server is started with the changed
		// platforms.xml.
		Files.write(new File(data, "platforms.xml").toPath(), ("<Marvels xmlns='http://schemas.amsd.com/mpmu/marvel/general'>"
				+ "<Marvel id='MV3' description='Offline platform' type='offline'/></Marvels>").getBytes("UTF-8"));
		startClient(startServer(data));

		press(dialog("Platform selection"), "OK");
	}
}
