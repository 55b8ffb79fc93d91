/*
 * Month-view calendar widget built as a vertical LinearLayout. It shows the year, a month row with
 * previous and next arrows, a Monday-first weekday header and a seven-column grid of day cells
 * supplied by CalendariBaseAdapter. Moving between months replaces the grid's adapter, and each
 * redraw reapplies today's green highlight and the colour rules kept in arbreDatesColorejades. Day
 * taps come back from the adapter through OnClickDia and OnLongClickDia, which hand the chosen day
 * to the registered CalendariListener.
 */
package cat.tactictic.terrats.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cat.tactictic.terrats.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.SortedMap;
import java.util.TreeMap;

public class Calendari extends LinearLayout {

	/**
	 * Today's date, taken at construction. It decides which cell gets the green highlight; the
	 * month on show is held by the current adapter instead.
	 */
	protected Date dataReferencia;
	protected TextView any;
	protected TextView mes;
	protected LinearLayout contenidorAny;
	protected LinearLayout contenidorMes;
	protected TextView fletxaAnteriorAny;
	protected TextView fletxaAnteriorMes;
	protected TextView fletxaPosteriorMes;
	protected GridView litDies;
	protected GridView dies;
	/**
	 * Colour rules by date. Each value holds the background colour at index 0 and the text colour
	 * at index 1, and 0 means leave that colour unchanged.
	 */
	protected TreeMap<Date, int[]> arbreDatesColorejades = new TreeMap<Date, int[]>();
	protected Context context;
	protected CalendariListener tascaOnClick = null;
	protected CalendariListener tascaOnLongClick = null;
	protected ArrayAdapter<TextView> adaptador;

	public Calendari(Context ctx) {
		super(ctx);
		context = ctx;
		constructor();
	}

	public Calendari(Context ctx, AttributeSet atrs) {
		super(ctx, atrs);
		context = ctx;
		constructor();
	}

	public Calendari(Context ctx, AttributeSet atrs, int defStyleAttr) {
		super(ctx, atrs, defStyleAttr);
		context = ctx;
		constructor();
	}

	@SuppressLint("SimpleDateFormat")
	public void constructor() {
		setOrientation(LinearLayout.VERTICAL);

		setScrollContainer(true);

		// Busco la data actual
		Date avui = new Date(System.currentTimeMillis());
		GregorianCalendar cal = (GregorianCalendar) GregorianCalendar.getInstance();
		cal.setTime(avui);

		dataReferencia = avui;

		contenidorAny = new LinearLayout(getContext());
		contenidorMes = new LinearLayout(getContext());

		any = new TextView(getContext());
		any.setText(Integer.toString(cal.get(Calendar.YEAR)));
		mes = new TextView(getContext());
		SimpleDateFormat month_date = new SimpleDateFormat("MMMM");
		String month_name = month_date.format(avui);
		mes.setText(month_name);

		contenidorAny.setGravity(Gravity.CENTER);
		contenidorAny.addView(any);

		fletxaAnteriorMes = new TextView(getContext());
		fletxaAnteriorMes.setText("<<<<<<<<  ");
		fletxaPosteriorMes = new TextView(getContext());
		fletxaPosteriorMes.setText("  >>>>>>>>");

		contenidorMes.setOrientation(LinearLayout.HORIZONTAL);
		contenidorMes.addView(fletxaAnteriorMes);
		contenidorMes.addView(mes);
		contenidorMes.addView(fletxaPosteriorMes);

		contenidorMes.setHorizontalGravity(Gravity.CENTER);

		ArrayAdapter<String> litDiesAdaptador = new ArrayAdapter<String>(getContext(), R.layout.casella_text_verd);
		litDies = new GridView(getContext());
		litDies.setNumColumns(7);

		// Header labels start on Monday, matching CalendariBaseAdapter.getDiaSetmana, where Monday
		// is column 0 and Sunday column 6.
		litDiesAdaptador.add("Dl");
		litDiesAdaptador.add("Dt");
		litDiesAdaptador.add("Dc");
		litDiesAdaptador.add("Dj");
		litDiesAdaptador.add("Dv");
		litDiesAdaptador.add("Ds");
		litDiesAdaptador.add("Dg");

		litDies.setAdapter(litDiesAdaptador);
		litDies.setGravity(Gravity.CENTER);

		dies = new GridView(getContext());
		dies.setNumColumns(7);

		CalendariBaseAdapter bap = new CalendariBaseAdapter(getContext(), avui, this);
		dies.setAdapter(bap);
		bap.getDia(cal.get(Calendar.DAY_OF_MONTH)).setBackgroundColor(Color.GREEN);

		addView(contenidorAny);
		addView(contenidorMes);
		addView(litDies);
		addView(dies);

		fletxaPosteriorMes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				canviaMes(1);
			}
		});

		fletxaAnteriorMes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				canviaMes(-1);

			}
		});
	}

	/**
	 * Builds a new adapter for the month sumaMesos away from the one shown (1 forward, -1 back)
	 * and refreshes the labels, highlight and colours to match.
	 */
	protected void canviaMes(int sumaMesos) {
		CalendariBaseAdapter p = (CalendariBaseAdapter) dies.getAdapter();
		Date dataR = p.getData();
		GregorianCalendar gCal = (GregorianCalendar) GregorianCalendar.getInstance();
		gCal.setTime(dataR);
		// Moving to day 1 before adding months keeps the result on day 1 of the target month,
		// whatever the lengths of the months involved.
		gCal.set(Calendar.DAY_OF_MONTH, 1);
		gCal.add(Calendar.MONTH, sumaMesos);
		gCal.set(Calendar.DAY_OF_MONTH, 1);

		System.out.println("dia " + gCal.getTime());

		CalendariBaseAdapter nouAdaptador = new CalendariBaseAdapter(getContext(), gCal.getTime(), this);
		dies.setAdapter(nouAdaptador);
		any.setText(Integer.toString(gCal.get(Calendar.YEAR)));
		SimpleDateFormat month_date = new SimpleDateFormat("MMMM");
		String month_name = month_date.format(gCal.getTime());
		mes.setText(month_name);

		// Today is highlighted only when the new month is today's month; otherwise isMateixMes
		// returns 0 and nothing is marked.
		int diaMesMarcar = isMateixMes(gCal.getTime());
		if (diaMesMarcar > 0)
			nouAdaptador.getDia(diaMesMarcar).setBackgroundColor(Color.GREEN);
		// The new adapter's cells start uncoloured, so the stored rules are reapplied after every
		// month change.
		coloreja();
	}

	/**
	 * Returns dataReferencia's day of month when data falls in the same year and month, otherwise
	 * 0; days start at 1, so 0 can only mean a different month.
	 */
	protected int isMateixMes(Date data) {
		GregorianCalendar actCal = (GregorianCalendar) GregorianCalendar.getInstance();
		GregorianCalendar refCal = (GregorianCalendar) GregorianCalendar.getInstance();
		actCal.setTime(data);
		refCal.setTime(dataReferencia);

		if ((actCal.get(Calendar.YEAR) == refCal.get(Calendar.YEAR))
				&& (actCal.get(Calendar.MONTH) == refCal.get(Calendar.MONTH)))
			return (refCal.get(Calendar.DAY_OF_MONTH));
		else
			return 0;
	}

	public void OnClickDia(GregorianCalendar cal) {
		if (tascaOnClick != null) {
			// The listener keeps only the last calendar set, so two taps made before it runs both
			// execute with the later day.
			tascaOnClick.setCalendar(cal);
			// A Handler built here binds to the current thread's Looper, so the listener runs
			// later on that thread, after the click handling has returned.
			Handler handler = new Handler();
			handler.post(tascaOnClick);
		}

	}

	public void OnLongClickDia(GregorianCalendar cal) {
		if (tascaOnLongClick != null) {
			tascaOnLongClick.setCalendar(cal);
			Handler handler = new Handler();
			handler.post(tascaOnLongClick);
		}

	}

	public void setOnClickDia(CalendariListener cl) {
		tascaOnClick = cl;
	}

	public void setOnLongClickDia(CalendariListener cl) {
		tascaOnLongClick = cl;
	}

	/**
	 * Marks every day from inici to fi inclusive with one shared colour pair, then redraws. Days
	 * that already have a rule keep it. Because the loop tests after stepping, inici is marked
	 * even when fi is earlier.
	 */
	public void posarColorsDates(Date inici, Date fi, int colorFons, int colorLletra) {
		GregorianCalendar calInici = (GregorianCalendar) GregorianCalendar.getInstance();
		calInici.setTime(inici);
		GregorianCalendar calFi = (GregorianCalendar) GregorianCalendar.getInstance();
		calFi.setTime(fi);

		int[] colors = new int[2];
		colors[0] = colorFons;
		colors[1] = colorLletra;

		// Les dates que ja tenen colors els conserven
		do {
			if (arbreDatesColorejades.containsKey(calInici.getTime()))
				arbreDatesColorejades.get(calInici.getTime());
			else
				arbreDatesColorejades.put(calInici.getTime(), colors);
			calInici.add(Calendar.DAY_OF_MONTH, 1);
		} while (!calInici.after(calFi));

		coloreja();
	}

	protected void coloreja() {
		// Applies the stored rules that fall in the month shown by the current adapter to that
		// adapter's day cells.
		CalendariBaseAdapter bap = (CalendariBaseAdapter) dies.getAdapter();
		Date dataRef = bap.getData();

		GregorianCalendar calDataIniciMes = (GregorianCalendar) GregorianCalendar.getInstance();
		calDataIniciMes.setTime(dataRef);
		calDataIniciMes.set(Calendar.DAY_OF_MONTH, 1);
		// From midnight of the 1st up to, not including, the 1st of the next month, so the first
		// and last days count whatever their time of day.
		calDataIniciMes.set(Calendar.HOUR_OF_DAY, 0);
		calDataIniciMes.set(Calendar.MINUTE, 0);
		calDataIniciMes.set(Calendar.SECOND, 0);
		calDataIniciMes.set(Calendar.MILLISECOND, 0);
		GregorianCalendar calDataFiMes = (GregorianCalendar) calDataIniciMes.clone();
		calDataFiMes.add(Calendar.MONTH, 1);

		SortedMap<Date, int[]> subArbre = arbreDatesColorejades.subMap(calDataIniciMes.getTime(),
				calDataFiMes.getTime());
		Iterator<Date> clausSubArbre = subArbre.keySet().iterator();

		while (clausSubArbre.hasNext()) {
			Date actual = clausSubArbre.next();
			GregorianCalendar calActual = (GregorianCalendar) GregorianCalendar.getInstance();
			calActual.setTime(actual);
			// The cell is found from the rule date's day of month; for example, a rule for the 5th
			// updates getDia(5).
			TextView t = bap.getDia(calActual.get(Calendar.DAY_OF_MONTH));
			int[] colorActual = subArbre.get(actual);
			if (colorActual[0] != 0)
				t.setBackgroundColor(colorActual[0]);
			if (colorActual[1] != 0)
				t.setTextColor(colorActual[1]);
		}

	}

	public void esborrarRegles() {
		// Removes all colour rules and rebuilds the grid for the month on show, because the old
		// cells keep any colours already painted on them.
		arbreDatesColorejades.clear();
		CalendariBaseAdapter p = (CalendariBaseAdapter) dies.getAdapter();
		Date dataR = p.getData();
		CalendariBaseAdapter bap = new CalendariBaseAdapter(getContext(), dataR, this);
		GregorianCalendar calAvui = new GregorianCalendar();
		calAvui.setTime(new Date(System.currentTimeMillis()));
		GregorianCalendar calDataR = new GregorianCalendar();
		calDataR.setTime(dataR);

		// Today's green highlight is restored only if the month on show is the current month and
		// year.
		if ((calAvui.get(Calendar.MONTH) == calDataR.get(Calendar.MONTH))
				&& (calAvui.get(Calendar.YEAR) == calDataR.get(Calendar.YEAR)))
			bap.getDia(calAvui.get(Calendar.DAY_OF_MONTH)).setBackgroundColor(Color.GREEN);
		dies.setAdapter(bap);

	}
}
