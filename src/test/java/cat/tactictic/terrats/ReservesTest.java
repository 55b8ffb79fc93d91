/*
 * Tests the booking screen that opens from a terrace's info screen, run against the server and
 * store the base class provides. Each test seeds the terrace and its client, opens InfoTerrat,
 * taps its reserve button and then works the Reserves calendar, the slot and fraction spinners,
 * and the name and places fields. The checks cover which days are painted as covered, the free
 * places in each fraction, and input that is rejected before any request reaches the server. They
 * also cover a booking that stores a Reserva on the terrace and a Visita on the client, and a
 * refusal when the terrace changed after it was fetched.
 */
package cat.tactictic.terrats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import cat.tactictic.servidorTerrats.persistencia.entitats.Reserva;
import cat.tactictic.servidorTerrats.persistencia.entitats.Usuari;
import cat.tactictic.servidorTerrats.persistencia.entitats.Visita;
import cat.tactictic.servidorTerrats.protocol.comandes.NovaReserva;
import cat.tactictic.servidorTerrats.protocol.comandes.ObteTerrat;
import cat.tactictic.terrats.widgets.Calendari;
import cat.tactictic.terrats.widgets.CalendariBaseAdapter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * Reservar una visita des de la informació d'un terrat: els dies coberts, les franges i les
 * fraccions amb les places lliures, i la reserva que el servidor desa.
 */
public class ReservesTest extends ProvaVisites {

	/**
	 * The day grid is the calendar's fourth child, and its adapter returns the TextView cell for
	 * day d.
	 */
	private static TextView cella(Calendari calendari, int d) {
		return ((CalendariBaseAdapter) ((GridView) calendari.getChildAt(3)).getAdapter()).getDia(d);
	}

	/**
	 * Returns 0 when the background is missing or is not a plain colour, so a cell with no fill
	 * never matches the covered-day grey.
	 */
	private static int fons(TextView cella) {
		Drawable d = cella.getBackground();
		return d instanceof ColorDrawable ? ((ColorDrawable) d).getColor() : 0;
	}

	/**
	 * Uses each adapter item's toString in adapter order, so the spinner contents can be compared
	 * with the labels the user sees.
	 */
	private static List<String> items(Spinner s) {
		List<String> l = new ArrayList<>();
		for (int i = 0; i < s.getAdapter().getCount(); i++) l.add(s.getAdapter().getItem(i).toString());
		return l;
	}

	/**
	 * Tapping reservar starts Reserves; obre picks up that started activity, and idle drains the
	 * main looper so setup has run before any view is read.
	 */
	private Reserves obreReserves(InfoTerrat info) {
		info.findViewById(R.id.reservar).performClick();
		Reserves reserves = obre(info, Reserves.class);
		idle();
		return reserves;
	}

	/**
	 * This only fills the fields and submits them; the caller reads the toast or the server to see
	 * the outcome, and idle lets the click's handling finish first.
	 */
	private void demana(Reserves reserves, String nom, String places) {
		((EditText) reserves.findViewById(R.id.nomClient)).setText(nom);
		((EditText) reserves.findViewById(R.id.pax)).setText(places);
		reserves.findViewById(R.id.butoReservar).performClick();
		idle();
	}

	@Test
	public void elsDiesCobertsIEnsPlacesLliuresDeCadaFraccio() throws Exception {
		// Day 12 gets 4 places at 11:00 and 1 place at 11:30, and day 13 gets 3 places at 10:00,
		// so day 12 has both unbooked and partly booked hours.
		desaTerratIClient(reserva(dia(12), "11:00:00", 4, "pere"), reserva(dia(12), "11:30:00", 1, "rosa"),
				reserva(dia(13), "10:00:00", 3, "pere"));
		Reserves reserves = obreReserves(obreInfoTerrat());
		Calendari calendari = reserves.findViewById(R.id.calReservesClient);
		// Days 10, 12, 14, 16 and 20 must be painted 0xFFCCCCCC as covered, while days 9, 15 and
		// 21 must not be.
		for (int d : new int[]{10, 12, 14, 16, 20}) assertEquals("dia " + d, 0xFFCCCCCC, fons(cella(calendari, d)));
		for (int d : new int[]{9, 15, 21}) assertNotEquals("dia " + d, 0xFFCCCCCC, fons(cella(calendari, d)));
		// un dia sense disponibilitat només avisa
		cella(calendari, 15).performClick();
		idle();
		assertEquals("No hi ha disponibilitat el dia 15", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, reserves.findViewById(R.id.seleccioReserva).getVisibility());
		cella(calendari, 12).performClick();
		idle();
		assertEquals(View.VISIBLE, reserves.findViewById(R.id.seleccioReserva).getVisibility());
		// A covered day shows the selection panel and lists day 12's two time slots. The fraction
		// list that follows belongs to the first slot: its 11:00 fraction shows 10 − 4 − 1 = 5
		// because both the 11:00 and the 11:30 bookings start inside it, and the list also
		// includes a fraction starting at 12:00, the slot's end.
		assertEquals(List.of("De 10:00 a 12:00", "De 17:00 a 18:00"), items(reserves.findViewById(R.id.frangesHoraries)));
		// fraccions de tempsMax (60) minuts; les reserves del dia que hi comencen en resten places
		assertEquals(List.of("De 10:00 a 10:59 places disponibles 10", "De 11:00 a 11:59 places disponibles 5",
				"De 12:00 a 12:59 places disponibles 10"), items(reserves.findViewById(R.id.fraccions)));
	}

	@Test
	public void reservarDesaLaReservaAlTerratILaVisitaAlClient() throws Exception {
		// Only the 4-place booking at 11:00 exists, so the 11:00 fraction has 10 − 4 = 6 free
		// places.
		desaTerratIClient(reserva(dia(12), "11:00:00", 4, "pere"));
		InfoTerrat info = obreInfoTerrat();
		Reserves reserves = obreReserves(info);
		cella(reserves.findViewById(R.id.calReservesClient), 12).performClick();
		idle();
		((Spinner) reserves.findViewById(R.id.fraccions)).setSelection(1);
		// Selection index 1 is the 11:00 fraction, and asking for 7 places exceeds its 6 free
		// places.
		demana(reserves, "Joan", "7");
		assertEquals("Per la fracció horaria no hi ha tanta disponibilitat!", ShadowToast.getTextOfLatestToast());
		// An empty name and, below, zero places are both rejected with the same message.
		demana(reserves, "", "2");
		assertEquals("Has d'omplir correctament els camps nom i places!", ShadowToast.getTextOfLatestToast());
		demana(reserves, "Joan", "0");
		assertEquals("Has d'omplir correctament els camps nom i places!", ShadowToast.getTextOfLatestToast());
		// None of the three rejected attempts sent a NovaReserva to the server.
		assertFalse(servidor.rebudes.stream().anyMatch(c -> c instanceof NovaReserva));
		// Asking for exactly the 6 remaining places is accepted, and the screen then closes with
		// result code 77.
		demana(reserves, "Joan", "6");
		espera(reserves::isFinishing);
		assertEquals(77, shadowOf(reserves).getResultCode());
		gestor.iniciarTransaccio();
		// The users are read back inside a transaction; anna now holds pere's booking plus the new
		// one.
		Usuari anna = gestor.seleccionaUsuari("anna");
		Usuari joan = gestor.seleccionaUsuari("joan");
		gestor.finalitzarTransaccio();
		assertEquals(2, anna.getReserves().size());
		// The booking is found by the client's user name, joan, while its text shows the typed
		// reference, Joan.
		Reserva r = anna.getReserves().stream().filter(x -> "joan".equals(x.getPax().getUsuari())).findFirst().get();
		assertEquals(" Ref: Joan De 11:00 a 11:59", r.toString());
		assertEquals(6, r.getPax().getPlaces());
		Visita v = joan.getVisites().get(0);
		assertEquals("Terrat: Terrat del Born Ref: Joan De 11:00 a 11:59", v.toString());
		// InfoTerrat torna a demanar el terrat
		shadowOf(info).receiveResult(reserves.getIntent(), 77, null);
		espera(() -> servidor.rebudes.stream().filter(c -> c instanceof ObteTerrat).count() == 2
				&& info.findViewById(R.id.progress_terrat).getVisibility() == View.GONE);
		assertEquals(2, info.usuariTerrat.getReserves().size());
		// la pestanya de visites del client, en tornar a entrar, mostra la visita
		SUsuariNova perfil = obre(entra("joan"), SUsuariNova.class);
		idle();
		View visites = perfil.adaptadorPaginador.getFragmentVisites().getView();
		TextView cella = cella(visites.findViewById(R.id.calendariVisites), 12);
		assertEquals(Color.GREEN, cella.getCurrentTextColor());
		cella.performClick();
		idle();
		assertEquals(View.VISIBLE, visites.findViewById(R.id.formulariVisita).getVisibility());
		assertEquals("Terrat del Born", ((EditText) visites.findViewById(R.id.etVisitaNomTerrat)).getText().toString());
		assertEquals("11:00 a 11:59", ((EditText) visites.findViewById(R.id.etHoraIniciIFi)).getText().toString());
		assertEquals("6", ((EditText) visites.findViewById(R.id.etVisitaPlaces)).getText().toString());
	}

	@Test
	public void unTerratQueHaCanviatRepLAvisDelServidor() throws Exception {
		// No bookings are seeded here.
		desaTerratIClient();
		Reserves reserves = obreReserves(obreInfoTerrat());
		// el terrat canvia al servidor després que el client l'hagi obtingut
		gestor.iniciarTransaccio();
		// Changing the price in its own transaction updates the stored terrace, so the version the
		// client received when it fetched no longer matches the one the server checks.
		gestor.seleccionaUsuari("anna").setPreu(9);
		gestor.finalitzarTransaccio();
		cella(reserves.findViewById(R.id.calReservesClient), 12).performClick();
		idle();
		demana(reserves, "Joan", "2");
		// The refusal reaches the user as a toast prefixed with the screen name; the screen stays
		// open and joan gets no visit.
		espera(() -> "Reserves: El terrat ha canviat, torna'l a consultar".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(reserves.isFinishing());
		gestor.iniciarTransaccio();
		assertTrue(gestor.seleccionaUsuari("joan").getVisites().isEmpty());
		gestor.finalitzarTransaccio();
	}

	@Test
	public void pararITornarALaPantallaLaDesenganxaUnCopEnTancarLa() {
		// The base helper must count exactly one unbinding for Reserves.
		assertEquals(1, desenllacosEnPararITornar(Reserves.class));
	}
}
