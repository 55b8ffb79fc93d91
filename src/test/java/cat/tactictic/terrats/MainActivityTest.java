/*
 * Drives MainActivity through connecting to the test server, showing terraces as map markers,
 * searching, opening a terrace's information, disconnecting, location permissions and updates, and
 * exiting. The recorded map keeps markers and camera moves, which the helpers read back by title,
 * and marker clicks are replayed through its avisa method. Service start, stop and unbinding are
 * checked through the application's shadow. Some tests reach into the service's connection to drop
 * the socket or to queue commands directly.
 */
package cat.tactictic.terrats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ProgressBar;

import cat.tactictic.mapa.MapaEnregistrat.Marcador;
import cat.tactictic.servidorTerrats.persistencia.entitats.Fotografia;
import cat.tactictic.servidorTerrats.persistencia.entitats.Terrat;
import cat.tactictic.servidorTerrats.persistencia.entitats.Usuari;
import cat.tactictic.servidorTerrats.protocol.comandes.Adeu;
import cat.tactictic.servidorTerrats.protocol.comandes.LlistaTerrats;
import cat.tactictic.servidorTerrats.protocol.comandes.ObteTerrat;
import cat.tactictic.terrats.ajudes.FitxerPropietats;

import com.google.android.gms.maps.model.LatLng;

import java.io.ByteArrayOutputStream;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * Els treballs de MainActivity: connectar, els terrats al mapa, cercar, la informació d'un terrat,
 * desconnectar, la localització i sortir.
 */
public class MainActivityTest extends ProvaTerrats {

	private int icona(MenuItem item) {
		// Returns the resource id the menu item's icon was created from, so icons compare as
		// resource ids.
		return shadowOf(item.getIcon()).getCreatedFromResId();
	}

	private List<String> titols() {
		// Untitled markers, such as the one for the phone's position, are dropped; titles sort in
		// String order, where "Terrat del Born" comes before "Àtic de Gràcia" because 'T' (84) is
		// lower than 'À' (192).
		return mapa.marcadors.stream().filter(m -> m.titol != null).map(m -> m.titol).sorted().collect(Collectors.toList());
	}

	private Marcador marcador(String titol) {
		// get() throws when no marker has that title, which fails the test.
		return mapa.marcadors.stream().filter(m -> titol.equals(m.titol)).findFirst().get();
	}

	private Fotografia foto(String nom, int amplada) {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// Builds a PNG of amplada × 1 pixels; the width alone tells the images apart once shown.
		Bitmap.createBitmap(amplada, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		Fotografia f = new Fotografia();
		f.setNom(nom);
		f.setDades(png.toByteArray());
		return f;
	}

	@Test
	public void connectarFaLEncaixamentIMostraElsTerratsDelServidor() throws Exception {
		desa(terrat("anna", "Terrat del Born", "Vistes a Santa Maria", 41.384, 2.182));
		desa(terrat("pere", "Àtic de Gràcia", "Amb pèrgola", 41.402, 2.156));
		assertEquals(R.mipmap.ic_desconnected, icona(activitat.iconaConnectat));
		connecta();
		ProgressBar p = activitat.findViewById(R.id.login_progress);
		// After loading, the bar is determinate, full at 100 and hidden.
		assertFalse(p.isIndeterminate());
		assertEquals(100, p.getProgress());
		assertEquals(View.GONE, p.getVisibility());
		assertEquals(R.mipmap.ic_connectat, icona(activitat.iconaConnectat));
		assertEquals(Arrays.asList("Terrat del Born", "Àtic de Gràcia"), titols());
		Marcador born = marcador("Terrat del Born");
		assertEquals("Vistes a Santa Maria", born.text);
		assertEquals(new LatLng(41.384, 2.182), born.posicio);
		assertEquals("anna", ((Terrat) born.etiqueta).getNomUsuari());
		// The last camera move fits the view to the bounds of the markers.
		assertEquals("newLatLngBounds", mapa.moviments.get(mapa.moviments.size() - 1).get(0));
	}

	@Test
	public void senseTerratsAvisaQueNoNHiHa() {
		connecta();
		assertTrue(ShadowToast.showedToast("No hi ha terrats disponibles"));
		assertTrue(titols().isEmpty());
	}

	@Test
	public void ambElServidorAturatMostraLErrorDeConnexio() throws Exception {
		// Waits until the server's port is free, so the connection attempt really fails.
		servidor.parar();
		while (!portLliure()) Thread.sleep(200);
		premConnectar();
		espera(() -> ShadowToast.showedToast("Error engegant la connexió amb el servidor"));
		assertEquals(R.mipmap.ic_desconnected, icona(activitat.iconaConnectat));
	}

	@Test
	public void cercarMostraNomesElsTerratsQueContenenElText() throws Exception {
		desa(terrat("anna", "Terrat del Born", "", 41.384, 2.182));
		desa(terrat("pere", "Àtic de Gràcia", "", 41.402, 2.156));
		desa(terrat("joan", "terrat de Sants", "", 41.375, 2.134));
		connecta();
		clica(R.id.menu_lupa);
		assertEquals(View.VISIBLE, activitat.findViewById(R.id.cercaTerratGrup).getVisibility());
		EditText text = activitat.findViewById(R.id.cercaTerrat);
		View cerca = activitat.findViewById(R.id.cercaTerratButo);
		// The search ignores case: "TERRAT" matches "Terrat del Born" and "terrat de Sants" but
		// not "Àtic de Gràcia".
		text.setText("TERRAT");
		cerca.performClick();
		assertEquals(Arrays.asList("Terrat del Born", "terrat de Sants"), titols());
		// An empty search brings back all three terraces.
		text.setText("");
		cerca.performClick();
		assertEquals(3, titols().size());
		text.setText("Sarrià");
		cerca.performClick();
		idle();
		assertTrue(titols().isEmpty());
		assertEquals("No hi ha terrats disponibles", ShadowToast.getTextOfLatestToast());
		// Closing the search shows every terrace again, even after a search with no results.
		clica(R.id.menu_lupa);
		assertEquals(View.GONE, activitat.findViewById(R.id.cercaTerratGrup).getVisibility());
		assertEquals(3, titols().size());
	}

	@Test
	public void laInformacioDUnTerratMostraLesSevesDadesIFotos() throws Exception {
		Usuari anna = terrat("anna", "Terrat del Born", "Vistes a Santa Maria", 41.384, 2.182);
		anna.setAforamentMax(20);
		anna.setTempsMax(3);
		anna.setPreu(15);
		anna.setFotografies(Arrays.asList(foto("vista.png", 3), foto("nit.png", 5)));
		desa(anna);
		connecta();
		// Replays a click on the marker's info window through the recorded listener.
		mapa.avisa("setOnInfoWindowClickListener", marcador("Terrat del Born"));
		InfoTerrat info = obre(activitat, InfoTerrat.class);
		// The information screen receives an ObteTerrat command naming the terrace's owner.
		assertEquals("anna", ((ObteTerrat) info.getIntent().getSerializableExtra("Comanda")).getTerrat().getNomUsuari());
		assertEquals("Carrer de Terrat del Born", ((EditText) info.findViewById(R.id.adrecaTerrat)).getText().toString());
		assertEquals("Vistes a Santa Maria", ((EditText) info.findViewById(R.id.comentariTerrat)).getText().toString());
		EditText tarifa = info.findViewById(R.id.infoTarifa);
		espera(() -> tarifa.getText().length() > 0);
		// Capacity, time and price are joined with slashes; the price 15 prints as the float 15.0.
		assertEquals("20 / 3 / 15.0€", tarifa.getText().toString());
		ImageSwitcher imatges = info.findViewById(R.id.imatgesTerrat);
		assertTrue(amplades(imatges).contains(3));
		// A click moves to the next photo, the one 5 pixels wide.
		imatges.performClick();
		assertTrue(amplades(imatges).contains(5));
		assertFalse(info.findViewById(R.id.reservar).isEnabled());
		// The reserve button becomes enabled only after the main looper has run for one second.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(info.findViewById(R.id.reservar).isEnabled());
		assertTrue(info.findViewById(R.id.comentaris).isEnabled());
		assertTrue(info.findViewById(R.id.btAvisContingutInapropiat).isEnabled());
	}

	// L'ombra de ViewAnimator de Robolectric no mou el fill que ImageSwitcher omple: es miren els dos
	private List<Integer> amplades(ImageSwitcher imatges) {
		List<Integer> amplades = new ArrayList<>();
		for (int i = 0; i < imatges.getChildCount(); i++) {
			Drawable d = ((ImageView) imatges.getChildAt(i)).getDrawable();
			// Only BitmapDrawable children count; other drawables and empty children are skipped.
			if (d instanceof BitmapDrawable) amplades.add(((BitmapDrawable) d).getBitmap().getWidth());
		}
		return amplades;
	}

	@Test
	public void elServidorRefusaElTerratQueJaNoExisteix() throws Exception {
		desa(terrat("anna", "Terrat del Born", "", 41.384, 2.182));
		connecta();
		gestor.iniciarTransaccio();
		// The owner is deleted after the markers are loaded, so the request for its terrace
		// reaches a server that no longer has it.
		gestor.deleteObject(gestor.buscarObjecte(Usuari.class, "anna"));
		gestor.finalitzarTransaccio();
		mapa.avisa("setOnInfoWindowClickListener", marcador("Terrat del Born"));
		InfoTerrat info = obre(activitat, InfoTerrat.class);
		espera(() -> ShadowToast.showedToast("InfoTerrat: Terrat inexistent"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Even after the same one-second wait, the reserve button stays disabled.
		assertFalse(info.findViewById(R.id.reservar).isEnabled());
	}

	@Test
	public void desconnectarDiuAdeuAlServidorIAturaElServei() throws Exception {
		desa(terrat("anna", "Terrat del Born", "", 41.384, 2.182));
		connecta();
		// With a connection open, the connect menu item disconnects.
		clica(R.id.menu_connectar);
		// The server must receive the goodbye command before the service is stopped and unbound.
		espera(() -> servidor.rebudes.stream().anyMatch(c -> c instanceof Adeu));
		assertEquals(ConnexioTerratsServei.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertTrue(shadowOf(app).getUnboundServiceConnections().contains(activitat.connexioServeiTerrats));
		// The service's destruction is driven by hand, and the icon is checked only afterwards.
		servei.destroy();
		assertEquals(R.mipmap.ic_desconnected, icona(activitat.iconaConnectat));
		// desconnectat, el clic a la informació d'un terrat només avisa
		mapa.avisa("setOnInfoWindowClickListener", marcador("Terrat del Born"));
		idle();
		assertEquals("Has d'estar connectat per veure la informació del terrat!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activitat).getNextStartedActivity());
		// i es pot tornar a connectar: un segon encaixament
		mapa.marcadors.clear();
		connecta();
		assertEquals(Arrays.asList("Terrat del Born"), titols());
	}

	@Test
	public void senseElPermisDeLocalitzacioElBanerElDemanaIEsRecordaLaResposta() {
		View avis = activitat.findViewById(R.id.linear_avis);
		assertEquals(View.VISIBLE, avis.getVisibility());
		// Clicking the banner hides it and asks for location permissions with the activity's
		// request code.
		avis.performClick();
		assertEquals(View.GONE, avis.getVisibility());
		ShadowActivity.PermissionsRequest peticio = shadowOf(activitat).getLastRequestedPermission();
		assertEquals(MainActivity.PERMISOS_LOCALITZACIO, peticio.requestCode);
		// l'usuari la denega
		activitat.onRequestPermissionsResult(peticio.requestCode, peticio.requestedPermissions,
				new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
		// The denial is remembered in the properties file, so a new MainActivity no longer shows
		// the banner.
		assertEquals("si", new FitxerPropietats(activitat).getPropietat(FitxerPropietats.PROP_CONSULTAT_LOCALITZACIO));
		assertEquals(View.GONE, obreMainActivity().findViewById(R.id.linear_avis).getVisibility());
	}

	@Test
	public void ambElPermisUnaPosicioGpsCentraElMapaEnElMobil() throws Exception {
		// With both permissions granted before the activity opens, the banner never shows.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
		obreMainActivity();
		assertEquals(View.GONE, activitat.findViewById(R.id.linear_avis).getVisibility());
		desa(terrat("anna", "Terrat del Born", "", 41.384, 2.182));
		connecta();
		Location posicio = new Location(LocationManager.GPS_PROVIDER);
		posicio.setLatitude(41.39);
		posicio.setLongitude(2.17);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(posicio);
		idle();
		// The camera moves to the reported position at zoom 18.
		assertEquals(Arrays.asList("newLatLngZoom", new LatLng(41.39, 2.17), 18f), mapa.moviments.get(mapa.moviments.size() - 1));
		// The phone's position gets a marker with no title.
		assertTrue(mapa.marcadors.stream().anyMatch(m -> m.titol == null && m.posicio.equals(new LatLng(41.39, 2.17))));
	}

	@Test
	public void sortirDesenganxaElServeiIAcaba() {
		connecta();
		// System.exit, que al mòbil acaba el procés, aquí aturaria la JVM de les proves
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permis) {
			}

			@Override
			public void checkExit(int estat) {
				throw new SecurityException("System.exit");
			}
		});
		try {
			clica(R.id.menu_sortir);
			// Reached only if exiting did not call System.exit.
			fail("Sortir no acaba el procés");
		} catch (SecurityException e) {
		} finally {
			// The manager is removed in finally, so later tests run without it.
			System.setSecurityManager(null);
		}
		assertTrue(shadowOf(app).getUnboundServiceConnections().contains(activitat.connexioServeiTerrats));
		assertTrue(activitat.isFinishing());
		assertEquals(R.mipmap.ic_desconnected, icona(activitat.iconaConnectat));
	}

	@Test
	public void enTancarLActivitatDeixaDeRebrePosicions() {
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
		ActivityController<MainActivity> pantalla = Robolectric.buildActivity(MainActivity.class).setup();
		LocationManager localitzacio = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// Setup registers the activity itself as a location listener.
		assertTrue(shadowOf(localitzacio).getLocationUpdateListeners().contains(pantalla.get()));
		// Pause, stop and destroy together must remove that listener.
		pantalla.pause().stop().destroy();
		assertFalse(shadowOf(localitzacio).getLocationUpdateListeners().contains(pantalla.get()));
	}

	@Test
	public void ambNomesLaLocalitzacioAproximadaNoDemanaElGps() {
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
		obreMainActivity();
		activitat.onRequestPermissionsResult(MainActivity.PERMISOS_LOCALITZACIO,
				new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
				new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
		LocationManager localitzacio = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		assertTrue(shadowOf(localitzacio).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
	}

	@Test
	public void perdudaLaConnexioXifradaEsTornaAConnectar() throws Exception {
		desa(terrat("anna", "Terrat del Born", "", 41.384, 2.182));
		connecta();
		// la connexió xifrada es perd sense Adeu; l'usuari desconnecta i torna a connectar
		servei.get().connexioTerrats.getSocket().close();
		// Waits until the output thread's task has ended, so the connection is truly gone before
		// disconnecting.
		espera(() -> servei.get().connexioTerrats.getFilSortida().isDone());
		clica(R.id.menu_connectar);
		servei.destroy();
		mapa.marcadors.clear();
		connecta();
		assertEquals(Arrays.asList("Terrat del Born"), titols());
	}

	@Test
	public void duesComandesEncuadesAbansDeLAvisArribenLesDues() {
		connecta();
		ConnexioTerrats connexio = servei.get().connexioTerrats;
		for (String nom : Arrays.asList("Terrat del Born", "Àtic de Gràcia")) {
			LlistaTerrats llista = new LlistaTerrats();
			llista.setResultat(true);
			llista.setTerrats(new ArrayList<>(Arrays.asList(terrat("anna", nom, "", 41.384, 2.182).getTerrat())));
			// Both commands are queued before any notice, so a single update must handle both.
			connexio.setComandaEntrant(llista);
		}
		// un sol avís per a les dues comandes
		connexio.setHaEntratComanda(true);
		// Calls the service's update directly, as the connection's notice would, with a null
		// argument.
		servei.get().update(connexio, null);
		idle();
		// Only the second list's title remains, since that list is handled last.
		assertEquals(Arrays.asList("Àtic de Gràcia"), titols());
	}
}
