/*
 * Shows a reservation calendar and lets the user edit the schedule rules that mark which days can
 * be booked. A shared FragmentDadesTab3 holds the reservation list, the rule list and the user
 * name, and every method here reads it. When the view is built visible, the calendar is painted:
 * green for reservation dates, and light grey for each day inside a rule's date range whose
 * weekday the rule selects. Tapping a day lists that day's reservations in a form with a spinner.
 * Long-pressing a day loads the rules that cover it, or one new rule, into a rules widget. The
 * apply button merges the widget's rules back into the shared list and repaints.
 * setVista(FragmentDadesTab3) must be called before the view is created visible, because building
 * the content reads the data straight away.
 */
package cat.tactictic.terrats;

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
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import cat.tactictic.servidorTerrats.persistencia.BooleanObservable;
import cat.tactictic.servidorTerrats.persistencia.entitats.DiaSetmana;
import cat.tactictic.servidorTerrats.persistencia.entitats.ReglaHorariaClauPrimaria;
import cat.tactictic.servidorTerrats.persistencia.entitats.ReglesHoraries;
import cat.tactictic.servidorTerrats.persistencia.entitats.Reserva;
import cat.tactictic.terrats.ajudes.AjudesDeDates;
import cat.tactictic.terrats.widgets.Calendari;
import cat.tactictic.terrats.widgets.CalendariListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.TreeMap;

public class FragmentSusuariTab3 extends Fragment {

    /**
     * Requested visibility, kept only while no view exists. onCreateView applies it and uses it to
     * decide whether to build the calendar and listeners.
     */
    private boolean visibilitat;
    /**
     * Inflated root layout. It stays null until onCreateView, and setVisibility uses that null to
     * choose between storing the flag and changing the view.
     */
    private View contenidorVistaFragment;
    /**
     * Shared data holder. Null reservation or rule lists are replaced here with empty lists, and
     * arreglarReglesAntigues adds and removes rules in its rule list.
     */
    private FragmentDadesTab3 dades;
    /**
     * Only onCreateView sets this to true by itself. The public setter lets the owner change it.
     */
    private boolean estaCreat; // Aixo es per saber si hem cridat el creaListeners o no

    public FragmentSusuariTab3() {
        // Required empty public constructor
        visibilitat=false;
        estaCreat=false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        contenidorVistaFragment = inflater.inflate(R.layout.fragment_susuari_tab3, container, false);
        // contenidorVistaFragment is no longer null at this point, so this call takes the branch
        // that shows or hides the fragmentTab3 layout.
        setVisibility(visibilitat);
        // Content and listeners are built only when the fragment is visible at creation. Nothing
        // in this method builds them later, so a fragment created hidden keeps estaCreat false.
        if(visibilitat){
            setVista();
            creaListeners();
            estaCreat=true;
        }

        return contenidorVistaFragment;
    }

    /**
     * Before inflation this only records the wish. After inflation it changes the layout directly
     * and leaves visibilitat as it was, so the field no longer tracks what is shown.
     */
    public void setVisibility(boolean visible){
        if (contenidorVistaFragment==null){
            visibilitat=visible;
        }else{
            LinearLayout linearLayoutImatges = (LinearLayout) contenidorVistaFragment.findViewById(R.id.fragmentTab3);
            if (visible){
                linearLayoutImatges.setVisibility(View.VISIBLE);
            }else{
                // GONE rather than INVISIBLE, so the hidden tab takes no space in its parent.
                linearLayoutImatges.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Public overload that stores the data holder. The no-argument private setVista is the one
     * that builds the calendar from it.
     */
    public void setVista(FragmentDadesTab3 dades){
        this.dades = dades;
    }
    private void setVista(){
        // colorejarCalendariReserves iterates the rule list without a null check, so a missing
        // list is replaced with an empty one first.
        if(dades.getReglesHoraries()==null){
            dades.setReglesHoraries(new ArrayList<ReglesHoraries>());
        }
        Calendari vistaCalendariReserves = (Calendari) contenidorVistaFragment.findViewById(R.id.calendariReserves);
        colorejarCalendariReserves(vistaCalendariReserves);
    }

    public FragmentDadesTab3 getVista(){
        return dades;
    }

    /**
     * Paints in two passes. Reservation dates go into the fourth colour argument of
     * posarColorsDates. Rule days go into the third argument, with 0 in the other slot each time.
     */
    protected void colorejarCalendariReserves(Calendari cal){
        System.out.println("Entra colorejar calendari");
        // A missing reservation list becomes an empty one. Later taps then find a list and simply
        // match nothing.
        if (dades.getReserves()==null){
            dades.setReserves(new ArrayList<Reserva>());
        }
        Iterator<Reserva> itR = dades.getReserves().iterator();
        while(itR.hasNext()){
            Reserva reserva = itR.next();

            // Passing the same date as start and end paints a single day.
            cal.posarColorsDates(reserva.getData(),reserva.getData(),0, Color.GREEN);
        }

        // Obtenir informacio sobre les reserves que pot fer
        Iterator<ReglesHoraries> regles = dades.getReglesHoraries().iterator();
        int nregla=0;
        while (regles.hasNext()){
            ReglesHoraries regla = regles.next();
            // calInici works as a moving cursor that the loop below advances one day at a time.
            // calFi is the fixed upper bound. Both keep the time of day of the rule's dates.
            GregorianCalendar calInici = (GregorianCalendar) GregorianCalendar.getInstance();
            calInici.setTime(regla.getDataInici());
            GregorianCalendar calFi = (GregorianCalendar) GregorianCalendar.getInstance();
            calFi.setTime(regla.getDataFi());
            nregla++;
            System.out.println("nregla "+nregla);
            System.out.println("Dates "+regla.getDataInici()+","+regla.getDataFi());
            // Maps each weekday name to its DiaSetmana, so each date in the range needs one lookup
            // instead of a scan. A duplicate name keeps the last entry.
            TreeMap<String,DiaSetmana> arbreDiesSetmana = new TreeMap<String,DiaSetmana>();

            // Arbre dels dies de la setmana de la regla, indexat pel nom del dia
            Iterator<DiaSetmana> itDS = regla.getDiesSetmana().iterator();
            while (itDS.hasNext()){
                DiaSetmana ds = itDS.next();
                arbreDiesSetmana.put(ds.getId().getDia().toString(),ds);
            }
            // A do-while runs the body at least once, so the start date is always checked, even
            // when the end is before the start. The loop continues while calInici is not after
            // calFi, and that comparison includes the time of day. Example: start Monday 10:00,
            // end Wednesday 09:00. Monday and Tuesday are painted, then the cursor reaches
            // Wednesday 10:00, which is after the end, so the loop stops.
            do{
                // Accedisc al arbre per saber si esta sel.leccionat
                int diaSetmana = (calInici.get(Calendar.DAY_OF_WEEK) +5)%7;
                String diaSetmanaData = DiaSetmana.DIES[diaSetmana];

                // Every rule must hold an entry for each weekday name that can come up here. A
                // missing one makes get return null, and the call on it then fails.
                if(arbreDiesSetmana.get(diaSetmanaData).getSeleccionat().isValorBoolea()) {
                    cal.posarColorsDates(calInici.getTime(), calInici.getTime(), Color.LTGRAY,0);
                }

                // Adding to DATE rolls over month and year ends.
                calInici.add(GregorianCalendar.DATE,1);

            }while(!calFi.before(calInici));

        }
    }

    /**
     * Returns the reservations whose timestamp falls on the clicked calendar day. It gives an
     * empty list, never null, when there are none or the list is missing.
     */
    private ArrayList<Reserva> obteReserves(GregorianCalendar calDia) {

        ArrayList<Reserva> reserves = new ArrayList<>();

        if(dades.getReserves()!=null) {

            // Both calendars start at the current instant. The set calls below overwrite the date
            // and time fields.
            GregorianCalendar diaInici = new GregorianCalendar();
            GregorianCalendar diaFi = new GregorianCalendar();

            // The day window runs from 00:00:00.000 to 23:59:59.999 in the default time zone, so
            // a reservation at any time of the clicked day falls inside it.
            diaInici.set(calDia.get(GregorianCalendar.YEAR), calDia.get(GregorianCalendar.MONTH), calDia.get(GregorianCalendar.DAY_OF_MONTH), 0, 0, 0);
            // The six-argument set leaves MILLISECOND as it was, the current time's millisecond,
            // so it is cleared explicitly to make the window start exactly at midnight.
            diaInici.set(Calendar.MILLISECOND, 0);
            diaFi.set(calDia.get(GregorianCalendar.YEAR), calDia.get(GregorianCalendar.MONTH), calDia.get(GregorianCalendar.DAY_OF_MONTH), 23, 59, 59);
            diaFi.set(Calendar.MILLISECOND, 999);

            Iterator<Reserva> itres = dades.getReserves().iterator();
            while (itres.hasNext()) {
                Reserva reserva = itres.next();
                // Both bounds are inclusive and compared as epoch milliseconds. Example: a
                // reservation at 18:30 on the clicked day lies between 00:00:00.000 and
                // 23:59:59.999, so it is kept.
                if (diaInici.getTime().getTime() <= reserva.getData().getTime() && reserva.getData().getTime() <= diaFi.getTime().getTime()) {
                    reserves.add(reserva);
                }
            }
        }
        return reserves;
    }

    /**
     * Fills the shared reservation form from one reservation. The spinner calls it again each time
     * the user picks a different entry.
     */
    private void carregarFormulariReserves(Reserva reserva) {
        EditText etData = (EditText) contenidorVistaFragment.findViewById(R.id.etReservaData);
        EditText etReferencia = (EditText) contenidorVistaFragment.findViewById(R.id.etReservaNomReferencia);
        EditText etHorari = (EditText) contenidorVistaFragment.findViewById(R.id.etReservaHoraIniciIFi);
        EditText etPlaces = (EditText) contenidorVistaFragment.findViewById(R.id.etReservaPlaces);
        EditText etPreuTotal = (EditText) contenidorVistaFragment.findViewById(R.id.etReservaPreuTotal);
        TextView tReservaPagada = (TextView) contenidorVistaFragment.findViewById(R.id.reservaPagada);

        // The same argument is used three times, giving day/month/four-digit year, with day and
        // month zero-padded to two digits.
        etData.setText(String.format("%1$td/%1$tm/%1$tY",reserva.getData()));
        etReferencia.setText(reserva.getPax().getNom());
        // %tR is the 24-hour HH:MM form, so the field reads like "09:00 a 13:30".
        etHorari.setText(String.format("%1$tR a %2$tR",reserva.getHoraInici(),reserva.getHoraFi()));
        etPlaces.setText(String.valueOf(reserva.getPax().getPlaces()));
        // Total is places times price per place, with two decimals and a euro sign. Example: 3 ×
        // 12.5 gives "37.50€". The decimal separator follows the default locale, so some locales
        // show "37,50€".
        etPreuTotal.setText(String.format("%1.2f€",reserva.getPax().getPlaces()*reserva.getPax().getPreu()));
        // Both branches are needed because the form is reused. Without the GONE branch, the paid
        // label from an earlier paid reservation would stay visible.
        if(reserva.getPagat()){
            tReservaPagada.setVisibility(View.VISIBLE);
        }else{
            tReservaPagada.setVisibility(View.GONE);
        }

    }

    /**
     * Attaches the handlers for tapping a day, long-pressing a day, cancelling the rules editor
     * and applying it. It needs the inflated view and is meant to run once, which estaCreat
     * records.
     */
    private void creaListeners(){
        final Calendari vistaCalendariReserves = (Calendari) contenidorVistaFragment.findViewById(R.id.calendariReserves);

        vistaCalendariReserves.setOnClickDia(new CalendariListener() {
            @Override
            public void execute(GregorianCalendar calDia) {
                ArrayList<Reserva> reserves = obteReserves(calDia);
                // With no reservations, only a toast appears. A form already open from an earlier
                // day stays as it was.
                if(reserves.size()==0){
                    enviaUnToast("No tens reserves per aquest dia");
                }else{
                    LinearLayout formulari = (LinearLayout) contenidorVistaFragment.findViewById(R.id.formulariReserva);
                    formulari.setVisibility(View.VISIBLE);
                    Spinner selectorReserves = (Spinner) contenidorVistaFragment.findViewById(R.id.reservaSelector);
                    // ArrayAdapter shows each Reserva through its toString() in the casella_text
                    // layout.
                    ArrayAdapter<Reserva> adaptadorReserva = new ArrayAdapter<>(getContext(), R.layout.casella_text);
                    adaptadorReserva.addAll(reserves);
                    selectorReserves.setAdapter(adaptadorReserva);
                    // The first reservation is loaded straight away, so the form never shows data
                    // from a previously tapped day.
                    carregarFormulariReserves(reserves.get(0));
                    Button dacord = (Button) contenidorVistaFragment.findViewById(R.id.reservaDacord);
                    // setOnClickListener replaces any earlier listener, so repeated taps do not
                    // stack handlers.
                    dacord.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((LinearLayout) contenidorVistaFragment.findViewById(R.id.formulariReserva)).setVisibility(View.GONE);
                        }
                    });

                    selectorReserves.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            // getSelectedItem returns the adapter element, which is always a
                            // Reserva because only reservations were added.
                            carregarFormulariReserves((Reserva) parent.getSelectedItem());
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                            // No cal fer res
                        }
                    });
                }
            }
        });

        vistaCalendariReserves.setOnLongClickDia(new CalendariListener() {
            @Override
            public void execute(GregorianCalendar calDia) {
                // This counts every stored rule, not only the matching ones. The total plus one is
                // passed to the widget below.
                int numRegles=0;
                final cat.tactictic.terrats.widgets.ReglesHoraries vistaRegles = (cat.tactictic.terrats.widgets.ReglesHoraries) contenidorVistaFragment.findViewById(R.id.reglesHorariesSusuari);
                LinearLayout contenidorReglesHoraries = (LinearLayout) contenidorVistaFragment.findViewById(R.id.contenidorReglesHoraries);
                contenidorReglesHoraries.setVisibility(View.VISIBLE);
                LinearLayout contenidorButonsRegles = (LinearLayout) contenidorVistaFragment.findViewById(R.id.butonsMostrarReglesHoraries);
                contenidorButonsRegles.setVisibility(View.VISIBLE);


                // The widget keeps the long-pressed date. arreglarReglesAntigues reads it back
                // later to find which stored rules the edit replaces.
                vistaRegles.setDataReferencia(calDia.getTime());

                // Hem buscar la regla corresponent al dia aixi com evitar que tots els formularis es plenin amb la mateixa informacio

                vistaRegles.ferClear();

                ArrayList<ReglesHoraries> llistaReglesSeleccionades = new ArrayList<>();
                Iterator<ReglesHoraries> itRh = dades.getReglesHoraries().iterator();
                while (itRh.hasNext()){
                    numRegles++;
                    ReglesHoraries rh = itRh.next();
                    Date dataClicada = calDia.getTime();
                    // A rule is considered only when both date checks against its start and end
                    // pass for the clicked date.
                    if(AjudesDeDates.aMenorIgualQueB(rh.getDataInici(), dataClicada) &&
                            AjudesDeDates.aMenorIgualQueB(dataClicada, rh.getDataFi())){

                        // && binds tighter than ||, so each line is one complete test of weekday
                        // name, selected flag and matching DAY_OF_WEEK. The break adds a rule at
                        // most once, even if several of its entries match.
                        for(int i=0; i<rh.getDiesSetmana().size(); i++){
                            if(rh.getDiesSetmana().get(i).getId().getDia().toString().equals("Dilluns") && rh.getDiesSetmana().get(i).getSeleccionat().isValorBoolea() && calDia.get(Calendar.DAY_OF_WEEK)==Calendar.MONDAY ||
                                    rh.getDiesSetmana().get(i).getId().getDia().toString().equals("Dimarts") && rh.getDiesSetmana().get(i).getSeleccionat().isValorBoolea()  && calDia.get(Calendar.DAY_OF_WEEK)==Calendar.TUESDAY ||
                                    rh.getDiesSetmana().get(i).getId().getDia().toString().equals("Dimecres") && rh.getDiesSetmana().get(i).getSeleccionat().isValorBoolea() && calDia.get(Calendar.DAY_OF_WEEK)==Calendar.WEDNESDAY ||
                                    rh.getDiesSetmana().get(i).getId().getDia().toString().equals("Dijous") && rh.getDiesSetmana().get(i).getSeleccionat().isValorBoolea() && calDia.get(Calendar.DAY_OF_WEEK)==Calendar.THURSDAY ||
                                    rh.getDiesSetmana().get(i).getId().getDia().toString().equals("Divendres") && rh.getDiesSetmana().get(i).getSeleccionat().isValorBoolea() && calDia.get(Calendar.DAY_OF_WEEK)==Calendar.FRIDAY ||
                                    rh.getDiesSetmana().get(i).getId().getDia().toString().equals("Dissabte") && rh.getDiesSetmana().get(i).getSeleccionat().isValorBoolea()&& calDia.get(Calendar.DAY_OF_WEEK)==Calendar.SATURDAY ||
                                    rh.getDiesSetmana().get(i).getId().getDia().toString().equals("Diumenge") && rh.getDiesSetmana().get(i).getSeleccionat().isValorBoolea()&& calDia.get(Calendar.DAY_OF_WEEK)==Calendar.SUNDAY) {
                                llistaReglesSeleccionades.add(rh);
                                break;
                            }
                        }
                    }
                }

                // Si no hi ha cap regla, creo una regla nova mínimament informada
                if(llistaReglesSeleccionades.size()==0){
                    ReglesHoraries rh = new ReglesHoraries();
                    ReglaHorariaClauPrimaria rhid = new ReglaHorariaClauPrimaria();
                    rhid.setNomUsuari(dades.getNomUsuari());
                    // The new rule gets the next number after the last stored rule, keyed by the
                    // current user.
                    rhid.setNumRegla(obtencioNumeroReglaMesAlta());
                    rh.setId(rhid);
                    rh.setDataInici(new Date(calDia.getTime().getTime()));
                    rh.setDataFi(new Date(calDia.getTime().getTime()));
                    // With an empty weekday list, arreglarReglesAntigues treats this rule as
                    // empty. It is not stored unless the widget gives it a selected day.
                    rh.setDiesSetmana(new ArrayList<DiaSetmana>());
                    llistaReglesSeleccionades.add(rh);
                }




                // The widget receives the matching rules (or the one new rule), the user name, and
                // the total stored-rule count plus one.
                vistaRegles.setObservadorLlistaReglesHoraries(llistaReglesSeleccionades, dades.getNomUsuari(),++numRegles);
            }
        });

        Button reglesCancelar = (Button) contenidorVistaFragment.findViewById(R.id.reglesCancelar);
        // Cancelling hides the editor panels and clears the widget without touching the stored
        // rules.
        reglesCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cat.tactictic.terrats.widgets.ReglesHoraries vistaRegles = (cat.tactictic.terrats.widgets.ReglesHoraries) contenidorVistaFragment.findViewById(R.id.reglesHorariesSusuari);
                LinearLayout contenidorReglesHoraries = (LinearLayout) contenidorVistaFragment.findViewById(R.id.contenidorReglesHoraries);
                contenidorReglesHoraries.setVisibility(View.GONE);
                LinearLayout contenidorButonsRegles = (LinearLayout) contenidorVistaFragment.findViewById(R.id.butonsMostrarReglesHoraries);
                contenidorButonsRegles.setVisibility(View.GONE);

                vistaRegles.ferClear();
                }
        });


        // Arreglam primer les regles antigues amb les noves (mirar funcio) i colorejem el calendari
        Button reglesAfegirAlCalendari = (Button) contenidorVistaFragment.findViewById(R.id.reglesColorejar);
        // The merge runs before the calendar is repainted, so the colours reflect the merged rule
        // list. The repaint also redraws the reservation dates.
        reglesAfegirAlCalendari.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LinearLayout contenidorReglesHoraries = (LinearLayout) contenidorVistaFragment.findViewById(R.id.contenidorReglesHoraries);
                contenidorReglesHoraries.setVisibility(View.GONE);
                LinearLayout contenidorButonsMostrarRegles = (LinearLayout) contenidorVistaFragment.findViewById(R.id.butonsMostrarReglesHoraries);
                contenidorButonsMostrarRegles.setVisibility(View.GONE);
                arreglarReglesAntigues();
                Calendari calReserves = (Calendari) contenidorVistaFragment.findViewById(R.id.calendariReserves);
                calReserves.esborrarRegles();
                colorejarCalendariReserves(calReserves);
            }
        });

        // Shows the first rule in the widget and its third weekday entry. This needs at least one
        // rule holding at least three weekday entries.
        reglesCancelar.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                cat.tactictic.terrats.widgets.ReglesHoraries vistaRegles = (cat.tactictic.terrats.widgets.ReglesHoraries) contenidorVistaFragment.findViewById(R.id.reglesHorariesSusuari);
                Toast.makeText(getContext(), vistaRegles.getReglesHoraries().get(0).toString(), Toast.LENGTH_SHORT).show();
                Toast.makeText(getContext(), vistaRegles.getReglesHoraries().get(0).getDiesSetmana().get(2).toString(), Toast.LENGTH_SHORT).show();
                return true;
            }
        });
    }

    /**
     * Returns 1 for an empty list, otherwise the last rule's number plus 1. It relies on list
     * order, not on a search for the maximum. Example: numbers 1, 2, 5 give 6, but the order 5, 2
     * gives 3.
     */
    private int obtencioNumeroReglaMesAlta(){
        int numeroRegles = dades.getReglesHoraries().size();
        if (numeroRegles==0){
            return 1;
        }else{
            return dades.getReglesHoraries().get(numeroRegles-1).getId().getNumRegla()+1;
        }
    }

    /**
     * Merges the edited rules into the stored ones for the editor's reference date. A stored rule
     * that covers that date on a selected weekday is kept if the editor still holds it, and
     * removed otherwise. Then every edited rule not yet matched, and having at least one selected
     * weekday, is appended.
     */
    private void arreglarReglesAntigues(){

        cat.tactictic.terrats.widgets.ReglesHoraries vistaRegles = (cat.tactictic.terrats.widgets.ReglesHoraries) contenidorVistaFragment.findViewById(R.id.reglesHorariesSusuari);
        // Data de referencia del formulari de regles
        Date dataRef = vistaRegles.getDataReferencia();
        GregorianCalendar calRef = (GregorianCalendar) GregorianCalendar.getInstance();
        calRef.setTime(dataRef);
        // Tots els reglashoraries del formulari que es visibles
        ArrayList<ReglesHoraries> lrhNoves = vistaRegles.getReglesHoraries();
        System.out.println("arreglarReglesAntigues "+calRef.getTime());
        // Iterem sobre les de la matriu de dades
        Iterator<ReglesHoraries> itrhUsuari = dades.getReglesHoraries().iterator();
        System.out.println("arreglarReglesAntigues abans del while");
        // Removal goes through the iterator, so the stored list can shrink while it is being
        // walked.
        while (itrhUsuari.hasNext()){

            ReglesHoraries rhUsuari = itrhUsuari.next();
            System.out.println("rhUsuari "+rhUsuari);
            if(AjudesDeDates.aMenorIgualQueB(rhUsuari.getDataInici(), calRef.getTime()) &&
                    AjudesDeDates.aMenorIgualQueB(calRef.getTime(), rhUsuari.getDataFi())){

                for(int i=0; i<rhUsuari.getDiesSetmana().size(); i++){
                    if(rhUsuari.getDiesSetmana().get(i).getId().getDia().toString().equals("Dilluns") && rhUsuari.getDiesSetmana().get(i).getSeleccionat().isValorBoolea() && calRef.get(Calendar.DAY_OF_WEEK)==Calendar.MONDAY ||
                            rhUsuari.getDiesSetmana().get(i).getId().getDia().toString().equals("Dimarts") && rhUsuari.getDiesSetmana().get(i).getSeleccionat().isValorBoolea()  && calRef.get(Calendar.DAY_OF_WEEK)==Calendar.TUESDAY ||
                            rhUsuari.getDiesSetmana().get(i).getId().getDia().toString().equals("Dimecres") && rhUsuari.getDiesSetmana().get(i).getSeleccionat().isValorBoolea() && calRef.get(Calendar.DAY_OF_WEEK)==Calendar.WEDNESDAY ||
                            rhUsuari.getDiesSetmana().get(i).getId().getDia().toString().equals("Dijous") && rhUsuari.getDiesSetmana().get(i).getSeleccionat().isValorBoolea() && calRef.get(Calendar.DAY_OF_WEEK)==Calendar.THURSDAY ||
                            rhUsuari.getDiesSetmana().get(i).getId().getDia().toString().equals("Divendres") && rhUsuari.getDiesSetmana().get(i).getSeleccionat().isValorBoolea() && calRef.get(Calendar.DAY_OF_WEEK)==Calendar.FRIDAY ||
                            rhUsuari.getDiesSetmana().get(i).getId().getDia().toString().equals("Dissabte") && rhUsuari.getDiesSetmana().get(i).getSeleccionat().isValorBoolea()&& calRef.get(Calendar.DAY_OF_WEEK)==Calendar.SATURDAY ||
                            rhUsuari.getDiesSetmana().get(i).getId().getDia().toString().equals("Diumenge") && rhUsuari.getDiesSetmana().get(i).getSeleccionat().isValorBoolea()&& calRef.get(Calendar.DAY_OF_WEEK)==Calendar.SUNDAY) {

                        // Si la regla ja es a les noves, la trec de la llista de noves; si no, l'esborro de les de l'usuari
                        if(lrhNoves.contains(rhUsuari)){
                            // Removes the very same object, compared by reference, from the edited
                            // list so it is not appended a second time below. The stored instance
                            // stays in place.
                            Iterator<ReglesHoraries> itrhNoves = lrhNoves.iterator();
                            while (itrhNoves.hasNext()){
                                ReglesHoraries rhNova = itrhNoves.next();
                                if(rhUsuari==rhNova){
                                    rhUsuari = rhNova;
                                    itrhNoves.remove();
                                }
                            }
                        }else{
                            // A stored rule that covers the reference day but is no longer in the
                            // editor is dropped. An example is a rule the user removed in the
                            // widget.
                            itrhUsuari.remove();
                        }
                        // Stops after the first matching weekday. Besides saving work, this
                        // matters because calling itrhUsuari.remove twice for one element would
                        // throw IllegalStateException.
                        break;
                    }
                }
            }
        }

        // Afegir tots els nous que hagin quedat
        Iterator<ReglesHoraries> itReglesNoves = lrhNoves.iterator();

        if(dades.getReglesHoraries()==null){
            dades.setReglesHoraries(new ArrayList<ReglesHoraries>());
        }

        // Comprobo si la regla te algun dia de la setmana seleccionat
        while (itReglesNoves.hasNext()){
            ReglesHoraries rhNova = itReglesNoves.next();
            // A rule stays empty unless one of its weekday entries is selected. For example, the
            // fresh rule from a long-press that the user never edits is never appended.
            boolean buida = true;
            Iterator<DiaSetmana> diesNovaRegla = rhNova.getDiesSetmana().iterator();
            while (diesNovaRegla.hasNext()){
                BooleanObservable seleccionat = diesNovaRegla.next().getSeleccionat();
                if(seleccionat.isValorBoolea()){
                    buida = false;
                }
            }
            if(!buida){
                // New rules go at the end of the list, so obtencioNumeroReglaMesAlta reads the
                // last one added when it numbers the next rule.
                dades.getReglesHoraries().add(rhNova);
            }
        }
    }


    private void enviaUnToast(String missatge){
        // Uses the long duration, so a message like the no-reservations notice stays on screen
        // longer.
        Toast.makeText(getContext(), missatge, Toast.LENGTH_LONG).show();
    }

    public boolean isEstaCreat() {
        return estaCreat;
    }

    public void setEstaCreat(boolean estaCreat) {
        this.estaCreat = estaCreat;
    }
}
