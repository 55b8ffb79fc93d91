/*
 * Builds the encrypted server role as one Comportament added to the inherited comportaments, with
 * nine commands it may receive and three it may send. Its send list (Adeu, Hola, LlistaTerrats)
 * matches the receive list of ClientEncriptat, and its receive list holds every command that
 * ClientEncriptat sends plus ActualitzaTerrat. clonar creates a new role with freshly built lists
 * and copies clauSimetrica across.
 */
package cat.tactictic.servidorTerrats.protocol.rols;

import cat.tactictic.servidorTerrats.protocol.Comanda;
import cat.tactictic.servidorTerrats.protocol.Comportament;
import cat.tactictic.servidorTerrats.protocol.Rol;
import cat.tactictic.servidorTerrats.protocol.comandes.ActualitzaTerrat;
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
 * @brief Classe que simula el Rol de servidor quan la connexio esta encriptada.
 */
public class ServidorEncriptat extends Rol
{

	public ServidorEncriptat () {
		super();
		nomRol = "ServidorEncriptat";
		// Marks this as an encrypted role, matching ClientEncriptat.
		encriptat = true;
		Comportament comportamentEstandard = new Comportament();
		ArrayList<Comanda> potRebre = new ArrayList<Comanda>();
		ArrayList<Comanda> potEnviar = new ArrayList<Comanda>();
		// The receive list holds nine commands, covering everything ClientEncriptat lists as
		// sendable plus ActualitzaTerrat.
		potRebre.add(new ActualitzaTerrat());
		potRebre.add(new Adeu());
		potRebre.add(new Hola());
		potRebre.add(new LlistaTerrats());
		potRebre.add(new Login());
		potRebre.add(new NouTerrat());
		potRebre.add(new ObteTerrat());
		potRebre.add(new NovaReserva());
		potRebre.add(new AvisContingutInapropiat());
		// Only three commands may be sent, the same three ClientEncriptat accepts.
		potEnviar.add(new Adeu());
		potEnviar.add(new Hola());
		potEnviar.add(new LlistaTerrats());
		comportamentEstandard.setPotEnviar(potEnviar);
		comportamentEstandard.setPotRebre(potRebre);
		comportaments.add(comportamentEstandard);
	}

	/** @see {@link Rol#clonar()} */
	@Override
	public Rol clonar() {
		// Only clauSimetrica is copied; the new instance builds its own command lists in the
		// constructor.
		ServidorEncriptat rolNou = new ServidorEncriptat();
		rolNou.setClauSimetrica(clauSimetrica);
		return rolNou;
	}
}
