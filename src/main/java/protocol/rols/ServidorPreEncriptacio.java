package protocol.rols;

import java.util.ArrayList;

import protocol.Comanda;
import protocol.Comportament;
import protocol.Rol;
import protocol.comandes.Adeu;
import protocol.comandes.ClauEmbolcallada;
import protocol.comandes.ClauPublica;
import protocol.comandes.Hola;
import protocol.comandes.ModeEncriptat;

/**
 * La definici√≥ del rol es: "Servidor que encara no s'ha iniciat el protocol d'encriptacio".
 */
public class ServidorPreEncriptacio extends Rol {

    /**
     * El constructor estableix el nom del rol i se li indica que no encriptara els missatges.
     */
	public ServidorPreEncriptacio() {
		this.nomRol = "ServidorPreEncriptacio";
        // Messages stay unencrypted until the key exchange finishes.
        this.encriptat = false;
        
        Comportament comportamentEstandard = new Comportament();
        ArrayList<Comanda> potRebre = new ArrayList<Comanda>();
        ArrayList<Comanda> potEnviar = new ArrayList<Comanda>();
        
        potRebre.add(new Adeu());
        potRebre.add(new Hola());
        
        potEnviar.add(new Adeu());
        potEnviar.add(new Hola());
        // These three key exchange commands must stay in step with ClientPreEncriptacio's receive
        // list; a missing entry on either side blocks the exchange.
        potEnviar.add(new ClauPublica());
        potEnviar.add(new ClauEmbolcallada());
        potEnviar.add(new ModeEncriptat());
        
        comportamentEstandard.setPotEnviar(potEnviar);
 		comportamentEstandard.setPotRebre(potRebre);
		
		comportaments.add(comportamentEstandard);
    }

    //Retorna una instancia de ServidorPreEncriptacio sense encriptacio
    @Override
	public Rol clonar() {
		// Nothing is copied, since no key exists in this phase.
		Rol rolNou = new ServidorPreEncriptacio();
		return rolNou;
	}

}
