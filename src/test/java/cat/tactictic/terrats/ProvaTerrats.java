package cat.tactictic.terrats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import cat.tactictic.mapa.MapaEnregistrat;
import cat.tactictic.servidorTerrats.persistencia.GestorDePersistencia;
import cat.tactictic.servidorTerrats.persistencia.entitats.Terrat;
import cat.tactictic.servidorTerrats.persistencia.entitats.Usuari;
import cat.tactictic.servidorTerrats.protocol.Comanda;
import cat.tactictic.servidorTerrats.protocol.rols.ClientPreEncriptacio;
import cat.tactictic.servidorTerrats.servidor.ServidorTerrats;
import cat.tactictic.servidorTerrats.servidor.SessioTerrats;
import cat.tactictic.terrats.widgets.Calendari;
import cat.tactictic.terrats.widgets.CalendariBaseAdapter;

import java.io.IOException;
import java.net.BindException;
import java.net.ServerSocket;
import java.net.Socket;
import java.sql.Connection;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Base de les proves dels treballs de l'app: el servidor de terrats (stand-in) escolta al port
 * 8440 amb una base de dades nova, MainActivity s'obre amb el mapa enregistrat, i la prova fa la
 * part de l'amfitrió que Robolectric no fa: enganxar el servei propi de l'app i esperar les
 * respostes dels fils de fons.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ProvaTerrats {

	protected Application app;
	protected ServidorAnotat servidor;
	protected GestorDePersistencia gestor;
	protected MainActivity activitat;
	protected MapaEnregistrat mapa;
	protected ServiceController<ConnexioTerratsServei> servei;

	@Before
	public void engega() throws Exception {
		// El DriverManager de la JVM només accepta el controlador H2 del carregador de qui el crida: el
		// de Robolectric (aquí) i el de les proves sense Android (GestorDePersistenciaTest...) s'hi registren tots dos
		Class.forName("org.h2.Driver");
		Class.forName("org.h2.Driver", true, ClassLoader.getSystemClassLoader());
		// Una base de dades nova: es buida la de les proves (hibernate.connection.url) abans que el servidor hi creï les taules
		Properties usuari = new Properties();
		usuari.setProperty("user", "sa");
		try (Connection c = new org.h2.Driver().connect(System.getProperty("hibernate.connection.url"), usuari)) {
			c.createStatement().execute("DROP ALL OBJECTS");
		}
		// El port 8440 és fix: s'espera que el deixin lliure les proves d'altres JVM de la màquina
		for (int i = 0; servidor == null; i++) {
			while (!portLliure()) Thread.sleep(200);
			try {
				servidor = new ServidorAnotat();
			} catch (BindException e) {
				if (i == 20) throw e;
			}
		}
		servidor.engegar();
		gestor = servidor.gestor();
		app = RuntimeEnvironment.getApplication();
		// L'estat estàtic de l'app i de Material sobreviu d'una prova a l'altra dins la mateixa JVM
		ConnexioTerrats.rolClient = new ClientPreEncriptacio();
		MainActivity.missatgerServeiTerrats = null;
		ReflectionHelpers.setStaticField(MainActivity.class, "latitut", 0d);
		ReflectionHelpers.setStaticField(MainActivity.class, "longitut", 0d);
		ReflectionHelpers.setStaticField(Class.forName("com.google.android.material.snackbar.SnackbarManager"), "snackbarManager", null);
		obreMainActivity();
	}

	@After
	public void para() throws Exception {
		// Els fils del servei només s'aturen quan es tanca el sòcol
		if (servei != null && servei.get().connexioTerrats != null) {
			// Sense observador, l'avís de la desconnexió no arriba a cap pantalla quan la prova ja ha acabat
			servei.get().connexioTerrats.esborraObserver(servei.get());
			servei.get().connexioTerrats.desconnectarSocket();
		}
		servidor.parar();
	}

	protected static boolean portLliure() {
		try (ServerSocket s = new ServerSocket(ServidorTerrats.PORT)) {
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** Obre MainActivity, com la llança Android, i li dona el mapa enregistrat. */
	protected MainActivity obreMainActivity() {
		activitat = Robolectric.buildActivity(MainActivity.class).setup().get();
		mapa = new MapaEnregistrat();
		activitat.onMapReady(mapa.mapa);
		idle();
		return activitat;
	}

	/** Un usuari amb terrat (encara no desat), amb l'adreça "Carrer de " + nom. */
	protected static Usuari terrat(String nomUsuari, String nom, String comentari, double latitut, double longitut) {
		Usuari u = new Usuari();
		u.setNomUsuari(nomUsuari);
		u.setContrassenya("secret");
		u.setEsTerrat(true);
		Terrat t = u.getTerrat();
		t.setNomUsuari(nomUsuari);
		t.setNom(nom);
		t.setComentari(comentari);
		t.setAdreca("Carrer de " + nom);
		t.setLatitut(latitut);
		t.setLongitut(longitut);
		return u;
	}

	/** Desa l'usuari (i el seu terrat) a la base de dades del servidor. */
	protected void desa(Usuari usuari) throws Exception {
		gestor.iniciarTransaccio();
		gestor.persistirObjecte(Usuari.class, usuari, usuari.getNomUsuari());
		gestor.finalitzarTransaccio();
	}

	/**
	 * Prem connectar i fa la part de l'amfitrió: el servei de l'app rep l'enganxament, i el servei
	 * es crea i s'engega quan l'activitat ja té el seu missatger (en un mòbil, la xarxa és més
	 * lenta que el fil principal). No espera res del servidor.
	 */
	protected void premConnectar() {
		servei = Robolectric.buildService(ConnexioTerratsServei.class);
		Intent intent = new Intent(app, ConnexioTerratsServei.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ConnexioTerratsServei.class), servei.get().onBind(intent));
		clica(R.id.menu_connectar);
		idle();
		servei.create().startCommand(0, 1);
	}

	/** Connecta i espera la llista de terrats del servidor (amb ella s'amaga la barra de progrés). */
	protected void connecta() {
		premConnectar();
		View progres = activitat.findViewById(R.id.login_progress);
		espera(() -> progres.getVisibility() == View.GONE && activitat.estatButoConnectat);
	}

	protected void clica(int idMenu) {
		shadowOf(activitat).clickMenuItem(idMenu);
		idle();
	}

	/** Obre l'activitat que l'activitat {@code des} ha demanat d'obrir, amb el seu intent. */
	protected <T extends Activity> T obre(Activity des, Class<T> classe) {
		Intent intent = shadowOf(des).getNextStartedActivity();
		assertEquals(classe.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(classe, intent).setup().get();
	}

	/**
	 * Obre LoginActivity des del menú d'usuari, hi entra el nom i la contrassenya i espera la
	 * resposta del servidor, que torna a MainActivity com el resultat de l'activitat.
	 */
	protected LoginActivity entra(String nom, String contrassenya) {
		clica(R.id.menu_usuari);
		Intent peticio = shadowOf(activitat).peekNextStartedActivityForResult().intent;
		LoginActivity login = obre(activitat, LoginActivity.class);
		idle();
		((EditText) login.findViewById(R.id.email)).setText(nom);
		((EditText) login.findViewById(R.id.password)).setText(contrassenya);
		login.findViewById(R.id.email_sign_in_button).performClick();
		espera(() -> login.isFinishing() || String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("LoginActivity"));
		shadowOf(activitat).receiveResult(peticio, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		return login;
	}

	/** Les caselles dels dies del mes que el calendari mostra. */
	protected static CalendariBaseAdapter caselles(Calendari cal) {
		return (CalendariBaseAdapter) ((GridView) cal.getChildAt(3)).getAdapter();
	}

	/** Dona permís de càmera i instal·la l'app de la càmera del mòbil. */
	protected void instalaCamera() {
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
		ComponentName appCamera = new ComponentName("com.android.camera", "com.android.camera.Camera");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(appCamera);
		IntentFilter captura = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
		captura.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(appCamera, captura);
	}

	protected void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Espera, fins a 30 s, que la condició es compleixi, lliurant els missatges dels fils de fons. */
	protected void espera(BooleanSupplier condicio) {
		for (int i = 0; i < 1500 && !condicio.getAsBoolean(); i++) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
			}
			idle();
		}
		assertTrue("La condició no s'ha complert a temps", condicio.getAsBoolean());
	}

	/** El servidor de terrats (stand-in) que a més anota les comandes que rep. */
	protected static class ServidorAnotat extends ServidorTerrats {
		public final List<Comanda> rebudes = new CopyOnWriteArrayList<>();

		ServidorAnotat() throws IOException {
			super(PORT);
		}

		public GestorDePersistencia gestor() {
			return fabrica.obteGestorDePersistencia();
		}

		@Override
		public void run() {
			try {
				while (true) {
					Socket socket = serverSocket.accept();
					new Thread(new SessioTerrats(socket, clausAsimetriques, fabrica.obteGestorDePersistencia()) {
						@Override
						protected boolean tracta(Comanda comanda) throws IOException {
							rebudes.add(comanda);
							return super.tracta(comanda);
						}
					}).start();
				}
			} catch (IOException e) {
				// el port s'ha tancat
			}
		}
	}
}
