package cat.tactictic.terrats;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import cat.tactictic.servidorTerrats.persistencia.entitats.Visita;
import cat.tactictic.terrats.ajudes.AjudesDeDates;
import cat.tactictic.terrats.widgets.Calendari;
import cat.tactictic.terrats.widgets.CalendariListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;

/**
 * Fragment de la pestanya 4 de l'usuari: mostra les visites en un calendari
 * i permet consultar-ne els detalls i pagar-les.
 */

public class FragmentSusuariTab4 extends Fragment{

	// codi de petició per al pagament d'una visita
	final static int PAGAR_VISITA = 333;
	
	private boolean estaCreat = false;
	// dades de la pestanya (llista de visites)
	private FragmentDadesTab4 dades;

	// vista arrel del fragment
	private View contenidorVistaFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup contenidor, Bundle SavedInstanceState) {
    	  // setVista() below reads dades, so setVista(FragmentDadesTab4) must be called before the
    	  // fragment's view is created or prepararPestanyaVisites fails on a null dades.
    	  contenidorVistaFragment = inflater.inflate(R.layout.fragment_susuari_tab4, contenidor, false);
        setVista();
        // Set only after the view is inflated and the calendar prepared, so isEstaCreat()
        // returning true means contenidorVistaFragment and its listeners exist.
        estaCreat = true;
        return contenidorVistaFragment;
    }
    
    /**
     * assigna les dades que mostrarà la pestanya
     * @param dades
     */
    public void setVista(FragmentDadesTab4 dades) {
    	this.dades = dades;
    }
   
    /**
     * prepara les vistes un cop s'ha generat el contenidorVistaFragment
     */
     private void setVista() {
    	prepararPestanyaVisites();
    }  
  
    /**
     * retorna les dades de la pestanya
     * @return
     */
    public FragmentDadesTab4 getVista() {
    	return this.dades;
    }
    
    /**
     * mètode que a partir de la llista de visites ja rebuda
     * les posa al calendari
     */
	private void prepararPestanyaVisites() {
		// recuperam calendari_visites
		Calendari vistaCalendariVisites = (Calendari) contenidorVistaFragment.findViewById(R.id.calendariVisites);
		// mirar si hi ha visites en una llista
		if (dades.getVisites() != null) {
			// si n'hi ha, posem colors a les dates amb visites
			colorejarCalendariVisites(vistaCalendariVisites);	
		}
		// Posem el clicklistener a cada dia; si el dia té visites en mostrarem els detalls
		vistaCalendariVisites.setOnClickDia(new CalendariListener() {

			@Override
			public void execute(GregorianCalendar calDia) {
				
				// Always returns a list, empty when there are no visits or none on that day, so
				// the size check below never sees null.
				ArrayList<Visita> visites = obtenirVisitesPerDia(calDia);
				
				// comprovem si el dia té visites o no
				if (visites.size() == 0) {
					// si no en té, avisem amb un toast
					enviaUnToast("Aquest dia no tens visites!");
				} else {
					// si en té, mostrem el formulari
					mostrarVisitesAlFormulari(visites);
				}
			}
			
		});
	}
	
    /**
     * mètode que marca en verd al calendari els dies amb visites
     * @param calWidget
     */
	private void colorejarCalendariVisites(Calendari calWidget) {
		Iterator<Visita> itvis = this.dades.getVisites().iterator();
		while (itvis.hasNext()) {
			Visita visita = itvis.next();
			// The same date is passed as start and end so only the single day of each reservation
			// is coloured; several visits on one day just repaint it.
			calWidget.posarColorsDates(visita.getReserva().getData(), visita.getReserva().getData(), 0, Color.GREEN);
		}
	}
	
	/**
	 * mètode que a partir d'un dia en el calendari retorna les visites que té l'usuari
	 * @param calDia
	 * @return
	 */
	private ArrayList<Visita> obtenirVisitesPerDia(GregorianCalendar calDia) {
		ArrayList<Visita> visites = new ArrayList<>();
		if (this.dades.getVisites()!= null) {
			
			Iterator<Visita> itvis = this.dades.getVisites().iterator();
			while (itvis.hasNext()) {
				Visita visita = itvis.next();
				
				// The clicked date only depends on calDia, so it is the same on every pass of the
				// loop; matching is left to AjudesDeDates.aIgualQueB.
				Date dataClicada = calDia.getTime();
				if (AjudesDeDates.aIgualQueB(dataClicada,visita.getReserva().getData())) {
					visites.add(visita);
				}
				
			}
			
		}
		return visites;	
	}
	
    /**
     * mètode que mostra el formulari de visites amb un selector
     * i carrega les dades de la primera visita
     */
	private void mostrarVisitesAlFormulari(ArrayList<Visita> visites) {
		// primer fem que el layout sigui visible
		((LinearLayout) this.contenidorVistaFragment.findViewById(R.id.formulariVisita)).setVisibility(View.VISIBLE);
		
		Spinner llistaVisites = (Spinner) contenidorVistaFragment.findViewById(R.id.visitaSelector);
		// assignem l'arraylist de visites a un adaptador per al spinner
		ArrayAdapter<Visita> adaptadorVisites = new ArrayAdapter<Visita>(contenidorVistaFragment.getContext(), R.layout.casella_text);
		// The spinner shows each Visita through its toString(), since the adapter holds the
		// objects themselves.
		adaptadorVisites.addAll(visites);
		llistaVisites.setAdapter(adaptadorVisites);
		
		// Assignar les dades del primer objecte visita
		mostraTextosFormulariVisites(visites.get(0));
		
		// configurar el botó "d'acord" per amagar el formulari
		Button dacord = (Button) this.contenidorVistaFragment.findViewById(R.id.visitaDacord);
		dacord.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				((LinearLayout) FragmentSusuariTab4.this.contenidorVistaFragment.findViewById(R.id.formulariVisita)).setVisibility(View.GONE);
			}
		});
		
		// configurar el botó "pagar"
		Button visitaPagar = (Button) this.contenidorVistaFragment.findViewById(R.id.visitaPagar);
		// This empty listener is replaced in mostraTextosFormulariVisites whenever the button is
		// shown for an unpaid, paying visit.
		visitaPagar.setOnClickListener(new View.OnClickListener()  {
			@Override
			public void onClick(View v) {
			}	
		});
		
		// quan es canvia l'element del spinner es mostren les dades de la visita seleccionada
		llistaVisites.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> v, View view, int pos,long id) {
				// recuperam l'element seleccionat
				Visita visita = (Visita) v.getSelectedItem();
				// Selecting an item refreshes every field and the pay button for that visit; the
				// spinner also fires this for its initial selection.
				mostraTextosFormulariVisites(visita);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
	
		});
	}
	
	/**
	 * mètode que omple els textos del formulari amb les dades de la visita
	 * i configura el botó de pagar
	 * @param visita
	 */
	private void mostraTextosFormulariVisites(final Visita visita) {
		// recuperem els camps de text del formulari
		EditText nomTerrat = (EditText) contenidorVistaFragment.findViewById(R.id.etVisitaNomTerrat);
		EditText data = (EditText) contenidorVistaFragment.findViewById(R.id.etVisitaData);
		EditText horari = (EditText) contenidorVistaFragment.findViewById(R.id.etHoraIniciIFi);
		EditText nomReferencia = (EditText) contenidorVistaFragment.findViewById(R.id.etVisitaNomReferencia);
		EditText places = (EditText) contenidorVistaFragment.findViewById(R.id.etVisitaPlaces);
		EditText preuTotal = (EditText) contenidorVistaFragment.findViewById(R.id.etVisitaPreuTotal);
				
		nomTerrat.setText(visita.getNomTerrat());
		// Formats the reservation date as day/month/year, e.g. 05/03/2021.
		data.setText(String.format("%1$td/%1$tm/%1$tY",visita.getReserva().getData()));
		// Both hours are shown as HH:MM, e.g. "10:00 a 12:30".
		horari.setText(String.format("%1$tR a %2$tR",visita.getReserva().getHoraInici(),visita.getReserva().getHoraFi()));
		nomReferencia.setText(visita.getReserva().getPax().getNom());
		places.setText(String.valueOf(visita.getReserva().getPax().getPlaces()));
		// preu total = places * preu
		preuTotal.setText(String.format("%1.2f\u20ac",visita.getReserva().getPax().getPlaces()*visita.getReserva().getPax().getPreu()));
			
		// Configurar el botó de pagar: s'amaga si la visita està pagada o és gratuïta
		Button visitaPagar = (Button) this.contenidorVistaFragment.findViewById(R.id.visitaPagar);
		// A paid visit hides the button before the price is checked, so a paid free visit and a
		// paid charged visit look the same.
		if (visita.getReserva().getPagat()) {
			visitaPagar.setVisibility(View.GONE);
		} else if (visita.getReserva().getPax().getPreu() == 0.0f) {
			visitaPagar.setVisibility(View.GONE);
		} else {
			visitaPagar.setVisibility(View.VISIBLE);
			
			// configurem el listener
			visitaPagar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent (getActivity(), PagamentTarjeta.class);
					i.putExtra("UsuariVisita", visita.getNomUsuariVisitant());
					// The date is sent as its millisecond timestamp in text form; setPagat reads
					// the same "TimeStamp" extra back as a Long.
					i.putExtra("TimeStamp", new Long(visita.getReserva().getData().getTime()).toString());
					// The amount is places times unit price, e.g. 3 places at 12.50 gives 37.5,
					// the same total shown in the price field.
					i.putExtra("Preu", visita.getReserva().getPax().getPreu()*visita.getReserva().getPax().getPlaces());
					startActivityForResult(i, PAGAR_VISITA);
				}
			});
			
		}
	}
	
	/**
	 * metode que mostra per pantalla un avís curt
	 */
	private void enviaUnToast(String missatge) {
		Toast.makeText(contenidorVistaFragment.getContext(), missatge, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * mètode que marca com a pagada la visita seleccionada
	 */
	private void setPagat(Intent data) {
		Button visitaPagar = (Button) this.contenidorVistaFragment.findViewById(R.id.visitaPagar);
		visitaPagar.setVisibility(View.GONE);
		
		// Parsing throws if the result intent lacks the "TimeStamp" extra or it is not a number.
		Date timeStamp = new Date(new Long(data.getStringExtra("TimeStamp")));
		
		Spinner llistaVisites = (Spinner) contenidorVistaFragment.findViewById(R.id.visitaSelector);
		// The visit marked as paid is the one selected in the spinner when the result arrives, not
		// one looked up by the returned timestamp.
		Visita visita = (Visita)llistaVisites.getSelectedItem();
		visita.getReserva().setPagat(true);	
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only a successful result of this fragment's own payment request marks the visit paid;
		// cancellations leave the button as it was.
		if (requestCode == PAGAR_VISITA  && resultCode == Activity.RESULT_OK) {
			setPagat(data);
		}
	}
	
	/**
	 * mètode que retorna si el fragment ja està creat
	 */
	public boolean isEstaCreat() {
		return this.estaCreat;
	}
	
	/**
	 * mètode que posa el fragment com a creat o no
	 */
	public void setEstaCreat(boolean estaCreat) {
		this.estaCreat = estaCreat;
	}

}
