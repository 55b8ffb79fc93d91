/*
 * End-to-end Robolectric tests of the SUsuariNova profile screen, run against the server and
 * database that ProvaTerrats prepares. Each test connects MainActivity, logs in with perfil(),
 * edits fields or taps controls, and saves with guarda(), which waits for the confirmation toast.
 * Results are checked in one of three ways: by logging in again and reading the fields back, by
 * querying the server's persistence manager directly, or by reconnecting and inspecting the
 * recorded map markers. bernatConnectatAmbPosicio sets up a user without a rooftop, with location
 * permission and a simulated GPS fix, so the location flow has coordinates to fill in.
 */
package cat.tactictic.terrats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import cat.tactictic.mapa.MapaEnregistrat;
import cat.tactictic.servidorTerrats.persistencia.entitats.Usuari;
import cat.tactictic.servidorTerrats.protocol.comandes.Adeu;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * El perfil de SUsuariNova: les dades de les quatre pestanyes, desar-les al servidor i les fotos
 * de la càmera.
 */
public class PerfilTest extends ProvaTerrats {

	/** Entra amb l'usuari i torna el perfil que obre LoginActivity. */
	protected SUsuariNova perfil(String nom, String contrassenya) {
		// entra hands the login result back to MainActivity and returns the LoginActivity. obre
		// then builds whatever activity LoginActivity asked to start, after asserting that it is
		// SUsuariNova.
		SUsuariNova perfil = obre(entra(nom, contrassenya), SUsuariNova.class);
		// Runs work posted to the main looper during setup before the caller reads any field.
		idle();
		return perfil;
	}

	/**
	 * Assumes the view with this id is an EditText; any other view fails with a
	 * ClassCastException.
	 */
	protected static String text(Activity a, int id) {
		return ((EditText) a.findViewById(id)).getText().toString();
	}

	protected static void escriu(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Tria una altra pestanya (cosa que habilita el botó de desar) i desa. */
	protected void guarda(SUsuariNova perfil) {
		((TabLayout) perfil.findViewById(R.id.pestanyes)).getTabAt(1).select();
		// After the tab change the save button is enabled, so this click sends the profile to the
		// server.
		perfil.findViewById(R.id.susuariGuardar).performClick();
		// Only the latest toast is checked. A second save in the same test would pass at once on
		// the first save's toast unless ShadowToast is reset first, as
		// unSegonCanviEsDesaDesDeLaMateixaPantalla does.
		espera(() -> "Usuari modificat".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** En Bernat, sense terrat, connectat des d'un mòbil amb permís de localització i una posició GPS. */
	private void bernatConnectatAmbPosicio() throws Exception {
		Usuari bernat = new Usuari();
		bernat.setNomUsuari("bernat");
		bernat.setContrassenya("secret");
		// The user starts with no rooftop record, so the profile opens with the rooftop checkbox
		// unchecked.
		bernat.setTerrat(null);
		desa(bernat);
		// Permissions are granted before MainActivity is reopened, so the new activity starts with
		// location access.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
		// Replaces the activitat and mapa that engega created.
		obreMainActivity();
		Location posicio = new Location(LocationManager.GPS_PROVIDER);
		posicio.setLatitude(41.39);
		posicio.setLongitude(2.17);
		// Pushes a fix of 41.39, 2.17 to the shadow LocationManager. The profile later copies
		// these coordinates into its latitude and longitude fields.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(posicio);
		connecta();
	}

	@Test
	public void elPerfilDesatTornaEnEntrarIElTerratNouSurtAlMapa() throws Exception {
		bernatConnectatAmbPosicio();

		SUsuariNova perfil = perfil("bernat", "secret");
		MapaEnregistrat mapaTab1 = new MapaEnregistrat();
		// Gives the rooftop tab a recorded map, so the marker it adds for the position can be
		// checked further down.
		perfil.adaptadorPaginador.getFragmentTerrat().onMapReady(mapaTab1.mapa);
		assertEquals(View.GONE, perfil.findViewById(R.id.dades_terrat).getVisibility());
		// "tinc un terrat" demana primer el permís de localització i la política de privacitat
		CheckBox esTerrat = perfil.findViewById(R.id.cbEsTerrat);
		esTerrat.performClick();
		assertEquals("Has de validar el permís de localització per crear un Terrat!", ShadowToast.getTextOfLatestToast());
		// el formulari demana el permís i la resposta arriba a la pestanya
		shadowOf(app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
		perfil.findViewById(R.id.text_permis_localitzacio).performClick();
		ShadowActivity.PermissionsRequest demanat = shadowOf(perfil).getLastRequestedPermission();
		// Robolectric does not deliver permission results, so the test grants what was asked for
		// and calls the callback itself.
		shadowOf(app).grantPermissions(demanat.requestedPermissions);
		// Both results are 0, which is PackageManager.PERMISSION_GRANTED, one for each requested
		// permission.
		perfil.onRequestPermissionsResult(demanat.requestCode, demanat.requestedPermissions, new int[] {0, 0});
		assertEquals("Has de validar la política de privacitat per crear un Terrat!", ShadowToast.getTextOfLatestToast());
		perfil.findViewById(R.id.buto_acceptar_privacitat_dades).performClick();
		assertTrue(esTerrat.isChecked());
		assertEquals(View.VISIBLE, perfil.findViewById(R.id.dades_terrat).getVisibility());
		assertEquals("41.39", text(perfil, R.id.etLatitut));
		assertEquals("2.17", text(perfil, R.id.etLongitut));
		// The expected LatLng is built from float literals. It matches the last marker only if
		// that marker's position went through float as well, since 41.39f widened to double is not
		// 41.39.
		assertEquals(new LatLng(41.39f, 2.17f), mapaTab1.marcadors.get(mapaTab1.marcadors.size() - 1).posicio);
		escriu(perfil, R.id.etCorreuE, "bernat@example.com");
		escriu(perfil, R.id.etDadesPagament, "acct_bernat");
		escriu(perfil, R.id.etNomTerrat, "Terrat d'en Bernat");
		escriu(perfil, R.id.etAdreca, "Carrer Gran 1");
		escriu(perfil, R.id.etAforamentMax, "12");
		escriu(perfil, R.id.etTempsMax, "2");
		escriu(perfil, R.id.etTerratPreu, "9.5");
		escriu(perfil, R.id.mlComentari, "Amb hamaques");
		guarda(perfil);

		// tornant a entrar, el perfil té les dades desades i les quatre pestanyes
		perfil = perfil("bernat", "secret");
		assertEquals("bernat@example.com", text(perfil, R.id.etCorreuE));
		assertEquals("acct_bernat", text(perfil, R.id.etDadesPagament));
		assertTrue(((CheckBox) perfil.findViewById(R.id.cbEsTerrat)).isChecked());
		// desat and camps are parallel arrays: entry i pairs an expected value with a field id, so
		// both must keep the same length and order.
		String[] desat = {"Terrat d'en Bernat", "Carrer Gran 1", "12", "2", "9.5", "Amb hamaques", "41.39", "2.17"};
		int[] camps = {R.id.etNomTerrat, R.id.etAdreca, R.id.etAforamentMax, R.id.etTempsMax, R.id.etTerratPreu, R.id.mlComentari, R.id.etLatitut, R.id.etLongitut};
		for (int i = 0; i < camps.length; i++) assertEquals(desat[i], text(perfil, camps[i]));
		SUsuariNova.AdaptadorDeFragments pestanyes = perfil.adaptadorPaginador;
		// All four tabs are built after the re-login: the images and reservations fragments report
		// creation, the calendar view exists, and the visits fragment has a view.
		assertTrue(pestanyes.getFragmentImatges().isEstaCreat() && pestanyes.getFragmentReserves().isEstaCreat()
				&& perfil.findViewById(R.id.calendariReserves) != null && pestanyes.getFragmentVisites().getVista() != null);

		// en una connexió nova, el terrat és al mapa de MainActivity
		clica(R.id.menu_connectar);
		// With a connection open, the connect menu item disconnects. The wait lasts until the
		// server has recorded an Adeu command.
		espera(() -> servidor.rebudes.stream().anyMatch(c -> c instanceof Adeu));
		// The service controller is destroyed so that connecta can build and bind a fresh one.
		servei.destroy();
		// Clearing the markers means the check below can only match markers sent over the new
		// connection.
		mapa.marcadors.clear();
		connecta();
		assertTrue(mapa.marcadors.stream().anyMatch(m -> "Terrat d'en Bernat".equals(m.titol) && "Amb hamaques".equals(m.text)));
	}

	/** Prem afegir imatge i la càmera torna, com ho fa l'app de la càmera, el bitmap a "data". */
	protected void fotografia(SUsuariNova perfil, int amplada, int alcada) {
		perfil.findViewById(R.id.afegir_imatge).performClick();
		// Takes the camera intent from the queue, so each call consumes exactly one started
		// activity.
		ShadowActivity.IntentForResult camera = shadowOf(perfil).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Bitmap foto = Bitmap.createBitmap(amplada, alcada, Bitmap.Config.ARGB_8888);
		// The bitmap goes into the "data" extra, the way camera apps return a thumbnail for
		// ACTION_IMAGE_CAPTURE.
		shadowOf(perfil).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", foto));
	}

	protected static Bitmap mostrada(ImageView imatge) {
		return ((BitmapDrawable) imatge.getDrawable()).getBitmap();
	}

	@Test
	public void lesFotosDeLaCameraEsDesenIEsVeuenALaInformacioDelTerrat() throws Exception {
		desa(terrat("anna", "Terrat de l'Anna", "Amb vistes", 41.39, 2.17));
		connecta();
		SUsuariNova perfil = perfil("anna", "secret");
		// sense permís, el botó només el demana
		perfil.findViewById(R.id.afegir_imatge).performClick();
		// Without the CAMERA permission, the click only requests that permission.
		assertEquals(Manifest.permission.CAMERA, shadowOf(perfil).getLastRequestedPermission().requestedPermissions[0]);
		assertNotEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(perfil).getNextStartedActivityForResult().intent.getAction());
		// Grants the camera permission and registers an activity for the capture intent, so the
		// next clicks can resolve it.
		instalaCamera();

		// Both photos come back 800 pixels wide with their aspect ratio kept: 1600x1200 becomes
		// 800x600, and 400x100 becomes 800x200.
		fotografia(perfil, 1600, 1200);
		fotografia(perfil, 400, 100);
		ImageView imatges = perfil.findViewById(R.id.imatges);
		assertEquals(2, perfil.adaptadorPaginador.getFragmentImatges().getVista().getFotografies().size());
		// escalades a 800 píxels d'amplada; es mostra l'última
		assertEquals(800, mostrada(imatges).getWidth());
		assertEquals(200, mostrada(imatges).getHeight());
		// un clic llarg esborra la que es mostra
		imatges.performLongClick();
		assertEquals(1, perfil.adaptadorPaginador.getFragmentImatges().getVista().getFotografies().size());
		assertEquals(600, mostrada(imatges).getHeight());
		guarda(perfil);

		// Fires the marker's info-window click listener by hand, which opens InfoTerrat for that
		// rooftop.
		mapa.avisa("setOnInfoWindowClickListener", mapa.marcadors.stream().filter(m -> "Terrat de l'Anna".equals(m.titol)).findFirst().get());
		InfoTerrat info = obre(activitat, InfoTerrat.class);
		espera(() -> info.usuariTerrat != null);
		assertEquals(1, info.usuariTerrat.getFotografies().size());
		// The first drawable shown is the saved, already scaled photo, so its height is again 600.
		assertEquals(600, ((BitmapDrawable) info.drawableList.peek()).getBitmap().getHeight());
	}

	@Test
	public void elPerfilEsRefaEnGirarElMobilIDesa() throws Exception {
		desa(terrat("anna", "Terrat de l'Anna", "Amb vistes", 41.39, 2.17));
		connecta();
		// The activity is built from the intent LoginActivity started, so the test holds a
		// controller that can recreate it.
		ActivityController<SUsuariNova> girat = Robolectric.buildActivity(SUsuariNova.class, shadowOf(entra("anna", "secret")).getNextStartedActivity()).setup();
		idle();
		// Recreation simulates a rotation: the activity is destroyed and rebuilt, and the profile
		// must reload its data.
		girat.recreate();
		idle();
		SUsuariNova perfil = girat.get();
		assertEquals("Terrat de l'Anna", text(perfil, R.id.etNomTerrat));
		escriu(perfil, R.id.etCorreuE, "anna@example.com");
		guarda(perfil);
		// The stored e-mail is read straight from the database inside a transaction, without going
		// through the app.
		gestor.iniciarTransaccio();
		assertEquals("anna@example.com", gestor.seleccionaUsuari("anna").getCorreuE());
		gestor.finalitzarTransaccio();
	}

	@Test
	public void elPermisDeLocalitzacioDonatDespresDeLaPrivacitatOmpleElTerrat() throws Exception {
		bernatConnectatAmbPosicio();
		SUsuariNova perfil = perfil("bernat", "secret");
		CheckBox esTerrat = perfil.findViewById(R.id.cbEsTerrat);
		esTerrat.performClick();
		// primer la política de privacitat, després el permís de localització
		perfil.findViewById(R.id.buto_acceptar_privacitat_dades).performClick();
		shadowOf(app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
		perfil.findViewById(R.id.text_permis_localitzacio).performClick();
		ShadowActivity.PermissionsRequest demanat = shadowOf(perfil).getLastRequestedPermission();
		shadowOf(app).grantPermissions(demanat.requestedPermissions);
		perfil.onRequestPermissionsResult(demanat.requestCode, demanat.requestedPermissions, new int[] {0, 0});
		assertTrue(esTerrat.isChecked());
		assertEquals("41.39", text(perfil, R.id.etLatitut));
		assertEquals("2.17", text(perfil, R.id.etLongitut));
		escriu(perfil, R.id.etNomTerrat, "Terrat d'en Bernat");
		escriu(perfil, R.id.etAforamentMax, "12");
		escriu(perfil, R.id.etTempsMax, "2");
		escriu(perfil, R.id.etTerratPreu, "9.5");
		// The rooftop name, capacity, time and price are filled in, and the save counts as done
		// only when the confirmation toast appears.
		guarda(perfil);
	}

	@Test
	public void unSegonCanviEsDesaDesDeLaMateixaPantalla() throws Exception {
		desa(terrat("anna", "Terrat de l'Anna", "Amb vistes", 41.39, 2.17));
		connecta();
		SUsuariNova perfil = perfil("anna", "secret");
		escriu(perfil, R.id.etCorreuE, "anna@example.com");
		guarda(perfil);
		// Without this reset, the second guarda would find the first save's toast and return
		// before the second save completes.
		ShadowToast.reset();
		escriu(perfil, R.id.etCorreuE, "anna@example.org");
		guarda(perfil);
		gestor.iniciarTransaccio();
		assertEquals("anna@example.org", gestor.seleccionaUsuari("anna").getCorreuE());
		gestor.finalitzarTransaccio();
	}
}
