package cat.tactictic.terrats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TabHost;

import cat.tactictic.servidorTerrats.protocol.comandes.Login;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * La pantalla de perfil antiga, SUsuari (res no l'obre), llançada amb la comanda Login que
 * LoginActivity rep del servidor. L'ombra de TabHost de Robolectric no afegeix les etiquetes de
 * les pestanyes al TabWidget: aquestes ombres buides deixen córrer el codi d'Android.
 */
@Config(shadows = {SUsuariTest.OmbraTabHost.class, SUsuariTest.OmbraTabSpec.class})
public class SUsuariTest extends ProvaVisites {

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
}
