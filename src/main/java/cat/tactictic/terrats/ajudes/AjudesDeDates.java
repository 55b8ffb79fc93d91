/*
 * Date helpers that reduce a moment to its calendar day in the default time zone. They either
 * return that day as a fresh GregorianCalendar or compare two Date values by day alone. The
 * comparisons pack year, month and day into one integer, so time of day never affects the result.
 */
package cat.tactictic.terrats.ajudes;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class AjudesDeDates
{

	public static GregorianCalendar  transformaEnAnyMesDia(GregorianCalendar gcal)
	{
		GregorianCalendar retorn = new GregorianCalendar() ;
		// Only year, month and day are read from gcal and copied into a new calendar, cleared
		// first so it starts at midnight of that day, and the caller's calendar is left untouched.
		retorn.clear() ;
		retorn.set( gcal.get(Calendar.YEAR), gcal.get(Calendar.MONTH), gcal.get(Calendar.DAY_OF_MONTH) ) ;
		// The returned Date is discarded; the call makes the calendar recompute its fields after
		// set, so later reads see a settled state.
		retorn.getTime() ;
		return retorn ;
	}
	
	public static GregorianCalendar transformaEnAnyMesDia(Date data)  
	{
	    GregorianCalendar parametre = new GregorianCalendar() ;
	    parametre.setTimeInMillis(data.getTime()) ;
	    // The three-field constructor starts the result at midnight of that day.
	    GregorianCalendar retorn = new GregorianCalendar(parametre.get(Calendar.YEAR), parametre.get(Calendar.MONTH), parametre.get(Calendar.DAY_OF_MONTH)) ;
	    retorn.getTime() ;
	    return retorn ;
	}
    
	public static boolean aMenorIgualQueB (Date a , Date b)
	{
		GregorianCalendar gregoriA = new GregorianCalendar();
		GregorianCalendar gregoriB = new GregorianCalendar();
		gregoriA.setTime(a);
		gregoriB.setTime(b);
		gregoriA.getTime();
		gregoriB.getTime();
		// Months are zero-based, so month*100 plus day is at most 11*100+31 = 1131, below 10000,
		// and never spills into the year part; comparing the sums therefore orders by year, then
		// month, then day.
		int valorA = gregoriA.get(Calendar.YEAR)*10000 + gregoriA.get(Calendar.MONTH)*100 + gregoriA.get(Calendar.DAY_OF_MONTH);
		int valorB = gregoriB.get(Calendar.YEAR)*10000 + gregoriB.get(Calendar.MONTH)*100 + gregoriB.get(Calendar.DAY_OF_MONTH);
		return valorA <= valorB;
	}
	
	public static boolean aIgualQueB (Date a , Date b)
	{
		GregorianCalendar gregoriA = new GregorianCalendar();
		GregorianCalendar gregoriB = new GregorianCalendar();
		gregoriA.setTime(a) ;
		gregoriB.setTime(b) ;
		gregoriA.getTime() ;
		gregoriB.getTime() ;
		int valorA = gregoriA.get(Calendar.YEAR)*10000 + gregoriA.get(Calendar.MONTH)*100 + gregoriA.get(Calendar.DAY_OF_MONTH) ;
		int valorB = gregoriB.get(Calendar.YEAR)*10000 + gregoriB.get(Calendar.MONTH)*100 + gregoriB.get(Calendar.DAY_OF_MONTH) ;
		return valorA == valorB ;
	}

	public static void main(String[] args)
	{
		GregorianCalendar prova = new GregorianCalendar(2019, Calendar.MAY, 29) ;
		Date data = new Date(prova.getTime().getTime()) ;
		AjudesDeDates apl = new AjudesDeDates() ;
		GregorianCalendar resultat = apl.transformaEnAnyMesDia (data) ;
		System.out.println(data+","+resultat.getTime()) ;
	}
}
