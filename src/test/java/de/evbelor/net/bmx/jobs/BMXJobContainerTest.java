package de.evbelor.net.bmx.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import de.evbelor.net.bmx.BMXConnection;
import de.evbelor.net.bmx.BMXConnectionHandler;
import de.pelravan.globals.jobdata.BMXBasicJobData;
import de.pelravan.globals.jobdata.BMXJobData;
import de.pelravan.globals.jobdata.BMXJobList;
import de.pelravan.globals.jobdata.jobs.logic.BMXLogicModel;
import de.pelravan.globals.knx.address.EIBAddressObject2;
import de.pelravan.stubs.DeviceStandIn;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** Runs inside stubs/lan: a job container against the device stand-in's job store. */
public class BMXJobContainerTest implements BMXJobReceiver {

	/**
	 * Each event is an Object array with its kind first, followed by the callback's arguments.
	 */
	private BlockingQueue<Object[]> events = new LinkedBlockingQueue<Object[]>();

	@Test
	public void addListGetDelete() throws Exception {
		DeviceStandIn device = DeviceStandIn.launch("bmxPort=48271", "httpPort=48272", "udpPort=48273");
		BMXConnection con = new BMXConnection("127.0.0.1", 48271, "test", 0, "");
		BMXConnectionHandler handler = new BMXConnectionHandler(con, 100);
		BMXJobContainer container = new BMXJobContainer(handler);
		container.addReceiver(this);
		try {
			// Level 1 asks only for a connection; the loop waits up to about five seconds for it.
			handler.setConnectionStatus(container, 1, true);
			for (int i = 0; i < 100 && !con.isConnected(); i++)
				Thread.sleep(50);
			// init is expected to report the possibilities first and then the job list.
			container.init();
			expect("possibilities");
			assertTrue(container.getJobList().getJob(BMXJobList.LIBID_LOGIC).isEnabled());
			assertFalse(container.getJobList().getJob(BMXJobList.LIBID_DALI_MONITOR).isEnabled());
			expect("list");
			// Ids 0 to 255 cover the whole range, so the store starts out holding no logic jobs.
			assertTrue(container.getJobsByLibID(BMXJobList.LIBID_LOGIC, 0, 255).isEmpty());

			BMXLogicModel logic = new BMXLogicModel();
			logic.setName("Flurlicht00001");
			logic.setOperation(BMXLogicModel.OPERATION_OR);
			logic.setObjectEnable(new EIBAddressObject2("1/0/1"));
			logic.setObjectOutput(new EIBAddressObject2("1/0/2"));
			logic.setInputs(Arrays.asList(new EIBAddressObject2("1/1/1"), new EIBAddressObject2("1/1/2")));
			BMXJobData sent = logic.getJobData();
			container.outAddAutoItem(sent);
			// added holds the kind, then the id the device assigned, then the job name.
			Object[] added = expect("add");
			assertEquals("Flurlicht00001", added[2]);
			// the change broadcast has the container read the list again
			expect("list");
			// The new job must be the only one found in the id range 1 to 1.
			List<BMXBasicJobData> listed = container.getJobsByLibID(BMXJobList.LIBID_LOGIC, 1, 1);
			assertEquals(1, listed.size());
			assertEquals("Flurlicht00001", listed.get(0).getName());

			container.outGetAutoItem(listed.get(0));
			BMXJobData got = (BMXJobData) expect("get")[1];
			// Data read back must match, byte for byte, what was sent once it has passed through a
			// fresh model.
			assertArrayEquals(sent.getDataPackage(), new BMXLogicModel(got).getJobData().getDataPackage());

			// stored again under its name: same id, the device returns the new data
			logic.setOperation(BMXLogicModel.OPERATION_XOR);
			container.outStoreAutoItem(logic.getJobData());
			// Storing under an existing name must keep the id assigned when the job was added.
			assertEquals(added[1], expect("store")[1]);
			container.outGetAutoItem(listed.get(0));
			assertEquals(BMXLogicModel.OPERATION_XOR, new BMXLogicModel((BMXJobData) expect("get")[1]).getOperation());

			container.outDeleteAutoItem(listed.get(0));
			Object[] deleted = expect("delete");
			assertEquals(added[1], deleted[1]);
			// Deleting also changes the list, so it is read again and must come back empty.
			expect("list");
			assertTrue(container.getJobsByLibID(BMXJobList.LIBID_LOGIC, 0, 255).isEmpty());
		} finally {
			// Releases the connection and waits up to about five seconds for it to close before
			// the device goes away.
			handler.setConnectionStatus(container, 1, false);
			for (int i = 0; i < 100 && con.isConnected(); i++)
				Thread.sleep(50);
			device.stop();
		}
	}

	/** Waits for the next event of this kind, skipping others; returns it. */
	private Object[] expect(String kind) throws InterruptedException {
		List<Object> seen = new ArrayList<Object>();
		Object[] e;
		while ((e = events.poll(5, TimeUnit.SECONDS)) != null && !e[0].equals(kind))
			seen.add(e[0]);
		assertNotNull(kind + " expected, seen " + seen, e);
		return e;
	}

	public void autoPossibilityFinished() {
		events.add(new Object[] { "possibilities" });
	}

	public void autoListeFinished() {
		events.add(new Object[] { "list" });
	}

	/**
	 * Ignored: the test waits on autoListeFinished, which follows the list being read again.
	 */
	public void autoListeChanged() {
	}

	public void inGetAutoItem(BMXJobData jobData) {
		events.add(new Object[] { "get", jobData });
	}

	public void inAddAutoItem(int autoId, String jobName) {
		events.add(new Object[] { "add", autoId, jobName });
	}

	public void inStoreAutoItem(int autoId, String jobName) {
		events.add(new Object[] { "store", autoId, jobName });
	}

	public void inDeleteAutoItem(int autoId, String jobName) {
		events.add(new Object[] { "delete", autoId, jobName });
	}
}
