package de.evbelor.examples;

import de.evbelor.net.bmx.BMXConnection;
import de.evbelor.net.bmx.BMXListenerAdapter;
import de.pelravan.globals.HexUtils;
import de.pelravan.globals.bmx.BMXPackets;
import de.pelravan.globals.bmx.BMXTelegram;
import de.pelravan.globals.knx.address.EIBAddress2;
import de.pelravan.globals.knx.datatype.DataType;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Beispiel für die BMX-Bibliothek: verbindet sich mit einem BMX-Server, geht online, fordert
 * die Zustandstabelle an und gibt jedes Telegramm mit Gruppenadresse und Wert aus, dekodiert
 * mit dem angegebenen Datentyp. Mit Adresse und Wert schreibt es den Wert, sobald die Tabelle
 * vollständig ist, und endet, wenn der Server das Telegramm zurückgesendet hat; sonst läuft es,
 * bis es beendet wird.
 */
public class BmxExample {

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static void main(String[] args) throws Exception {
		if (args.length != 3 && args.length != 5) {
			System.err.println("usage: BmxExample <host> <port> <data type index> [<group address> <value>]");
			System.err.println("e.g.:  BmxExample 10.27.0.2 1735 " + DataType.DATATYPE_DPT_9_001 + " 1/2/3 21.5");
			return;
		}
		final DataType type = DataType.getDataType(Integer.parseInt(args[2]));
		final int address = args.length == 5 ? EIBAddress2.getValidAddress(args[3]) : -1;
		final byte[] value = args.length == 5 ? type.getData(type.parseValue(args[4])) : null;
		final CountDownLatch written = new CountDownLatch(1);

		final BMXConnection con = new BMXConnection(args[0], Integer.parseInt(args[1]), "BmxExample", 0, "");
		con.addBMXListener(new BMXListenerAdapter() {
			@Override
			public void getTelegram(BMXTelegram t) {
				// das leere Telegramm beendet die Zustandstabelle
				if (t.getAddress() == 0 && t.getDate() == 0)
					return;
				System.out.println(EIBAddress2.getStrAddress(t.getAddress()) + " = "
						+ (t.getStatusDatasize() == type.getBmxDataWidth() ? type.getValueAsString(type.getValue(t.getValue()))
								: HexUtils.getHex(t.getValue())));
				if (value != null && t.getAddress() == address && con.addressTableIsCompleted())
					written.countDown();
			}

			@Override
			public void addressTableCompleted() {
				System.out.println("state table complete: " + con.getAddressTable().getCompleteTable().length + " addresses");
				if (value != null)
					con.sendPacket(BMXPackets.constructTelegram(address, BMXPackets.STATUS_TYPE_INT_SCHALT, type.getBmxDataWidth(), value));
			}
		});
		if (!con.openSocket())
			return;
		con.setOnline(true);
		con.enableAdressTable();
		if (value != null) {
			written.await(10, TimeUnit.SECONDS);
			con.closeSocket();
		}
	}
}
