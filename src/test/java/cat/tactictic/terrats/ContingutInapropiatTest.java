/*
 * Checks reporting inappropriate content from a terrace's information screen. The report form is
 * prefilled from the object passed in its intent, the user picks a section and writes a comment,
 * and the server must store the report. The stored record is then read back by id inside a
 * transaction and compared with what was sent.
 */
package cat.tactictic.terrats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;
import android.widget.Spinner;

import cat.tactictic.servidorTerrats.persistencia.entitats.ContingutInapropiat;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * Avisar de contingut inapropiat des de la informació d'un terrat.
 */
public class ContingutInapropiatTest extends ProvaVisites {

	@Test
	public void lAvisArribaAlServidorAmbLaSeccioIElComentari() throws Exception {
		desaTerratIClient();
		InfoTerrat info = obreInfoTerrat();
		info.findViewById(R.id.btAvisContingutInapropiat).performClick();
		FormulariContingutInapropiat form = obre(info, FormulariContingutInapropiat.class);
		idle();
		EditText data = form.findViewById(R.id.etData);
		EditText terrat = form.findViewById(R.id.etNomTerrat);
		// The object carried by the intent supplies the date that the form must show.
		ContingutInapropiat enviat = (ContingutInapropiat) form.getIntent().getSerializableExtra("ContingutInapropiat");
		assertEquals(enviat.getData().toString(), data.getText().toString());
		assertFalse(data.isEnabled());
		assertEquals("Terrat del Born", terrat.getText().toString());
		assertFalse(terrat.isEnabled());
		assertEquals("joan", ((EditText) form.findViewById(R.id.etUsuari)).getText().toString());
		((Spinner) form.findViewById(R.id.spSeccio)).setSelection(2);
		((EditText) form.findViewById(R.id.etComentari)).setText("La foto és d'un altre terrat");
		form.findViewById(R.id.btEnviarQueixa).performClick();
		espera(() -> "Avís enregistrat!".equals(ShadowToast.getTextOfLatestToast()));
		gestor.iniciarTransaccio();
		// The first stored report is expected to get id 1.
		ContingutInapropiat desat = gestor.buscarObjecte(ContingutInapropiat.class, 1);
		gestor.finalitzarTransaccio();
		assertEquals("Id: 1 Terrat: Terrat del Born Comentari: La foto és d'un altre terrat Contacte: joan", desat.toString());
		assertEquals("Fotografia", desat.getSeccio());
		// Dates are compared in whole seconds, so losing the millisecond part in storage does not
		// fail the check.
		assertEquals(enviat.getData().getTime() / 1000, desat.getData().getTime() / 1000);
	}
}
