/*
 * Shows one weekday as a checkbox and, while it is checked, that day's time-slot rows plus a "+"
 * label that adds a slot. setObservador binds the widget to data the caller owns (the slot list,
 * the selected flag and the day key) and rebuilds one FranjaHorariaWidget row per slot. It has to
 * run before "+" is pressed, because the slot list is only set there. Two lists stay
 * index-aligned: the row at position i of frangesHorariesWidget belongs to the slot at position i
 * of frangesHorariesObser, and the long-press delete depends on that.
 */
package cat.tactictic.terrats.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import cat.tactictic.servidorTerrats.persistencia.BooleanObservable;
import cat.tactictic.servidorTerrats.persistencia.entitats.DiaSetmanaClauPrimaria;
import cat.tactictic.servidorTerrats.persistencia.entitats.FranjaHoraria;
import cat.tactictic.servidorTerrats.persistencia.entitats.FranjaHorariaClauPrimaria;
import cat.tactictic.terrats.R;

import java.sql.Time;
import java.util.ArrayList;
import java.util.Iterator;

public class DiaSetmanaWidget extends LinearLayout {
    /**
     * Set only by setObservador and handed back by getDiaObservador; nothing else in this class
     * reads it.
     */
    protected StringBuilder diaObservador;

    /**
     * The caller's own list, held by reference, so slots added by "+" or removed by a long press
     * change the caller's data directly.
     */
    protected ArrayList<FranjaHoraria> frangesHorariesObser;
    /**
     * Rows in the same order as frangesHorariesObser; afegirFranjaHoraria appends here and the
     * long-press handler removes from both lists.
     */
    protected ArrayList<FranjaHorariaWidget> frangesHorariesWidget = new ArrayList<FranjaHorariaWidget>();
    /**
     * Starts as a private observable so the checkbox listener has a target before setObservador
     * swaps in the caller's one.
     */
    protected BooleanObservable seleccionatObservador;

    protected CheckBox dia;
    protected TextView afegir;
    protected LinearLayout frangesHorariesContenidor;
    /**
     * The day's key, copied into the key of every slot that "+" creates.
     */
    protected DiaSetmanaClauPrimaria diaSetmanaClauPrimariaObs;
    public DiaSetmanaWidget(Context context) {
        super(context);
        constructor();
    }

    public DiaSetmanaWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructor();
    }

    public DiaSetmanaWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        constructor();
    }

    /**
     * Shared by every constructor. The slots and the "+" button start hidden and only appear once
     * the day is checked.
     */
    protected void constructor(){
        seleccionatObservador = new BooleanObservable();
        setOrientation(VERTICAL);
        dia = new CheckBox(getContext());
        addView(dia);
        frangesHorariesContenidor = new LinearLayout(getContext());
        frangesHorariesContenidor.setOrientation(VERTICAL);
        frangesHorariesContenidor.setGravity(Gravity.CENTER);
        // Because of SHOW_DIVIDER_MIDDLE, the divider is drawn only between slot rows, not above
        // the first row or below the last.
        Drawable drawableDivisor = ResourcesCompat.getDrawable(getResources(), R.drawable.divisor_linear, null);
        frangesHorariesContenidor.setDividerDrawable(drawableDivisor);
        frangesHorariesContenidor.setShowDividers(SHOW_DIVIDER_MIDDLE);
        frangesHorariesContenidor.setVisibility(GONE);
        addView(frangesHorariesContenidor);
        afegir = new TextView(getContext());
        afegir.setText("+");
        afegir.setTextSize(20.0f);
        addView(afegir);
        afegir.setVisibility(GONE);

        dia.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each check change is also written to seleccionatObservador, so once
                // setObservador has run, the caller's flag follows the checkbox.
                if (!dia.isChecked()) {
                    frangesHorariesContenidor.setVisibility(GONE);
                    afegir.setVisibility(GONE);
                    seleccionatObservador.setValorBoolea(false);
                } else {
                    frangesHorariesContenidor.setVisibility(VISIBLE);
                    afegir.setVisibility(VISIBLE);
                    seleccionatObservador.setValorBoolea(true);
                }
            }
        });

        afegir.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                java.util.GregorianCalendar horaZero;
                // Today at hour and minute zero, so a new slot shows 00:00 to 00:00 in both
                // pickers; the date and seconds are never shown.
                horaZero = (java.util.GregorianCalendar) java.util.GregorianCalendar.getInstance();
                horaZero.set(java.util.GregorianCalendar.HOUR_OF_DAY, 0);
                horaZero.set(java.util.GregorianCalendar.MINUTE, 0);
                FranjaHoraria fh = new FranjaHoraria();
                FranjaHorariaClauPrimaria fhcp = new FranjaHorariaClauPrimaria();
                fhcp.setClauDiaSetmana(diaSetmanaClauPrimariaObs);
                // The slot number is one past the last slot's number (the slots come in number
                // order), for example slots 2 and 3 give number 4, so after a removal no number
                // repeats. The first slot gets number 1.
                if (frangesHorariesObser.size() == 0){
                    fhcp.setNumeroFranja(1);
                } else {
                    fhcp.setNumeroFranja(frangesHorariesObser.get(frangesHorariesObser.size() - 1).getId().getNumeroFranja() + 1);
                }
                fh.setId(fhcp);
                fh.setHoraInici(new Time(horaZero.getTime().getTime()));
                fh.setHoraFi(new Time(horaZero.getTime().getTime()));
                // The slot goes into the caller's list first, and its row is built after, so both
                // lists grow at the same index.
                frangesHorariesObser.add(fh);
                afegirFranjaHoraria(fhcp, fh.getHoraInici(), fh.getHoraFi());
            }
        });
    }

    public CheckBox getDia(){
        return dia;
    }

    /**
     * The row's pickers are bound to the given Time objects, so later picker edits are written
     * into those objects in place.
     */
    public void afegirFranjaHoraria(FranjaHorariaClauPrimaria fhcp, Time horaInici, Time horaFi){
        FranjaHorariaWidget f = new FranjaHorariaWidget(getContext());
        f.setHoraDe(horaInici);
        f.setHoraA(horaFi);
        frangesHorariesWidget.add(f);
        frangesHorariesContenidor.addView(f);
        f.setObservadors(fhcp,horaInici,horaFi);
        f.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                FranjaHorariaWidget fhw = (FranjaHorariaWidget)v;
                // The index is taken before either removal. Example: with three rows,
                // long-pressing the second gives 1, and remove(int) then drops the second slot
                // from the data list, not an object match.
                int ind = frangesHorariesWidget.indexOf(fhw);
                frangesHorariesContenidor.removeView(fhw);
                frangesHorariesWidget.remove(fhw);
                frangesHorariesObser.remove(ind);
                return true;
            }
        });
    }

    public ArrayList<FranjaHorariaWidget> getFrangesHorariesWidget(){
        return frangesHorariesWidget;
    }

    /**
     * Treu totes les subviews del "frangesHorariesContenidor"
     */
    public void netejaContenidorFrangesHoraries(){
        // Leaves frangesHorariesWidget and the slot list as they are.
        frangesHorariesContenidor.removeAllViews();
    }

    /**
     * Rebinds the widget and rebuilds its rows. seleccionatObservador is replaced before
     * setChecked, so if the check state changes, the listener writes into the caller's observable
     * the value it already holds. Views and the row list are cleared first, so calling this again
     * does not duplicate rows; an empty slot list leaves no rows.
     */
    public synchronized void setObservador(ArrayList<FranjaHoraria> observadorFj, StringBuilder observadorDia, BooleanObservable seleccionatObs,DiaSetmanaClauPrimaria dscp){
        diaSetmanaClauPrimariaObs = dscp;
        frangesHorariesObser = observadorFj;
        diaObservador = observadorDia;
        seleccionatObservador = seleccionatObs;
        if (seleccionatObs.isValorBoolea())
            dia.setChecked(true);
        else
            dia.setChecked(false);
        frangesHorariesContenidor.removeAllViews();
        frangesHorariesWidget.clear();

        // Rows are built in list order, which sets up the index alignment that the long-press
        // delete relies on.
        Iterator<FranjaHoraria> itFh = frangesHorariesObser.iterator();

        while (itFh.hasNext()) {
            FranjaHoraria fh;
            fh = itFh.next();
            afegirFranjaHoraria(fh.getId(),fh.getHoraInici(), fh.getHoraFi());
        }
    }

    public StringBuilder getDiaObservador() {
        return diaObservador;
    }
}
