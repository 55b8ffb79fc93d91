/*
 * Tests the older profile screen, SUsuari, started directly with the Login command that logging in
 * as anna passes to the next activity. After connecting to the server, the tests check the fields
 * filled from anna's data and that Modificar stores a changed e-mail. They also check that a day
 * in the reservations calendar opens the reservation form and that two camera photos are stored
 * without leaving new service bindings. Finally, they check that closing the screen unbinds once
 * and that updating rules without the service shows a warning toast.
 */
package cat.tactictic.terrats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TabHost;

import cat.tactictic.servidorTerrats.protocol.comandes.Login;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * La pantalla de perfil antiga, SUsuari (res no l'obre), llançada amb la comanda Login que
 * LoginActivity rep del servidor. L'ombra de TabHost de Robolectric no afegeix les etiquetes de
 * les pestanyes al TabWidget: aquestes ombres buides deixen córrer el codi d'Android.
 */
@Config(shadows = {SUsuariTest.OmbraTabHost.class, SUsuariTest.OmbraTabSpec.class})
public class SUsuariTest extends ProvaVisites {

	// Because no methods are overridden, calls on TabHost and its tab specs run the framework
	// code, so the widget really holds one tab per added spec and getTabCount can be checked.
	@Implements(TabHost.class)
	public static class OmbraTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class OmbraTabSpec {
	}

	@Test
	public void sObreAmbLesDadesDeLUsuariIDesaAmbActualitzaTerrat() throws Exception {
		desaTerratIClient();
		connecta();
		// The activity that login starts carries the Login command under the "Comanda" extra, and
		// the test reuses that command to launch SUsuari itself.
		Login login = (Login) shadowOf(entra("anna")).getNextStartedActivity().getSerializableExtra("Comanda");
		Intent intent = new Intent(app, SUsuari.class).putExtra("Comanda", login);
		// declarada al manifest
		app.getPackageManager().getActivityInfo(intent.getComponent(), 0);
		SUsuari perfil = Robolectric.buildActivity(SUsuari.class, intent).setup().get();
		idle();
		assertEquals("anna", perfil.getTitle().toString());
		assertEquals(4, ((TabHost) perfil.findViewById(R.id.tabhost)).getTabWidget().getTabCount());
		assertTrue(((CheckBox) perfil.findViewById(R.id.cbEsTerrat)).isChecked());
		assertEquals("Terrat del Born", ((EditText) perfil.findViewById(R.id.etNomTerrat)).getText().toString());
		assertEquals("10", ((EditText) perfil.findViewById(R.id.etAforamentMax)).getText().toString());
		assertEquals("60", ((EditText) perfil.findViewById(R.id.etTempsMax)).getText().toString());
		((EditText) perfil.findViewById(R.id.etCorreuE)).setText("anna@example.org");
		perfil.findViewById(R.id.modificar).performClick();
		espera(() -> "Usuari modificat".equals(ShadowToast.getTextOfLatestToast()));
		gestor.iniciarTransaccio();
		assertEquals("anna@example.org", gestor.seleccionaUsuari("anna").getCorreuE());
		gestor.finalitzarTransaccio();
	}

	/** Entra com a anna i obre SUsuari amb la comanda Login, com en la prova de dalt. */
	protected ActivityController<SUsuari> obreSUsuari() {
		// Returns the controller rather than the activity so that a test can drive pause, stop and
		// destroy.
		Login login = (Login) shadowOf(entra("anna")).getNextStartedActivity().getSerializableExtra("Comanda");
		ActivityController<SUsuari> perfil = Robolectric.buildActivity(SUsuari.class, new Intent(app, SUsuari.class).putExtra("Comanda", login)).setup();
		idle();
		return perfil;
	}

	@Test
	public void laReservaDeMitjanitEsMostraEnClicarElSeuDia() throws Exception {
		// joan's 2-place booking on day 12 at 10:00 is what the reservation form must show once
		// that day is clicked.
		desaTerratIClient(reserva(dia(12), "10:00:00", 2, "joan"));
		connecta();
		SUsuari perfil = obreSUsuari().get();
		caselles(perfil.findViewById(R.id.calendariReserves)).getDia(12).performClick();
		idle();
		assertEquals(View.VISIBLE, perfil.findViewById(R.id.formulariReserva).getVisibility());
		assertEquals("Ref joan", ((EditText) perfil.findViewById(R.id.etReservaNomReferencia)).getText().toString());
	}

	@Test
	public void duesFotosEsDesenAmbElServeiEnllacat() throws Exception {
		// This is a terrace for anna with no bookings and no client.
		desa(terrat("anna", "Terrat del Born", "", 41.384, 2.182));
		connecta();
		SUsuari perfil = obreSUsuari().get();
		instalaCamera();
		// This copy of the bindings is taken before the photos; equality after two rounds means
		// taking photos leaves no extra connections.
		List<ServiceConnection> enllacos = new ArrayList<>(shadowOf(app).getBoundServiceConnections());
		for (int i = 0; i < 2; i++) {
			perfil.findViewById(R.id.afegir_imatge).performClick();
			ShadowActivity.IntentForResult camera = shadowOf(perfil).getNextStartedActivityForResult();
			// Clearing the last toast makes the wait below see this round's confirmation rather
			// than the previous round's.
			ShadowToast.reset();
			// This is a successful camera result carrying a 400×300 bitmap under the "data" extra.
			shadowOf(perfil).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)));
			espera(() -> "Usuari modificat".equals(ShadowToast.getTextOfLatestToast()));
		}
		assertEquals(enllacos, shadowOf(app).getBoundServiceConnections());
		gestor.iniciarTransaccio();
		assertEquals(2, gestor.seleccionaUsuari("anna").getFotografies().size());
		gestor.finalitzarTransaccio();
	}

	@Test
	public void enTancarSUsuariDeixaElServei() throws Exception {
		desaTerratIClient();
		connecta();
		ActivityController<SUsuari> perfil = obreSUsuari();
		int enllacos = shadowOf(app).getBoundServiceConnections().size();
		// Driving the full lifecycle through to destroy must drop exactly one service binding.
		perfil.pause().stop().destroy();
		assertEquals(enllacos - 1, shadowOf(app).getBoundServiceConnections().size());
	}

	@Test
	public void actualitzarLesReglesSenseElServeiHoAvisa() throws Exception {
		desaTerratIClient();
		connecta();
		Login login = (Login) shadowOf(entra("anna")).getNextStartedActivity().getSerializableExtra("Comanda");
		// el servei encara no ha arribat a la pantalla
		shadowOf(app).declareComponentUnbindable(new ComponentName(app, ConnexioTerratsServei.class));
		SUsuari perfil = Robolectric.buildActivity(SUsuari.class, new Intent(app, SUsuari.class).putExtra("Comanda", login)).setup().get();
		// The long click on day 12 comes before the update tap, and that tap must report the
		// missing service with a toast.
		caselles(perfil.findViewById(R.id.calendariReserves)).getDia(12).performLongClick();
		perfil.findViewById(R.id.reglesActualitzar).performClick();
		assertEquals("No s'ha pogut enllaçar el servei", ShadowToast.getTextOfLatestToast());
	}
}
