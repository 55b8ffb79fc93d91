/*
 * Keeps user settings as key/value text pairs in a Properties file inside the activity's files
 * directory. The constructor locates the file and loads it. Reads and writes then work only on the
 * in-memory copy. Changes made with setPropietat reach disk only when guardarFitxer is called.
 */
package cat.tactictic.terrats.ajudes;

import android.app.Activity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Aquesta classe s'encarrega de guardar i recuperar la informacio de les opcions de configuracio
 * que ha escollit l'usuari a les diferents pantalles permetent mantenir-les al llarg del temps
 *
 */
public class FitxerPropietats {

	
	/** el nom del fitxer on es desa la informacio */
	protected static final String NOM_FITXER = "propietats" ;

	/** Clau amb la que es desa el nom d'usuari de la sessio anterior */
	public static final String PROP_USUARI = "usuari" ;
	/** Clau amb la que es desa la contrassenya de la sessio anterior */
	public static final String PROP_CONTRASSENYA = "contrassenya" ;
	
	/** Clau amb la que es guarda si l'usuari ha acceptat o no utilitzar la localitzacio del dispositiu */
	public static final String PROP_LOCALITZACIO = "permisLocalitzacio" ;
	
	/** Clau amb la que es guarda si l'usuari ha acceptat o no el permis de privacitat de les seves dades */
	public static final String PROP_PRIVACITAT = "permisPrivacitatDades" ;
	
	/** Clau amb la que es guarda si ja s'han consultat els permisos de localitzacio */
	public static final String PROP_CONSULTAT_LOCALITZACIO = "consultatsPermisosLocalitzacio" ;
	
	/** Lestructura de dades que contindra la informacio del fitxer */
	protected Properties propietats;
	
	/** El fitxer on es guarda la informacio */
	protected File fPropietats;
	
	/** La vista on es crida per acceder al fitxer */
	protected Activity vista ;
		
	public FitxerPropietats(Activity vista)
	{
		this.vista = vista ;
		propietats = new Properties();
		fPropietats = new File(vista.getFilesDir() + "/" + NOM_FITXER);

		crearFitxer() ;
	}
	
	private void crearFitxer()  {
		// A missing file is created empty first so the load below has something to read. Any
		// IOException in either step is ignored, and the properties stay as they were, which is
		// empty on the first run.
		if (!fPropietats.exists()) {
			try {
				fPropietats.createNewFile();
			} catch (IOException e) { }
		}

		if (fPropietats.exists()) {
			try (FileInputStream entrada = new FileInputStream(fPropietats)) {
				propietats.load(entrada);
			} catch (IOException e) { }
		}
	}

	public boolean esBuit() {
		return propietats.size() == 0;
	}

	public String getPropietat(String nom) {
		// A key that was never set yields an empty string rather than null.
		return propietats.getProperty(nom, "");
	}

	public void setPropietat(String nom, String valor) {
		propietats.setProperty(nom, valor);
	}

	public void guardarFitxer() {
		try (FileOutputStream sortida = new FileOutputStream(fPropietats)) {
			// The whole file is rewritten from the current in-memory map each time.
			propietats.store(sortida, "");
		} catch (IOException e) { }
	}

	public void eliminar()
	{
		// Deleting the file, clearing the map and then calling crearFitxer leaves an empty file
		// and an empty map, so esBuit returns true afterwards.
		fPropietats.delete();
		propietats.clear();
		crearFitxer();
	}
}
