/*
 * A protocol command that carries a reservation request: the user names of a terrat and of a
 * client, the client's password, a Visita, a Reserva and a long versioOptimisticLock. clonar
 * copies the three strings into new String objects and the long by value, while the Visita and
 * Reserva stay shared between original and copy.
 */
package cat.tactictic.servidorTerrats.protocol.comandes;

import cat.tactictic.servidorTerrats.persistencia.entitats.Reserva;
import cat.tactictic.servidorTerrats.persistencia.entitats.Visita;
import cat.tactictic.servidorTerrats.protocol.Comanda;
import cat.tactictic.servidorTerrats.protocol.ExcepcioTerrat;

public class NovaReserva extends Comanda {
	protected String nomUsuariTerrat;
	protected String nomUsuariClient;
	protected String contrassenyaClient;
	protected Visita visita;
	protected Reserva reserva;
	protected long versioOptimisticLock;
	
	public NovaReserva() {
		super();
		// No payload field gets a default, so the strings start null and versioOptimisticLock
		// starts at 0 until the setters run.
		nomComanda = "NovaReserva";
	}

	public Comanda clonar() {
		NovaReserva c = new NovaReserva();
		c.excepcio = new ExcepcioTerrat(new String(excepcio.getMessage()),new Throwable(excepcio.getCause()));
		c.nomComanda = nomComanda;
		c.resultat = resultat;
		c.rolComunicacio = new String(rolComunicacio);
		
		// These copies need non-null strings, since new String rejects null; all three string
		// setters must be called before clonar.
		c.nomUsuariTerrat = new String(nomUsuariTerrat);
		c.nomUsuariClient = new String(nomUsuariClient);
		c.versioOptimisticLock = versioOptimisticLock;
		c.contrassenyaClient = new String(contrassenyaClient);
		// Reference copy: a change made to this Reserva or Visita through either command appears
		// in both.
		c.reserva = reserva;
		c.visita = visita;
		return c;
	}

	public String getNomUsuariTerrat() {
		return nomUsuariTerrat;
	}

	public void setNomUsuariTerrat(String nomUsuariTerrat) {
		this.nomUsuariTerrat = nomUsuariTerrat;
	}

	public String getNomUsuariClient() {
		return nomUsuariClient;
	}

	public void setNomUsuariClient(String nomUsuariClient) {
		this.nomUsuariClient = nomUsuariClient;
	}

	public String getContrassenyaClient() {
		return contrassenyaClient;
	}

	public void setContrassenyaClient(String contrassenyaClient) {
		this.contrassenyaClient = contrassenyaClient;
	}

	public Reserva getReserva() {
		return reserva;
	}

	public void setReserva(Reserva reserva) {
		this.reserva = reserva;
	}

	public Visita getVisita() {
		return visita;
	}

	public void setVisita(Visita visita) {
		this.visita = visita;
	}
	public long getVersioOptimisticLock() {
		return versioOptimisticLock;
	}
	public void setVersioOptimisticLock(long versioOptimisticLock) {
		this.versioOptimisticLock = versioOptimisticLock;
	} 
}
