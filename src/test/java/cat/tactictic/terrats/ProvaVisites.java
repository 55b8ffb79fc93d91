package cat.tactictic.terrats;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import cat.tactictic.servidorTerrats.persistencia.entitats.DiaSetmana;
import cat.tactictic.servidorTerrats.persistencia.entitats.FranjaHoraria;
import cat.tactictic.servidorTerrats.persistencia.entitats.ReglesHoraries;
import cat.tactictic.servidorTerrats.persistencia.entitats.Reserva;
import cat.tactictic.servidorTerrats.persistencia.entitats.Usuari;

import java.sql.Time;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.robolectric.Robolectric;

/**
 * Les visites: el terrat "anna" (aforament 10, franges de 60 minuts, 8 € la plaça) amb una regla
 * dels dies 10 al 20 del mes en curs, tots els dies de la setmana menys el del dia 15, franges
 * 10:00-12:00 i 17:00-18:00; el client "joan"; entrar-hi i obrir la informació del terrat.
 */
public abstract class ProvaVisites extends ProvaTerrats {

	/** El dia {@code d} del mes en curs, a les 00:00. */
	protected static Date dia(int d) {
		GregorianCalendar c = new GregorianCalendar();
		c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), d, 0, 0, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}

	protected static Reserva reserva(Date data, String hora, int places, String usuari) {
		Reserva r = new Reserva();
		r.setData(data);
		r.setHoraInici(Time.valueOf(hora));
		r.setHoraFi(new Time(Time.valueOf(hora).getTime() + 59 * 60000));
		r.getPax().setNom("Ref " + usuari);
		r.getPax().setPlaces(places);
		r.getPax().setUsuari(usuari);
		return r;
	}

	protected Usuari desaTerratIClient(Reserva... reserves) throws Exception {
		Usuari anna = terrat("anna", "Terrat del Born", "", 41.384, 2.182);
		anna.setAforamentMax(10);
		anna.setTempsMax(60);
		anna.setPreu(8);
		ReglesHoraries rh = new ReglesHoraries();
		rh.getId().setNomUsuari("anna");
		rh.getId().setNumRegla(1);
		rh.setDataInici(dia(10));
		rh.setDataFi(dia(20));
		GregorianCalendar c = new GregorianCalendar();
		c.setTime(dia(15));
		int exclos = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
		for (int i = 0; i < 7; i++) {
			DiaSetmana ds = new DiaSetmana();
			ds.getId().setClauReglaHoraria(rh.getId());
			ds.getId().setDia(new StringBuilder(DiaSetmana.DIES[i]));
			ds.getSeleccionat().setValorBoolea(i != exclos);
			String[][] franges = {{"10:00:00", "12:00:00"}, {"17:00:00", "18:00:00"}};
			for (int f = 0; f < 2; f++) {
				FranjaHoraria fh = new FranjaHoraria();
				fh.getId().setClauDiaSetmana(ds.getId());
				fh.getId().setNumeroFranja(f + 1);
				fh.setHoraInici(Time.valueOf(franges[f][0]));
				fh.setHoraFi(Time.valueOf(franges[f][1]));
				ds.getFrangesHoraries().add(fh);
			}
			rh.getDiesSetmana().add(ds);
		}
		anna.getReglesHoraries().add(rh);
		for (Reserva r : reserves) anna.getReserves().add(r);
		desa(anna);
		Usuari joan = new Usuari();
		joan.setNomUsuari("joan");
		joan.setContrassenya("secret");
		desa(joan);
		return anna;
	}

	/** Entra amb el menú de MainActivity i LoginActivity, que desa l'usuari i la contrasenya. */
	protected LoginActivity entra(String nom) {
		return entra(nom, "secret");
	}

	/** Connecta, entra com a joan i obre la informació del terrat d'anna des del mapa. */
	protected InfoTerrat obreInfoTerrat() throws Exception {
		connecta();
		entra("joan");
		mapa.avisa("setOnInfoWindowClickListener", mapa.marcadors.stream().filter(m -> "Terrat del Born".equals(m.titol)).findFirst().get());
		InfoTerrat info = obre(activitat, InfoTerrat.class);
		espera(() -> info.usuariTerrat != null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return info;
	}

	/**
	 * Obre la pantalla amb el terrat d'anna, la para, hi torna, la torna a parar i la tanca; torna
	 * quantes connexions al servei s'han desenllaçat.
	 */
	protected int desenllacosEnPararITornar(Class<? extends Activity> classe) {
		Intent intent = new Intent(app, classe).putExtra("Usuari", terrat("anna", "Terrat del Born", "", 41.384, 2.182));
		Robolectric.buildActivity(classe, intent).setup().pause().stop().restart().start().resume().pause().stop().destroy();
		return shadowOf(app).getUnboundServiceConnections().size();
	}
}
