package de.evbelor.components.monitor;

import de.pelravan.globals.bmx.BMXPackets;
import de.pelravan.globals.bmx.BMXTelegram;
import de.evbelor.net.bmx.BMXConnectionHandler;
import de.evbelor.net.bmx.BMXListenerAdapter;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;

/**
 * Steuerung des Busmonitors: holt die Zustandstabelle (Befehl 6) oder die Historie
 * (Trace-Liste, Befehl 43) ueber eine geteilte BMX-Verbindung in ihr Modell.<br>
 * Fuer eine Aktion fordert sie beim BMXConnectionHandler die Stufe 1 (Socket offen) an, sammelt
 * die Telegramme bis zum leeren End-Telegramm und gibt die Stufe wieder frei. Modell und
 * Meldungen (actionStarted, actionFinished, actionCanceled mit dem Befehl als Aktionscode)
 * werden im Event-Dispatch-Thread geaendert bzw. aufgerufen.
 */
public abstract class BmxMonitorController {

	private BMXConnectionHandler handler;
	private MonitorModel model = new MonitorModel();
	// laufende Aktion (Befehl 6 oder 43, 0 fuer keine), ob sie angefordert ist, und ihre Telegramme
	private int action = 0;
	private boolean requested;
	private List<BMXTelegram> items;

	/**
	 * Konstruktor.
	 * 
	 * @param handler
	 *            die geteilte Verbindung
	 */
	public BmxMonitorController(BMXConnectionHandler handler) {
		this.handler = handler;
		handler.getBMXConnection().addBMXListener(new BMXListenerAdapter() {

			@Override
			public void socketConnectionOpened() {
				opened();
			}

			@Override
			public void socketConnectionLost() {
				end(false, null);
			}

			@Override
			public void getTelegram(BMXTelegram telegram) {
				received(BMXPackets.BMX_GetTeleTable, telegram);
			}

			@Override
			public void getTraceListe(BMXTelegram telegram) {
				received(BMXPackets.BMX_TraceListe, telegram);
			}
		});
	}

	/**
	 * Eine Aktion wurde gestartet (das Modell ist geleert).
	 */
	protected abstract void actionStarted(int actionCode);

	/**
	 * Eine Aktion ist beendet, ihre Telegramme sind im Modell.
	 */
	protected abstract void actionFinished(int actionCode);

	/**
	 * Eine Aktion wurde abgebrochen, weil die Verbindung verloren ging; die bis dahin
	 * empfangenen Telegramme sind im Modell.
	 */
	protected abstract void actionCanceled(int actionCode);

	/**
	 * Liefert das Modell mit den Telegrammen der letzten Aktion.
	 */
	public MonitorModel getModel() {
		return model;
	}

	/**
	 * Holt die Zustandstabelle: je Gruppenadresse das letzte Telegramm.
	 */
	public void refreshStatusTable() {
		start(BMXPackets.BMX_GetTeleTable);
	}

	/**
	 * Holt die Historie: die Telegramme in der Reihenfolge, in der das Geraet sie empfing.
	 */
	public void refreshHistory() {
		start(BMXPackets.BMX_TraceListe);
	}

	private void start(final int actionCode) {
		synchronized (this) {
			action = actionCode;
			requested = false;
			items = new ArrayList<BMXTelegram>();
		}
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				model.clear();
				actionStarted(actionCode);
			}
		});
		handler.setConnectionStatus(this, 1, true);
		if (handler.getBMXConnection().isConnected())
			request();
	}

	/**
	 * Ein Socket wurde geoeffnet: eine Anforderung ueber einen vorigen, inzwischen geschlossenen
	 * Socket ist verloren, die laufende Aktion fordert ihre Liste ueber den neuen an.
	 */
	private synchronized void opened() {
		if (action == 0)
			return;
		requested = false;
		items.clear();
		request();
	}

	/**
	 * Fordert die Liste der laufenden Aktion an, sobald der Socket offen ist (einmal je Socket).
	 */
	private synchronized void request() {
		if (action == 0 || requested)
			return;
		requested = true;
		if (action == BMXPackets.BMX_GetTeleTable)
			handler.sendPacket(BMXPackets.constructGetTeleTabelle());
		else
			handler.sendPacket(BMXPackets.constructTraceListe());
	}

	/**
	 * Nimmt ein Telegramm der Liste command auf; das leere End-Telegramm beendet die Aktion.
	 */
	private void received(int command, BMXTelegram telegram) {
		List<BMXTelegram> ended;
		synchronized (this) {
			if (action != command || !requested)
				return;
			if (telegram.getAddress() != 0 || telegram.getDate() != 0) {
				items.add(telegram);
				return;
			}
			ended = items;
		}
		end(true, ended);
	}

	/**
	 * Beendet die laufende Aktion: gibt die Stufe frei und uebergibt die Telegramme dem Modell.
	 * Mit of nur die Aktion, die diese Liste sammelt, keine inzwischen neu gestartete.
	 */
	private void end(final boolean finished, List<BMXTelegram> of) {
		final int actionCode;
		final BMXTelegram[] list;
		synchronized (this) {
			if (action == 0 || of != null && of != items)
				return;
			actionCode = action;
			action = 0;
			list = items.toArray(new BMXTelegram[items.size()]);
		}
		handler.setConnectionStatus(this, 1, false);
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				model.addItems(list);
				if (finished)
					actionFinished(actionCode);
				else
					actionCanceled(actionCode);
			}
		});
	}

	/**
	 * Modell des Busmonitors: die Telegramme der letzten Aktion. Es wird nur im
	 * Event-Dispatch-Thread geaendert.
	 */
	public static class MonitorModel {

		private List<BMXTelegram> items = new ArrayList<BMXTelegram>();
		private EventListenerList listenerList = new EventListenerList();

		/**
		 * Fuegt einen MonitorModelListener hinzu.
		 */
		public void addMonitorModelListener(MonitorModelListener<BMXTelegram> listener) {
			listenerList.add(MonitorModelListener.class, listener);
		}

		/**
		 * Liefert die Anzahl der Telegramme.
		 */
		public int getItemCount() {
			return items.size();
		}

		/**
		 * Liefert das Telegramm an der Stelle index.
		 */
		public BMXTelegram getItem(int index) {
			return items.get(index);
		}

		@SuppressWarnings("unchecked")
		private void clear() {
			items.clear();
			for (MonitorModelListener<BMXTelegram> l : listenerList.getListeners(MonitorModelListener.class))
				l.modelCleared();
		}

		@SuppressWarnings("unchecked")
		private void addItems(BMXTelegram[] telegrams) {
			for (BMXTelegram t : telegrams)
				items.add(t);
			for (MonitorModelListener<BMXTelegram> l : listenerList.getListeners(MonitorModelListener.class))
				l.itemsAdded(telegrams);
		}
	}
}
