/*
 * Supplies the day cells for one month as a prebuilt array of TextViews. Blank cells fill the
 * weekdays before the 1st in Monday-first order, followed by one numbered cell per day. Each
 * numbered cell turns a tap or long press into a GregorianCalendar for that day of
 * dataReferencia's month and reports it to the owning Calendari. getView hands back the same
 * prebuilt cells, so colouring a cell through getDia changes what the grid shows.
 */
package cat.tactictic.terrats.widgets;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class CalendariBaseAdapter extends BaseAdapter {

	protected Date dataReferencia;
	protected TextView caselles[];
	/**
	 * Index of the cell for day 1, which equals the number of leading blank cells.
	 */
	protected int posicioZero = 0;
	protected Calendari calendariObservador;

	/**
	 * Holds just two fixed cells labelled 1 and 2, and dataReferencia and calendariObservador stay
	 * null. With posicioZero 0, getDia(1) and getDia(2) map to those cells.
	 */
	public CalendariBaseAdapter(Context ctx) {
		posicioZero = 0;
		caselles = new TextView[2];
		caselles[0] = new TextView(ctx);
		caselles[1] = new TextView(ctx);
		caselles[0].setTextColor(Color.GREEN);
		caselles[0].setText("1");
		caselles[1].setTextColor(Color.RED);
		caselles[1].setText("2");
	}

	public CalendariBaseAdapter(Context ctx, Date data, Calendari calendariObservador) {
		this.calendariObservador = calendariObservador;
		this.dataReferencia = data;
		int diesMes = 0;
		int primerDiaMes = 0;
		System.out.println("constructor");
		GregorianCalendar cal = (GregorianCalendar) GregorianCalendar.getInstance();
		cal.setTime(data);
		GregorianCalendar calPrimerDiaMes = (GregorianCalendar) GregorianCalendar.getInstance();
		calPrimerDiaMes.setTime(data);
		calPrimerDiaMes.set(Calendar.DAY_OF_MONTH, 1);
		diesMes = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		primerDiaMes = getDiaSetmana(calPrimerDiaMes);
		posicioZero = primerDiaMes;
		System.out.println("Primer dia mes " + posicioZero);
		// Example: a 31-day month whose 1st is a Wednesday gives posicioZero 2 and 33 cells, with
		// day 1 at index 2 and day 31 at index 32.
		caselles = new TextView[diesMes + primerDiaMes];
		for (int i = 0; i < primerDiaMes; i++) {
			System.out.println(i + "buit");
			caselles[i] = new TextView(ctx);
		}

		for (int i = primerDiaMes; i < diesMes + primerDiaMes; i++) {
			System.out.println(i);
			caselles[i] = new TextView(ctx);
			caselles[i].setText(Integer.toString(i - primerDiaMes + 1));
			caselles[i].setGravity(Gravity.CENTER);
			caselles[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					TextView tva = (TextView) view;
					GregorianCalendar cal = (GregorianCalendar) GregorianCalendar.getInstance();
					cal.setTime(dataReferencia);
					// The cell's own text is the day number, so it is parsed back to pick the day.
					// Blank cells get no listeners and never reach this.
					cal.set(Calendar.DAY_OF_MONTH, Integer.valueOf(tva.getText().toString()));
					calendariObservador.OnClickDia(cal);
				}
			});
			caselles[i].setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View view) {
					TextView tva = (TextView) view;
					GregorianCalendar cal = (GregorianCalendar) GregorianCalendar.getInstance();
					cal.setTime(dataReferencia);
					cal.set(Calendar.DAY_OF_MONTH, Integer.valueOf(tva.getText().toString()));
					calendariObservador.OnLongClickDia(cal);
					// Returning true consumes the long press, so the plain click does not also
					// fire.
					return true;
				}
			});
		}
	}

	@Override
	public int getCount() {
		return caselles.length;
	}

	@Override
	public Object getItem(int i) {
		return caselles[i];
	}

	@Override
	public long getItemId(int i) {
		return caselles[i].getId();
	}

	// Este se llama por cada una de las entradas que consultemos
	@Override
	public View getView(int i, View view, ViewGroup viewGroup)
	{
		// The view and viewGroup arguments are ignored, and each position always returns the same
		// TextView instance.
		return caselles[i];
	}

	public TextView getDia(int i) {
		return caselles[posicioZero + i - 1];
	}

	public Date getData() {
		return dataReferencia;
	}

	protected int getDiaSetmana(GregorianCalendar c) {
		int dia = 0;
		// Converts Calendar's Sunday-first weekday into a Monday-first column, from Monday 0
		// through Sunday 6.
		switch (c.get(Calendar.DAY_OF_WEEK)) {
		case Calendar.SUNDAY:
			dia = 6;
			break;
		case Calendar.MONDAY:
			dia = 0;
			break;
		case Calendar.TUESDAY:
			dia = 1;
			break;
		case Calendar.WEDNESDAY:
			dia = 2;
			break;
		case Calendar.THURSDAY:
			dia = 3;
			break;
		case Calendar.FRIDAY:
			dia = 4;
			break;
		case Calendar.SATURDAY:
			dia = 5;
			break;
		}
		return dia;
	}
}
