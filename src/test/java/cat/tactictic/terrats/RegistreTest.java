/*
 * Robolectric tests of the sign-up form VerificaNomUsuari, reached from LoginActivity after
 * connecting to the server that ProvaTerrats starts. obreRegistre chains connect, the user menu,
 * LoginActivity and the new-user button. envia fills name, password and confirmation and presses
 * register. The tests cover a name clash reported by the server, a successful sign-up that opens
 * the profile, client-side validation that never shows the progress bar, and a service binding
 * that survives the screen being left and reopened.
 */
package cat.tactictic.terrats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import cat.tactictic.servidorTerrats.persistencia.entitats.Usuari;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Registre d'un usuari nou amb VerificaNomUsuari, obert des del botó d'usuari nou de LoginActivity.
 */
public class RegistreTest extends ProvaTerrats {

	/** Connecta, obre LoginActivity des del menú i, des d'allà, el formulari de registre. */
	protected VerificaNomUsuari obreRegistre() {
		// The form needs a live connection before it is opened, because the server answers the
		// registration request.
		connecta();
		clica(R.id.menu_usuari);
		LoginActivity login = obre(activitat, LoginActivity.class);
		login.findViewById(R.id.nou_usuari).performClick();
		VerificaNomUsuari registre = obre(login, VerificaNomUsuari.class);
		idle();
		return registre;
	}

	/** Omple el formulari i prem el botó de registrar. */
	protected static void envia(VerificaNomUsuari registre, String nom, String contrassenya, String comprovacio) {
		((EditText) registre.findViewById(R.id.email)).setText(nom);
		((EditText) registre.findViewById(R.id.password)).setText(contrassenya);
		((EditText) registre.findViewById(R.id.compassword)).setText(comprovacio);
		registre.findViewById(R.id.email_sign_in_button).performClick();
	}

	@Test
	public void registraUnUsuariNouIObreElSeuPerfil() throws Exception {
		desa(terrat("anna", "Terrat de l'Anna", "Amb vistes", 41.39, 2.17));
		VerificaNomUsuari registre = obreRegistre();
		// The privacy policy must be accepted first, otherwise the form sends nothing.
		registre.findViewById(R.id.lopd_acceptar_buto).performClick();
		// un nom que ja existeix: el missatge del servidor
		envia(registre, "anna", "secret1", "secret1");
		// The toast carries the server's message prefixed with the activity name, and the form
		// stays open.
		espera(() -> "VerificaNomUsuari: El nom d'usuari anna ja existeix".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(registre.isFinishing());

		envia(registre, "bernat", "secret1", "secret1");
		// The form finishes only after a successful registration; it then starts the profile
		// screen for the new user.
		espera(registre::isFinishing);
		SUsuariNova perfil = obre(registre, SUsuariNova.class);
		assertEquals("bernat", perfil.getTitle());
		gestor.iniciarTransaccio();
		Usuari u = gestor.seleccionaUsuari("bernat");
		gestor.finalitzarTransaccio();
		// The password is stored exactly as it was typed.
		assertEquals("secret1", u.getContrassenya());
	}

	@Test
	public void elFormulariRefusaLesDadesNoValides() {
		VerificaNomUsuari registre = obreRegistre();
		View progres = registre.findViewById(R.id.login_progress);
		// sense acceptar la política de privacitat no s'envia res
		envia(registre, "bernat", "secret1", "secret1");
		idle();
		// A progress bar that stays hidden shows that no request was sent.
		assertEquals(View.GONE, progres.getVisibility());
		registre.findViewById(R.id.lopd_denegar_buto).performClick();
		assertEquals("No pots registrar-te perquè no has acceptat la política de privacitat!", ShadowToast.getTextOfLatestToast());

		registre.findViewById(R.id.lopd_acceptar_buto).performClick();
		// Each row holds name, password, confirmation, the id of the field expected to carry the
		// error, and the message expected on it.
		Object[][] casos = {
				{"bernat", "", "", R.id.password, "La contrassenya és buida!"},
				{"bernat", "secret1", "", R.id.compassword, "La comprovació de la contrassenya és buida!"},
				{"bernat", "sec", "sec", R.id.password, "Contrassenya massa curta!"},
				{"bernat", "secret1", "secret2", R.id.compassword, "Les contrassenyes no es corresponen!"},
				{"", "secret1", "secret1", R.id.email, "Has d'entrar un nom d'usuari!"},
				{"en bernat", "secret1", "secret1", R.id.email, "Aquest nom d'usuari no és vàlid"},
				{"bernat:1", "secret1", "secret1", R.id.email, "Aquest nom d'usuari no és vàlid"},
				{"<bernat>", "secret1", "secret1", R.id.email, "Aquest nom d'usuari no és vàlid"}};
		for (Object[] c : casos) {
			envia(registre, (String) c[0], (String) c[1], (String) c[2]);
			idle();
			// String.valueOf turns a missing error into "null", so the assertion fails with
			// readable text rather than throwing.
			assertEquals(c[4], String.valueOf(((EditText) registre.findViewById((int) c[3])).getError()));
			assertEquals(View.GONE, progres.getVisibility());
		}
	}

	@Test
	public void elRegistreSegueixEnllacatQuanSHiTornaIRegistra() {
		connecta();
		clica(R.id.menu_usuari);
		LoginActivity login = obre(activitat, LoginActivity.class);
		login.findViewById(R.id.nou_usuari).performClick();
		ActivityController<VerificaNomUsuari> controlador = Robolectric.buildActivity(VerificaNomUsuari.class, shadowOf(login).getNextStartedActivity()).setup();
		// This is the number of bound service connections right after setup.
		int enllacos = shadowOf(app).getBoundServiceConnections().size();
		// l'usuari surt de la pantalla i hi torna
		controlador.pause().stop().restart().start().resume();
		idle();
		assertEquals(enllacos, shadowOf(app).getBoundServiceConnections().size());
		VerificaNomUsuari registre = controlador.get();
		registre.findViewById(R.id.lopd_acceptar_buto).performClick();
		envia(registre, "bernat", "secret1", "secret1");
		// Registration still completes over the binding that was kept.
		espera(registre::isFinishing);
	}
}
