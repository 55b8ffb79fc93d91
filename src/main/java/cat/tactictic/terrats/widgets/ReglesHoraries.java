/*
 * Android view for editing a user's list of time rules. A vertical layout stacks a spinner of
 * rules, a row with start and end date pickers, one widget per weekday from Dilluns to Diumenge,
 * and buttons to add and delete rules. The rules are held twice, in observadorLlistaRegles and in
 * the spinner's adapter, and both must stay in the same order because a spinner position is used
 * as an index into the list. Choosing a rule calls setObservadorRegla, which hands the rule's own
 * date and day objects to the child widgets so that edits land in the rule. Callers load rules
 * with setObservadorLlistaReglesHoraries or setReglesHoraries and read them back with
 * getReglesHoraries, which returns the adapter's items.
 */
package cat.tactictic.terrats.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import cat.tactictic.servidorTerrats.persistencia.entitats.DiaSetmana;
import cat.tactictic.servidorTerrats.persistencia.entitats.FranjaHoraria;
import cat.tactictic.servidorTerrats.persistencia.entitats.ReglaHorariaClauPrimaria;
import cat.tactictic.terrats.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.TreeMap;

public class ReglesHoraries extends LinearLayout {

    protected Spinner reglesSelector;
    /**
     * Built in a field initializer, which runs after the LinearLayout super constructor, so
     * getContext() already returns the context here; each item is shown through the casella_text
     * layout as the text ArrayAdapter takes from the rule's toString().
     */
    protected ArrayAdapter reglesSelectorAdaptador = new ArrayAdapter(getContext(), R.layout.casella_text);
    /**
     * Rules behind the spinner: entry i here must be the rule shown at adapter position i, since
     * selection and deletion both index this list by spinner position.
     */
    protected ArrayList<cat.tactictic.servidorTerrats.persistencia.entitats.ReglesHoraries> observadorLlistaRegles = new ArrayList<cat.tactictic.servidorTerrats.persistencia.entitats.ReglesHoraries>();

    protected LinearLayout contenidorDates;
    protected DataWidget dataIniciPicker, dataFiPicker;
    protected DiaSetmanaWidget dilluns, dimarts, dimecres, dijous, divendres, dissabte, diumenge;

    protected Button afegirRegla, esborrarRegla;

    // Aquest és el valor de la darrera regla vigent
    protected cat.tactictic.servidorTerrats.persistencia.entitats.ReglesHoraries ultimVigent = null;
    protected int posUltimVigent = 0;

    // La data de referencia es la data actual per defecte
    protected Date dataReferencia = new Date(System.currentTimeMillis());
    /**
     * User name written into the key of every rule the add button creates; it stays empty until
     * setObservadorLlistaReglesHoraries sets it.
     */
    protected String nomUsuari = "";
    /**
     * Count supplied by the caller and incremented on each add; the number stored in a new rule's
     * key comes from obtenirNumReglaMesAlta instead.
     */
    protected int numRegles;

    public ReglesHoraries(Context context) {
        super(context);
        constructor();
    }

    public ReglesHoraries(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructor();
    }

    public ReglesHoraries(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        constructor();
    }

    /**
     * Builds the children in display order: spinner, date row, Monday to Sunday widgets, then the
     * add and delete buttons, and wires the listeners. The adapter is attached before any rule
     * exists, so the spinner starts empty.
     */
    protected void constructor(){

        setOrientation(LinearLayout.VERTICAL);

        reglesSelector = new Spinner(getContext());
        addView(reglesSelector);
        reglesSelector.setAdapter(reglesSelectorAdaptador);

        dataIniciPicker = new DataWidget(getContext());
        dataIniciPicker.setEtiqueta(" Inici ");
        dataFiPicker = new DataWidget(getContext());
        dataFiPicker.setEtiqueta(" Fi ");

        contenidorDates = new LinearLayout(getContext());
        contenidorDates.setOrientation(HORIZONTAL);
        contenidorDates.addView(dataIniciPicker);
        contenidorDates.addView(dataFiPicker);
        addView(contenidorDates);

        dilluns = montaDies("Dilluns");
        dimarts = montaDies("Dimarts");
        dimecres = montaDies("Dimecres");
        dijous = montaDies("Dijous");
        divendres = montaDies("Divendres");
        dissabte = montaDies("Dissabte");
        diumenge = montaDies("Diumenge");

        afegirRegla = new Button(getContext());
        afegirRegla.setText("Afegir nova regla hor\u00e0ria");
        addView(afegirRegla);

        esborrarRegla = new Button(getContext());
        esborrarRegla.setText("Esborrar la regla hor\u00e0ria activa");
        addView(esborrarRegla);

        reglesSelector.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner position indexes the list directly, so this only picks the right
                // rule while list and adapter hold the same rules in the same order.
                setObservadorRegla(observadorLlistaRegles.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        esborrarRegla.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // obtenim la posició de l'itemSeleccionat
                int itemSeleccionat = reglesSelectorAdaptador.getPosition(reglesSelector.getSelectedItem());

                if (itemSeleccionat != AdapterView.INVALID_POSITION && itemSeleccionat < observadorLlistaRegles.size()) {

                    observadorLlistaRegles.remove(itemSeleccionat);

                    // esborrem l'itemSeleccionat de la llista mostrada a l'usuari
                    reglesSelectorAdaptador.clear();

                    // After deleting, the selection moves back one place so it still points at an
                    // existing rule; deleting the first rule keeps index 0, which then holds the
                    // rule that followed it. The selector is set to that place too, so it shows
                    // the rule the widgets edit.
                    if (itemSeleccionat > 0) {
                        itemSeleccionat--;
                    }

                    // Refilling the adapter from the list puts the two back in step after the
                    // removal.
                    reglesSelectorAdaptador.addAll(observadorLlistaRegles);
                    reglesSelector.setSelection(itemSeleccionat);

                    if (observadorLlistaRegles != null && observadorLlistaRegles.size() > 0) {
                        setObservadorRegla(observadorLlistaRegles.get(itemSeleccionat));
                    } else {
                        // esborrem els continguts dels dies de la setmana
                        esborrarDiaSetmanaWidget(dilluns);
                        esborrarDiaSetmanaWidget(dimarts);
                        esborrarDiaSetmanaWidget(dimecres);
                        esborrarDiaSetmanaWidget(dijous);
                        esborrarDiaSetmanaWidget(divendres);
                        esborrarDiaSetmanaWidget(dissabte);
                        esborrarDiaSetmanaWidget(diumenge);
                    }

                    Toast.makeText(getContext(), "Regla hor\u00e0ria esborrada", Toast.LENGTH_SHORT).show();
                }
            }
        });

        afegirRegla.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                cat.tactictic.servidorTerrats.persistencia.entitats.ReglesHoraries rh = new cat.tactictic.servidorTerrats.persistencia.entitats.ReglesHoraries();
                ReglaHorariaClauPrimaria rhcp = new ReglaHorariaClauPrimaria();
                // The counter advances here, but the key number below is computed from the list.
                numRegles++;
                // Runs before the add below, so the new rule is not yet in the list: with rules
                // numbered 2 and then 5, the new one gets 6.
                rhcp.setNumRegla(obtenirNumReglaMesAlta());
                rhcp.setNomUsuari(nomUsuari);
                rh.setId(rhcp);

                // Per evitar modificacions en la referència usem el clone()
                rh.setDataInici((Date) dataReferencia.clone());
                // Both dates are separate clones, so the pickers edit each one without changing
                // the other or the reference date.
                rh.setDataFi((Date) dataReferencia.clone());
                rh.setDiesSetmana(new ArrayList<DiaSetmana>());
                // The new rule goes at the end of both the list and the adapter, which keeps them
                // aligned; the selection does not move to it, so the widgets stay on the current
                // rule.
                observadorLlistaRegles.add(rh);
                reglesSelectorAdaptador.add(rh);
            }
        });

    }

    /**
     * Returns one more than the number of the last rule in the list, or 1 for an empty list. Only
     * the last entry is read, so list order decides the result: numbers 5 then 2 give 3.
     */
    private int obtenirNumReglaMesAlta() {
        int numeroRegles = observadorLlistaRegles.size();

        if (numeroRegles == 0) {
            return 1;
        } else {
            return observadorLlistaRegles.get(numeroRegles - 1).getId().getNumRegla() + 1;
        }
    }

    /**
     * Removes every rule in which no day is marked selected, working through the iterator so the
     * list can shrink while it is walked; a rule with an empty day list also counts as empty and
     * is removed.
     */
    private void buscarReglesBuides(ArrayList<cat.tactictic.servidorTerrats.persistencia.entitats.ReglesHoraries> llistaRegles) {
        Iterator<cat.tactictic.servidorTerrats.persistencia.entitats.ReglesHoraries> i = llistaRegles.iterator();

        // Esborrem de la llista les regles que no tenen cap dia seleccionat
        while (i.hasNext()) {
            cat.tactictic.servidorTerrats.persistencia.entitats.ReglesHoraries rh = i.next();
            boolean buida = true;

            Iterator<DiaSetmana> iteratords = rh.getDiesSetmana().iterator();
            while (iteratords.hasNext()) {
                DiaSetmana ds = iteratords.next();
                if (ds.getSeleccionat().isValorBoolea()) {
                    buida = false;
                }
            }

            if (buida) {
                i.remove();
            }
        }
    }

    /**
     * Ticks the day's check box and adds one slot widget per time slot of the day, passing its id
     * and its start and end hours; a null widget makes it do nothing.
     */
    private void seleccioDataIHoraris(DiaSetmanaWidget diaWidget, DiaSetmana dia) {
        if (diaWidget != null) {
            diaWidget.dia.setChecked(true);

            Iterator<FranjaHoraria> frangesHoraries = dia.getFrangesHoraries().iterator();
            while (frangesHoraries.hasNext()) {
                FranjaHoraria fh = frangesHoraries.next();
                diaWidget.afegirFranjaHoraria(fh.getId(), fh.getHoraInici(), fh.getHoraFi());
            }

        }
    }

    /**
     * Returns a day widget to blank: unticked, with its slot-widget list and its slot container
     * emptied. The check box and the list are each null-checked before use.
     */
    private void esborrarDiaSetmanaWidget(DiaSetmanaWidget dia) {
        if (dia != null) {
            if (dia.getDia() != null) {
                dia.getDia().setChecked(false);
            }
            if (dia.getFrangesHorariesWidget() != null) {
                dia.getFrangesHorariesWidget().clear();
            }
            dia.netejaContenidorFrangesHoraries();
        }
    }

    /**
     * Only for a ticked day, appends to the rule a new DiaSetmana keyed to the rule and to the
     * widget's day, holding one FranjaHoraria per slot widget with that widget's start and end
     * hour. Unticked days add nothing, and entries already in the rule's day list stay there.
     */
    private void actualitzarDiaSetmana(DiaSetmanaWidget diaWidget, cat.tactictic.servidorTerrats.persistencia.entitats.ReglesHoraries rh) {

        if (diaWidget.getDia().isChecked()) {

            DiaSetmana ds = new DiaSetmana();
            ds.getId().setClauReglaHoraria(rh.getId());
            ds.getId().setDia(diaWidget.getDiaObservador());
            ds.setFrangesHoraries(new ArrayList<FranjaHoraria>());

            Iterator<FranjaHorariaWidget> itfh = diaWidget.frangesHorariesWidget.iterator();
            while (itfh.hasNext()) {
                FranjaHorariaWidget fhw = itfh.next();
                FranjaHoraria fh = new FranjaHoraria();
                fh.setHoraInici(fhw.getHoraDe().getHora());
                fh.setHoraFi(fhw.getHoraA().getHora());
                ds.getFrangesHoraries().add(fh);
            }
            rh.getDiesSetmana().add(ds);
        }
    }

    /**
     * Creates a day widget labelled with the name and appends it to this layout, so the call order
     * in constructor() fixes the order in which the days appear.
     */
    protected DiaSetmanaWidget montaDies(String nom) {
        DiaSetmanaWidget c = new DiaSetmanaWidget(getContext());
        c.getDia().setText(nom);
        addView(c);

        return c;
    }

    /**
     * Afegeix una nova regla
     *
     * @param r
     */
    public void setReglesHoraries(cat.tactictic.servidorTerrats.persistencia.entitats.ReglesHoraries r) {

        // Appends to both the list and the adapter so positions stay aligned, then rebinds the
        // widgets to the selected rule. With no valid selection it falls back to index 0, which
        // exists because a rule was just added.
        observadorLlistaRegles.add(r);
        reglesSelectorAdaptador.add(r);
        int itemSeleccionat = reglesSelectorAdaptador.getPosition(reglesSelector.getSelectedItem());

        if (itemSeleccionat >= 0 && itemSeleccionat < observadorLlistaRegles.size()) {
            setObservadorRegla(observadorLlistaRegles.get(itemSeleccionat));
        } else {
            setObservadorRegla(observadorLlistaRegles.get(0));
        }
    }

    /**
     * Stores the user name and the count, then keeps a shallow copy of the caller's list. Adding
     * or removing rules here leaves the caller's list alone, but the rule objects are shared, so
     * edits made through the widgets reach them.
     */
    public void setObservadorLlistaReglesHoraries(ArrayList<cat.tactictic.servidorTerrats.persistencia.entitats.ReglesHoraries> pllistaReglesHoraries, String pNomUsuari, int pNumRegles) {
        nomUsuari = pNomUsuari;
        numRegles = pNumRegles;

        // Per evitar modificacions hem de fer un clone
        this.observadorLlistaRegles = (ArrayList<cat.tactictic.servidorTerrats.persistencia.entitats.ReglesHoraries>) pllistaReglesHoraries.clone();

        // An empty list adds nothing and binds no rule. Otherwise the adapter gets a second copy
        // holding the same rules in the same order, appended to what it already holds; list and
        // adapter stay aligned only if the adapter was empty beforehand, for example after
        // ferClear.
        if (observadorLlistaRegles != null && observadorLlistaRegles.size() > 0) {
            reglesSelectorAdaptador.addAll((ArrayList<cat.tactictic.servidorTerrats.persistencia.entitats.ReglesHoraries>) pllistaReglesHoraries.clone());
            reglesSelector.setAdapter(reglesSelectorAdaptador);
            // Binds the rule at the adapter position of the selector's current item, found by
            // equals.
            setObservadorRegla(observadorLlistaRegles.get(reglesSelectorAdaptador.getPosition(reglesSelector.getSelectedItem())));
        }
    }

    /**
     * Builds a new list from the adapter's items in adapter order. These are the same rule objects
     * the widgets edit, so the result includes changes made through them.
     */
    public ArrayList<cat.tactictic.servidorTerrats.persistencia.entitats.ReglesHoraries> getReglesHoraries() {
        ArrayList<cat.tactictic.servidorTerrats.persistencia.entitats.ReglesHoraries> llistaRegles = new ArrayList<cat.tactictic.servidorTerrats.persistencia.entitats.ReglesHoraries>();

        for (int i = 0; i < reglesSelectorAdaptador.getCount(); i++) {
            llistaRegles.add((cat.tactictic.servidorTerrats.persistencia.entitats.ReglesHoraries) reglesSelectorAdaptador.getItem(i));
        }

        return llistaRegles;
    }

    /**
     * Keeps the given Date object itself; the add button clones it for each new rule, so later
     * edits to a rule's dates leave it unchanged.
     */
    public void setDataReferencia(Date data) {
        dataReferencia = data;
    }

    public Date getDataReferencia() {
        return dataReferencia;
    }

    /**
     * Esborra les regles horàries de la llista i del selector.
     */
    public void ferClear() {
        // Empties the list and the adapter together so they stay aligned; the child widgets are
        // not touched and keep showing what they held.
        observadorLlistaRegles.clear();
        reglesSelectorAdaptador.clear();
    }

    /**
     * Points the date pickers and the seven day widgets at the given rule's own objects, so edits
     * in the widgets go straight into that rule. The day lookups below expect a DiaSetmana for
     * every name from Dilluns to Diumenge, so the missing ones are added first.
     */
    private void setObservadorRegla(final cat.tactictic.servidorTerrats.persistencia.entitats.ReglesHoraries regla) {
        // The pickers receive the rule's own Date objects, which is why each new rule gets clones
        // of the reference date rather than the shared instance.
        dataIniciPicker.setObservador(regla.getDataInici());
        dataFiPicker.setObservador(regla.getDataFi());

        // Si la regla no té dies de la setmana, els creem tots sense seleccionar
        if (regla.getDiesSetmana() == null) {
            regla.setDiesSetmana(new ArrayList<DiaSetmana>());
        }

        // Each day of DiaSetmana.DIES missing from the list (all seven for an empty list) is added
        // unselected, keyed to this rule's id, so the lookups below always find an entry.
        TreeMap<String, DiaSetmana> diesPresents = regla.montaUnArbreDiaSetmana();
        for (int i = 0; i < 7; i++) {
            if (!diesPresents.containsKey(DiaSetmana.DIES[i])) {
                DiaSetmana ds = new DiaSetmana();
                ds.getId().setClauReglaHoraria(regla.getId());
                ds.getId().setDia(new StringBuilder(DiaSetmana.DIES[i]));
                ds.getSeleccionat().setValorBoolea(false);
                ds.setFrangesHoraries(new ArrayList<FranjaHoraria>());
                regla.getDiesSetmana().add(ds);
            }
        }

        // Indexem els dies de la setmana pel seu nom
        TreeMap<String, DiaSetmana> arbreDiesSetmana = new TreeMap<String, DiaSetmana>();

        // Built after the missing days are added, so it covers all seven names; if a name appears
        // twice, the entry later in the list wins.
        Iterator<DiaSetmana> itDS = regla.getDiesSetmana().iterator();
        while (itDS.hasNext()) {
            DiaSetmana ds = itDS.next();
            arbreDiesSetmana.put(ds.getId().getDia().toString(), ds);
        }

        DiaSetmana dsActual;

        dsActual = arbreDiesSetmana.get("Dilluns");
        // The cast requires the day's slot list to be an ArrayList, or it throws
        // ClassCastException; the widget gets the day's slot list, name, selected flag and key.
        dilluns.setObservador((ArrayList<FranjaHoraria>) dsActual.getFrangesHoraries(), dsActual.getId().getDia(), dsActual.getSeleccionat(), dsActual.getId());

        dsActual = arbreDiesSetmana.get("Dimarts");
        dimarts.setObservador((ArrayList<FranjaHoraria>) dsActual.getFrangesHoraries(), dsActual.getId().getDia(), dsActual.getSeleccionat(), dsActual.getId());

        dsActual = arbreDiesSetmana.get("Dimecres");
        dimecres.setObservador((ArrayList<FranjaHoraria>) dsActual.getFrangesHoraries(), dsActual.getId().getDia(), dsActual.getSeleccionat(), dsActual.getId());

        dsActual = arbreDiesSetmana.get("Dijous");
        dijous.setObservador((ArrayList<FranjaHoraria>) dsActual.getFrangesHoraries(), dsActual.getId().getDia(), dsActual.getSeleccionat(), dsActual.getId());

        dsActual = arbreDiesSetmana.get("Divendres");
        divendres.setObservador((ArrayList<FranjaHoraria>) dsActual.getFrangesHoraries(), dsActual.getId().getDia(), dsActual.getSeleccionat(), dsActual.getId());

        dsActual = arbreDiesSetmana.get("Dissabte");
        dissabte.setObservador((ArrayList<FranjaHoraria>) dsActual.getFrangesHoraries(), dsActual.getId().getDia(), dsActual.getSeleccionat(), dsActual.getId());

        dsActual = arbreDiesSetmana.get("Diumenge");
        diumenge.setObservador((ArrayList<FranjaHoraria>) dsActual.getFrangesHoraries(), dsActual.getId().getDia(), dsActual.getSeleccionat(), dsActual.getId());
    }
}
