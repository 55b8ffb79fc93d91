/*
 * Tests the profile activity's work on schedules and payments against the test server and a local
 * payments server on port 8443. Rules built in code or edited through the widget must paint the
 * right days grey, and must come back the same after saving and logging in again. Visits are paid
 * through the payment screen, whose result is fed back to the profile by hand. The payments
 * server's static paid flag decides the outcome, so it is reset after each test. Linking the
 * payment account must either open the server's address or show its error.
 */
package cat.tactictic.terrats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.Spinner;

import cat.tactictic.servidorTerrats.persistencia.entitats.DiaSetmana;
import cat.tactictic.servidorTerrats.persistencia.entitats.FranjaHoraria;
import cat.tactictic.servidorTerrats.persistencia.entitats.ReglesHoraries;
import cat.tactictic.servidorTerrats.persistencia.entitats.Reserva;
import cat.tactictic.servidorTerrats.persistencia.entitats.Usuari;
import cat.tactictic.servidorTerrats.persistencia.entitats.Visita;
import cat.tactictic.stubs.ServidorPagaments;
import cat.tactictic.terrats.widgets.Calendari;
import cat.tactictic.terrats.widgets.CalendariBaseAdapter;
import cat.tactictic.terrats.widgets.DataWidget;
import cat.tactictic.terrats.widgets.DiaSetmanaWidget;
import cat.tactictic.terrats.widgets.FranjaHorariaWidget;

import com.google.android.material.tabs.TabLayout;

import java.net.BindException;
import java.sql.Time;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Set;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * Els treballs de SUsuariNova sobre horaris i pagaments: les regles horàries del terrat (pestanya
 * 3), les visites i el seu pagament (pestanya 4) i l'enllaç del compte de pagaments (pestanya 1).
 */
public class HorarisIPagamentsTest extends ProvaTerrats {

	/**
	 * Created only by tests that need payments; it stays null otherwise, so teardown stops it only
	 * when it is set.
	 */
	private ServidorPagaments pagaments;

	/** Engega el servidor de pagaments (stand-in) quan les proves d'altres JVM de la màquina en deixen lliure el port. */
	private void engegaPagaments() throws Exception {
		// Retries while the port is taken: attempts 0 to 600 with a 500 ms pause after each
		// failure give up to 601 tries, about 300 s, before the last BindException is rethrown.
		for (int i = 0; pagaments == null; i++) {
			try {
				pagaments = new ServidorPagaments(8443);
			} catch (BindException e) {
				if (i == 600) throw e;
				Thread.sleep(500);
			}
		}
		// Started only once the constructor has bound the port.
		pagaments.start();
	}

	@After
	public void paraPagaments() {
		// The paid flag is static, so it is reset here or the next test would find payments
		// accepted.
		ServidorPagaments.setPagat(false);
		if (pagaments != null) pagaments.stop();
	}

	/** Entra com l'usuari des del menú de MainActivity (ja connectada) i torna la fitxa que s'obre. */
	private SUsuariNova entra(String nomUsuari) {
		// Logs in with the shared test password and returns the profile that the login screen
		// opens.
		SUsuariNova fitxa = obre(entra(nomUsuari, "secret"), SUsuariNova.class);
		idle();
		return fitxa;
	}

	/** Tria la pestanya de la fitxa, com el dit. */
	private void pestanya(SUsuariNova fitxa, int posicio) {
		((TabLayout) fitxa.findViewById(R.id.pestanyes)).getTabAt(posicio).select();
		// Selecting a tab can queue work on the main looper, and that work is run before the
		// caller reads any views.
		idle();
	}

	/** Una data d'aquest mes (el que mostra el calendari), a migdia. */
	private static java.util.Date dia(int diaMes) {
		// Starts from today so the month matches the one the calendar shows; hour 12 keeps the
		// date away from midnight, a case the last test covers separately.
		GregorianCalendar c = new GregorianCalendar();
		c.set(Calendar.DAY_OF_MONTH, diaMes);
		c.set(Calendar.HOUR_OF_DAY, 12);
		return c.getTime();
	}

	/** Els dies d'aquest mes que el calendari mostra en gris. */
	private static Set<Integer> grisos(Calendari cal) {
		CalendariBaseAdapter dies = caselles(cal);
		Set<Integer> r = new TreeSet<>();
		// getActualMaximum gives the length of the current month, 28 to 31, so every day of the
		// shown month is checked.
		for (int d = 1; d <= new GregorianCalendar().getActualMaximum(Calendar.DAY_OF_MONTH); d++) {
			// The instanceof check skips days whose background is not a plain colour; only light
			// grey counts as painted.
			if (dies.getDia(d).getBackground() instanceof ColorDrawable && ((ColorDrawable) dies.getDia(d).getBackground()).getColor() == Color.LTGRAY) r.add(d);
		}
		return r;
	}

	/** Els dies de diaInici a diaFi d'aquest mes que cauen en algun dels dies de la setmana. */
	private static Set<Integer> dies(int diaInici, int diaFi, int... diesSetmana) {
		Set<Integer> r = new TreeSet<>();
		GregorianCalendar c = new GregorianCalendar();
		for (int d = diaInici; d <= diaFi; d++) {
			// For each day the calendar is moved there and its weekday compared, e.g. dies(3, 12,
			// MONDAY, WEDNESDAY) keeps every Monday and Wednesday from the 3rd to the 12th.
			c.set(Calendar.DAY_OF_MONTH, d);
			for (int ds : diesSetmana) if (c.get(Calendar.DAY_OF_WEEK) == ds) r.add(d);
		}
		return r;
	}

	/** Mou la roda del selector com ho fa el dit. */
	private static void gira(NumberPicker roda, int valor) {
		int abans = roda.getValue();
		// setValue does not call the change listener, so the listener is fetched from the shadow
		// and called with the old and new values, as a real scroll would.
		roda.setValue(valor);
		shadowOf(roda).getOnValueChangeListener().onValueChange(roda, abans, valor);
	}

	/** Una regla de l'usuari de diaInici a diaFi d'aquest mes, amb els set dies i els marcats seleccionats. */
	private static ReglesHoraries regla(String nomUsuari, int num, int diaInici, int diaFi, String... marcats) {
		ReglesHoraries r = new ReglesHoraries();
		// The rule's id carries the user name and number, and each day's id points back to it.
		r.getId().setNomUsuari(nomUsuari);
		r.getId().setNumRegla(num);
		r.setDataInici(dia(diaInici));
		r.setDataFi(dia(diaFi));
		// A day is selected only when its name is among marcats, compared as exact strings such as
		// "Dilluns"; with none given, the rule selects no day.
		for (String nom : DiaSetmana.DIES) {
			DiaSetmana ds = new DiaSetmana();
			ds.getId().setClauReglaHoraria(r.getId());
			ds.getId().setDia(new StringBuilder(nom));
			ds.getSeleccionat().setValorBoolea(Arrays.asList(marcats).contains(nom));
			r.getDiesSetmana().add(ds);
		}
		return r;
	}

	@Test
	public void elCalendariPintaElsDiesDeLaSetmanaMarcatsDinsLesDatesDeCadaRegla() throws Exception {
		Usuari rosa = terrat("rosa", "Terrat de la Rosa", "", 41.39, 2.17);
		rosa.getReglesHoraries().add(regla("rosa", 1, 3, 12, "Dilluns", "Dimecres"));
		rosa.getReglesHoraries().add(regla("rosa", 2, 10, 20, "Diumenge"));
		// Rule 3 selects no day, so it paints nothing even inside its dates.
		rosa.getReglesHoraries().add(regla("rosa", 3, 22, 25));
		desa(rosa);
		connecta();
		SUsuariNova fitxa = entra("rosa");
		// Days 10 to 12 may fall in both rules 1 and 2; the set merges them, so each counts once.
		Set<Integer> esperats = dies(3, 12, Calendar.MONDAY, Calendar.WEDNESDAY);
		esperats.addAll(dies(10, 20, Calendar.SUNDAY));
		assertEquals(esperats, grisos(fitxa.findViewById(R.id.calendariReserves)));
	}

	@Test
	public void lesReglesEditadesEsPintenEsDesenITornenDelServidor() throws Exception {
		desa(terrat("marta", "Terrat de la Marta", "", 41.39, 2.17));
		connecta();
		SUsuariNova fitxa = entra("marta");
		pestanya(fitxa, 3);
		Calendari cal = fitxa.findViewById(R.id.calendariReserves);
		// A long press on day 10 opens the rule editor; as the expected set below shows, that day
		// becomes the new rule's start.
		caselles(cal).getDia(10).performLongClick();
		idle();
		assertEquals(View.VISIBLE, fitxa.findViewById(R.id.contenidorReglesHoraries).getVisibility());

		cat.tactictic.terrats.widgets.ReglesHoraries editor = fitxa.findViewById(R.id.reglesHorariesSusuari);
		// Editor children are reached by index: 2 is the Monday row and 5 the Thursday row.
		DiaSetmanaWidget dilluns = (DiaSetmanaWidget) editor.getChildAt(2);
		dilluns.getDia().performClick();
		((DiaSetmanaWidget) editor.getChildAt(5)).getDia().performClick(); // dijous
		dilluns.getChildAt(2).performClick(); // "+": una franja
		FranjaHorariaWidget franja = dilluns.getFrangesHorariesWidget().get(0);
		// Child 0 of an hour widget is the hours wheel and child 2 the minutes, giving 17:00 to
		// 19:30.
		gira((NumberPicker) franja.getHoraDe().getChildAt(0), 17);
		gira((NumberPicker) franja.getHoraA().getChildAt(0), 19);
		gira((NumberPicker) franja.getHoraA().getChildAt(2), 30);
		DataWidget dataFi = (DataWidget) ((LinearLayout) editor.getChildAt(1)).getChildAt(1);
		// Moving the end date's day wheel to 24 sets the rule's end to the 24th.
		gira((NumberPicker) dataFi.getChildAt(1), 24);
		// Una regla nova, que s'esborra
		editor.getChildAt(9).performClick();
		assertEquals(2, editor.getReglesHoraries().size());
		((Spinner) editor.getChildAt(0)).setSelection(1);
		editor.getChildAt(10).performClick();
		assertEquals(1, editor.getReglesHoraries().size());

		// Repaints the calendar from the edited rules before saving, so the check below covers the
		// editor alone.
		fitxa.findViewById(R.id.reglesColorejar).performClick();
		idle();
		// Expected are every Monday and Thursday from the 10th to the 24th.
		Set<Integer> esperats = dies(10, 24, Calendar.MONDAY, Calendar.THURSDAY);
		assertEquals(esperats, grisos(cal));

		fitxa.findViewById(R.id.susuariGuardar).performClick();
		espera(() -> "Usuari modificat".equals(ShadowToast.getTextOfLatestToast()));

		// A second login loads the rules from the server, proving that the save stored them.
		SUsuariNova altra = entra("marta");
		pestanya(altra, 3);
		assertEquals(esperats, grisos(altra.findViewById(R.id.calendariReserves)));
		ReglesHoraries desada = altra.usuari.getReglesHoraries().get(0);
		FranjaHoraria f = desada.getDiesSetmana().stream().filter(d -> d.getId().getDia().toString().equals("Dilluns")).findFirst().get().getFrangesHoraries().get(0);
		// %tR formats a time as 24-hour HH:MM.
		assertEquals("17:00 a 19:30", String.format("%1$tR a %2$tR", f.getHoraInici(), f.getHoraFi()));
	}

	/** Un usuari visitant, sense terrat, amb les dades de pagament donades. */
	private static Usuari visitant(String nomUsuari, String dadesPagament) {
		Usuari u = new Usuari();
		u.setNomUsuari(nomUsuari);
		u.setContrassenya("secret");
		u.setDadesPagament(dadesPagament);
		// The visitor has no terrace of their own.
		u.setTerrat(null);
		return u;
	}

	/** Prem pagar, deixa respondre el servidor de pagaments i torna el resultat a la fitxa. */
	private void paga(SUsuariNova fitxa) {
		// Pressing pay starts the card payment screen.
		fitxa.findViewById(R.id.visitaPagar).performClick();
		PagamentTarjeta pagament = obre(fitxa, PagamentTarjeta.class);
		// Waits until the payment screen has the server's answer and has finished.
		espera(pagament::isFinishing);
		// The result is delivered back by hand, as onActivityResult would receive it when the
		// payment screen closes.
		shadowOf(fitxa).receiveResult(pagament.getIntent(), shadowOf(pagament).getResultCode(), shadowOf(pagament).getResultIntent());
		idle();
	}

	@Test
	public void laVisitaEsMostraIEsPagaAlServidorDePagaments() throws Exception {
		Usuari joan = visitant("joan", "");
		Visita visita = new Visita();
		visita.setNomTerrat("Terrat del Born");
		visita.setNomUsuariVisitant("joan");
		Reserva reserva = new Reserva();
		reserva.setData(dia(15));
		reserva.setHoraInici(Time.valueOf("18:00:00"));
		reserva.setHoraFi(Time.valueOf("20:00:00"));
		reserva.getPax().setNom("Joan");
		reserva.getPax().setPlaces(2);
		reserva.getPax().setPreu(12.5f);
		visita.setReserva(reserva);
		joan.getVisites().add(visita);
		desa(joan);
		engegaPagaments();
		connecta();
		SUsuariNova fitxa = entra("joan");
		// Tab indices are zero-based, so 1 is the second tab, which holds the visits calendar.
		pestanya(fitxa, 1);
		// Clicking the visit's day fills the form from the stored reservation.
		caselles(fitxa.findViewById(R.id.calendariVisites)).getDia(15).performClick();
		idle();
		assertEquals(View.VISIBLE, fitxa.findViewById(R.id.formulariVisita).getVisibility());
		assertEquals("Terrat del Born", ((EditText) fitxa.findViewById(R.id.etVisitaNomTerrat)).getText().toString());
		assertEquals("18:00 a 20:00", ((EditText) fitxa.findViewById(R.id.etHoraIniciIFi)).getText().toString());
		assertEquals("2", ((EditText) fitxa.findViewById(R.id.etVisitaPlaces)).getText().toString());

		// El servidor de pagaments no cobra: la visita queda per pagar i es mostra la resposta
		paga(fitxa);
		// The amount is places times price: 2 × 12.5 = 25.0 €.
		assertEquals("Pagament de 25.0 € no efectuat", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, fitxa.findViewById(R.id.visitaPagar).getVisibility());
		assertFalse(fitxa.usuari.getVisites().get(0).getReserva().getPagat());

		// From here on the payments server accepts, so the same visit becomes paid and the pay
		// button hides.
		ServidorPagaments.setPagat(true);
		paga(fitxa);
		assertEquals(View.GONE, fitxa.findViewById(R.id.visitaPagar).getVisibility());
		assertTrue(fitxa.usuari.getVisites().get(0).getReserva().getPagat());
	}

	/** Entra com l'usuari i prem enllaçar el compte de pagaments a la pestanya 1. */
	private AccountLink enllaca(Usuari usuari) throws Exception {
		desa(usuari);
		connecta();
		SUsuariNova fitxa = entra(usuari.getNomUsuari());
		// The link button starts AccountLink, which asks the server for the account address.
		fitxa.findViewById(R.id.link_account).performClick();
		return obre(fitxa, AccountLink.class);
	}

	@Test
	public void enllacarElCompteObreLAdrecaDelServidorDePagaments() throws Exception {
		engegaPagaments();
		AccountLink enllac = enllaca(visitant("pau", "acct_pau"));
		espera(enllac::isFinishing);
		// Success ends with a view intent for the server's address, built from the account id
		// given to the user.
		Intent pestanya = shadowOf(enllac).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, pestanya.getAction());
		assertEquals("https://servidor.example:8443/stripe/compte/acct_pau", pestanya.getData().toString());
	}

	@Test
	public void enllacarSenseCompteMostraLErrorDelServidorITanca() throws Exception {
		engegaPagaments();
		// With empty payment data the server answers with an error, shown in a toast before the
		// screen closes without opening anything.
		AccountLink enllac = enllaca(visitant("pep", ""));
		espera(() -> "Ha fallat la resposta: Falta el CompteClient".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(enllac.isFinishing());
		assertEquals(null, shadowOf(enllac).getNextStartedActivity());
	}

	@Test
	public void laReservaDeMitjanitEsMostraEnClicarElSeuDia() throws Exception {
		Usuari rosa = terrat("rosa", "Terrat de la Rosa", "", 41.39, 2.17);
		Reserva reserva = new Reserva();
		// This date comes from ProvaVisites and is at midnight, unlike this class's noon dates, to
		// check that the reservation is still found on its day.
		reserva.setData(ProvaVisites.dia(15)); // a mitjanit
		reserva.setHoraInici(Time.valueOf("18:00:00"));
		reserva.setHoraFi(Time.valueOf("20:00:00"));
		reserva.getPax().setNom("Joan");
		reserva.getPax().setPlaces(2);
		rosa.getReserves().add(reserva);
		desa(rosa);
		connecta();
		SUsuariNova fitxa = entra("rosa");
		pestanya(fitxa, 3);
		caselles(fitxa.findViewById(R.id.calendariReserves)).getDia(15).performClick();
		idle();
		assertEquals(View.VISIBLE, fitxa.findViewById(R.id.formulariReserva).getVisibility());
		assertEquals("18:00 a 20:00", ((EditText) fitxa.findViewById(R.id.etReservaHoraIniciIFi)).getText().toString());
	}
}
