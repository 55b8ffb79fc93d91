package protocol.rols;

import java.util.ArrayList;

import protocol.Comanda;
import protocol.Comportament;
import protocol.Rol;
import protocol.comandes.ActualitzaTerrat;
import protocol.comandes.Adeu;
import protocol.comandes.Hola;
import protocol.comandes.LlistaTerrats;
import protocol.comandes.Login;
import protocol.comandes.NouTerrat;
import protocol.comandes.NovaReserva;
import protocol.comandes.ObteTerrat;

/**
 * La definici√≥ del rol es: "Servidor que gestiona el seu comportament despres de l'intercanvi de claus".
 */
public class ServidorEncriptat extends Rol {
	
    /**
     * El constructor estableix el nom del rol i se li indica que encriptara els missatges.
     */
	public ServidorEncriptat() {
		this.nomRol = "ServidorEncriptat";
        // The server encrypts from here on, so the symmetric key must be set before the role
        // handles messages.
        this.encriptat = true;

		Comportament comportamentEstandard = new Comportament();
		ArrayList<Comanda> potRebre = new ArrayList<Comanda>();
		ArrayList<Comanda> potEnviar = new ArrayList<Comanda>();
		
		// ActualitzaTerrat is accepted here although ClientEncriptat does not list it among what
		// it can send, so a ClientEncriptat never sends it.
		potRebre.add(new ActualitzaTerrat());
		potRebre.add(new Adeu());
		potRebre.add(new Hola());
		potRebre.add(new LlistaTerrats());
		potRebre.add(new Login());
		potRebre.add(new NouTerrat());
		potRebre.add(new ObteTerrat());
		potRebre.add(new NovaReserva());
		
		// This list must match ClientEncriptat's receive list, Adeu and Hola, or the client would
		// refuse the reply.
		potEnviar.add(new Adeu());
		potEnviar.add(new Hola());
		
		comportamentEstandard.setPotEnviar(potEnviar);
		comportamentEstandard.setPotRebre(potRebre);
		comportaments.add(comportamentEstandard);
	}

	//Retorna una instancia de ServidorEncriptat amb la contrasenya apunt per encriptar o desencriptar
    @Override
	public Rol clonar() {
		Rol rolNou = new ServidorEncriptat();
		// The constructor leaves the key unset, so it is copied here to keep the clone able to
		// encrypt and decrypt.
		rolNou.setClauSimetrica(clauSimetrica);
		return rolNou;
	}
}
