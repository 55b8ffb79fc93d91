/*
 * Builds the unencrypted server role as one Comportament with a three-command receive list and a
 * six-command send list, added to the inherited comportaments. It mirrors ClientPreEncriptacio: it
 * receives exactly what that client sends (Adeu, Hola, Informacio) and sends exactly the six
 * commands that client receives. clonar builds a fresh role and carries over clauSimetrica.
 */
package cat.tactictic.servidorTerrats.protocol.rols;

import cat.tactictic.servidorTerrats.protocol.Comanda;
import cat.tactictic.servidorTerrats.protocol.Comportament;
import cat.tactictic.servidorTerrats.protocol.Rol;
import cat.tactictic.servidorTerrats.protocol.comandes.Adeu;
import cat.tactictic.servidorTerrats.protocol.comandes.ClauEmbolcallada;
import cat.tactictic.servidorTerrats.protocol.comandes.ClauPublica;
import cat.tactictic.servidorTerrats.protocol.comandes.Hola;
import cat.tactictic.servidorTerrats.protocol.comandes.Informacio;
import cat.tactictic.servidorTerrats.protocol.comandes.ModeEncriptat;

import java.util.ArrayList;

/**
 * @brief Classe que simula el Rol de servidor mentres la connexio encara no esta encriptada.
 */
public class ServidorPreEncriptacio extends Rol
{

	public ServidorPreEncriptacio () {
		super();
		nomRol = "ServidorPreEncriptacio";
		// Marks this as an unencrypted role, as ClientPreEncriptacio does.
		encriptat  = false;
		Comportament comportamentEstandard = new Comportament();
		ArrayList<Comanda> potRebre = new ArrayList<Comanda>();
		ArrayList<Comanda> potEnviar = new ArrayList<Comanda>();
		potRebre.add(new Adeu());
		potRebre.add(new Hola());
		potRebre.add(new Informacio());
		potEnviar.add(new Adeu());
		potEnviar.add(new Hola());
		// ClauPublica, ClauEmbolcallada and ModeEncriptat are sendable here but absent from this
		// role's receive list.
		potEnviar.add(new ClauPublica());
		potEnviar.add(new ClauEmbolcallada());
		potEnviar.add(new ModeEncriptat());
		potEnviar.add(new Informacio());
		comportamentEstandard.setPotEnviar(potEnviar);
		comportamentEstandard.setPotRebre(potRebre);
		comportaments.add(comportamentEstandard);
	}

	/** @see {@link Rol#clonar()} */
	@Override
	public Rol clonar() {
		// The constructor recreates the lists, so only clauSimetrica needs passing to the copy.
		ServidorPreEncriptacio rolNou = new ServidorPreEncriptacio();
		rolNou.setClauSimetrica(clauSimetrica);
		return rolNou;
	}
}
