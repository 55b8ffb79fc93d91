package cat.tactictic.servidorTerrats.protocol;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.sql.Time;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Reads times such as "14:05:30" or "2:05:30 PM" into a java.sql.Time on today's date.
 */
public class TimeDeserialitzadorGson implements JsonDeserializer<Time>

{

/**

   Parse a java.sql.Time, return a Time

   @param json The Json data being deserialized

   @param typeOfT The type of the Object to deserialize to

   @return The deserialized object

   @throws JsonParseException if json is not in the expected format of type

*/

  @Override

  public Time deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException

  {

        boolean esPM=false;

        String time = json.getAsString(); //Get the String value from Json
        // Any 'p' anywhere in the text marks the time as PM.
        String tretPM = time.replaceAll("[pP]","");

        if (tretPM.length()!=time.length()) //Buscam si el String te una 'P'
        {
          esPM=true;
        }     
      
        // Removes separators and AM/PM letters, so "02:05:30 PM" becomes "020530".
        String timenumbers = time.replaceAll("[:APM\\.apm ]",""); //Borram els altres caracters

        int horasencera;


        // An empty result here makes Integer.valueOf throw NumberFormatException.
        if (timenumbers.matches("[0123456789]*"))
        { //Si el String nomes conte numeros, el casteam a int
          horasencera = Integer.valueOf(timenumbers);
        }
        else //Si no, treim els caracters que no son numeros i agafam els numeros
        {
          // Removes the leftover non-digits. This works when they form one contiguous run. For
          // "12x30" the run "x" is removed, giving "1230".
          String desfer=timenumbers.replaceAll("[0123456789]","");
          String resultat = timenumbers.replace(desfer,"");
          horasencera = Integer.valueOf(resultat);

        }
      
        // Reads the number as HHMMSS, for example 20530 gives hour 2, minute 5, second 30. A
        // four-digit "1230" gives hour 0, minute 12, second 30.
        int hora = horasencera / 10000; //Asignació d'hores, minuts i segons
        
        int minuts = (horasencera - (hora*10000))/100;

        int segons = horasencera - (hora*10000) - (minuts*100);

        // 12 PM stays 12; 12 AM is midnight, hour 0.
        if (esPM && hora < 12) //Si hi ha una P, l'hora ve donada en format PM, afegim 12 per canviar el format
          {
            hora = hora + 12;
          }
        else if (!esPM && hora == 12 && time.matches(".*[aA].*"))
          {
            hora = 0;
          }

        // The calendar starts at the current date, so the result keeps today's date; the
        // milliseconds are cleared below, so equal times read back equal.
        GregorianCalendar gcal = new GregorianCalendar(); //Cream un gregorian calendar

        gcal.set(Calendar.HOUR_OF_DAY,hora); //I posam els valors que hem obtingut

        gcal.set(Calendar.MINUTE,minuts);

        gcal.set(Calendar.SECOND,segons);
        gcal.set(Calendar.MILLISECOND,0);

        return new Time(gcal.getTime().getTime()); // I el retornam com un java.sql.Time.

  }

 

}
