/*
 * Lets a client book a visit to the terrace of the Usuari passed in the launching intent. It
 * shades every date that some schedule rule opens on a calendar widget. When a logged-in client
 * taps an open date, spinners show that day's time slots and their fractions, each fraction with
 * remaining capacity computed from the user's existing bookings. The reserve button checks the
 * name and places, reads the client credentials from a properties file, and builds a Reserva and a
 * Visita. These go to a bound service as a NovaReserva command through a Messenger, and the reply
 * handler closes the activity with result 77 on success. calSeleccionat and diaSeleccionat are set
 * by the calendar click and read by every later step.
 */
package cat.tactictic.terrats;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import cat.tactictic.servidorTerrats.persistencia.entitats.DiaSetmana;
import cat.tactictic.servidorTerrats.persistencia.entitats.FranjaHoraria;
import cat.tactictic.servidorTerrats.persistencia.entitats.ReglesHoraries;
import cat.tactictic.servidorTerrats.persistencia.entitats.Reserva;
import cat.tactictic.servidorTerrats.persistencia.entitats.Usuari;
import cat.tactictic.servidorTerrats.persistencia.entitats.Visita;
import cat.tactictic.servidorTerrats.protocol.Comanda;
import cat.tactictic.servidorTerrats.protocol.comandes.NovaReserva;
import cat.tactictic.terrats.ajudes.AjudesDeDates;
import cat.tactictic.terrats.ajudes.Fraccio;
import cat.tactictic.terrats.widgets.Calendari;
import cat.tactictic.terrats.widgets.CalendariListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.sql.Time;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.Properties;
import java.util.TreeMap;

public class Reserves extends AppCompatActivity {
	
	/**
	 * enllaçat holds what bindService returned, while serveiEnganxat turns true only once
	 * onServiceConnected has run and false on disconnect; enviaNovaReserva sends only when both
	 * are true.
	 */
	boolean enllaçat = false;
	boolean serveiEnganxat = false;
	private ServiceConnection connexioServeiTerrats;
    
	 /** Messenger per enviar les peticions al servei (servidor)*/
    Messenger servidorTerrats;
    /** Messenger que rep les respostes del servei (servidor)*/
    protected Messenger missatgerServeiTerrats;
    
    /**
     * Read from the "Usuari" intent extra; its rules, bookings, capacity, maximum time, price and
     * lock version drive every availability check and the outgoing command.
     */
    Usuari usuariTerrat;
    
    /**
     * Filled by obtencioNomIPasswordClient from the properties file just before sending; they stay
     * null if that file was never read successfully.
     */
    String nomUsuariClient,passwordClient;
    
	/**
	 * Set on every calendar click, even for a date without availability, and read later by
	 * obtenirFrangesHoraries, obteDisponibilitat and obteReserva.
	 */
	GregorianCalendar calSeleccionat;
	/**
	 * Day of month of the highlighted date, with 0 meaning no date is highlighted; the reserve
	 * button refuses to continue while it is 0.
	 */
	int diaSeleccionat = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reserves);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		
		// Binding is asynchronous, so serveiEnganxat only becomes true later, when
		// onServiceConnected runs.
		enllacarServei();
		
		// The extra must be present, since its terrace name is appended to the title straight
		// away.
		usuariTerrat = (Usuari)this.getIntent().getSerializableExtra("Usuari");
		String titol = getTitle().toString();
		titol=titol+" "+usuariTerrat.getTerrat().getNom();
		setTitle(titol);
		
		Calendari calReservesClient = (Calendari) findViewById(R.id.calReservesClient);
		
		colorejarCalendari(calReservesClient);
		
		// Order per tap: check the date's availability, then the login, then highlight the date
		// and fill both spinners; a date without availability only clears any earlier highlight.
		calReservesClient.setOnClickDia(new CalendariListener(){
			public void execute(GregorianCalendar calDia){
				calSeleccionat=calDia;
				if (hiHaDisponibilitat(calDia)){
					if (haFetLogin()){
						//mostrar dialeg reserva
						LinearLayout vistaReserva = (LinearLayout)findViewById(R.id.seleccioReserva);
						vistaReserva.setVisibility(View.VISIBLE);
						
						colorejarDiaSeleccionat(calDia);
						
						ArrayList<FranjaHoraria> frangesHoraries = obtenirFrangesHoraries();
						ArrayList<Fraccio> fraccions = null;
						// The fractions of the first slot are shown at first; with no slot at all
						// the fraction spinner gets a single empty Fraccio so it is not left
						// blank.
						if (frangesHoraries.size()>0){
	                        fraccions = obtenirFraccions(frangesHoraries.get(0));
                        } else {
                        	fraccions = new ArrayList<>();
                        	fraccions.add(new Fraccio());
                        }
						Spinner spinnerFranges = (Spinner) findViewById(R.id.frangesHoraries);
			            ArrayAdapter<FranjaHoraria> adaptadorFranges = new ArrayAdapter<>(Reserves.this, R.layout.casella_text);
			            adaptadorFranges.addAll(frangesHoraries);
			            spinnerFranges.setAdapter(adaptadorFranges);
			            
			            Spinner spinnerFraccions = (Spinner) findViewById(R.id.fraccions);
			            ArrayAdapter<Fraccio> adaptadorFraccions = new ArrayAdapter<>(Reserves.this, R.layout.casella_text);
			            adaptadorFraccions.addAll(fraccions);
			            spinnerFraccions.setAdapter(adaptadorFraccions);
					} else {
						//mostrar notificació d'entrar amb usuari autenticat
						notificarUsuari("Has d'haver entrat amb un usuari!");
					}
				} else {
					// calSeleccionat has already been moved to this unavailable date, but
					// diaSeleccionat is reset, so the reserve button still refuses to proceed.
					notificarUsuari("No hi ha disponibilitat el dia "+calDia.get(GregorianCalendar.DAY_OF_MONTH));
					
					if (diaSeleccionat!=0){
						deSeleccionarDia();
                    }
					
				}
			}
        });
		
		Button butoReservar = (Button) findViewById(R.id.butoReservar);
		butoReservar.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                if (diaSeleccionat!=0){
                    EditText nomClient = (EditText)findViewById(R.id.nomClient);
                    EditText pax = (EditText)findViewById(R.id.pax);
                    // Prefixing "0" lets an empty places field parse as 0 instead of throwing, so
                    // "" gives 0 and "3" gives "03", which is 3; both a non-empty name and a
                    // nonzero count are needed.
                    if (!nomClient.getText().toString().equals("") && (Integer.valueOf("0"+pax.getText().toString())!=0)){
                        //en validaPlaces s'obté la fracció seleccionada
                        if (validaPlaces()){

                            enviaModificacions();

                        } else {
                            //notifica que no hi ha prou places disponibles
                            notificarUsuari("Per la fracció horaria no hi ha tanta disponibilitat!");
                        }

                    } else {
                        notificarUsuari("Has d'omplir correctament els camps nom i places!");
                    }
                } else {
                    notificarUsuari("No tens cap dia seleccionat!");
                }
            }
        });
		
		Spinner spinnerFranges = (Spinner) findViewById(R.id.frangesHoraries);
    	// Choosing another slot rebuilds the fraction spinner with a new adapter, so the
    	// availability of each fraction is computed again for the current calSeleccionat.
    	spinnerFranges.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                FranjaHoraria fh = (FranjaHoraria) adapterView.getSelectedItem();
                ArrayList<Fraccio> fraccions = obtenirFraccions(fh);
                Spinner spinnerFraccions = (Spinner) findViewById(R.id.fraccions);
                ArrayAdapter<Fraccio> adaptadorFraccions = new ArrayAdapter<>(Reserves.this, R.layout.casella_text);
                adaptadorFraccions.addAll(fraccions);
                spinnerFraccions.setAdapter(adaptadorFraccions);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
	}
	
	private void notificarUsuari(String mis){
		Toast.makeText(this, mis, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Returns true as soon as one rule whose date range covers the date, as judged by
	 * AjudesDeDates, marks that weekday as selected; the !resultat test stops the loop at the
	 * first match.
	 */
	private boolean hiHaDisponibilitat(GregorianCalendar cal){
		boolean resultat = false;
		Date dataClicada = cal.getTime();
		
		//per cada regla verifica si està dins del rang, si ho està s'ha de verificar que el dia que s'ha clicat
		//coincideix amb el que hi ha -si el seu seleccionat s'ha marcat com a true
		Iterator<ReglesHoraries> itrh = usuariTerrat.getReglesHoraries().iterator();
		while (itrh.hasNext() && !resultat){
			ReglesHoraries rh =itrh.next();
			System.out.println(rh);
			if (AjudesDeDates.aMenorIgualQueB(rh.getDataInici(), dataClicada) && AjudesDeDates.aMenorIgualQueB(dataClicada,rh.getDataFi())){
				TreeMap<String,DiaSetmana> arbreDiesSetmana = new TreeMap<String,DiaSetmana>();
				
				Iterator<DiaSetmana> itDS = rh.getDiesSetmana().iterator();
				while (itDS.hasNext()){
					DiaSetmana ds = itDS.next();
					System.out.println(ds+","+ds.getSeleccionat().isValorBoolea());
					arbreDiesSetmana.put(ds.getId().getDia().toString(), ds);
				}
				//DAY_OF_WEEK 1=SUNDAY, 2=MONDAY...
				int diaSetmana = ((cal.get(GregorianCalendar.DAY_OF_WEEK)+5)%7);
				String diaSetmanaData = DiaSetmana.DIES[diaSetmana];
				// Needs each matching rule to hold a DiaSetmana whose day string equals the DIES
				// entry for this weekday, since the map lookup is used directly.
				if (arbreDiesSetmana.get(diaSetmanaData).getSeleccionat().isValorBoolea()){
					resultat=true;
				}
				
			}
			
		}
		
		return resultat;
	}
	
	/**
	 * For each rule it walks one day at a time from the start date to the end date inclusive,
	 * painting the dates whose weekday is selected; a rule from Monday 1 to Wednesday 3 checks
	 * days 1, 2 and 3 and stops once the cursor reaches day 4.
	 */
	private void colorejarCalendari(Calendari calWidget){
		Iterator<ReglesHoraries> itrh = usuariTerrat.getReglesHoraries().iterator();
		while (itrh.hasNext()){
			ReglesHoraries rh =itrh.next();
			GregorianCalendar calInici = (GregorianCalendar)GregorianCalendar.getInstance();
			calInici.setTime(rh.getDataInici());
			GregorianCalendar calFi = (GregorianCalendar)GregorianCalendar.getInstance();
			calFi.setTime(rh.getDataFi());
			
			TreeMap<String,DiaSetmana> arbreDiesSetmana = new TreeMap<String,DiaSetmana>();
			Iterator<DiaSetmana> itDS = rh.getDiesSetmana().iterator();
			while (itDS.hasNext()){
				DiaSetmana ds = itDS.next();
				arbreDiesSetmana.put(ds.getId().getDia().toString(), ds);
			}
			// Being a do-while, the first day of each rule is checked even when the end date lies
			// before the start.
			do{
				//DAY_OF_WEEK 1=SUNDAY, 2=MONDAY...
				int diaSetmana = ((calInici.get(GregorianCalendar.DAY_OF_WEEK)+5)%7);
				String diaSetmanaData = DiaSetmana.DIES[diaSetmana];
				if (arbreDiesSetmana.get(diaSetmanaData).getSeleccionat().isValorBoolea()){
					calWidget.posarColorsDates(calInici.getTime(), calInici.getTime(), Color.LTGRAY, Color.TRANSPARENT);
				}
				calInici.add(Calendar.DATE, 1);
			} while (!calFi.before(calInici));
		}
	}
	
	/**
	 * Any earlier highlight is removed by repainting the whole calendar before the new date is
	 * painted green.
	 */
	private void colorejarDiaSeleccionat(GregorianCalendar calDia){
		//primer de tot, cal desseleccionar el dia anteriorment seleccionat
		Calendari calWidget = (Calendari) findViewById(R.id.calReservesClient);
		if (diaSeleccionat!=0){
			deSeleccionarDia();
        }
		diaSeleccionat = calDia.get(GregorianCalendar.DAY_OF_MONTH);
		
		calWidget.posarColorsDates(calDia.getTime(), calDia.getTime(), Color.TRANSPARENT, Color.GREEN);
	}
	
	private void deSeleccionarDia(){
		Calendari calWidget = (Calendari) findViewById(R.id.calReservesClient);
		
		// Clearing drops the grey availability shading as well, so colorejarCalendari must run
		// afterwards to restore it.
		calWidget.esborrarRegles();
		
		colorejarCalendari(calWidget);
		
		diaSeleccionat = 0;
	}
	
	/**
	 * Login is judged only by whether the file "propietats" exists in the app's files directory;
	 * its contents are not read here.
	 */
	private boolean haFetLogin(){
		boolean resultat = false;
		
		File fPropietats = new File(this.getFilesDir()+"/propietats");
		if (fPropietats.exists()){
			resultat = true;
		}
		
		return resultat;
	}
	
	/**
	 * Reads the keys "usuari" and "contrassenya"; an IOException is swallowed, leaving the fields
	 * with their earlier values, which are null on the first call.
	 */
	private void obtencioNomIPasswordClient(){
		Properties properties = new Properties();
		try (FileInputStream fis = new FileInputStream(this.getFilesDir()+"/propietats")) {
			properties.load(fis);
			nomUsuariClient = properties.getProperty("usuari");
			passwordClient = properties.getProperty("contrassenya");
		} catch (IOException ioe) {
		}
	}
	
	/**
	 * Runs only after the places field has been checked as nonzero, so it parses the text without
	 * the "0" prefix; with availability 10, a request for 10 passes and 11 fails.
	 */
	private boolean validaPlaces(){
		boolean valid = false;
		Spinner selectorFraccions = (Spinner) findViewById(R.id.fraccions);
    	EditText etPlaces = (EditText) findViewById(R.id.pax);
    	
    	int places = Integer.valueOf(etPlaces.getText().toString());
		Fraccio fraccio = (Fraccio) selectorFraccions.getSelectedItem();
		if (fraccio.getDisponibilitat()>=places){
			valid = true;
		}
		
		return valid;
	}
	
	private void enviaModificacions(){
		
		// Credentials must be loaded first because obteReserva, obteVisita and enviaNovaReserva
		// all read nomUsuariClient.
		obtencioNomIPasswordClient();
		
		Reserva reserva = obteReserva();
		Visita visita = obteVisita(reserva);
		
		// enviar comanda per afegir la reserva
		enviaNovaReserva(reserva,visita);
	}
	
/**
 * Fills the booking from calSeleccionat, the hours of the selected fraction, the name and places
 * fields, the client user name and the Usuari's price.
 */
private Reserva obteReserva(){
		
		Reserva reserva = new Reserva();
		reserva.setData(calSeleccionat.getTime());
		
		Spinner spinnerFraccions = (Spinner) findViewById(R.id.fraccions);
		Fraccio fraccio = (Fraccio) spinnerFraccions.getSelectedItem();
		reserva.setHoraInici(fraccio.getHoraInici());
		reserva.setHoraFi(fraccio.getHoraFi());
		
		EditText etNom = (EditText) findViewById(R.id.nomClient);
		reserva.getPax().setNom(etNom.getText().toString());
		
		EditText etPax = (EditText) findViewById(R.id.pax);
		reserva.getPax().setPlaces(Integer.valueOf("0"+etPax.getText().toString()));
		reserva.getPax().setUsuari(nomUsuariClient);
		
		reserva.getPax().setPreu(usuariTerrat.getPreu());
		
		return reserva;
	}
	
	/**
	 * Links the booking to the terrace name and the visiting client's user name.
	 */
	private Visita obteVisita(Reserva reserva){
		Visita visita = new Visita();
		visita.setNomTerrat(usuariTerrat.getTerrat().getNom());
		visita.setNomUsuariVisitant(nomUsuariClient);
		visita.setReserva(reserva);
		
		return visita;
	}
	
	/**
	 * Gathers the slots of the clicked weekday from every rule whose date range covers
	 * calSeleccionat; with no such rule the list is empty.
	 */
	private ArrayList<FranjaHoraria> obtenirFrangesHoraries(){
		ArrayList<FranjaHoraria> frangesHoraries = new ArrayList<>();
		Date dataClicada = calSeleccionat.getTime();
		
		//per cada regla verifica si està dins del rang, si ho està s'ha de verificar que el dia que s'ha clicat
		//coincideix amb el que hi ha -si el seu seleccionat s'ha marcat com a true
		Iterator<ReglesHoraries> itrh = usuariTerrat.getReglesHoraries().iterator();
		while (itrh.hasNext()){
			ReglesHoraries rh = itrh.next();
			if (AjudesDeDates.aMenorIgualQueB(rh.getDataInici(), dataClicada) && AjudesDeDates.aMenorIgualQueB(dataClicada, rh.getDataFi())){
				TreeMap<String,DiaSetmana> arbreDiesSetmana = new TreeMap<String,DiaSetmana>();
				Iterator<DiaSetmana> itDS = rh.getDiesSetmana().iterator();
				while (itDS.hasNext()){
					DiaSetmana ds = itDS.next();
					System.out.println(ds+","+ds.getSeleccionat().isValorBoolea());
					arbreDiesSetmana.put(ds.getId().getDia().toString(), ds);
				}
				
				//DAY_OF_WEEK 1=SUNDAY, 2=MONDAY...; l'índex resultant comença pel dilluns (0)
				int diaSetmana = ((calSeleccionat.get(GregorianCalendar.DAY_OF_WEEK)+5)%7);
				String diaSetmanaData = DiaSetmana.DIES[diaSetmana];
				//si diferents regles indiquen el mateix dia tindrem repetides a frangesHoraries
				frangesHoraries.addAll(arbreDiesSetmana.get(diaSetmanaData).getFrangesHoraries());
				
			}
			
		}
		
		return frangesHoraries;
	}
	
	/**
	 * Cuts the slot into fractions of getTempsMax minutes, each ending one minute early so
	 * neighbours never share a minute. With slot 10:00–12:00 and 60 minutes it yields 10:00–10:59
	 * and 11:00–11:59. The cursor then equals the end, which is not before it, so 12:00–12:59 is
	 * added before the loop stops. The do-while always yields at least one fraction.
	 */
	private ArrayList<Fraccio> obtenirFraccions(FranjaHoraria franja){
		ArrayList<Fraccio> fraccions = new ArrayList<>();
		
		GregorianCalendar calInici = new GregorianCalendar();
		GregorianCalendar calFi = new GregorianCalendar();
		
		calInici.setTime(franja.getHoraInici());
		calFi.setTime(franja.getHoraFi());
		
		do{		
			Fraccio fr = new Fraccio();
			fr.setHoraInici(new Time(calInici.getTime().getTime()));
			calInici.add(Calendar.MINUTE, usuariTerrat.getTempsMax()-1);
			fr.setHoraFi(new Time(calInici.getTime().getTime()));
			fr.setDisponibilitat(obteDisponibilitat(usuariTerrat.getAforamentMax(),fr.getHoraInici(),fr.getHoraFi()));
			fraccions.add(fr);
			calInici.add(Calendar.MINUTE, 1);
		} while(!calFi.before(calInici));
		
		return fraccions;
	}
	
	/**
	 * Starts from the capacity and subtracts the places of each booking on the selected date whose
	 * start time falls within inici and fi inclusive; capacity 20 with bookings of 4 at 10:15 and
	 * 3 at 10:30 gives 13 for 10:00–10:59.
	 */
	private int obteDisponibilitat(int aforamentMax, Time inici, Time fi){
		int disponibilitat = aforamentMax;
		// A null booking list is replaced on the shared usuariTerrat itself, so later calls find
		// an empty list.
		if (usuariTerrat.getReserves()==null){
			usuariTerrat.setReserves(new ArrayList<Reserva>());
		}
		Iterator<Reserva> itres = usuariTerrat.getReserves().iterator();
		while (itres.hasNext()){
			Reserva reserva = itres.next();
			//data serà el calendari data
			if (AjudesDeDates.aIgualQueB(reserva.getData(),calSeleccionat.getTime())){
				if (inici.getTime()<=reserva.getHoraInici().getTime() && reserva.getHoraInici().getTime()<=fi.getTime()){
					disponibilitat = disponibilitat - reserva.getPax().getPlaces();
				}
			}
		}
		
		
		return disponibilitat;
	}
	
	protected void enllacarServei(){
    	// Binds again only when the first bind failed: a binding still waiting for, or that lost,
    	// its service gets onServiceConnected later, so the send below can still be skipped.
    	if (!enllaçat){
 
    		// The reply Messenger is created only on connection; its Handler uses the looper of
    		// the thread running onServiceConnected, which for a bound service is the main thread,
    		// so replies may touch views.
    		connexioServeiTerrats = new ServiceConnection(){
    		    @Override
    		    public void onServiceConnected(ComponentName className,IBinder service) {
    		    		servidorTerrats = new Messenger(service);
           		    	missatgerServeiTerrats = new Messenger(new EscoltaServeiTerrats());
    	    			serveiEnganxat = true;
    		    }

    		    @Override
    		    public void onServiceDisconnected(ComponentName componentName) {
    		        serveiEnganxat=false;
    		    }
    		};

    		   //connect to service
    		Intent intent = new Intent(this, ConnexioTerratsServei.class);
    		// bindService returns false when the bind cannot start, and enllaçat then keeps the
    		// next call to enllacarServei trying again.
    		enllaçat = bindService(intent, connexioServeiTerrats, Context.BIND_AUTO_CREATE);
    	}
    }
	
	protected void enviaNovaReserva(Reserva reserva,Visita visita){
		NovaReserva novaReserva = new NovaReserva();
		
		// The lock version is the one carried by usuariTerrat as it was received in the intent.
		novaReserva.setNomUsuariTerrat(usuariTerrat.getNomUsuari());
		novaReserva.setVersioOptimisticLock(usuariTerrat.getVersioOptimisticLock());
		novaReserva.setNomUsuariClient(nomUsuariClient);
		novaReserva.setContrassenyaClient(passwordClient);
		
		novaReserva.setReserva(reserva);
		novaReserva.setVisita(visita);
		novaReserva.setEmissio();
		
		// The progress bar is shown before checking the connection; if the service is not
		// connected no message is sent, the bar is hidden and the user is asked to retry.
		showProgress(true);
		
		enllacarServei();
		
		if (enllaçat && serveiEnganxat){
		    // The command travels as a Serializable under the key "Comanda" with what set to
		    // ENVIAR_COMANDA, and replyTo sends the answer to EscoltaServeiTerrats.
		    Bundle b = new Bundle();
		    b.putSerializable("Comanda", novaReserva);
		    Message msg = new Message();
		    msg.replyTo=missatgerServeiTerrats;
		    msg.setData(b);
		    msg.what = ConnexioTerratsServei.ENVIAR_COMANDA;
		    try {
				servidorTerrats.send(msg);
			} catch (RemoteException e) {
				notificarUsuari("Error enviant al servei terrats");
			}
		} else {
			showProgress(false);
			notificarUsuari("El servei no està enganxat, torna-ho a provar!");
		}
	}
	
	/**
	 * Handles replies to ENVIAR_COMANDA. It hides the progress bar and reads the returned command
	 * from "Comanda". On success it disables the button, sets result 77 and finishes. On failure
	 * it shows the exception message and leaves the activity open. Any other what value is passed
	 * on to Handler.
	 */
	class EscoltaServeiTerrats extends Handler{

        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case ConnexioTerratsServei.ENVIAR_COMANDA:
                    System.out.println("Reserves: ha rebut missatge");
                    showProgress(false);
                    Comanda comanda = (Comanda) msg.getData().getSerializable("Comanda");
                    
                    //retorna la comanda NovaReserva, però no la fem servir
                    if (comanda instanceof NovaReserva){
	                    if (comanda.isResultat()){
	                    	//el botó reservar es desactiva
	                    	Button butoReservar = (Button) findViewById(R.id.butoReservar);
                            butoReservar.setEnabled(false);
	                    	notificarUsuari("Nova reserva afegida!");
                            setResult(77);
                            finish();
	                    } else {
	                		notificarUsuari("Reserves: "+comanda.getExcepcio().getMessage());
	                		System.out.println(comanda.getExcepcio().getCause());
	                	}
                    } else {
                    	notificarUsuari("S'esperava la comanda NovaReserva");
                    }
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }
	
	/**
	 * GONE rather than INVISIBLE, so the hidden bar takes no layout space.
	 */
	private void showProgress(boolean show) {
		ProgressBar progress = (ProgressBar) findViewById(R.id.progress_reserves);
		if (show) {
            progress.setVisibility(View.VISIBLE);
        } else {
            progress.setVisibility(View.GONE);
        }
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		// Pairs with the bind in onCreate, which a stop and restart does not repeat, so the
		// binding is kept until the activity is destroyed.
		unbindService(connexioServeiTerrats);
		// Reset so that the flags describe no binding once the connection is released.
		enllaçat = false;
		serveiEnganxat = false;
	}
}
