/*
 * Checks that Calendari paints the boundary days of the current month, using one range that starts
 * at 00:00 on day 1 and another that starts at 23:00 on the last day.
 */
package cat.tactictic.terrats.widgets;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CalendariTest {

	@Test
	public void elPrimerIElDarrerDiaDelMesEsPinten() {
		Calendari calendari = new Calendari(RuntimeEnvironment.getApplication());
		GregorianCalendar primer = new GregorianCalendar();
		primer.set(Calendar.DAY_OF_MONTH, 1);
		primer.set(Calendar.HOUR_OF_DAY, 0);
		primer.set(Calendar.MINUTE, 0);
		// getActualMaximum gives the current month's last day, between 28 and 31.
		int darrer = primer.getActualMaximum(Calendar.DAY_OF_MONTH);
		GregorianCalendar fi = (GregorianCalendar) primer.clone();
		fi.set(Calendar.DAY_OF_MONTH, darrer);
		fi.set(Calendar.HOUR_OF_DAY, 23);
		// Each call colours a range that starts and ends at the same instant, and that day's cell
		// must take the grey.
		calendari.posarColorsDates(primer.getTime(), primer.getTime(), Color.LTGRAY, 0);
		calendari.posarColorsDates(fi.getTime(), fi.getTime(), Color.LTGRAY, 0);
		CalendariBaseAdapter adaptador = (CalendariBaseAdapter) calendari.dies.getAdapter();
		assertEquals(Color.LTGRAY, ((ColorDrawable) adaptador.getDia(1).getBackground()).getColor());
		assertEquals(Color.LTGRAY, ((ColorDrawable) adaptador.getDia(darrer).getBackground()).getColor());
	}
}
