package de.evbelor.net.bmx.jobs;

import de.pelravan.globals.jobdata.BMXJobData;

/**
 * Empfaenger der Meldungen eines {@link BMXJobContainer} ueber die Jobs der BMX-Instanz.<br><br>
 *
 *
 */
public interface BMXJobReceiver {

	/** Die Liste der installierten Job-Bibliotheken ist vollstaendig eingelesen. */
	public void autoPossibilityFinished();

	/** Die Liste der gespeicherten Jobs ist vollstaendig eingelesen. */
	public void autoListeFinished();

	/** Nach jeder Antwort auf get, add, store oder delete eines Jobs. */
	public void autoListeChanged();

	/** Die angeforderten Daten eines Jobs. */
	public void inGetAutoItem(BMXJobData jobData);

	/** Antwort auf add: Kennung und Name des neuen Jobs auf dem Server. */
	public void inAddAutoItem(int autoId, String jobName);

	/** Antwort auf store: Kennung und Name des gespeicherten Jobs. */
	public void inStoreAutoItem(int autoId, String jobName);

	/** Antwort auf delete: Kennung und Name des geloeschten Jobs. */
	public void inDeleteAutoItem(int autoId, String jobName);
}
