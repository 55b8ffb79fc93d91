package protocol.rols;

import java.util.ArrayList;

import protocol.Comanda;
import protocol.Comportament;
import protocol.Rol;
import protocol.comandes.Adeu;
import protocol.comandes.Hola;
import protocol.comandes.LlistaTerrats;
import protocol.comandes.Login;
import protocol.comandes.NouTerrat;
import protocol.comandes.NovaReserva;
import protocol.comandes.ObteTerrat;

/**
 * La definició del rol és: "Client que gestiona el seu comportament després de l'intercanvi de claus".
 */
public class ClientEncriptat extends Rol {

    /**
     * El constructor estableix el nom del rol i se li indica que encriptarà els missatges.
     */
	public ClientEncriptat() {
		this.nomRol = "ClientEncriptat";
		// Messages in this role are encrypted, so a symmetric key must be set before it is used to
		// send or receive.
		this.encriptat = true;

		Comportament comportamentEstandard = new Comportament();
		ArrayList<Comanda> potRebre = new ArrayList<Comanda>();
		ArrayList<Comanda> potEnviar = new ArrayList<Comanda>();
		
		// The encrypted client only receives Adeu and Hola, so every data command it sends expects
		// a reply of one of these two kinds.
		potRebre.add(new Adeu());
		potRebre.add(new Hola());
		
		potEnviar.add(new Adeu());
		potEnviar.add(new Hola());
		potEnviar.add(new LlistaTerrats());
		potEnviar.add(new Login());
		potEnviar.add(new NouTerrat());
		potEnviar.add(new ObteTerrat());
		potEnviar.add(new NovaReserva());
		
		comportamentEstandard.setPotEnviar(potEnviar);
		comportamentEstandard.setPotRebre(potRebre);
		
		comportaments.add(comportamentEstandard);
	}

    //POST: retorna una instància de ClientEncriptat amb la contrasenya apunt per encriptar o desencriptar
    @Override
	public Rol clonar() {
		Rol rolNou = new ClientEncriptat();
		// The constructor never sets a key, so the clone must copy it here or the copy could not
		// encrypt or decrypt.
		rolNou.setClauSimetrica(clauSimetrica);
		return rolNou;
	}

}
