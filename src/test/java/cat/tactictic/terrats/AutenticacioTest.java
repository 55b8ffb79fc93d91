/*
 * Checks logging in from the main screen through LoginActivity against the running test server. A
 * correct password stores the credentials, switches the menu icon and opens the user's profile
 * filled from the server, while a wrong one leaves everything unset. Each test stores the user,
 * connects and only then logs in, because login needs a connection. Without a connection the menu
 * item only shows a warning and starts nothing.
 */
package cat.tactictic.terrats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import cat.tactictic.servidorTerrats.persistencia.entitats.Usuari;
import cat.tactictic.terrats.ajudes.FitxerPropietats;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * Autenticació des de MainActivity: entrar amb LoginActivity, amb la contrassenya bona o no, i
 * alliberar l'usuari.
 */
public class AutenticacioTest extends ProvaTerrats {

	@Test
	public void entraAmbNomIContrassenya() throws Exception {
		Usuari u = terrat("anna", "Terrat de l'Anna", "Amb vistes", 41.39, 2.17);
		u.setCorreuE("anna@example.com");
		desa(u);
		connecta();
		LoginActivity login = entra("anna", "secret");
		// Result code 1 is Activity.RESULT_FIRST_USER, which LoginActivity sets on success; the
		// failed case below expects 0, RESULT_CANCELED.
		assertEquals(1, shadowOf(login).getResultCode());
		FitxerPropietats fp = new FitxerPropietats(activitat);
		assertEquals("anna", fp.getPropietat("usuari"));
		assertEquals("secret", fp.getPropietat("contrassenya"));
		assertEquals(R.mipmap.ic_autenticat, shadowOf(activitat.iconaAutenticat.getIcon()).getCreatedFromResId());
		// The profile is started by the login screen, so it is fetched from there and not from the
		// main activity.
		SUsuariNova perfil = obre(login, SUsuariNova.class);
		idle();
		assertEquals("anna", perfil.getTitle());
		// The e-mail is set only on this stored user, so reading it back shows the profile was
		// filled from the server record.
		assertEquals("anna@example.com", ((EditText) perfil.findViewById(R.id.etCorreuE)).getText().toString());
		assertEquals("Terrat de l'Anna", ((EditText) perfil.findViewById(R.id.etNomTerrat)).getText().toString());
	}

	@Test
	public void contrassenyaErroniaTornaElMissatgeDelServidor() throws Exception {
		desa(terrat("anna", "Terrat de l'Anna", "Amb vistes", 41.39, 2.17));
		connecta();
		LoginActivity login = entra("anna", "dolenta");
		assertEquals("LoginActivity: Usuari o contrassenya incorrectes", ShadowToast.getTextOfLatestToast());
		assertEquals(0, shadowOf(login).getResultCode());
		// Reading the properties file again shows the failed login stored no user name.
		assertEquals("", new FitxerPropietats(activitat).getPropietat("usuari"));
		assertEquals(R.mipmap.autenticar, shadowOf(activitat.iconaAutenticat.getIcon()).getCreatedFromResId());
	}

	@Test
	public void senseConnexioNomesAvisa() {
		clica(R.id.menu_usuari);
		assertEquals("Es necessita connectar per autenticar-se!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activitat).getNextStartedActivity());
	}

	@Test
	public void alliberarLUsuariEsborraElNomILaIcona() throws Exception {
		desa(terrat("anna", "Terrat de l'Anna", "Amb vistes", 41.39, 2.17));
		connecta();
		entra("anna", "secret");
		// Releasing acts on the user already logged in, clearing the stored name and restoring the
		// icon.
		clica(R.id.menu_alliberar_usuari);
		assertEquals("", new FitxerPropietats(activitat).getPropietat("usuari"));
		assertEquals(R.mipmap.autenticar, shadowOf(activitat.iconaAutenticat.getIcon()).getCreatedFromResId());
	}
}
