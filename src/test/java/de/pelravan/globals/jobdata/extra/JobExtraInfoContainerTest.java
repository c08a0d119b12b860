/*
 * Creates extra job infos in a container, saves it as JSON, loads it into another container and
 * looks entries up by the server-side job name, which encodes name and id. It checks which entries
 * are written, how ids continue after a load and which names fail to match. It also checks that an
 * older file without version or maxId still loads.
 */
package de.pelravan.globals.jobdata.extra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import de.pelravan.globals.jobdata.BMXJobList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class JobExtraInfoContainerTest {

	@Test
	public void savedInfoLoadsBackByServerName() throws Exception {
		JobExtraInfoContainer container = new JobExtraInfoContainer();
		// With true the entry is kept for saving; with false it is only noted, as the scene entry
		// shows.
		JobExtraInfo light = container.getJobExtraInfo(BMXJobList.LIBID_LOGIC, "Licht", true);
		light.setComment("Flur unten");
		// nur vorgemerkt, nicht gespeichert
		JobExtraInfo temp = container.getJobExtraInfo(BMXJobList.LIBID_SCENE, "Szene", false);
		assertSame(temp, container.getJobExtraInfo(BMXJobList.LIBID_SCENE, "Szene", false));
		// The name is padded with dots to ten characters and followed by the id in five digits:
		// "Licht" + "....." + "00001".
		assertEquals("Licht.....00001", light.getBmxJobName());
		// The first ten characters of the name are followed by the id in five hex digits, so
		// 0x1a2b3 gives "1a2b3".
		assertEquals("Wohnzimmer1a2b3", JobExtraInfoContainer.intToName("Wohnzimmerlicht", 0x1a2b3));

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		container.save(out);
		String saved = out.toString("UTF-8");
		assertTrue(saved, saved.contains("\"bmxJobName\": \"Licht.....00001\""));

		JobExtraInfoContainer loaded = new JobExtraInfoContainer();
		loaded.load(new ByteArrayInputStream(out.toByteArray()));
		// The id 1 is read back from the last five characters of the server name.
		JobExtraInfo back = loaded.getJobExtraInfo(BMXJobList.LIBID_LOGIC, "Licht.....00001", false);
		assertEquals(1, back.getId());
		assertEquals("Licht", back.getName());
		assertEquals("Flur unten", back.getComment());
		assertTrue(back.getLibId().equalsAll(BMXJobList.LIBID_LOGIC));
		// der vorgemerkte Eintrag (Kennung 2) wurde nicht gespeichert; neue Kennungen folgen maxId
		assertEquals(3, loaded.getJobExtraInfo(BMXJobList.LIBID_SCENE, "Szene.....00002", false).getId());
		// keine gültige Kennung im Namen: ein neuer Eintrag
		assertNotSame(back, loaded.getJobExtraInfo(BMXJobList.LIBID_LOGIC, "Licht.....0000g", false));
		// With only four dots the name is one character short, so it does not match the saved
		// entry.
		assertNotSame(back, loaded.getJobExtraInfo(BMXJobList.LIBID_LOGIC, "Licht....00001", false));

		// ältere Datei: ohne Version und maxId, Kommentar JSON null
		loaded.load(new ByteArrayInputStream(
				"{\"jobs\":[{\"id\":3,\"libId\":[2,4,0],\"name\":\"Alt\",\"comment\":null}]}".getBytes("UTF-8")));
		// The entry is found by name and id 3, although the file stores no maxId.
		JobExtraInfo old = loaded.getJobExtraInfo(BMXJobList.LIBID_SCENE, "Alt.......00003", false);
		assertEquals("Alt", old.getName());
		// A JSON null comment is read as an empty string.
		assertEquals("", old.getComment());
		// The lookups before the second load handed out ids 3 to 5, and the counter is expected to
		// continue, so the new entry gets 6.
		assertEquals(6, loaded.getJobExtraInfo(BMXJobList.LIBID_SCENE, "Neu", true).getId());
	}
}
