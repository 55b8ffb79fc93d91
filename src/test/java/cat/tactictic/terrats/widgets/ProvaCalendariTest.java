package cat.tactictic.terrats.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import cat.tactictic.terrats.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * La pantalla de prova del calendari (res no l'obre): un clic llarg en un dia mostra l'editor de
 * regles horàries amb les seves dues regles de mostra.
 */
@RunWith(RobolectricTestRunner.class)
public class ProvaCalendariTest {

	@Test
	public void unClicLlargMostraLesDuesReglesDeMostra() throws Exception {
		// declarada al manifest
		RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(new ComponentName(RuntimeEnvironment.getApplication(), ProvaCalendari.class), 0);
		ProvaCalendari prova = Robolectric.buildActivity(ProvaCalendari.class).setup().get();
		Calendari calendari = prova.findViewById(R.id.nouwidget);
		ReglesHoraries regles = prova.findViewById(R.id.nouwidgetregles);
		assertEquals(View.GONE, regles.getVisibility());
		((CalendariBaseAdapter) ((GridView) calendari.getChildAt(3)).getAdapter()).getDia(5).performLongClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, regles.getVisibility());
		assertEquals(2, regles.reglesSelectorAdaptador.getCount());
		assertTrue(regles.reglesSelectorAdaptador.getItem(0).toString().startsWith("1/10/2017 a 29/10/2017"));
		assertTrue(regles.reglesSelectorAdaptador.getItem(1).toString().startsWith("30/10/2017 a 15/11/2017"));
		assertEquals(2, regles.dimecres.frangesHorariesWidget.size());
	}
}
