/*
 * Tests the protocol helpers in Utilitats. A Login encoded to Base64 and decoded again under a
 * plain role and an encrypting role keeps its fields. Utilitats.main prints a time and a date, the
 * Gson time reader maps 12 AM to hour zero, cloning an ActualitzaTerrat that has no terrace yields
 * none, and generated RSA keys have a 2048-bit modulus.
 */
package cat.tactictic.servidorTerrats.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cat.tactictic.servidorTerrats.protocol.comandes.ActualitzaTerrat;
import cat.tactictic.servidorTerrats.protocol.comandes.Login;
import cat.tactictic.servidorTerrats.protocol.rols.ClientEncriptat;
import cat.tactictic.servidorTerrats.protocol.rols.ServidorPreEncriptacio;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.security.interfaces.RSAPublicKey;
import java.sql.Time;
import java.util.Base64;
import java.util.Calendar;

import com.google.gson.JsonPrimitive;

import org.junit.Test;

public class UtilitatsTest {

	private static Login llegeixIEscriu(Rol rol) throws Exception {
		Login login = new Login();
		login.setEmissio();
		login.setNomUsuari("pere");
		login.setContrassenya("secret");
		login.getUsuari().setNomUsuari("pere");
		String base64 = Utilitats.objecteGsonBase64(login, rol);
		// Xifrada, la línia no és el JSON en clar.
		assertEquals(!rol.isEncriptat(), new String(Base64.getDecoder().decode(base64), "UTF-8").contains("\"pere\""));
		Comanda comanda = Utilitats.base64GsonObjecte(base64, rol);
		assertEquals(Login.class, comanda.getClass());
		return (Login) comanda;
	}

	@Test
	public void unaComandaVaITornaEnClarIXifrada() throws Exception {
		ClientEncriptat xifrat = new ClientEncriptat();
		// The encrypting role needs its symmetric key set before any encode or decode.
		xifrat.setClauSimetrica(Utilitats.generarClauSimetrica());
		for (Rol rol : new Rol[] { new ServidorPreEncriptacio(), xifrat }) {
			Login login = llegeixIEscriu(rol);
			assertEquals("Login", login.getNomComanda());
			assertTrue(login.isEmissio());
			assertEquals("pere", login.getNomUsuari());
			assertEquals("secret", login.getContrassenya());
			assertEquals("pere", login.getUsuari().getNomUsuari());
		}
	}

	@Test
	public void mainEscriuLHoraILaDataDescodificades() throws Exception {
		// System.out is swapped for a UTF-8 buffer and restored in finally, so a failing main
		// cannot leave later output going into the buffer.
		PrintStream sortida = System.out;
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		System.setOut(new PrintStream(text, true, "UTF-8"));
		try {
			Utilitats.main(new String[0]);
		} finally {
			System.setOut(sortida);
		}
		String[] linies = text.toString("UTF-8").split("\\R");
		// Only the last two lines are checked: the second to last must be an hh:mm:ss time, and
		// the last must end with the current year.
		assertTrue(linies[linies.length - 2].matches("\\d\\d:\\d\\d:\\d\\d"));
		assertTrue(linies[linies.length - 1].endsWith(String.valueOf(Calendar.getInstance().get(Calendar.YEAR))));
	}

	@Test
	public void lesDotzeIMitjaAMSonLesZeroIMitja() {
		Time hora = new TimeDeserialitzadorGson().deserialize(new JsonPrimitive("12:30:00 AM"), Time.class, null);
		// In 12-hour notation, 12:30 AM is 00:30 in 24-hour time.
		assertEquals("00:30:00", hora.toString());
	}

	@Test
	public void clonarUnaActualitzacioSenseTerrat() {
		assertNull(((ActualitzaTerrat) new ActualitzaTerrat().clonar()).getTerrat());
	}

	@Test
	public void lesClausAsimetriquesSonDe2048Bits() {
		assertEquals(2048, ((RSAPublicKey) Utilitats.generarClausAsimetriques().getPublic()).getModulus().bitLength());
	}
}
