package de.pelravan.globals.jobdata.jobs.weektimer;

/**
 * Ein Schaltzeitpunkt der Wochenschaltuhr: Tag, Minute des Tages und die Aktion, die dann
 * ausgeführt wird.
 */
public class WeekTimerEvent {

	private int day;
	private int minute;
	private int action;

	/**
	 * Konstruktor.
	 * 
	 * @param day
	 *            Tag des Schaltzeitpunkts
	 * @param minute
	 *            Minute des Tages
	 * @param action
	 *            auszuführende Aktion
	 */
	public WeekTimerEvent(int day, int minute, int action) {
		this.day = day;
		this.minute = minute;
		this.action = action;
	}

	public int getDay() {
		return day;
	}

	public int getMinute() {
		return minute;
	}

	public int getAction() {
		return action;
	}
}
