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
 * La definici√≥ del rol es: "Client que encara no s'ha iniciat el protocol d'encriptacio".
 */
public class ClientPreEncriptacio extends Rol {

    /**
     * El constructor estableix el nom del rol i se li indica que no encriptara els missatges.
     */
	public ClientPreEncriptacio() {
		this.nomRol = "ClientPreEncriptacio";
        // No key exists yet in this phase, so messages go out unencrypted.
        this.encriptat = false;
		
		Comportament comportamentEstandard = new Comportament();
		ArrayList<Comanda> potRebre = new ArrayList<Comanda>();
		ArrayList<Comanda> potEnviar = new ArrayList<Comanda>();
		
		potRebre.add(new Adeu());
		potRebre.add(new Hola());
		// ClauPublica, ClauEmbolcallada and ModeEncriptat may only arrive from the server; the
		// client may not send them, so the key exchange is always driven from the server side.
		potRebre.add(new ClauPublica());
		potRebre.add(new ClauEmbolcallada());
		potRebre.add(new ModeEncriptat());
        
        potEnviar.add(new Adeu());
        potEnviar.add(new Hola());
        comportamentEstandard.setPotEnviar(potEnviar);
 		comportamentEstandard.setPotRebre(potRebre);
 		
 		comportaments.add(comportamentEstandard);
    }
    
    //Retorna una instancia de ClientPreEncriptacio sense encriptacio
    @Override
	public Rol clonar() {
		// No key is copied, since this role never encrypts.
		Rol rolNou = new ClientPreEncriptacio();
		return rolNou;
	}
}
