package cat.tactictic.servidorTerrats.protocol.rols;

import cat.tactictic.servidorTerrats.protocol.Comanda;
import cat.tactictic.servidorTerrats.protocol.Comportament;
import cat.tactictic.servidorTerrats.protocol.Rol;
import cat.tactictic.servidorTerrats.protocol.comandes.Adeu;
import cat.tactictic.servidorTerrats.protocol.comandes.AvisContingutInapropiat;
import cat.tactictic.servidorTerrats.protocol.comandes.Hola;
import cat.tactictic.servidorTerrats.protocol.comandes.LlistaTerrats;
import cat.tactictic.servidorTerrats.protocol.comandes.Login;
import cat.tactictic.servidorTerrats.protocol.comandes.NouTerrat;
import cat.tactictic.servidorTerrats.protocol.comandes.NovaReserva;
import cat.tactictic.servidorTerrats.protocol.comandes.ObteTerrat;

import java.util.ArrayList;

/**
 * @brief Classe que simula el Rol de client quan la connexio esta encriptada.
 */
public class ClientEncriptat extends Rol
{

	public ClientEncriptat () {
		super();
		nomRol = "ClientEncriptat";
		encriptat = true;
		// A single behaviour is registered, so these two lists are the whole set of commands this
		// role accepts and may send.
		Comportament comportamentEstandard = new Comportament();
		ArrayList<Comanda> potRebre = new ArrayList<Comanda>();
		ArrayList<Comanda> potEnviar = new ArrayList<Comanda>();
		// Once encrypted, the client receives Adeu, Hola and the terraces' list the server sends
		// after the handshake; everything else it does is sent as a request.
		potRebre.add(new Adeu());
		potRebre.add(new Hola());
		potRebre.add(new LlistaTerrats());
		potEnviar.add(new Adeu());
		potEnviar.add(new Hola());
		potEnviar.add(new LlistaTerrats());
		potEnviar.add(new Login());
		potEnviar.add(new NouTerrat());
		potEnviar.add(new ObteTerrat());
		potEnviar.add(new NovaReserva());
		potEnviar.add(new AvisContingutInapropiat());
		comportamentEstandard.setPotEnviar(potEnviar);
		comportamentEstandard.setPotRebre(potRebre);
		comportaments.add(comportamentEstandard);
	}

	/** @see {@link Rol#clonar()} */
	@Override
	public Rol clonar() {
		// A fresh instance rebuilds the command lists, and only the symmetric key is carried over,
		// so the clone keeps the session's encryption.
		ClientEncriptat rolNou = new ClientEncriptat();
		rolNou.setClauSimetrica(clauSimetrica);
		return rolNou;
	}
}
