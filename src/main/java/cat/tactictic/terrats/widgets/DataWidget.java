/*
 * Date picker row: a label followed by day, month and year NumberPickers, all set to today. The
 * widget writes the chosen date into a Date object supplied by the caller. setObservador shows
 * that date in the pickers, and every picker change then overwrites the same object with getData's
 * result, so the caller sees updates through its own reference.
 */
package cat.tactictic.terrats.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DataWidget extends LinearLayout {

	protected TextView etiqueta;
	protected NumberPicker dia;
	protected NumberPicker mes;
	protected NumberPicker any;
	/**
	 * Must be set through setObservador before the user touches any picker, because every change
	 * listener calls setTime on it.
	 */
	protected Date observador;

	public DataWidget(Context ctx) {
		super(ctx);
		constructor();
	}

	public DataWidget(Context ctx, AttributeSet atrs, int defStyleAttr) {
		super(ctx, atrs, defStyleAttr);
		constructor();
	}

	public DataWidget(Context ctx, AttributeSet atrs) {
		super(ctx, atrs);
		constructor();
	}

	protected void constructor() {
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER);

		// Busco la data actual
		Date dataActual = new Date(System.currentTimeMillis());
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTime(dataActual);
		cal.getTime();

		etiqueta = new TextView(getContext());
		addView(etiqueta);

		dia = new NumberPicker(getContext());
		dia.setMinValue(1);

		// The day range starts from the length of today's month and is recomputed whenever the
		// month or year picker changes.
		dia.setMaxValue(cal.getActualMaximum(Calendar.DAY_OF_MONTH));
		dia.setValue(cal.get(Calendar.DAY_OF_MONTH));
		// These LayoutParams sizes are in pixels.
		dia.setLayoutParams(new LinearLayout.LayoutParams(60, 120));
		addView(dia);

		TextView separador = new TextView(getContext());
		separador.setText("/");
		addView(separador);

		mes = new NumberPicker(getContext());
		mes.setMinValue(1);
		mes.setMaxValue(12);
		mes.setValue(cal.get(Calendar.MONTH) + 1);
		mes.setLayoutParams(new LinearLayout.LayoutParams(60, 120));
		addView(mes);

		TextView separador2 = new TextView(getContext());
		separador2.setText("/");
		addView(separador2);

		any = new NumberPicker(getContext());
		// Years outside 2000 to 3000 cannot be picked.
		any.setMinValue(2000);
		any.setMaxValue(3000);
		any.setValue(cal.get(Calendar.YEAR));
		any.setLayoutParams(new LinearLayout.LayoutParams(120, 120));
		addView(any);

		dia.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker numberPicker, int valorAnterior, int valorNou) {
				observador.setTime(getData().getTime());
			}
		});
		mes.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker numberPicker, int valorAnterior, int valorNou) {
				GregorianCalendar gCal = new GregorianCalendar();
				gCal.set(any.getValue(), mes.getValue() - 1, 1);
				// After a month change the day limit follows the new month and the picked year;
				// for example, it is 30 for month 4, and 28 for month 2 in a non-leap year. A day
				// past the limit drops to it before the date is stored.
				dia.setMaxValue(gCal.getActualMaximum(Calendar.DAY_OF_MONTH));
				observador.setTime(getData().getTime());
			}
		});
		any.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker numberPicker, int valorAnterior, int valorNou) {
				// The day limit follows the year too, e.g. for February.
				dia.setMaxValue(new GregorianCalendar(any.getValue(), mes.getValue() - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH));
				observador.setTime(getData().getTime());
			}
		});

	}

	private void setData(Date data) {
		GregorianCalendar gc = (GregorianCalendar) GregorianCalendar.getInstance();
		gc.setTime(data);
		gc.getTime();
		mes.setValue(gc.get(Calendar.MONTH) + 1);
		dia.setMaxValue(gc.getActualMaximum(Calendar.DAY_OF_MONTH));
		dia.setValue(gc.get(Calendar.DAY_OF_MONTH));
		any.setValue(gc.get(Calendar.YEAR));
	}

	public Date getData() {
		// Starts from the current moment, so the returned Date keeps the time of day of the call.
		// Only day, month and year come from the pickers, and the 1-based month picker value is
		// shifted back to Calendar's 0-based month.
		GregorianCalendar gc = (GregorianCalendar) GregorianCalendar.getInstance();
		gc.set(Calendar.DAY_OF_MONTH, dia.getValue());
		gc.set(Calendar.MONTH, mes.getValue() - 1);
		gc.set(Calendar.YEAR, any.getValue());
		return gc.getTime();
	}

	public void setEtiqueta(String etiqueta) {
		this.etiqueta.setText(etiqueta);
	}

	public void setObservador(Date obs) {
		// The same Date object is kept, not a copy, and the pickers show its date straight away.
		observador = obs;
		setData(obs);
	}
}
