/*
 * Exercises the comments screen reached from a terrace's information screen: listing, the add
 * form's checks, sending a comment, and the rule that only a client with a past visit may write.
 * The inherited helpers store the terrace owner and the client with the given reservations, then
 * obreComentaris walks the UI from the information screen. A sent comment is checked twice, on
 * screen and in the owner's record read back inside a transaction.
 */
package cat.tactictic.terrats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import cat.tactictic.servidorTerrats.persistencia.entitats.ComentariClient;
import cat.tactictic.servidorTerrats.persistencia.entitats.Usuari;
import cat.tactictic.servidorTerrats.protocol.comandes.ActualitzaTerrat;

import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * Llegir i escriure els comentaris d'un terrat: només hi escriu qui hi ha fet una visita passada.
 */
public class ComentarisTest extends ProvaVisites {

	/**
	 * Clicks the comments button on a freshly opened information screen and returns the activity
	 * it starts, after the main looper has run its pending work.
	 */
	private Comentaris obreComentaris() throws Exception {
		InfoTerrat info = obreInfoTerrat();
		info.findViewById(R.id.comentaris).performClick();
		Comentaris comentaris = obre(info, Comentaris.class);
		idle();
		return comentaris;
	}

	/**
	 * Items are compared through toString, which is the text the list shows.
	 */
	private static String primer(ListView llista) {
		return llista.getAdapter().getItem(0).toString();
	}

	private void comenta(Comentaris comentaris, String nota, String text) {
		((EditText) comentaris.findViewById(R.id.notaComentari)).setText(nota);
		((EditText) comentaris.findViewById(R.id.textComentari)).setText(text);
		comentaris.findViewById(R.id.butoComentari).performClick();
		idle();
	}

	@Test
	public void unClientQueHiHaEstatAfegeixUnComentariQueElServidorDesa() throws Exception {
		// Month 5 is June in GregorianCalendar, so this reservation lies in the past and counts as
		// a visit.
		desaTerratIClient(reserva(new GregorianCalendar(2020, 5, 1).getTime(), "10:00:00", 2, "joan"));
		Comentaris comentaris = obreComentaris();
		ListView llista = comentaris.findViewById(R.id.llistaComentaris);
		// With no comments the list still holds one placeholder entry.
		assertEquals(1, llista.getAdapter().getCount());
		assertTrue(primer(llista).endsWith("Usuari: Terrats\n\nNo hi ha comentaris per aquest terrat"));
		View afegir = comentaris.findViewById(R.id.fab);
		assertTrue(afegir.isEnabled());
		afegir.performClick();
		assertEquals(View.VISIBLE, comentaris.findViewById(R.id.formulariComentari).getVisibility());
		// una nota de 0 a 10 i un text, o res no s'envia
		for (String[] dolent : new String[][]{{"11", "Molt bé"}, {"-1", "Molt bé"}, {"", "Molt bé"}, {"8", ""}}) {
			comenta(comentaris, dolent[0], dolent[1]);
			assertEquals("Has d'omplir els camps: NOTA i COMENTARI", ShadowToast.getTextOfLatestToast());
		}
		// None of the rejected attempts may have sent an update command to the server.
		assertFalse(servidor.rebudes.stream().anyMatch(c -> c instanceof ActualitzaTerrat));
		comenta(comentaris, "8", "Vistes precioses");
		espera(() -> "Comentari afegit".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, llista.getVisibility());
		assertEquals(View.GONE, comentaris.findViewById(R.id.formulariComentari).getVisibility());
		// The placeholder is replaced by the new comment, so the count stays at 1.
		assertEquals(1, llista.getAdapter().getCount());
		assertTrue(primer(llista).startsWith("Nota: 8 Data: "));
		assertTrue(primer(llista).endsWith("Usuari: joan\n\nVistes precioses"));
		gestor.iniciarTransaccio();
		// The comment ends up on the terrace owner's record, read back in its own transaction.
		ComentariClient desat = gestor.seleccionaUsuari("anna").getComentarisClients().get(0);
		gestor.finalitzarTransaccio();
		assertEquals(primer(llista), desat.toString());
	}

	@Test
	public void senseUnaVisitaPassadaNoEsPotComentar() throws Exception {
		// 86400000 ms is 24 hours, so the commenting client's reservation is still to come, while
		// the past one belongs to another user.
		Usuari anna = desaTerratIClient(reserva(new Date(System.currentTimeMillis() + 86400000L), "10:00:00", 2, "joan"),
				reserva(new GregorianCalendar(2020, 5, 1).getTime(), "10:00:00", 2, "pere"));
		ComentariClient c = new ComentariClient();
		c.setNota(9);
		c.setComentari("Molt recomanable");
		c.setUsuari("pere");
		c.setData(new Date());
		// An earlier comment is saved first, so the list shows real content while writing stays
		// blocked.
		anna.getComentarisClients().add(c);
		desa(anna);
		Comentaris comentaris = obreComentaris();
		assertEquals(c.toString(), primer(comentaris.findViewById(R.id.llistaComentaris)));
		assertFalse(comentaris.findViewById(R.id.fab).isEnabled());
		assertEquals("Has d'haver estat al terrat per fer un comentari", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pararITornarALaPantallaLaDesenganxaUnCopEnTancarLa() {
		// Leaving and returning to the screen and then closing it must unbind the service exactly
		// once.
		assertEquals(1, desenllacosEnPararITornar(Comentaris.class));
	}
}
