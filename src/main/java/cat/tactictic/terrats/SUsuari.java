/*
 * Lets a signed-in or newly registered user edit their account and, when they mark themselves as a
 * rooftop host, the rooftop's details, photos, weekly time rules, reservations and visits across
 * four tabs. onCreate takes the user from the Comanda in the starting Intent, fills the widgets,
 * binds ConnexioTerratsServei and wires every listener. Edits collect in the shared usuari object
 * until actualitzarBaseDades copies the form into it and sends it to the service as an
 * ActualitzaTerrat inside a Message, and EscoltaServeiTerrats receives the reply. A save needs
 * both enllaçat and serveiEnganxat true, since servidorTerrats exists only after
 * onServiceConnected.
 */
package cat.tactictic.terrats;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cat.tactictic.servidorTerrats.persistencia.BooleanObservable;
import cat.tactictic.servidorTerrats.persistencia.entitats.DiaSetmana;
import cat.tactictic.servidorTerrats.persistencia.entitats.Fotografia;
import cat.tactictic.servidorTerrats.persistencia.entitats.FranjaHoraria;
import cat.tactictic.servidorTerrats.persistencia.entitats.ReglaHorariaClauPrimaria;
import cat.tactictic.servidorTerrats.persistencia.entitats.ReglesHoraries;
import cat.tactictic.servidorTerrats.persistencia.entitats.Reserva;
import cat.tactictic.servidorTerrats.persistencia.entitats.Terrat;
import cat.tactictic.servidorTerrats.persistencia.entitats.Usuari;
import cat.tactictic.servidorTerrats.persistencia.entitats.Visita;
import cat.tactictic.servidorTerrats.protocol.Comanda;
import cat.tactictic.servidorTerrats.protocol.comandes.ActualitzaTerrat;
import cat.tactictic.servidorTerrats.protocol.comandes.Login;
import cat.tactictic.servidorTerrats.protocol.comandes.NouTerrat;
import cat.tactictic.terrats.ajudes.AjudesDeDates;
import cat.tactictic.terrats.ajudes.FitxerPropietats;
import cat.tactictic.terrats.widgets.Calendari;
import cat.tactictic.terrats.widgets.CalendariListener;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.Locale;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

/**
 * Single activity that keeps the user's state in usuari; every tab reads and writes that one
 * object, and the whole object goes to the service on each save. It implements the map callback so
 * the rooftop marker can be placed once the map fragment is ready.
 */
@Deprecated
public class SUsuari extends AppCompatActivity 
		implements OnMapReadyCallback,
                ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * The account being edited, taken from the starting Comanda in onCreate; widgets, rules,
     * photos, reservations and visits all read from it and write into it, and actualitzarBaseDades
     * sends it whole.
     */
    Usuari usuari;
    Comanda comandaInicial;
    /**
     * Messenger wrapping the service's binder, set in onServiceConnected; it is null until then,
     * so actualitzarBaseDades has nothing to send through before the connection exists.
     */
    Messenger servidorTerrats;
    /**
     * Reply channel placed in Message.replyTo on each send; its EscoltaServeiTerrats handler
     * receives the service's answer.
     */
    protected Messenger missatgerServeiTerrats;

    /**
     * The stored consent flags "permisLocalitzacio" and "permisPrivacitatDades" are read and
     * written through this object, and guardarFitxer writes them to disk.
     */
    FitxerPropietats fPropietats;

    /**
     * Coordinates shown on the map and copied into the latitude and longitude fields;
     * validarActivarTerrat and activarTerrat treat the pair 0,0 as no position.
     */
    protected double latitut, longitut;

    /**
     * Request code for the card payment screen, matched in onActivityResult.
     */
    static final int PAGAR_VISITA = 333;

    /**
     * Request code for the camera intent; its result adds a photo to usuari.
     */
    final int REQUEST_IMAGE_CAPTURE = 69;
    /**
     * num_imatges mirrors usuari.getFotografies().size() and imatge_actual indexes the photo on
     * screen; both are refreshed together after every add or remove so the gallery listeners index
     * inside the list.
     */
    private int num_imatges = 0;
    private int imatge_actual = 0;
    /**
     * enllaçat holds what bindService returned; serveiEnganxat is true only between
     * onServiceConnected and onServiceDisconnected. Saves need both, and onDestroy unbinds only
     * when enllaçat is true.
     */
    boolean enllaçat = false;
    boolean serveiEnganxat = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_susuari);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // setup() has to run before addTab because this TabHost comes from the layout and not from
        // a TabActivity.
        TabHost host = findViewById(R.id.tabhost);
        host.setup();

        //Pestaña 1
        TabHost.TabSpec spec=host.newTabSpec("Terrat");
        spec.setContent(R.id.pestanya1);
        spec.setIndicator("Terrat");
        host.addTab(spec);
        // Tab titles are styled by child index, so the indexes 0 to 3 must follow the order in
        // which the tabs are added.
        TextView x = (TextView) host.getTabWidget().getChildAt(0).findViewById(android.R.id.title);
        x.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
        x.setEms(8);
        x.setAllCaps(false);
        //Pestaña 2
        spec=host.newTabSpec("Imatges");
        spec.setContent(R.id.pestanya2);
        spec.setIndicator("Imatges");
        host.addTab(spec);
        x = (TextView) host.getTabWidget().getChildAt(1).findViewById(android.R.id.title);
        x.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
        x.setEms(8);
        x.setAllCaps(false);
        //Pestaña 3
        spec=host.newTabSpec("Reserva");
        spec.setContent(R.id.pestanya3);
        spec.setIndicator("Reserves");
        host.addTab(spec);
        x = (TextView) host.getTabWidget().getChildAt(2).findViewById(android.R.id.title);
        x.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
        x.setEms(8);
        x.setAllCaps(false);
        //Pestaña 4
        spec=host.newTabSpec("Visita");
        spec.setContent(R.id.pestanya4);
        spec.setIndicator("Visites");
        host.addTab(spec);
        x = (TextView) host.getTabWidget().getChildAt(3).findViewById(android.R.id.title);
        x.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
        x.setEms(8);
        x.setAllCaps(false);

        // obtenim la posició de l'usuari
        longitut = MainActivity.getLongitut();
        latitut = MainActivity.getLatitut();

        fPropietats = new FitxerPropietats(this);
        
        // The connection is created before bindService so its callbacks exist when the system
        // connects; the Messenger pair and serveiEnganxat are valid only after onServiceConnected.
        connexioServeiTerrats = 
        		new ServiceConnection() {
		
				@Override
				public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
		            servidorTerrats = new Messenger(iBinder);
		            missatgerServeiTerrats = 
		            		new Messenger(new EscoltaServeiTerrats());
		            serveiEnganxat = true;
				}
		
				@Override
				public void onServiceDisconnected(ComponentName componentName) {
		            serveiEnganxat = false;
				}
        };

        Intent intent = new Intent(this, ConnexioTerratsServei.class);
        // BIND_AUTO_CREATE starts the service if needed; the return value only says the bind was
        // accepted, and the connection itself arrives later through the callback.
        enllaçat = bindService(intent, connexioServeiTerrats, Service.BIND_AUTO_CREATE);

        // l'usuari que ha rebut la comanda original
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        // The starting Intent carries a serialized Comanda: NouTerrat after registration or Login
        // after sign-in. Any other value leaves usuari unset and only shows a toast.
        comandaInicial = (Comanda) getIntent().getSerializableExtra("Comanda");
        if (comandaInicial instanceof NouTerrat) {
            NouTerrat nou = (NouTerrat)comandaInicial;
            // anyadim verificacions per si donés algun error
            usuari = nou.getTerrat();
            // A missing or empty name or password is only logged; the screen carries on with the
            // user as received.
            if (usuari.getNomUsuari() == null || usuari.getNomUsuari().equals(""))
                System.out.println("SUsuari: error nomusuari null o buit");
            if (usuari.getContrassenya() == null || usuari.getContrassenya().equals(""))
                System.out.println("SUsuari: error contrassenya null o buit");
            usuari = nou.getTerrat();
            setTitle(usuari.getNomUsuari());
            logicaWidgets();
        } else if (comandaInicial instanceof Login) {
            Login lg = (Login) comandaInicial;
            // anyadim verificacions per si alguna variable no llegida
            usuari = lg.getUsuari();
            if (usuari.getNomUsuari() == null || usuari.getNomUsuari().equals(""))
                System.out.println("SUsuari: error nomusuari null o buit");
            if (usuari.getContrassenya() == null || usuari.getContrassenya().equals(""))
                System.out.println("SUsuari: error contrassenya null o buit");
            setTitle(usuari.getNomUsuari());
            logicaWidgets();
            // A null rule list from the server is replaced by an empty one, so the later loops
            // over it (colouring, long click, merge) have a list to iterate.
            if (usuari.getReglesHoraries() == null)
                usuari.setReglesHoraries(new ArrayList<ReglesHoraries>());
            // Prints each rule, its weekdays and their time slots to standard output; nothing is
            // changed.
            System.out.println("Número regles horaries" + usuari.getReglesHoraries().size());
            if (usuari.getReglesHoraries().size() > 0){
                Iterator<ReglesHoraries> itrh = usuari.getReglesHoraries().iterator();
                while (itrh.hasNext()){
                    ReglesHoraries rh = itrh.next();
                    System.out.println("  -->" + rh.getDataInici() + " "  + rh.getDataFi());
                    Iterator<DiaSetmana> itds = rh.getDiesSetmana().iterator();
                    while (itds.hasNext()){
                        DiaSetmana ds = itds.next();
                        System.out.println("     ->" + ds.getId().getDia().toString());
                        Iterator<FranjaHoraria> itfh = ds.getFrangesHoraries().iterator();
                        while (itfh.hasNext()){
                            FranjaHoraria fr = itfh.next();
                            System.out.println("        ->" + fr.getHoraInici() + " - " + fr.getHoraFi());
                        }
                    }
                }
            }
        } else {
            Toast.makeText(this, "No es reconeix l'usuari", Toast.LENGTH_LONG).show();
        }
        // The listeners are installed after logicaWidgets has set the checkbox, so that initial
        // setChecked does not fire the checkbox listener.
        listenersWidgets();
        // Requested after logicaWidgets, so latitut and longitut already hold the rooftop's
        // coordinates when onMapReady runs.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapa);
        mapFragment.getMapAsync(this);
        // These three dates, today and 31 days on either side, are only printed.
        Date avui = GregorianCalendar.getInstance(new Locale("ca-ES")).getTime();
        Date mesAvans = new Date(avui.getTime() - TimeUnit.DAYS.toMillis(31));
        Date mesDespres = new Date(avui.getTime() + TimeUnit.DAYS.toMillis(31));
        System.out.println(avui);
        System.out.println(mesAvans);
        System.out.println(mesDespres);
        Calendari vistaCalendariReserves = findViewById(R.id.calendariReserves);
        // Colours reservation days and rule days once at start-up; the update button repaints the
        // calendar after the rules change.
        colorejarCalendariReserves(vistaCalendariReserves);
        // A short tap on a day lists that day's reservations in a spinner; the form starts on the
        // first one and switches when another is picked.
        vistaCalendariReserves.setOnClickDia(new CalendariListener() {
            @Override
            public void execute(GregorianCalendar cal) {
                ArrayList<Reserva> reserves = obteReserves(cal);
                if (reserves.size()==0)
                    enviaUnToast("No tens reserves per aquest dia");
                else {
                    LinearLayout form = findViewById(R.id.formulariReserva);
                    form.setVisibility(View.VISIBLE);
                    Spinner selectorReserves = findViewById(R.id.reservaSelector);

                    // A fresh adapter on each tap replaces the spinner's previous contents;
                    // ArrayAdapter shows each entry through Reserva.toString.
                    ArrayAdapter<Reserva> adaptadorReserva = new ArrayAdapter<>(SUsuari.this, R.layout.casella_text);
                    adaptadorReserva.addAll(reserves);
                    selectorReserves.setAdapter(adaptadorReserva);
                    carregarFormulariReserves(reserves.get(0));
                    // The listeners are set again on every tap; each set call replaces the
                    // previous listener, so they do not pile up.
                    Button dacord = findViewById(R.id.reservaDacord);
                    dacord.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            LinearLayout form = findViewById(R.id.formulariReserva);
                            form.setVisibility(View.GONE);
                        }
                    });
                    selectorReserves.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                            Reserva r = (Reserva) adapterView.getSelectedItem();
                            carregarFormulariReserves(r);
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });
                }
            }
        });
        // A long tap opens the rule editor for that day. It gathers the user's rules whose date
        // range includes the day and whose entry for that weekday is selected, or makes a new
        // one-day rule when none matches.
        vistaCalendariReserves.setOnLongClickDia(new CalendariListener() {
            @Override
            public void execute(GregorianCalendar cal) {
                // Counts every rule the user has, matching or not; that total plus one is handed
                // to the editor.
                int numRegles = 0;
                cat.tactictic.terrats.widgets.ReglesHoraries vistaRegles = findViewById(R.id.reglesHorariesSusuari);
                LinearLayout contenidorRegles = findViewById(R.id.contenidorReglesHoraries);
                contenidorRegles.setVisibility(View.VISIBLE);
                // The tapped day becomes the editor's reference date, and arreglarReglesAntigues
                // reads it back later to find which stored rules the editor was showing.
                vistaRegles.setDataReferencia(cal.getTime());
                vistaRegles.ferClear();
                Iterator<ReglesHoraries> itRh = usuari.getReglesHoraries().iterator();
                ArrayList<ReglesHoraries> llistaReglesSeleccionades = new ArrayList<ReglesHoraries>();

                while (itRh.hasNext()) {
                    numRegles++;
                    ReglesHoraries rh = itRh.next();
                    Date dataClicada = cal.getTime();
                    if (AjudesDeDates.aMenorIgualQueB(rh.getDataInici(), dataClicada) && AjudesDeDates.aMenorIgualQueB(dataClicada, rh.getDataFi())) {
                        for (int i = 0;i<rh.getDiesSetmana().size();i++) {
                            // Each weekday entry is matched by its Catalan name against
                            // Calendar.DAY_OF_WEEK, and a rule counts only if the entry for the
                            // tapped weekday is selected. Example: a Thursday tap matches a rule
                            // whose "Dijous" entry is selected, and break stops at the first such
                            // entry so the rule is added once.
                            if ((rh.getDiesSetmana().get(i).getId().getDia().toString().equals("Dilluns") && rh.getDiesSetmana().get(i).getSeleccionat().isValorBoolea() && cal.get(Calendar.DAY_OF_WEEK)==Calendar.MONDAY)
                                    ||(rh.getDiesSetmana().get(i).getId().getDia().toString().equals("Dimarts") && rh.getDiesSetmana().get(i).getSeleccionat().isValorBoolea() && cal.get(Calendar.DAY_OF_WEEK)==Calendar.TUESDAY)
                                    ||(rh.getDiesSetmana().get(i).getId().getDia().toString().equals("Dimecres") && rh.getDiesSetmana().get(i).getSeleccionat().isValorBoolea() && cal.get(Calendar.DAY_OF_WEEK)==Calendar.WEDNESDAY)
                                    ||(rh.getDiesSetmana().get(i).getId().getDia().toString().equals("Dijous") && rh.getDiesSetmana().get(i).getSeleccionat().isValorBoolea() && cal.get(Calendar.DAY_OF_WEEK)==Calendar.THURSDAY)
                                    ||(rh.getDiesSetmana().get(i).getId().getDia().toString().equals("Divendres") && rh.getDiesSetmana().get(i).getSeleccionat().isValorBoolea() && cal.get(Calendar.DAY_OF_WEEK)==Calendar.FRIDAY)
                                    ||(rh.getDiesSetmana().get(i).getId().getDia().toString().equals("Dissabte") && rh.getDiesSetmana().get(i).getSeleccionat().isValorBoolea() && cal.get(Calendar.DAY_OF_WEEK)==Calendar.SATURDAY)
                                    ||(rh.getDiesSetmana().get(i).getId().getDia().toString().equals("Diumenge") && rh.getDiesSetmana().get(i).getSeleccionat().isValorBoolea() && cal.get(Calendar.DAY_OF_WEEK)==Calendar.SUNDAY)){
                                llistaReglesSeleccionades.add(rh);
                                break;
                            }
                        }
                    }
                }

                // With no matching rule the editor still gets one entry: an empty rule spanning
                // only the tapped day, keyed by the user name and the next rule number, with no
                // weekdays yet.
                if (llistaReglesSeleccionades.size() == 0) {
                    ReglesHoraries rh = new ReglesHoraries();
                    ReglaHorariaClauPrimaria rhid = new ReglaHorariaClauPrimaria();
                    rhid.setNomUsuari(usuari.getNomUsuari());
                    rhid.setNumRegla(obtencioNumeroReglaMesAlta());
                    rh.setId(rhid);
                    // Two separate Date objects, so the start and end can later be changed on
                    // their own.
                    rh.setDataInici(new Date(cal.getTime().getTime()));
                    rh.setDataFi(new Date(cal.getTime().getTime()));
                    rh.setDiesSetmana(new ArrayList<DiaSetmana>());
                    llistaReglesSeleccionades.add(rh);
                }
                // Example: a user with 3 rules passes 4 as the third argument, whether or not any
                // rule matched.
                vistaRegles.setObservadorLlistaReglesHoraries(llistaReglesSeleccionades, usuari.getNomUsuari(), numRegles + 1);

            }

        });
        Button reglesActualitzar = findViewById(R.id.reglesActualitzar);
        Button reglesCancelar = findViewById(R.id.reglesCancelar);

        // Order matters here: the editor's rules are merged into usuari first, then the calendar's
        // rule colours are cleared and redrawn from the merged list, and only then is the whole
        // user sent.
        reglesActualitzar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LinearLayout contenidorRegles = findViewById(R.id.contenidorReglesHoraries);
                contenidorRegles.setVisibility(View.GONE);
                System.out.println("Invisibilitzar contenidor");
                arreglarReglesAntigues();
                Calendari calReserves = (Calendari) findViewById(R.id.calendariReserves);
                calReserves.esborrarRegles();
                colorejarCalendariReserves(calReserves);
                // Without a live connection the merge stays local; nothing is sent or retried
                // here.
                if (enllaçat && serveiEnganxat) {
                    showProgress(true);
                    actualitzarBaseDades();
                } else {
                    Toast.makeText(SUsuari.this, "No s'ha pogut enllaçar el servei", Toast.LENGTH_LONG).show();
                }
            }
        });

        // Cancel clears the editor; usuari's rules are left as they were because no merge runs.
        reglesCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cat.tactictic.terrats.widgets.ReglesHoraries vistaRegles = findViewById(R.id.reglesHorariesSusuari);
                LinearLayout contenidorRegles = findViewById(R.id.contenidorReglesHoraries);
                contenidorRegles.setVisibility(View.GONE);
                vistaRegles.ferClear();
            }
        });
        // A long press shows the first rule and its third weekday entry as toasts.
        reglesCancelar.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                cat.tactictic.terrats.widgets.ReglesHoraries vistaRegles = findViewById(R.id.reglesHorariesSusuari);
                Toast.makeText(getApplicationContext(), vistaRegles.getReglesHoraries().get(0).toString(), Toast.LENGTH_SHORT).show();
                Toast.makeText(getApplicationContext(), vistaRegles.getReglesHoraries().get(0).getDiesSetmana().get(2).toString(), Toast.LENGTH_SHORT).show();
                return true;
            }
        });
        prepararPestanyaVisites();
    }
    /**
     * Returns the next rule number as the last rule's number plus one, or 1 when the list is
     * empty. It reads only the final element, so list order decides the result. Example: rules
     * numbered 2 then 5 give 6; rules 5 then 2 give 3.
     */
    private int obtencioNumeroReglaMesAlta(){
        int numeroRegles = usuari.getReglesHoraries().size();
        if (numeroRegles==0)
            return 1;
        else {
            return usuari.getReglesHoraries().get(numeroRegles-1).getId().getNumRegla() + 1;
        }
    }
    /**
     * Marks reservation days by passing Color.GREEN as the last colour argument, and every
     * selected weekday in each rule's date span by passing Color.LTGRAY as the third. A null
     * reservation list is replaced by an empty one first.
     */
    protected void colorejarCalendariReserves(Calendari cal){
        System.out.println("Entra colorejar calendari");
        if (usuari.getReserves()==null)
            usuari.setReserves(new ArrayList<Reserva>());
        Iterator<Reserva> itR = usuari.getReserves().iterator();
        while (itR.hasNext()){
            Reserva reserva = itR.next();
            cal.posarColorsDates(reserva.getData(),reserva.getData(),0,Color.GREEN);
        }
        System.out.println("Entra colorejar regles");
        Iterator<ReglesHoraries> regles = usuari.getReglesHoraries().iterator();
        int nregla = 0;
        while (regles.hasNext()){
            ReglesHoraries regla = regles.next();
            GregorianCalendar calInici = (GregorianCalendar) GregorianCalendar.getInstance();
            calInici.setTime(regla.getDataInici());

            GregorianCalendar calFi = (GregorianCalendar) GregorianCalendar.getInstance();
            calFi.setTime(regla.getDataFi());
            nregla++;
            System.out.println("nregla " + nregla);
            System.out.println("Dates " + regla.getDataInici() + "," + regla.getDataFi());
            // Weekday entries are keyed by the text of their day, so each calendar day can look up
            // its own entry directly.
            TreeMap<String, DiaSetmana> arbreDiesSetmana = new TreeMap<String, DiaSetmana>();
            Iterator<DiaSetmana> itDS = regla.getDiesSetmana().iterator();
            while (itDS.hasNext()){
                DiaSetmana ds = itDS.next();
                arbreDiesSetmana.put(ds.getId().getDia().toString(), ds);
            }
            // The do-while paints the start day even when the end is earlier, then moves forward
            // one day until calInici passes calFi; both keep their time of day. Example: start
            // Monday 10:00 and end Wednesday 10:00 paint Monday, Tuesday and Wednesday, and the
            // loop stops at Thursday 10:00.
            do{
                // Converts DAY_OF_WEEK (Sunday 1 to Saturday 7) into a Monday-first index: Monday
                // 2 gives (2+5)%7 = 0, Wednesday 4 gives 2, Sunday 1 gives 6.
                int diaSetmana = (calInici.get(Calendar.DAY_OF_WEEK) + 5) % 7;
                String diaSetmanaData = DiaSetmana.DIES[diaSetmana];
                if (arbreDiesSetmana.get(diaSetmanaData).getSeleccionat().isValorBoolea())
                    cal.posarColorsDates(calInici.getTime(), calInici.getTime(), Color.LTGRAY, 0);
                calInici.add(Calendar.DATE,1);
            } while (!calFi.before(calInici));
        }
        System.out.println("regles totals " + nregla);
    }
    /**
     * The same Monday-first mapping as the formula in colorejarCalendariReserves, Monday 0 to
     * Sunday 6; any value that is not one of Calendar's weekday constants returns 0, the same as
     * Monday.
     */
    protected int numeroDiaSetmana(int d){
        int retorn = 0;
        switch (d){
            case Calendar.SUNDAY:
                retorn = 6;
                break;
            case Calendar.MONDAY:
                retorn = 0;
                break;
            case Calendar.TUESDAY:
                retorn = 1;
                break;
            case Calendar.WEDNESDAY:
                retorn = 2;
                break;
            case Calendar.THURSDAY:
                retorn = 3;
                break;
            case Calendar.FRIDAY:
                retorn = 4;
                break;
            case Calendar.SATURDAY:
                retorn = 5;
                break;
        }

        return retorn;
    }
    /**
     * Copies usuari into the first tab. For a host it fills the rooftop fields, chooses the
     * coordinates, shows the first photo or a placeholder, and enables photos and the reservation
     * calendar; for anyone else it hides and disables all of these.
     */
    protected void logicaWidgets() {

        EditText etCorreue = findViewById(R.id.etCorreuE);
        etCorreue.setText(usuari.getCorreuE());
        EditText dadesPagament = findViewById(R.id.etDadesPagament);
        dadesPagament.setText(usuari.getDadesPagament());
        CheckBox cbEsTerrat = findViewById(R.id.cbEsTerrat);
        LinearLayout llDadesTerrat = findViewById(R.id.dades_terrat);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapa);

        if (usuari.isEsTerrat()) {
            cbEsTerrat.setChecked(true);
            llDadesTerrat.setVisibility(View.VISIBLE);
            mapFragment.getView().setVisibility(View.VISIBLE);

            EditText etNomTerrat = findViewById(R.id.etNomTerrat);
            // Name, address and comment come from usuari.getTerrat(), while capacity, maximum time
            // and price are kept on usuari itself.
            etNomTerrat.setText(usuari.getTerrat().getNom());
            EditText etAdreca = findViewById(R.id.etAdreca);
            etAdreca.setText(usuari.getTerrat().getAdreca());
            EditText etAforamentMax = findViewById(R.id.etAforamentMax);
            etAforamentMax.setText(String.valueOf(usuari.getAforamentMax()));
            EditText etTempsMax = findViewById(R.id.etTempsMax);
            etTempsMax.setText(String.valueOf(usuari.getTempsMax()));
            EditText etPreuTerrat = findViewById(R.id.etTerratPreu);
            etPreuTerrat.setText(String.valueOf(usuari.getPreu()));
            EditText etComentari = findViewById(R.id.mlComentari);
            etComentari.setText(usuari.getTerrat().getComentari());
            EditText etLongitut = findViewById(R.id.etLongitut);
            EditText etLatitut = findViewById(R.id.etLatitut);
            // The coordinates cannot be typed; they come from the stored rooftop or from the
            // device.
            etLongitut.setEnabled(false);
            etLatitut.setEnabled(false);

            // A stored 0,0 means no rooftop position was saved, so the device position is used;
            // otherwise the stored one replaces it, and onMapReady centres on whichever is chosen.
            if (usuari.getTerrat().getLongitut() == 0f && usuari.getTerrat().getLatitut() == 0f) {
                // obtenim la posició de l'usuari
                longitut = MainActivity.getLongitut();
                latitut = MainActivity.getLatitut();
            } else {
                longitut = usuari.getTerrat().getLongitut();
                latitut = usuari.getTerrat().getLatitut();
            }
            etLongitut.setText(String.valueOf(longitut));
            etLatitut.setText(String.valueOf(latitut));

            ImageView imatges = findViewById(R.id.imatges);
            imatges.setEnabled(true);
            // The gallery starts at the first photo; the stored bytes are decoded into a drawable
            // each time a photo is shown.
            num_imatges = usuari.getFotografies().size();
            if (num_imatges > 0) {
                imatge_actual = 0;
                imatges.setImageDrawable(
                        BitmapDrawable.createFromStream(new ByteArrayInputStream(usuari.getFotografies().get(imatge_actual).getDades()), usuari.getFotografies().get(imatge_actual).getNom()));
            }else{
                imatges.setImageDrawable(getResources().getDrawable(R.drawable.terrats_imatge));
            }
            Button afegirImatge = findViewById(R.id.afegir_imatge);
            afegirImatge.setEnabled(true);
            Calendari vistaCalendariReserves = findViewById(R.id.calendariReserves);
            vistaCalendariReserves.setEnabled(true);
            vistaCalendariReserves.setVisibility(View.VISIBLE);

        } else {
            cbEsTerrat.setChecked(false);
            llDadesTerrat.setVisibility(View.GONE);
            mapFragment.getView().setVisibility(View.GONE);
            Button afegirImatge = findViewById(R.id.afegir_imatge);
            afegirImatge.setEnabled(false);
            Calendari vistaCalendariReserves = findViewById(R.id.calendariReserves);
            vistaCalendariReserves.setEnabled(false);
            vistaCalendariReserves.setVisibility(View.INVISIBLE);
        }
    }
    /**
     * Wires the host checkbox, the save button, the photo taps and the add-photo button.
     */
    protected void listenersWidgets(){
        CheckBox cbEsTerrat = findViewById(R.id.cbEsTerrat);
        cbEsTerrat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Checking the box turns the host section on only if validarActivarTerrat passes;
                // otherwise it opens whichever consent forms are still missing, possibly both.
                // Unchecking always goes to activarTerrat, which hides the section because the box
                // is now unchecked.
                if (b)
                    if (validarActivarTerrat())
                        activarTerrat();
                    else {
                        // Location consent form. Tapping its text hides the form; from API 23 on,
                        // it asks for the location permissions when coarse location is not
                        // granted, and the answer arrives in onRequestPermissionsResult. When the
                        // permission is already granted, or on older versions, it validates again
                        // straight away.
                        if (!fPropietats.getPropietat("permisLocalitzacio").equals("si")) {
                            final LinearLayout layoutPermisLocalitzacio;
                            layoutPermisLocalitzacio = findViewById(R.id.form_permis_localitzacio);
                            layoutPermisLocalitzacio.setVisibility(View.VISIBLE);
                            TextView textPermisLocalitzacio = findViewById(R.id.text_permis_localitzacio);
                            textPermisLocalitzacio.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    layoutPermisLocalitzacio.setVisibility(View.GONE);
                                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1)
                                        if (ContextCompat.checkSelfPermission(SUsuari.this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                                            ActivityCompat.requestPermissions(SUsuari.this, new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION}, MainActivity.PERMISOS_LOCALITZACIO);
                                        else {
                                            // This sets the flag in memory; it reaches disk at a
                                            // later guardarFitxer call, such as the ones in
                                            // onRequestPermissionsResult or the privacy buttons.
                                            fPropietats.setPropietat("permisLocalitzacio", "si");
                                            if (validarActivarTerrat())
                                                activarTerrat();
                                        }
                                    else if (validarActivarTerrat())
                                        activarTerrat();
                                }
                            });
                        }
                        // Privacy form: accepting stores "si", saves the file and validates again;
                        // refusing stores "no", saves the file and leaves the host section off.
                        if (!fPropietats.getPropietat("permisPrivacitatDades").equals("si")) {
                            final LinearLayout layoutPermisPrivacitat;
                            layoutPermisPrivacitat = findViewById(R.id.form_privacitat_dades);
                            layoutPermisPrivacitat.setVisibility(View.VISIBLE);
                            final Button butoAcceptarPrivacitat = findViewById(R.id.buto_acceptar_privacitat_dades);
                            final Button butoDenegarPrivacitat = findViewById(R.id.buto_denegar_privacitat_dades);
                            butoAcceptarPrivacitat.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    layoutPermisPrivacitat.setVisibility(View.GONE);
                                    fPropietats.setPropietat("permisPrivacitatDades", "si");
                                    fPropietats.guardarFitxer();
                                    if (validarActivarTerrat())
                                        activarTerrat();
                                }
                            });
                            butoDenegarPrivacitat.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    layoutPermisPrivacitat.setVisibility(View.GONE);
                                    fPropietats.setPropietat("permisPrivacitatDades", "no");
                                    fPropietats.guardarFitxer();
                                    enviaUnToast("No pots crear un Terrat sense validar la política de privacitat!");
                                }
                            });
                        }
                    }
                else
                    activarTerrat();
            }
        });

        // The save button sends the current form state through actualitzarBaseDades, but only
        // while the service is both bound and connected.
        final Button bModificar = findViewById(R.id.modificar);
        bModificar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (enllaçat && serveiEnganxat) {
                    showProgress(true);
                    actualitzarBaseDades();
                } else {
                    Toast.makeText(SUsuari.this, "No s'ha pogut enllaçar el servei", Toast.LENGTH_LONG).show();
                }
            }
        });
        final ImageView imatges = findViewById(R.id.imatges);
        imatges.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap moves to the next photo and wraps back to the first. Example: with 3
                // photos the index goes 0, 1, 2, 0. With no photos the index stays 0 and nothing
                // is drawn.
                if (imatge_actual < num_imatges - 1)
                    imatge_actual++;
                else
                    imatge_actual = 0;
                if (num_imatges > 0)
                    imatges.setImageDrawable(
                            BitmapDrawable.createFromStream(new ByteArrayInputStream(usuari.getFotografies().get(imatge_actual).getDades()), usuari.getFotografies().get(imatge_actual).getNom()));
            }
        });
        // A long press deletes the photo on screen from usuari and saves straight away.
        imatges.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (num_imatges > 0) {
                    usuari.getFotografies().remove(imatge_actual);
                    num_imatges = usuari.getFotografies().size();
                    // evita sobrepassar numero de fotos
                    if (imatge_actual >= num_imatges)
                        imatge_actual = num_imatges - 1;

                    // Example: deleting index 2 of 3 leaves 2 photos and moves to index 1.
                    // Deleting the only photo leaves the index at -1, but num_imatges is then 0,
                    // so the placeholder is shown and no index is read.
                    if (num_imatges > 0) {
                        byte[] dades = usuari.getFotografies().get(imatge_actual).getDades();
                        imatges.setImageDrawable(
                                BitmapDrawable.createFromStream(new ByteArrayInputStream(dades),
                                        usuari.getFotografies().get(imatge_actual).getNom()));
                    }else{
                        imatges.setImageDrawable(getResources().getDrawable(R.drawable.terrats_imatge));
                    }
                    // When the service is not connected, a new connection is made whose
                    // onServiceConnected sends the save, so the deletion is sent once the bind
                    // completes.
                    if (enllaçat && serveiEnganxat) {
                        System.out.println("OnActivityResult entra perquè està enganxat");
                        showProgress(true);
                        actualitzarBaseDades();
                    } else {
                        // The field now holds this connection, so onDestroy unbinds this one.
                        connexioServeiTerrats =
                                new ServiceConnection() {
                                    @Override
                                    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                                        servidorTerrats = new Messenger(iBinder);
                                        missatgerServeiTerrats =
                                                new Messenger(new EscoltaServeiTerrats());
                                        serveiEnganxat = true;
                                        showProgress(true);
                                        actualitzarBaseDades();
                                    }

                                    @Override
                                    public void onServiceDisconnected(ComponentName componentName) {
                                        serveiEnganxat = false;
                                    }
                                };
                        Intent intent = new Intent(SUsuari.this, ConnexioTerratsServei.class);
                        enllaçat = bindService(intent, connexioServeiTerrats, Service.BIND_AUTO_CREATE);
                    }
                }
                return true;
            }
        });
        // From API 23 on, a missing camera permission is requested with code 7777, which
        // onRequestPermissionsResult does not handle, so the photo is taken on the next tap after
        // the permission is granted. resolveActivity skips the launch when no app can handle the
        // capture intent.
        final Button afegirImatge = findViewById(R.id.afegir_imatge);
        afegirImatge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1)
                    if (ContextCompat.checkSelfPermission(SUsuari.this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
                        ActivityCompat.requestPermissions(SUsuari.this, new String[]{android.Manifest.permission.CAMERA}, 7777);
                    else {
                        Intent takePictureIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                            // The service stays bound while the camera is open; it is released
                            // in onDestroy.
                            startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
                        }
                    }
                else {
                    Intent takePictureIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                    if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                        startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
                    }
                }
            }
        });
    }
    /**
     * Checks, in order, location consent (API 23 and above only), a non-zero position while the
     * box is checked, and privacy consent. Only the first failure is reported as a toast, and the
     * method then returns false.
     */
    private boolean validarActivarTerrat(){
        boolean validar = true;
        CheckBox cbEsTerrat = findViewById(R.id.cbEsTerrat);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1
                && !fPropietats.getPropietat("permisLocalitzacio").equals("si")) {
            enviaUnToast("Has de validar el permís de localització per crear un Terrat!");
            validar = false;
        } else if (cbEsTerrat.isChecked()
                && longitut == 0.0 && latitut == 0.0) {
            enviaUnToast("Has de tenir el gps engegat per crear un Terrat!");
            validar = false;
        } else if (!fPropietats.getPropietat("permisPrivacitatDades").equals("si")) {
            enviaUnToast("Has de validar la política de privacitat per crear un Terrat!");
            validar = false;
        }
        return validar;
    }
    /**
     * Applies the checkbox state to the host section. Checked with position 0,0 unticks the box
     * again, which fires the listener back into this method's hiding branch. Otherwise it shows
     * the section and the map, takes the coordinates from the stored rooftop if it has any and
     * from the device if not, and enables photos and the calendar. Unchecked hides all of these
     * and both consent forms.
     */
    private void activarTerrat(){
        CheckBox cbEsTerrat = findViewById(R.id.cbEsTerrat);
        LinearLayout llDadesTerrat = findViewById(R.id.dades_terrat);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapa);
        Button afegirImatge = findViewById(R.id.afegir_imatge);
        if (cbEsTerrat.isChecked()) {
            if (longitut == 0 && latitut == 0) {
                cbEsTerrat.setChecked(false);
            } else {
                llDadesTerrat.setVisibility(View.VISIBLE);
                mapFragment.getView().setVisibility(View.VISIBLE);
                EditText etLongitut = findViewById(R.id.etLongitut);
                EditText etLatitut = findViewById(R.id.etLatitut);
                etLongitut.setEnabled(false);
                etLatitut.setEnabled(false);
                if (usuari.getTerrat() != null && (usuari.getTerrat().getLongitut() != 0 || usuari.getTerrat().getLatitut() != 0)) {
                    etLongitut.setText("" + usuari.getTerrat().getLongitut());
                    etLatitut.setText("" + usuari.getTerrat().getLatitut());
                } else {
                    etLongitut.setText("" + longitut);
                    etLatitut.setText("" + latitut);
                }
                afegirImatge.setEnabled(true);
                Calendari vistaCalendariReserves = findViewById(R.id.calendariReserves);
                vistaCalendariReserves.setEnabled(true);
                vistaCalendariReserves.setVisibility(View.VISIBLE);
            }

        } else {
            llDadesTerrat.setVisibility(View.GONE);
            mapFragment.getView().setVisibility(View.GONE);
            afegirImatge.setEnabled(false);
            Calendari vistaCalendariReserves = findViewById(R.id.calendariReserves);
            vistaCalendariReserves.setEnabled(false);
            vistaCalendariReserves.setVisibility(View.INVISIBLE);
            LinearLayout layoutPermisLocalitzacio = findViewById(R.id.form_permis_localitzacio);
            layoutPermisLocalitzacio.setVisibility(View.GONE);
            LinearLayout layoutPoliticaPrivacitat = findViewById(R.id.form_privacitat_dades);
            layoutPoliticaPrivacitat.setVisibility(View.GONE);
        }
    }
    /**
     * Returns the user's reservations that fall on the same calendar day as calDia, in list order;
     * with no reservation list it returns an empty list.
     */
    private ArrayList<Reserva> obteReserves(GregorianCalendar calDia) {
        ArrayList<Reserva> reserves = new ArrayList<Reserva>();
        if (usuari.getReserves() != null) {
            GregorianCalendar diaInici = new GregorianCalendar();
            GregorianCalendar diaFi = new GregorianCalendar();
            // Bounds run from 00:00:00.000 to 23:59:59.999 of the clicked day, so a booking at any
            // time of that day falls inside them.
            diaInici.set(calDia.get(Calendar.YEAR), calDia.get(Calendar.MONTH), calDia.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
            diaInici.set(Calendar.MILLISECOND, 0);
            diaFi.set(calDia.get(Calendar.YEAR), calDia.get(Calendar.MONTH), calDia.get(Calendar.DAY_OF_MONTH), 23, 59, 59);
            diaFi.set(Calendar.MILLISECOND, 999);

            Iterator<Reserva> itres = usuari.getReserves().iterator();
            while (itres.hasNext()) {
                Reserva reserva = itres.next();
                // Both ends are inclusive and compared in milliseconds. Example: a booking at
                // 23:59:59.500 is kept, and one at midnight of the next day is not.
                if (diaInici.getTime().getTime() <= reserva.getData().getTime() &&
                        reserva.getData().getTime() <= diaFi.getTime().getTime())
                    reserves.add(reserva);
            }
        }
        return reserves;
    }
    /**
     * Fills the read-only reservation form. Times use %tR, 24-hour hours and minutes such as
     * "09:00 a 11:30". The total is places times unit price with two decimals, so 3 places at 4.5
     * show 13.50€, using the default locale's decimal mark.
     */
    private void carregarFormulariReserves(Reserva reserva) {
        EditText etData = findViewById(R.id.etReservaData);
        EditText etReferencia = findViewById(R.id.etReservaNomReferencia);
        EditText etHorari = findViewById(R.id.etReservaHoraIniciIFi);
        EditText etPlaces = findViewById(R.id.etReservaPlaces);
        EditText etPreuTotal = findViewById(R.id.etReservaPreuTotal);

        etData.setText(String.format("%1$td/%1$tm/%1$tY", reserva.getData()));
        etReferencia.setText(reserva.getPax().getNom());
        etHorari.setText(String.format("%1$tR a %2$tR", reserva.getHoraInici(), reserva.getHoraFi()));
        etPlaces.setText(String.valueOf(reserva.getPax().getPlaces()));
        etPreuTotal.setText(String.format("%1.2f€", (reserva.getPax().getPlaces() * reserva.getPax().getPreu())));
    }

    /**
     * Colours visit days once, when the user has visits; a tap then lists that day's visits, or
     * shows a toast when there are none.
     */
    private void prepararPestanyaVisites() {
        Calendari vistaCalendariVisites = findViewById(R.id.calendariVisites);
        if (usuari.getVisites() != null) {
            colorejarCalendariVisites(vistaCalendariVisites);
        }
        vistaCalendariVisites.setOnClickDia(new CalendariListener() {
            @Override
            public void execute(GregorianCalendar cal) {
                ArrayList<Visita> visites = obtenirVisitesPerDia(cal);
                if (visites.size() == 0) {
                    enviaUnToast("Aquest dia no tens visites!");
                } else {
                    mostrarVisitesAlFormulari(visites);
                }
            }
        });
    }
    /**
     * Marks each visit's reservation date in green; the caller has to make sure the visit list is
     * not null.
     */
    private void colorejarCalendariVisites(Calendari calWidget) {
        Iterator<Visita> itvis = usuari.getVisites().iterator();
        while (itvis.hasNext()) {
            Visita visita = itvis.next();
            calWidget.posarColorsDates(visita.getReserva().getData(), visita.getReserva().getData(), 0, Color.GREEN);
        }
    }
    /**
     * Collects the visits whose reservation date AjudesDeDates.aIgualQueB judges equal to the
     * tapped day, in list order; a null visit list gives an empty result.
     */
    private ArrayList<Visita> obtenirVisitesPerDia(GregorianCalendar calDia) {
        ArrayList<Visita> visites = new ArrayList<Visita>();
        if (usuari.getVisites() != null) {
            Iterator<Visita> itvis = usuari.getVisites().iterator();
            while (itvis.hasNext()) {
                Visita visita = itvis.next();
                Date dataClicada = calDia.getTime();
                if (AjudesDeDates.aIgualQueB(dataClicada, visita.getReserva().getData())) {
                    visites.add(visita);
                }
            }
        }
        return visites;
    }
    /**
     * Shows the visit form with a spinner of the day's visits, starting on the first; picking
     * another visit fills the texts again through mostraTextosFormulariVisites.
     */
    private void mostrarVisitesAlFormulari(ArrayList<Visita> visites) {
        LinearLayout formulari = findViewById(R.id.formulariVisita);
        formulari.setVisibility(View.VISIBLE);
        final Spinner llistaVisites = findViewById(R.id.visitaSelector);
        ArrayAdapter<Visita> adaptadorVisites = new ArrayAdapter<>(this, R.layout.casella_text);
        adaptadorVisites.addAll(visites);
        llistaVisites.setAdapter(adaptadorVisites);
        mostraTextosFormulariVisites(visites.get(0));
        Button dacord = (Button) findViewById(R.id.visitaDacord);
        dacord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LinearLayout form = (LinearLayout) findViewById(R.id.formulariVisita);
                form.setVisibility(View.GONE);
            }
        });
        Button visitaPagar = (Button) findViewById(R.id.visitaPagar);
        visitaPagar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        llistaVisites.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                final Visita visita = (Visita) adapterView.getSelectedItem();
                mostraTextosFormulariVisites(visita);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }
    /**
     * Fills the visit form and sets up the Pay button. The button is hidden when the reservation
     * is already paid or the price per person is exactly 0; otherwise it is shown with a listener
     * that opens PagamentTarjeta.
     */
    private void mostraTextosFormulariVisites(final Visita visita) {
        EditText nomTerrat = findViewById(R.id.etVisitaNomTerrat);
        EditText data = findViewById(R.id.etVisitaData);
        EditText horari = findViewById(R.id.etHoraIniciIFi);
        EditText nomReferencia = findViewById(R.id.etVisitaNomReferencia);
        EditText places = findViewById(R.id.etVisitaPlaces);
        EditText preuTotal = findViewById(R.id.etVisitaPreuTotal);
        nomTerrat.setText(visita.getNomTerrat());
        data.setText(String.format("%1$td/%1$tm/%1$tY", visita.getReserva().getData()));
        horari.setText(String.format("%1$tR a %2$tR", visita.getReserva().getHoraInici(), visita.getReserva().getHoraFi()));
        nomReferencia.setText(visita.getReserva().getPax().getNom());
        places.setText(String.valueOf(visita.getReserva().getPax().getPlaces()));
        preuTotal.setText(String.format("%1.2f€", (visita.getReserva().getPax().getPlaces() * visita.getReserva().getPax().getPreu())));

        // Logica del botó Pagar Visita
        // mostra el botó 'Pagar' només si no es ha pagat i el preu del pax no és 0
        // i obre al gestor de pagaments en cas de clicar el botó
        Button visitaPagar = (Button) findViewById(R.id.visitaPagar);
        if (visita.getReserva().getPagat()) {
            visitaPagar.setVisibility(View.GONE);
        } else if (visita.getReserva().getPax().getPreu() == 0f) {
            visitaPagar.setVisibility(View.GONE);
        } else {
            visitaPagar.setVisibility(View.VISIBLE);
            visitaPagar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // crea i mostra la interfície que permetrà efectuar el pagament
                    Intent i = new Intent(
                            SUsuari.this, PagamentTarjeta.class);
                    i.putExtra(
                            "UsuariVisita", visita.getNomUsuariVisitant());
                    i.putExtra(
                            "TimeStamp", new Long(visita.getReserva().getData().getTime()).toString());
                    i.putExtra(
                            "Preu", visita.getReserva().getPax().getPreu() * visita.getReserva().getPax().getPlaces());
                    startActivityForResult(i, PAGAR_VISITA);
                }
            });
        }
    }
    /**
     * Copies the form into usuari and sends it in an ActualitzaTerrat. For a host it builds a
     * fresh Terrat from the fields and replaces usuari's; for anyone else the existing rooftop
     * object is sent unchanged. The reply goes to EscoltaServeiTerrats, which hides the progress
     * bars.
     */
    protected void actualitzarBaseDades() {
        ActualitzaTerrat actTerrat = new ActualitzaTerrat();
        EditText correuE = findViewById(R.id.etCorreuE);
        usuari.setCorreuE(correuE.getText().toString());
        EditText dadesPagament = findViewById(R.id.etDadesPagament);
        usuari.setDadesPagament(dadesPagament.getText().toString());
        CheckBox esTerrat = findViewById(R.id.cbEsTerrat);
        usuari.setEsTerrat(esTerrat.isChecked());
        if (usuari.isEsTerrat()) {

            // Prints each rule and, for each of its weekdays, the user name and rule number in the
            // key it points to; this is output only.
            System.out.println("Comprovació regles horaries");
            for (int i = 0; i < usuari.getReglesHoraries().size(); i++) {
                System.out.println(usuari.getReglesHoraries().get(i).toString());
                for (int j = 0; j < usuari.getReglesHoraries().get(i).getDiesSetmana().size(); j++) {
                    DiaSetmana ds = usuari.getReglesHoraries().get(i).getDiesSetmana().get(j);
                    System.out.println(ds.toString() + ", " +
                            ds.getId().getClauReglaHoraria().getNomUsuari() + "," +
                            ds.getId().getClauReglaHoraria().getNumRegla());
                }
            }
            System.out.println("Finalització comprovació regles horaries");

            Terrat terrat = new Terrat();

            EditText nomTerrat = findViewById(R.id.etNomTerrat);
            terrat.setNom(nomTerrat.getText().toString());
            terrat.setNomUsuari(usuari.getNomUsuari());
            EditText adreca = findViewById(R.id.etAdreca);
            terrat.setAdreca(adreca.getText().toString());
            EditText etAforamentMax = findViewById(R.id.etAforamentMax);
            // The "0" prefix lets an empty field parse as 0: "" becomes "0", "12" becomes "012" =
            // 12, and for the price ".5" becomes "0.5".
            usuari.setAforamentMax(Integer.valueOf("0" + etAforamentMax.getText().toString()));
            EditText etTempsMax = findViewById(R.id.etTempsMax);
            usuari.setTempsMax(Integer.valueOf("0" + etTempsMax.getText().toString()));
            EditText etPreuTerrat = findViewById(R.id.etTerratPreu);
            usuari.setPreu(Float.valueOf("0" + etPreuTerrat.getText().toString()));
            EditText comentari = findViewById(R.id.mlComentari);
            terrat.setComentari(comentari.getText().toString());
            EditText etLatitut = findViewById(R.id.etLatitut);
            EditText etLongitut = findViewById(R.id.etLongitut);
            // The coordinates are parsed as double and then narrowed to float for Terrat.
            terrat.setLatitut((float) Double.valueOf(etLatitut.getText().toString()).doubleValue());
            terrat.setLongitut((float) Double.valueOf(etLongitut.getText().toString()).doubleValue());

            usuari.setTerrat(terrat);
        }
        actTerrat.setTerrat(usuari);
        Bundle b = new Bundle();
        b.putSerializable("Comanda", actTerrat);
        // what tells the service to forward the command, and replyTo sends the answer to this
        // activity's handler.
        Message msg = new Message();
        msg.replyTo = missatgerServeiTerrats;
        msg.setData(b);
        msg.what = ConnexioTerratsServei.ENVIAR_COMANDA;
        try {
            servidorTerrats.send(msg);
        } catch (RemoteException e) {
            showProgress(false);
            enviaUnToast("Error enviant al servei");
        }
    }
    /**
     * Centres the camera at zoom 18 on latitut and longitut as they stand when the map becomes
     * ready and adds one marker there; later changes to the coordinates do not move it.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        CameraUpdate cam = CameraUpdateFactory.newLatLngZoom(
                new LatLng(latitut, longitut), 18f);
        googleMap.moveCamera(cam);
        MarkerOptions marcador =
                new MarkerOptions().position(new LatLng(latitut, longitut));
        googleMap.addMarker(marcador);
    }
    /**
     * Merges the editor's rules back into usuari. Stored rules that cover the reference date on a
     * selected weekday are the ones the editor was showing. If the editor's list still holds such
     * a rule, it stays in place and is taken out of the editor's list; otherwise it is deleted
     * from usuari. What is left in the editor's list is then appended, except rules with no
     * weekday selected.
     */
    private void arreglarReglesAntigues(){
        cat.tactictic.terrats.widgets.ReglesHoraries vistaRegles = (cat.tactictic.terrats.widgets.ReglesHoraries) findViewById(R.id.reglesHorariesSusuari);
        Date dataRef = vistaRegles.getDataReferencia();
        GregorianCalendar calRef = (GregorianCalendar) GregorianCalendar.getInstance();
        calRef.setTime(dataRef);
        ArrayList<ReglesHoraries> lrhNoves = vistaRegles.getReglesHoraries();

        System.out.println("arreglarReglesAntigues " + calRef.getTime());
        Iterator<ReglesHoraries> itrhUsuari = usuari.getReglesHoraries().iterator();
        System.out.println("arreglarReglesAntigues abans del while");
        while (itrhUsuari.hasNext()) {
            ReglesHoraries rhUsuari = itrhUsuari.next();
            System.out.println("rhUsuari " + rhUsuari);
            // Matching uses the same date-range and weekday test as the long-tap handler, so it
            // picks the rules that were loaded into the editor for this date.
            if (AjudesDeDates.aMenorIgualQueB(rhUsuari.getDataInici(), calRef.getTime()) && AjudesDeDates.aMenorIgualQueB(calRef.getTime(), rhUsuari.getDataFi())) {
                System.out.println("Està mirant si es tracta de la regla seleccionada");
                //Nomes si la regla comprèn la data de la vista de les regles horaries
                for (int i = 0;i<rhUsuari.getDiesSetmana().size();i++) {
                    if ((rhUsuari.getDiesSetmana().get(i).getId().getDia().toString().equals("Dilluns") && rhUsuari.getDiesSetmana().get(i).getSeleccionat().isValorBoolea() && calRef.get(Calendar.DAY_OF_WEEK)==Calendar.MONDAY) ||
                            (rhUsuari.getDiesSetmana().get(i).getId().getDia().toString().equals("Dimarts") && rhUsuari.getDiesSetmana().get(i).getSeleccionat().isValorBoolea() && calRef.get(Calendar.DAY_OF_WEEK)==Calendar.TUESDAY) ||
                            (rhUsuari.getDiesSetmana().get(i).getId().getDia().toString().equals("Dimecres") && rhUsuari.getDiesSetmana().get(i).getSeleccionat().isValorBoolea() && calRef.get(Calendar.DAY_OF_WEEK)==Calendar.WEDNESDAY) ||
                            (rhUsuari.getDiesSetmana().get(i).getId().getDia().toString().equals("Dijous") && rhUsuari.getDiesSetmana().get(i).getSeleccionat().isValorBoolea() && calRef.get(Calendar.DAY_OF_WEEK)==Calendar.THURSDAY) ||
                            (rhUsuari.getDiesSetmana().get(i).getId().getDia().toString().equals("Divendres") && rhUsuari.getDiesSetmana().get(i).getSeleccionat().isValorBoolea() && calRef.get(Calendar.DAY_OF_WEEK)==Calendar.FRIDAY) ||
                            (rhUsuari.getDiesSetmana().get(i).getId().getDia().toString().equals("Dissabte") && rhUsuari.getDiesSetmana().get(i).getSeleccionat().isValorBoolea() && calRef.get(Calendar.DAY_OF_WEEK)==Calendar.SATURDAY) ||
                            (rhUsuari.getDiesSetmana().get(i).getId().getDia().toString().equals("Diumenge") && rhUsuari.getDiesSetmana().get(i).getSeleccionat().isValorBoolea() && calRef.get(Calendar.DAY_OF_WEEK)==Calendar.SUNDAY)) {
                        System.out.println("Aquesta regla està processant-se");
                        // contains uses equals; the inner loop then removes the identical object
                        // (==) from the editor's list so it is not appended again below.
                        if (lrhNoves.contains(rhUsuari)) {
                            System.out.println("Està modificada");
                            Iterator<ReglesHoraries> itrhNoves = lrhNoves.iterator();
                            while (itrhNoves.hasNext()){
                                ReglesHoraries rhNova = itrhNoves.next();
                                if (rhUsuari == rhNova) {
                                    rhUsuari = rhNova;
                                    itrhNoves.remove();
                                }
                            }
                            // break ends the weekday scan at the first selected weekday that
                            // matches, so each rule is kept or removed only once.
                            break;
                        } else {
                            System.out.println("La regla està esborrada");
                            // Removing through the iterator keeps the outer loop valid while
                            // deleting from usuari's list.
                            itrhUsuari.remove();
                            break;
                        }
                    }
                }
            }
        }
        System.out.println("Després del while");
        Iterator<ReglesHoraries> itReglesNoves = lrhNoves.iterator();
        System.out.println("Abans d'afegir les regles");
        if (usuari.getReglesHoraries()==null)
            usuari.setReglesHoraries(new ArrayList<ReglesHoraries>());
        // Rules with no weekday selected are dropped and not stored. Example: the one-day rule
        // created by the long tap starts with no weekdays and stays out unless the editor gave it
        // at least one selected day.
        while (itReglesNoves.hasNext()) {
            ReglesHoraries rhNova = itReglesNoves.next();
            boolean buida = true;
            Iterator<DiaSetmana> diesNovaRegla = rhNova.getDiesSetmana().iterator();
            while (diesNovaRegla.hasNext()) {
                BooleanObservable seleccionat = diesNovaRegla.next().getSeleccionat();
                if (seleccionat.isValorBoolea())
                    buida = false;
            }
            if (!buida) {
                usuari.getReglesHoraries().add(rhNova);
            }
        }
        System.out.println("Després regles Noves");
    }
    /*Toast missatges*/
    private void enviaUnToast(String missatge){
        Toast.makeText(this, missatge, Toast.LENGTH_SHORT).show();
    }
    /**
     * Shows or hides the three progress bars together; showing them also hides the soft keyboard,
     * using the main bar's window token.
     */
    private void showProgress(boolean show){
        ProgressBar progress = findViewById(R.id.progress);
        ProgressBar progressFoto = findViewById(R.id.progress_foto);
        ProgressBar progressReserva = findViewById(R.id.progressReserves);
        if (show){
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(progress.getWindowToken(),0);
            progress.setVisibility(View.VISIBLE);
            progressFoto.setVisibility(View.VISIBLE);
            progressReserva.setVisibility(View.VISIBLE);
        }else{
            progress.setVisibility(View.GONE);
            progressFoto.setVisibility(View.GONE);
            progressReserva.setVisibility(View.GONE);
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Camera result: the Bitmap is read from the returned Uri or, when there is none, from the
        // "data" extra, which holds the camera app's small preview image.
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) {
            Bitmap imageBitmap = null;
            if (data.getData() == null) { // no saves el fitxer
                Bundle extras = data.getExtras();
                imageBitmap = (Bitmap) extras.get("data");
            }else {
                try {
                    imageBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
                } catch (IOException e) {
                    enviaUnToast("No es pot obtenir la fotografia");
                }
            }
            // A null bitmap, from a failed Uri read or a missing extra, only produces a toast.
            if (imageBitmap != null) {
                Bitmap bitmap800x600 = null;
                int imageX = imageBitmap.getWidth();
                int imageY = imageBitmap.getHeight();
                // Scales to 800 pixels wide, keeping the aspect ratio and truncating the height:
                // 1600x1200 gives 800x600, and 1200x1600 gives 800x1066.
                if (imageX != 0){
                    float yf = new Float(800)*new Float(imageY)/new Float(imageX);
                    imageX = 800;
                    imageY = new Float(yf).intValue();
                    bitmap800x600 = Bitmap.createScaledBitmap(imageBitmap,imageX,imageY,true);
                    imageBitmap.recycle();
                }

                final ImageView imatges = findViewById(R.id.imatges);
                try {
                    // Every capture is written to the same cache file as JPEG at quality 50 and
                    // then read back, so the Fotografia stores the JPEG bytes and not the Bitmap.
                    File fitxer = new File(getCacheDir() + "/deCamara.JPEG");
                    if (!fitxer.exists())
                        fitxer.createNewFile();
                    // guarda la imatge a disc
                    FileOutputStream fos = new FileOutputStream(fitxer);
                    try {
                        bitmap800x600.compress(Bitmap.CompressFormat.JPEG, 50, fos);
                        fos.flush();
                    } finally {
                        fos.close();
                    }
                    //afegeix la fotografia al final del vector de fotografies
                    Fotografia foto = new Fotografia();
                    // Every camera photo gets the name "deCamara".
                    String nom = "deCamara";
                    foto.setNom(nom);
                    FileInputStream fis = new FileInputStream(getCacheDir() + "/deCamara.JPEG");
                    // available() sizes the buffer from the file just written, and the same value
                    // is used as the read length.
                    byte[] b = new byte[fis.available()];
                    try {
                        fis.read(b, 0, fis.available());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    fis.close();
                    foto.setDades(b);
                    // The new photo is appended and becomes the current one, which keeps
                    // num_imatges and imatge_actual in step with the list.
                    usuari.getFotografies().add(foto);
                    //mostra la imatge
                    num_imatges = usuari.getFotografies().size();
                    imatge_actual = num_imatges-1;
                    imatges.setImageDrawable(BitmapDrawable.createFromStream(new ByteArrayInputStream(usuari.getFotografies().get(imatge_actual).getDades()), usuari.getFotografies().get(imatge_actual).getNom()));

                    // Example: a view 400 wide and 300 high has ratio 0.75, and a portrait photo
                    // 1200 wide by 1600 high has ratio about 1.33; since 0.75 < 1.33, the bounds
                    // become 133 high by 100 wide, and the toast shows those two numbers.
                    int alt = imatges.getHeight();
                    int ample = imatges.getWidth();
                    float ratio = (float)alt/ample;
                    int altBitmap = imageBitmap.getHeight();
                    int ampleBitmap = imageBitmap.getWidth();
                    float ratioBitmap = (float)altBitmap/ampleBitmap;
                    imatges.setAdjustViewBounds(true);
                    // Sets a 100-pixel bound on one side and derives the other side from the
                    // photo's height/width ratio; when the view is wider than the photo in
                    // proportion, the height is 100 times that ratio, otherwise the width is 100
                    // divided by it.
                    if (ratio < ratioBitmap){
                        imatges.setMaxHeight((int)(100f * ratioBitmap));
                        imatges.setMaxWidth(100);
                        enviaUnToast("" + 100*ratioBitmap + ";" + 100);
                    }else{
                        imatges.setMaxHeight(100);
                        imatges.setMaxWidth((int)(100f/ratioBitmap));
                        enviaUnToast("" + 100 + ";" + 100/ratioBitmap);
                    }
                    imatges.setScaleType(ScaleType.FIT_CENTER);

                    // Without a live binding (the bind failed or the service disconnected) a new
                    // connection is made, and the update is sent from onServiceConnected, once
                    // the Messenger exists.
                    if (enllaçat && serveiEnganxat) {
                        System.out.println("OnActivityResult entra perquè està enganxat");
                        showProgress(true);
                        actualitzarBaseDades();
                    } else {
                        // The field now holds this connection, so onDestroy unbinds this one.
                        connexioServeiTerrats =
                                new ServiceConnection() {
                                    @Override
                                    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                                        servidorTerrats = new Messenger(iBinder);
                                        missatgerServeiTerrats =
                                                new Messenger(new EscoltaServeiTerrats());
                                        serveiEnganxat = true;
                                        showProgress(true);
                                        actualitzarBaseDades();
                                    }

                                    @Override
                                    public void onServiceDisconnected(ComponentName componentName) {
                                        serveiEnganxat = false;
                                    }
                                };
                        Intent intent = new Intent(this, ConnexioTerratsServei.class);
                        enllaçat = bindService(intent, connexioServeiTerrats, Service.BIND_AUTO_CREATE);
                    }
                }catch (FileNotFoundException e) {
                    enviaUnToast("Error obtenint la imatge fnfe");
                }catch (IOException e) {
                    enviaUnToast("Error obtenint la imatge io");
                }
            }else
                enviaUnToast("La imatge està buida");


        }
        // Payment result: hides Pay and marks as paid the reservation of the visit currently
        // selected in the spinner; this changes local state only, and nothing is sent to the
        // service here.
        if (requestCode == PAGAR_VISITA && resultCode == RESULT_OK){
            //ocultar botó pagar
            Button visitaPagar = (Button) findViewById(R.id.visitaPagar);
            visitaPagar.setVisibility(View.GONE);
            //actualitzar objecte visita
            Date timeStamp = new Date(new Long(data.getStringExtra("TimeStamp")).longValue());
            Spinner llistaVisites = (Spinner) findViewById(R.id.visitaSelector);
            Visita visita = (Visita) llistaVisites.getSelectedItem();
            visita.getReserva().setPagat(true);
        }
    }
    /**
     * Handles only the location request. On API 23 and above it checks coarse location again: if
     * granted, it stores "si" and validates the host section again; if refused, it stores "no" and
     * makes the checkbox unclickable for the rest of this screen. On older versions it stores an
     * empty value. The flag file is saved in every case.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (requestCode == MainActivity.PERMISOS_LOCALITZACIO) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1)
                if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    fPropietats.setPropietat("permisLocalitzacio", "si");
                    if (validarActivarTerrat())
                        activarTerrat();
                } else {
                    fPropietats.setPropietat("permisLocalitzacio", "no");
                    enviaUnToast("No pots crear un terrat");
                    CheckBox cbEsTerrat = findViewById(R.id.cbEsTerrat);
                    cbEsTerrat.setClickable(false);
                }
            else
                fPropietats.setPropietat("permisLocalitzacio", "");
            fPropietats.guardarFitxer();
        }
    }
    /**
     * The current service connection; the gallery and camera code replace it when they bind again,
     * and onDestroy unbinds it.
     */
    private ServiceConnection connexioServeiTerrats;
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The binding made in onCreate, or made again after a lost connection, is released here.
        if (enllaçat)
            unbindService(connexioServeiTerrats);
        // The flags are cleared so nothing after destruction treats the service as usable.
        enllaçat = false;
        serveiEnganxat = false;
    }
    /**
     * Created in onServiceConnected, which Android calls on the main thread, so replies run on the
     * UI thread and can update views. Only ENVIAR_COMANDA replies are handled; other messages go
     * to Handler's default handling.
     */
    class EscoltaServeiTerrats extends Handler {
        @Override
        public void handleMessage(Message msg){
            if (msg.what != ConnexioTerratsServei.ENVIAR_COMANDA){
                super.handleMessage(msg);
            }else{
                System.out.println("SUsuari: ha rebut missatge");
                // The progress bars go off for any reply, whether it reports success or failure.
                showProgress(false);
                Comanda comanda =(Comanda)msg.getData().getSerializable("Comanda");
                if (comanda instanceof ActualitzaTerrat){
                    ActualitzaTerrat actTerrat = (ActualitzaTerrat)comanda;
                    if (comanda.isResultat()) {
                        // The version the server stored is kept, so a later save from this screen
                        // is not refused as stale.
                        usuari.setVersioOptimisticLock(actTerrat.getTerrat().getVersioOptimisticLock());
                        Toast.makeText(SUsuari.this, "Usuari modificat", Toast.LENGTH_LONG).show();
                    } else {
                        // On failure the server's exception message is shown as a toast, and its
                        // cause and the user name are printed.
                        enviaUnToast("SUsuari: " + comanda.getExcepcio().getMessage());
                        System.out.println(comanda.getExcepcio().getCause());
                        System.out.println("SUsuari, nom usuari: "+actTerrat.getTerrat().getNomUsuari());
                    }
                }else
                    enviaUnToast("S'esperava la comanda ActualitzaTerrat");
            }
        }
    }
}
