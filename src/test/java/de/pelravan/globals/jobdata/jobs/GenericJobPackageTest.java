/*
 * Fills a status notification model and wraps it in a GenericJobPackage with name, time stamp,
 * meta data and a legacy model. The package is serialized and deserialized, and every field and
 * the configuration are checked after reading back. The test also checks that copy assigns a new
 * uuid and that cleanComObj keeps the com objects a model declares.
 */
package de.pelravan.globals.jobdata.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.pelravan.globals.jobdata.BMXJobList;
import de.pelravan.globals.jobdata.jobs.statusnotification.StatusNotificationModel;

import java.util.HashMap;

import org.junit.Test;

public class GenericJobPackageTest {

	@Test
	public void statusNotificationPackageReadsBack() {
		StatusNotificationModel model = new StatusNotificationModel();
		model.setFaultCondition(StatusNotificationModel.CONDITION_VALUE);
		model.setFaultConditionValue(42);
		model.setStatusText("Pumpe gestört");
		model.getConfirmInfo(1).setConfirmText("quittiert");
		model.getValueInfo(0).setTitle("Druck");
		model.getValueInfo(0).setDatatype(10000050);
		// The status input gets two group addresses and confirm input index 2 gets one; reading
		// back must return the same arrays in the same order.
		model.setKnxComObj(StatusNotificationModel.KNXIO_INPUT_STATUS, new int[] { 0x0A03, 0x1C05 });
		model.setKnxComObj(StatusNotificationModel.KNXIO_INPUT_CONFIRM, 2, new int[] { 0x0A04 });
		model.setKnxComObj("unknown", new int[] { 1 });

		// The package is keyed by the magic of the status notification lib id, which getLibID must
		// map back to the full lib id.
		GenericJobPackage pkg = new GenericJobPackage(BMXJobList.LIBID_STATUS_NOTIFICATION.getMagic(), model);
		pkg.setName("Störung Pumpe");
		pkg.setLastModified(1700000000);
		HashMap<String, String> meta = new HashMap<String, String>();
		meta.put("room", "Keller");
		pkg.setMeta(meta);
		LegacyJobModel legacy = new LegacyJobModel();
		// Only data and original size are set on the legacy model.
		legacy.setData("H4sI");
		legacy.setOriginal_size(12);
		pkg.setLegacyModel(legacy);

		// The round trip goes through the serialized form, so only what serialize writes can
		// survive.
		GenericJobPackage back = GenericJobPackage.deserialize(GenericJobPackage.serialize(pkg));
		assertEquals("Störung Pumpe", back.getName());
		assertTrue(back.getLibID().equalsAll(BMXJobList.LIBID_STATUS_NOTIFICATION));
		assertEquals(pkg.getUuid(), back.getUuid());
		assertEquals(1700000000, back.getLast_modified());
		assertEquals("Keller", back.getMeta().get("room"));
		assertEquals("H4sI", back.getLegacyModel().getData());
		// The compression method was never set, yet "gzip" is expected after reading back.
		assertEquals("gzip", back.getLegacyModel().getCompression_method());

		StatusNotificationModel config = back.getConfiguration(StatusNotificationModel.class);
		assertEquals(StatusNotificationModel.CONDITION_VALUE, config.getFaultCondition());
		assertEquals(42, config.getFaultConditionValue());
		// The timeout 5 was never set and comes from the model's default.
		assertEquals(5, config.getFaultConditionTimeout());
		assertEquals("Pumpe gestört", config.getStatusText());
		assertEquals("quittiert", config.getConfirmInfo(1).getConfirmText());
		assertEquals("Druck", config.getValueInfo(0).getTitle());
		assertEquals(10000050, config.getValueInfo(0).getDatatype());
		assertArrayEquals(new int[] { 0x0A03, 0x1C05 }, config.getKnxComObj(StatusNotificationModel.KNXIO_INPUT_STATUS));
		assertArrayEquals(new int[] { 0x0A04 }, config.getKnxComObj(StatusNotificationModel.KNXIO_INPUT_CONFIRM, 2));
		// An input that received no addresses reads back as an empty array, not null.
		assertArrayEquals(new int[0], config.getKnxComObj(StatusNotificationModel.KNXIO_OUTPUT_STATUS));
		assertEquals(model.getComObjectKeys().length, config.getComObjectKeys().length);

		GenericJobPackage copy = GenericJobPackage.copy(back);
		// copy gives the new package its own uuid while name and content stay.
		assertFalse(copy.getUuid().equals(back.getUuid()));
		assertEquals("Störung Pumpe", copy.getName());

		// ein anderes Modell behält seine Objekte
		ServletJobModel other = new ServletJobModel() {
			protected void initComObjects() {
				addComObject("out");
			}
		};
		other.cleanComObj();
		config.cleanComObj();
		// cleanComObj keeps the declared "out", and the restored configuration keeps as many keys
		// as the original model.
		assertEquals(1, other.getComObjectKeys().length);
		assertEquals(model.getComObjectKeys().length, config.getComObjectKeys().length);
	}
}
