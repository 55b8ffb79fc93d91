/*
 * Tests GestorDePersistencia with one manager opened once in obre and shared by all tests, so each
 * test saves under its own user name to keep its rows apart. desaTerrat persists a full user graph
 * in its own transaction, and tests then read it back, overwrite it or delete parts of it in
 * further transactions. The last three tests use no database: they check key equality, user
 * equality and the rule-merging logic in memory.
 */
package cat.tactictic.servidorTerrats.persistencia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cat.tactictic.servidorTerrats.persistencia.entitats.DiaSetmana;
import cat.tactictic.servidorTerrats.persistencia.entitats.DiaSetmanaClauPrimaria;
import cat.tactictic.servidorTerrats.persistencia.entitats.Fotografia;
import cat.tactictic.servidorTerrats.persistencia.entitats.FranjaHoraria;
import cat.tactictic.servidorTerrats.persistencia.entitats.ReglaHorariaClauPrimaria;
import cat.tactictic.servidorTerrats.persistencia.entitats.ReglesHoraries;
import cat.tactictic.servidorTerrats.persistencia.entitats.Reserva;
import cat.tactictic.servidorTerrats.persistencia.entitats.Terrat;
import cat.tactictic.servidorTerrats.persistencia.entitats.Usuari;
import cat.tactictic.servidorTerrats.protocol.Utilitats;
import cat.tactictic.servidorTerrats.protocol.comandes.Login;
import cat.tactictic.servidorTerrats.protocol.rols.ServidorPreEncriptacio;

import com.google.gson.Gson;

import java.sql.Time;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * GestorDePersistencia sobre TerratsPU (H2; els tests la porten a una base de dades en memòria).
 */
public class GestorDePersistenciaTest {

	/**
	 * Shared by every test. Nothing clears the data between tests, hence the distinct user names.
	 */
	private static GestorDePersistencia gestor;

	@BeforeClass
	public static void obre() {
		gestor = new FabricaDeGestorsDePersistencia().obteGestorDePersistencia();
	}

	/** Un terrat amb dues regles (cada una amb un dia i dues franges), una foto i una reserva. */
	private static Usuari desaTerrat(String nom) throws Exception {
		Usuari u = new Usuari();
		u.setNomUsuari(nom);
		u.setContrassenya("secret");
		u.setEsTerrat(true);
		Terrat t = new Terrat();
		t.setNom("Terrat de " + nom);
		t.setNomUsuari(nom);
		u.setTerrat(t);
		for (int r = 1; r <= 2; r++) {
			ReglesHoraries rh = new ReglesHoraries();
			rh.getId().setNomUsuari(nom);
			rh.getId().setNumRegla(r);
			DiaSetmana ds = new DiaSetmana();
			// The day's key points at the rule's key, and each slot's key points at the day's key,
			// so the composite keys chain from user to rule to day to slot.
			ds.getId().setClauReglaHoraria(rh.getId());
			ds.getId().setDia(new StringBuilder("Dilluns"));
			ds.getSeleccionat().setValorBoolea(true);
			for (int f = 1; f <= 2; f++) {
				FranjaHoraria fh = new FranjaHoraria();
				fh.getId().setClauDiaSetmana(ds.getId());
				fh.getId().setNumeroFranja(f);
				// Slot f starts at (8+f):00, so slots 1 and 2 start at 09:00 and 10:00.
				fh.setHoraInici(Time.valueOf((8 + f) + ":00:00"));
				ds.getFrangesHoraries().add(fh);
			}
			rh.getDiesSetmana().add(ds);
			u.getReglesHoraries().add(rh);
		}
		Fotografia foto = new Fotografia();
		foto.setNom("vista");
		foto.setDades(new byte[] { 1, 2, 3 });
		u.getFotografies().add(foto);
		Reserva reserva = new Reserva();
		reserva.getPax().setNom("Anna");
		u.getReserves().add(reserva);
		gestor.iniciarTransaccio();
		gestor.persistirObjecte(Usuari.class, u, nom);
		gestor.finalitzarTransaccio();
		return u;
	}

	@Test
	public void desaILlegeixUnTerratSencer() throws Exception {
		desaTerrat("pere");
		gestor.iniciarTransaccio();
		Usuari u = gestor.seleccionaUsuari("pere");
		gestor.finalitzarTransaccio();
		// Tancada la transacció, l'usuari sencer es pot enviar.
		Login login = new Login();
		login.setUsuari(u);
		ServidorPreEncriptacio rol = new ServidorPreEncriptacio();
		// Encodes and decodes the loaded user as a Login under the pre-encryption role. The
		// asserts therefore run on what a receiver would rebuild, not on the managed object.
		u = ((Login) Utilitats.base64GsonObjecte(Utilitats.objecteGsonBase64(login, rol), rol)).getUsuari();
		assertEquals("Terrat de pere", u.getTerrat().getNom());
		assertEquals(2, u.getReglesHoraries().size());
		DiaSetmana ds = u.getReglesHoraries().get(1).getDiesSetmana().get(0);
		assertEquals("Dilluns", ds.getId().getDia().toString());
		assertTrue(ds.getSeleccionat().isValorBoolea());
		// Index 1 is the second rule, and its second slot starts at 10:00. substring(0, 11) keeps
		// "De 10:00 a ", which checks the start time whatever end text toString appends.
		assertEquals("De 10:00 a ", ds.getFrangesHoraries().get(1).toString().substring(0, 11));
		assertEquals("vista", u.getFotografies().get(0).getNom());
		assertEquals("Anna", u.getReserves().get(0).getPax().getNom());
		assertTrue(gestor.seleccionaTerrats().stream().anyMatch(t -> t.getNomUsuari().equals("pere")));
	}

	@Test
	public void desaSobreUnTerratExistent() throws Exception {
		Usuari u = desaTerrat("marta");
		// Com ActualitzaTerrat: l'usuari enviat, sense la segona regla ni la foto, substitueix el desat.
		u.getReglesHoraries().remove(1);
		u.getFotografies().clear();
		u.setPreu(12);
		gestor.iniciarTransaccio();
		gestor.persistirObjecte(Usuari.class, u, "marta");
		gestor.finalitzarTransaccio();
		gestor.iniciarTransaccio();
		Usuari desat = gestor.seleccionaUsuari("marta");
		gestor.finalitzarTransaccio();
		// A delta of 0 works because 12 is exactly representable as a float.
		assertEquals(12, desat.getPreu(), 0);
		assertEquals(1, desat.getReglesHoraries().size());
		assertTrue(desat.getFotografies().isEmpty());
	}

	@Test
	public void esborraLesFilesDUnaReglaNomes() throws Exception {
		desaTerrat("rosa");
		ReglaHorariaClauPrimaria clau = new ReglaHorariaClauPrimaria();
		clau.setNomUsuari("rosa");
		clau.setNumRegla(1);
		gestor.iniciarTransaccio();
		// Deletes slots, then days, then the rule, children before parents, all for rule 1 only.
		// The asserts then show that rule 2 keeps its day and both of its slots.
		gestor.esborraFranjaHoraria(clau);
		gestor.esborraDiaSetmana(clau);
		gestor.esborraReglaHoraria(clau);
		gestor.finalitzarTransaccio();
		gestor.iniciarTransaccio();
		List<ReglesHoraries> regles = gestor.seleccionaUsuari("rosa").getReglesHoraries();
		gestor.finalitzarTransaccio();
		assertEquals(1, regles.size());
		assertEquals(2, regles.get(0).getId().getNumRegla());
		assertEquals(2, regles.get(0).getDiesSetmana().get(0).getFrangesHoraries().size());
	}

	@Test
	public void trobaLesFotografies() throws Exception {
		desaTerrat("joan");
		gestor.iniciarTransaccio();
		List<Fotografia> fotos = gestor.seleccionaFotografies("joan");
		// The test reads the photo's generated id by turning the object into a Gson tree, since
		// Fotografia exposes no getter for it.
		long id = new Gson().toJsonTree(fotos.get(0)).getAsJsonObject().get("id").getAsLong();
		Fotografia foto = gestor.seleccionaFotografia(id);
		gestor.finalitzarTransaccio();
		assertEquals(1, fotos.size());
		assertArrayEquals(new byte[] { 1, 2, 3 }, foto.getDades());
	}

	@Test
	public void duesClausDelMateixDiaSonIguals() {
		ReglaHorariaClauPrimaria regla = new ReglaHorariaClauPrimaria();
		DiaSetmanaClauPrimaria a = new DiaSetmanaClauPrimaria();
		a.setClauReglaHoraria(regla);
		a.setDia(new StringBuilder("Dilluns"));
		DiaSetmanaClauPrimaria b = new DiaSetmanaClauPrimaria();
		b.setClauReglaHoraria(regla);
		b.setDia(new StringBuilder("Dilluns"));
		// Equal keys must also hash equally, or they would not match in hash-based collections.
		assertEquals(a, b);
		assertEquals(a.hashCode(), b.hashCode());
	}

	@Test
	public void dosUsuarisAmbNomsDiferentsNoSonIguals() {
		// "Aa" and "BB" share the String hash 2112 (65*31+97 and 66*31+66), so this checks that
		// equals does not rest on the hash alone.
		Usuari a = new Usuari();
		a.setNomUsuari("Aa");
		Usuari b = new Usuari();
		b.setNomUsuari("BB");
		assertFalse(a.equals(b));
		assertFalse(a.equals(null));
	}

	@Test
	public void copiarUnaReglaSenseLaPrimeraFrangaGuardaLaSegona() {
		// The start hour is 8+f+length, so origen's slots 1 and 2 start at 11:00 and 12:00, and
		// externa's slot 2 starts at 11:00. After the merge, only slot 2 may remain, and it must
		// carry externa's 11:00 rather than origen's 12:00.
		ReglesHoraries origen = regla(1, 2);
		ReglesHoraries externa = regla(2);
		origen.modificaLesDiferencies(externa);
		List<FranjaHoraria> franges = origen.getDiesSetmana().get(0).getFrangesHoraries();
		assertEquals(1, franges.size());
		assertEquals(2, franges.get(0).getId().getNumeroFranja());
		assertEquals(externa.getDiesSetmana().get(0).getFrangesHoraries().get(0).getHoraInici(), franges.get(0).getHoraInici());
	}

	/** Una regla d'en pere amb el dilluns seleccionat i les franges donades. */
	private static ReglesHoraries regla(int... franges) {
		ReglesHoraries rh = new ReglesHoraries();
		rh.getId().setNomUsuari("pere");
		DiaSetmana ds = new DiaSetmana();
		ds.getId().setClauReglaHoraria(rh.getId());
		ds.getId().setDia(new StringBuilder("Dilluns"));
		ds.getSeleccionat().setValorBoolea(true);
		for (int f : franges) {
			FranjaHoraria fh = new FranjaHoraria();
			fh.getId().setClauDiaSetmana(ds.getId());
			fh.getId().setNumeroFranja(f);
			// Because the hour depends on the number of slots, the same slot number gets a
			// different start in rules of different sizes, which makes a copied value tell apart
			// from a kept one.
			fh.setHoraInici(Time.valueOf((8 + f + franges.length) + ":00:00"));
			ds.getFrangesHoraries().add(fh);
		}
		rh.getDiesSetmana().add(ds);
		return rh;
	}
}
