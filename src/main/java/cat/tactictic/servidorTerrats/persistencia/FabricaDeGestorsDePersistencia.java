/*
 * Builds a single JPA EntityManagerFactory for the TerratsPU persistence unit when constructed,
 * and hands out a new GestorDePersistencia on each request, all sharing that factory. If the
 * factory cannot be built, the error is printed and the JVM exits with status 6.
 */
package cat.tactictic.servidorTerrats.persistencia;

import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

public class FabricaDeGestorsDePersistencia {
	private final String TERRATSPU = "TerratsPU";
	EntityManagerFactory emf;
	
	public FabricaDeGestorsDePersistencia() {
		super();
		try {
			// Creating the factory reads the persistence unit configuration and connects the
			// provider, so this constructor is costly and runs once per instance.
			emf = Persistence.createEntityManagerFactory(TERRATSPU);
		} catch (RuntimeException re) {
			System.out.println("Error!!!!!!! Entity manager factory!!!");
			System.out.println(re);
			System.out.println("El cat.tactictic.servidorTerrats.servidor ha caigut!!!!");
			System.out.println(re.getMessage());
			System.out.println(re.getCause());
			System.exit(6);
		} catch (Exception e) {
			System.out.println("Error!!!!!!! Entity manager factory!!!");
			System.out.println(e);
			System.out.println("El cat.tactictic.servidorTerrats.servidor ha caigut!!!!");
			System.out.println(e.getMessage());
			System.out.println(e.getCause());
			System.exit(6);
		}
	}

	public GestorDePersistencia obteGestorDePersistencia(){
		return new GestorDePersistencia(emf);
	}
}
