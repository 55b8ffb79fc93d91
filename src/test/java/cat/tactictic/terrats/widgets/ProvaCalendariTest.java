/*
 * Tests the demo screen ProvaCalendari, whose Calendari and ReglesHoraries editor come from its
 * layout. A long click on day 5, followed by draining the main looper, reveals the editor holding
 * two sample rules from 2017; five of the seven tests reach it through editor. The tests cover the
 * date picker clamping a day to the chosen month, and adding or deleting rules while the editor
 * stays bound to the shown rule. They also cover hidden slots for an unmarked weekday and slot
 * numbering after a deletion.
 */
package cat.tactictic.terrats.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.NumberPicker;

import cat.tactictic.terrats.R;
import cat.tactictic.terrats.ajudes.AjudesDeDates;

import java.util.GregorianCalendar;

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
		// Only the start of each label is compared, since a rule's label goes on after its date
		// range.
		assertTrue(regles.reglesSelectorAdaptador.getItem(0).toString().startsWith("1/10/2017 a 29/10/2017"));
		assertTrue(regles.reglesSelectorAdaptador.getItem(1).toString().startsWith("30/10/2017 a 15/11/2017"));
		// Wednesday of the rule shown has two time slots.
		assertEquals(2, regles.dimecres.frangesHorariesWidget.size());
	}

	/** Obre la pantalla i fa el clic llarg que mostra l'editor amb les dues regles de mostra. */
	private static ReglesHoraries editor() {
		ProvaCalendari prova = Robolectric.buildActivity(ProvaCalendari.class).setup().get();
		Calendari calendari = prova.findViewById(R.id.nouwidget);
		((CalendariBaseAdapter) ((GridView) calendari.getChildAt(3)).getAdapter()).getDia(5).performLongClick();
		shadowOf(Looper.getMainLooper()).idle();
		return prova.findViewById(R.id.nouwidgetregles);
	}

	/** Mou la roda del selector com ho fa el dit. */
	private static void gira(NumberPicker roda, int valor) {
		int abans = roda.getValue();
		roda.setValue(valor);
		shadowOf(roda).getOnValueChangeListener().onValueChange(roda, abans, valor);
	}

	@Test
	public void elDia31PassaAlDarrerDiaDelMesTriat() {
		DataWidget inici = editor().dataIniciPicker; // 1/10/2017
		// The day is set to 31 in October, then the month to 11. November has 30 days, so the day
		// wheel drops to 30 and the observed date becomes 30 November 2017, which is month 10 in
		// GregorianCalendar.
		gira(inici.dia, 31);
		gira(inici.mes, 11);
		assertEquals(30, inici.dia.getValue());
		assertTrue(AjudesDeDates.aIgualQueB(new GregorianCalendar(2017, 10, 30).getTime(), inici.observador));
	}

	@Test
	public void unaDataDelDia31EsMostraSencera() {
		DataWidget data = new DataWidget(RuntimeEnvironment.getApplication());
		// Going from 15 November to 31 October must still show 31, even though the month set
		// before has only 30 days.
		data.setObservador(new GregorianCalendar(2017, 10, 15).getTime());
		data.setObservador(new GregorianCalendar(2017, 9, 31).getTime());
		assertEquals(31, data.dia.getValue());
	}

	@Test
	public void esborrarLaReglaDelMigMostraIEditaLaMateixaRegla() {
		ReglesHoraries regles = editor();
		// Two added rules make four in total; index 2 is the first added one, and it is deleted
		// while it sits in the middle of the list.
		regles.afegirRegla.performClick();
		regles.afegirRegla.performClick();
		regles.reglesSelector.setSelection(2);
		shadowOf(Looper.getMainLooper()).idle();
		regles.esborrarRegla.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// assertSame checks identity: the date picker must observe the very start date of the rule
		// now selected, so that edits land on that rule. The entity type is written in full
		// because the widget has the same simple name.
		assertSame(((cat.tactictic.servidorTerrats.persistencia.entitats.ReglesHoraries) regles.reglesSelector.getSelectedItem()).getDataInici(), regles.dataIniciPicker.observador);
	}

	@Test
	public void unDiaNoMarcatNoMostraLesFranges() {
		ReglesHoraries regles = editor();
		assertEquals(2, regles.dimecres.frangesHorariesWidget.size());
		// Two slots exist, but their container stays hidden while Wednesday is not marked.
		assertEquals(View.GONE, regles.dimecres.frangesHorariesContenidor.getVisibility());
	}

	@Test
	public void unaFranjaNovaDespresDEsborrarNoRepeteixNumero() {
		DiaSetmanaWidget dilluns = editor().dilluns;
		// Clicking the day first marks Monday. After two adds, a long click on the first slot and
		// another add, the slots at positions 0 and 1 must carry different numbers.
		dilluns.getDia().performClick();
		dilluns.afegir.performClick();
		dilluns.afegir.performClick();
		dilluns.getFrangesHorariesWidget().get(0).performLongClick();
		dilluns.afegir.performClick();
		assertNotEquals(dilluns.frangesHorariesObser.get(0).getId().getNumeroFranja(), dilluns.frangesHorariesObser.get(1).getId().getNumeroFranja());
	}

	@Test
	public void laReglaAfegidaEsPotEsborrar() {
		ReglesHoraries regles = editor();
		// The one added rule sits at index 2, and deleting it brings the count back to the two
		// sample rules.
		regles.afegirRegla.performClick();
		regles.reglesSelector.setSelection(2);
		shadowOf(Looper.getMainLooper()).idle();
		regles.esborrarRegla.performClick();
		assertEquals(2, regles.reglesSelectorAdaptador.getCount());
	}
}
