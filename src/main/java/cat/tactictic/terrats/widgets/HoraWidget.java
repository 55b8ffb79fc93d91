/*
 * Edits a time of day with an hour picker (0 to 23), a " : " label and a minute picker (0 to 59).
 * A bound Time object, observador, is overwritten in place on every picker change with today's
 * date at the picked hour and minute. setObservador swaps in the caller's Time and loads the
 * pickers from it, so anyone holding that object sees the user's edits.
 */
package cat.tactictic.terrats.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.sql.Time;
import java.util.Calendar;

/**
 * Widget que compon NumberPickers, TextViews i els estableix alineats horitzontalment
 */
public class HoraWidget extends LinearLayout {
    /**
     * A private Time until setObservador runs, so the change listeners always have something to
     * write into.
     */
    protected Time observador = new Time(0);
    protected NumberPicker hora;
    protected TextView separador;
    protected NumberPicker minut;

    public HoraWidget(Context context) {
        super(context);
        constructor();
    }

    public HoraWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructor();
    }

    public HoraWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        constructor();
    }

    protected void constructor(){
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        hora = new NumberPicker(getContext());
        hora.setMinValue(0);
        hora.setMaxValue(23);
        // LayoutParams takes raw pixels, so each picker is 60 wide and 120 high in pixels whatever
        // the screen density.
        hora.setLayoutParams(new LayoutParams(60,120));
        addView(hora);
        separador = new TextView(getContext());
        separador.setText(" : ");
        addView(separador);
        minut = new NumberPicker(getContext());
        minut.setMinValue(0);
        minut.setMaxValue(59);
        minut.setLayoutParams(new LayoutParams(60,120));
        addView(minut);

        hora.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // setTime changes the shared object instead of replacing it. Example: picking 14
                // and 30 stores today at 14:30:00.000 as milliseconds.
                observador.setTime(getHora().getTime());
            }
        });
        minut.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

                observador.setTime(getHora().getTime());
            }
        });
    }

    /**
     * Only the hour and minute are read, in the default time zone; the date and seconds of the
     * given Time are ignored. Example: a Time at 11:15 sets the pickers to 11 and 15.
     */
    private void setHora(Time hora){
        java.util.GregorianCalendar cal = (java.util.GregorianCalendar)java.util.GregorianCalendar.getInstance();
        cal.setTime(hora);
        cal.getTime();
        this.hora.setValue(cal.get(Calendar.HOUR_OF_DAY));
        minut.setValue(cal.get(Calendar.MINUTE));
    }

    /**
     * Builds a new Time from today's date with the picked hour and minute, at zero seconds and
     * milliseconds, so two calls on the same day with the same picks return equal values.
     */
    public Time getHora(){
        java.util.GregorianCalendar cal = (java.util.GregorianCalendar)java.util.GregorianCalendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY,hora.getValue());
        cal.set(Calendar.MINUTE,minut.getValue());
        cal.set(Calendar.SECOND,0);
        cal.set(Calendar.MILLISECOND,0);
        return new Time(cal.getTime().getTime());
    }

    public void setObservador(Time horaReferencia){
        // The reference is bound first, and the pickers are then set from that same object.
        observador = horaReferencia;
        setHora(horaReferencia);
    }
}
