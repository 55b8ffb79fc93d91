/*
 * Runnable that passes the GregorianCalendar last given to setCalendar into execute when it runs.
 */
package cat.tactictic.terrats.widgets;

import java.util.GregorianCalendar;

public abstract class CalendariListener implements Runnable {
	GregorianCalendar cal;

	public void setCalendar(GregorianCalendar cal) {
		this.cal = cal;
	}

	public void run() {
		execute(cal);
	}

	public abstract void execute(GregorianCalendar cal);

}
