/*
 * Lays out one slot as a row: a start HoraWidget, the text " a ", then an end HoraWidget.
 * setObservadors stores the caller's start and end Time objects and binds each picker to one of
 * them, so the pickers write edits into those objects. The constructor also submits a single
 * background task that compares the stored Obser times with the pickers' current values and
 * repoints a field when they differ.
 */
package cat.tactictic.terrats.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import cat.tactictic.servidorTerrats.persistencia.entitats.FranjaHorariaClauPrimaria;

import java.sql.Time;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FranjaHorariaWidget extends LinearLayout {

    /**
     * Stored by setObservadors; nothing in this class reads it.
     */
    protected FranjaHorariaClauPrimaria fhcpObser;

    protected Time horaDeObser = new Time(0);
    protected HoraWidget horaDe;

    protected TextView separador;

    protected Time horaAObser = new Time(0);
    protected HoraWidget horaA;

    public FranjaHorariaWidget(Context context) {
        super(context);
        constructor();
    }

    public FranjaHorariaWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        constructor();
    }

    public FranjaHorariaWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructor();
    }

    protected void constructor(){
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        horaDe = new HoraWidget(getContext());
        separador = new TextView(getContext());
        separador.setText(" a ");
        horaA = new HoraWidget(getContext());

        addView(horaDe);
        addView(separador);
        addView(horaA);

        // Each row creates its own cached thread pool and submits one task to it.
        ExecutorService ex = Executors.newCachedThreadPool();

        ex.submit(new Runnable() {
            @Override
            public void run() {
                synchronized (this) {
                    // This uses the Obser fields, which setObservadors binds to the caller's
                    // times. If the task runs before that call, they still hold their start value.
                    if (horaDeObser.getTime() != horaDe.getHora().getTime()) {
                        // Points the field at a fresh Time from getHora; the Time object given to
                        // setObservadors is left as it was.
                        horaDeObser = horaDe.getHora();

                    }
                }
                synchronized (this) {
                    if (horaAObser.getTime() != horaA.getHora().getTime()) {
                        horaAObser = horaA.getHora();

                    }
                }
            }
        });
    }

    public HoraWidget getHoraDe(){
        return horaDe;
    }
    public HoraWidget getHoraA(){
        return horaA;
    }

    public void setHoraDe(Time hora){
        horaDe.setObservador(hora);
    }

    public void setHoraA(Time hora){
        horaA.setObservador(hora);
    }
    /**
     * The fields are set before each picker is loaded, and the same Time objects go to both, so
     * the field and the picker's bound object match after this call.
     */
    public void setObservadors(FranjaHorariaClauPrimaria fhcp, Time horaDe, Time horaA){
        horaDeObser = horaDe;
        setHoraDe(horaDe);
        horaAObser = horaA;
        setHoraA(horaA);
        fhcpObser = fhcp;
    }
}
