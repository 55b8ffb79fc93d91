/*
 * Gson serializer for Usuari that turns the object into a JSON tree. Null fields are kept and
 * dates are written in the Utilitats.FORMAT_DATES pattern. The result is also printed to standard
 * output.
 */
package cat.tactictic.terrats.ajudes;

import cat.tactictic.servidorTerrats.persistencia.entitats.Usuari;
import cat.tactictic.servidorTerrats.protocol.Utilitats;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class SerialitzadorGsonPerUsuari implements JsonSerializer<Usuari>
{

	@Override
	public JsonElement serialize(Usuari src, Type typeOfSrc, JsonSerializationContext context)
	{
		// Deixem que fer el gson sense declarar específicament els atributs que voltem que es
		// serialitzin, que seran els de la classe Usuari.
			Gson gson = new GsonBuilder().serializeNulls().setDateFormat(Utilitats.FORMAT_DATES).create() ;
		// Però perquè el JsonElement serà un text amb format Json en forma d'objecte, tindrem els atributs
		// entre claus, però amb el nom de la classe del pare abans, així que necessitem specificar com a
		// segon paràmetre la classe de l'objecte per a que el gson sigui capaç de generar el text
		// amb el que no apareixeri aquest afegit.
		if (src == null)
		{	System.out.println("SerialitzadorPerUsuari a null") ;	}
		JsonElement jsonElement = gson.toJsonTree(src,Usuari.class) ;
		System.out.println("SerialitzadorPerUsuari: " + jsonElement.toString()) ;
		return jsonElement ;
	}

}
