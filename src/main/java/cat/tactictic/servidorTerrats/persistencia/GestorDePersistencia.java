/*
 * Wraps a JPA entity manager for one unit of work. iniciarTransaccio opens a fresh entity manager
 * and begins a transaction, the find, persist, merge, delete and named-query methods then act on
 * that manager, and finalitzarTransaccio commits or cancelaTransaccio rolls back, both closing it.
 * The manager and transaction are instance state shared by every method, so the instance methods
 * that use the manager directly assume iniciarTransaccio ran first. Failures are wrapped in
 * ExcepcioTerrat subclasses.
 */
package cat.tactictic.servidorTerrats.persistencia;

import cat.tactictic.servidorTerrats.persistencia.entitats.Fotografia;
import cat.tactictic.servidorTerrats.persistencia.entitats.ReglaHorariaClauPrimaria;
import cat.tactictic.servidorTerrats.persistencia.entitats.ReglesHoraries;
import cat.tactictic.servidorTerrats.persistencia.entitats.Terrat;
import cat.tactictic.servidorTerrats.persistencia.entitats.Usuari;
import cat.tactictic.servidorTerrats.protocol.ExcepcioTerrat;
import cat.tactictic.servidorTerrats.protocol.excepcions.ErrorALaTransaccio;
import cat.tactictic.servidorTerrats.protocol.excepcions.ErrorAutenticacio;
import cat.tactictic.servidorTerrats.protocol.excepcions.ErrorDeConsulta;
import cat.tactictic.servidorTerrats.protocol.excepcions.ErrorPersistintObjecte;
import cat.tactictic.servidorTerrats.protocol.excepcions.ObjecteInexistent;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.EntityTransaction;
import javax.persistence.NoResultException;
import javax.persistence.PersistenceException;
import javax.persistence.Query;

import org.hibernate.Hibernate;
import org.hibernate.proxy.HibernateProxy;

public class GestorDePersistencia {

	/**
	 * Null until iniciarTransaccio runs; it is replaced on each new transaction and closed by
	 * finalitzarTransaccio or cancelaTransaccio.
	 */
	EntityManager entityManager =null;
	EntityManagerFactory entityManagerFactory=null;
	EntityTransaction entityTransaction = null;

	public GestorDePersistencia(EntityManagerFactory emf) {
		super();
		this.entityManagerFactory = emf;
	}

	/**
	 * Always ends with a newly created entity manager. A missing or closed manager is replaced,
	 * and an open one is closed first, which detaches every entity it managed.
	 */
	private void checkEntityManager() {
		if (entityManager == null) {
			entityManager = entityManagerFactory.createEntityManager();
		}else {
			if (!entityManager.isOpen()) {
				entityManager = entityManagerFactory.createEntityManager();
			}else {
				entityManager.close();
				entityManager = entityManagerFactory.createEntityManager();
			}
		}
	}

	/**
	 * Forces Hibernate to load a lazy proxy or collection, and for an entity proxy returns the
	 * real object behind it, so the value stays readable after the manager closes. Null gives
	 * null, and this must run while the owning manager is still open.
	 */
	public static <T> T initializeAndUnproxy(T entity) {
	    if (entity == null) {
	        return null;
	    }

	    Hibernate.initialize(entity);
	    if (entity instanceof HibernateProxy) {
	        entity = (T) ((HibernateProxy) entity).getHibernateLazyInitializer()
	                .getImplementation();
	    }
	    return entity;
	}
	



	private void checkClosingOfEntityManager() {
		if (entityManager != null) {
			if (entityManager.isOpen()){
				entityManager.close();
			}
		}
	}


	public void flush() {
		entityManager.flush();
	}
	
	public void clear() {
		entityManager.clear();
	}
	


	/**
	 * Returns null when no row has that key, and needs the manager opened by iniciarTransaccio.
	 */
	public <Classe> Classe buscarObjecte(Class<Classe> classe, Object clauPrimaria) {
		return entityManager.find(classe, clauPrimaria);
	}
	/**
	 * Looks the key up first, so a new object is inserted with persist and an existing one is
	 * updated with merge. Merge copies state into the managed instance instead of attaching the
	 * argument. Any failure, such as a null key, becomes ErrorPersistintObjecte.
	 */
	public void persistirObjecte(Class classe, Object objecteAPersistir, Object clauPrimaria) throws ExcepcioTerrat {
		try {
			Object objecteExistent = entityManager.find(classe, clauPrimaria);
			if (objecteExistent == null) {
				entityManager.persist(objecteAPersistir);
			}else {
				entityManager.merge(objecteAPersistir);
			}
		} catch (Exception e) {
			throw new ErrorPersistintObjecte("Error persistint objecte",e);
		}
	}

	@SuppressWarnings({ "static-access", "unchecked" })
	public void persistirObjecte(Class classe, Object objecteAPersistir) throws ExcepcioTerrat {
		try {
			entityManager.persist(objecteAPersistir);
		} catch (Exception e) {
			throw new ErrorPersistintObjecte("Error persistint objecte",e);
		}
	}

	public void persistirReglaHoraries(ReglesHoraries rh) throws ExcepcioTerrat {
		try {
			ReglesHoraries result = entityManager.find(ReglesHoraries.class, rh.getId());
			if (result == null) {
				entityManager.persist(rh);			
			}else {
				entityManager.merge(rh);
			}
			// Flushing here makes constraint errors happen inside this try, so they are reported
			// as ErrorDeConsulta instead of at commit.
			entityManager.flush();
		} catch (Exception e) {
			throw new ErrorDeConsulta("Error persistint Regla Horaria",e);
		}

	}

	public void modificarObjecte(Object o) throws ExcepcioTerrat {
		try {
			// Only instances managed by the current manager are accepted. The ObjecteInexistent
			// thrown for any other instance is caught by the catch below, so it reaches the caller
			// wrapped in ErrorPersistintObjecte.
			if (!entityManager.contains(o)) {
				throw new ObjecteInexistent("Objecte inexistent",null);
			}else{
				entityManager.merge(o);
			}
		} catch (Exception e) {
			throw new ErrorPersistintObjecte("Error modificant objecte",e);
		}
	}

	public <T> T merge(T o) throws Exception {
		return entityManager.merge(o);
	}

	public void detach(Object o) throws Exception {
		entityManager.detach(o);
	}

	public void refrescarObjecte(Object o) throws ExcepcioTerrat {
		try {
			// As in modificarObjecte, the ObjecteInexistent thrown here reaches the caller wrapped
			// in the ExcepcioTerrat below.
			if (!entityManager.contains(o)) {
				throw new ObjecteInexistent("Objecte inexistent, al moment de refrescar",null);
			}else {
				entityManager.refresh(o);
			}
		} catch (Exception e) {
			throw new ExcepcioTerrat("Error refrescant l'objecte",e);
		}
	}
	public void deleteObject(Object o) throws ExcepcioTerrat {
		try {
			if (!entityManager.contains(o)) {
				throw new ObjecteInexistent("Objecte inexistent",null);
			}else{

				entityManager.remove(o);
				// Flushing at once sends the DELETE now, so database failures are wrapped here and
				// not raised later at commit.
				this.flush();
			}

		} catch (Exception e) {
			throw new ErrorPersistintObjecte("Error eliminant objecte", e);
		}	
	}

	public void iniciarTransaccio() throws ExcepcioTerrat {
		// The manager is replaced before the transaction begins, so objects loaded in an earlier
		// unit of work become detached.
		checkEntityManager();
		try {
			entityTransaction = entityManager.getTransaction();
			entityTransaction.begin();
		} catch (IllegalStateException ise) {
			// If the transaction fails to begin, the manager is rolled back when needed and closed
			// before the error is reported.
			cancelaTransaccio();
			throw new ErrorALaTransaccio("El gestor de persistència no està apunt o bé la transacció ja és oberta",ise);
		} catch (PersistenceException pe) {
			cancelaTransaccio();
			throw new ErrorALaTransaccio("No està en bon estat la transacció",pe);
		} catch (Exception e) {
			cancelaTransaccio();
			throw new ErrorALaTransaccio("Error iniciant la transacció.",e);
		}
	}
	public void finalitzarTransaccio() throws ExcepcioTerrat {
		try {
			// Even when the commit fails, the finally block closes the manager, so more work needs
			// iniciarTransaccio again.
			entityTransaction.commit();
		} catch (Exception e) {
			throw new ErrorALaTransaccio("Error finalitzant la transacció.",e);
		} finally{
			checkClosingOfEntityManager();
		}
	}

	/**
	 * Accepts a null or closed manager and a missing or inactive transaction. Whenever the manager
	 * is open, it ends up cleared and closed, and a rollback failure is rethrown only after that
	 * cleanup.
	 */
	public synchronized void cancelaTransaccio() throws ExcepcioTerrat {
		if (entityManager != null) {
			if (entityManager.isOpen()){
				if (entityTransaction != null){
					if (entityTransaction.isActive()){
						try {
							entityTransaction.rollback();	
						} catch (Exception e) {
							throw new ErrorALaTransaccio("Error cancel·lant la transacció.",e);
						} finally {
							entityManager.clear();
							entityManager.close();
						}
					}else {
						entityManager.clear();
						entityManager.close();
					}
				}else {
					entityManager.clear();
					entityManager.close();
				}
			}
		}
	}



	public Usuari seleccionaUsuari(String nomUsuari) throws ExcepcioTerrat {
		try {
			Usuari u = buscarObjecte(Usuari.class, nomUsuari);
			if (u != null) {			

				// Each association is loaded and unproxied while the manager is open, so the
				// returned user can still be read after finalitzarTransaccio closes it.
				u.setTerrat(initializeAndUnproxy(u.getTerrat()));
				u.setReglesHoraries(initializeAndUnproxy(u.getReglesHoraries()));
				u.setComentarisClients(initializeAndUnproxy(u.getComentarisClients()));
				u.setFotografies(initializeAndUnproxy(u.getFotografies()));
				u.setReserves(initializeAndUnproxy(u.getReserves()));
				u.setVisites(initializeAndUnproxy(u.getVisites()));
				
			}
			// This is null when no user has that name.
			return u;
		} catch (NoResultException nre){
			throw new ErrorAutenticacio("Usuari inexistent",nre);
		 }catch (Exception e) {
			 throw new ErrorDeConsulta("Error consultant l'usuari",e);
		}
	}
	
	@SuppressWarnings("unchecked")
	public ArrayList<Terrat> seleccionaTerrats() throws ExcepcioTerrat {
		ArrayList<Terrat> terrats = new ArrayList<Terrat>();
		try {
			// Runs its own transaction, which replaces the current manager, so any entities the
			// caller loaded before are detached. The returned terrats are detached too once the
			// manager closes.
			iniciarTransaccio();
			Query q = entityManager.createNamedQuery("Terrat.tots"); 
			terrats = (ArrayList<Terrat>) q.getResultList();
			finalitzarTransaccio();
		} catch(NoResultException e) {
			terrats = new ArrayList<Terrat>();
			cancelaTransaccio();
		}catch (ErrorALaTransaccio e) {
			cancelaTransaccio();
			throw e;
		}catch (Exception e) {
			cancelaTransaccio();
			throw new ErrorDeConsulta("Error consultant terrats",e);
		}
		return terrats;
		
	}

	public Fotografia seleccionaFotografia(long id) throws ExcepcioTerrat {
		try {
			Query q = entityManager.createNamedQuery("Fotografia.perId");
			q.setParameter("id", id);
			// getSingleResult throws when no photo or more than one photo matches, and both cases
			// are reported as ErrorDeConsulta.
			return (Fotografia) q.getSingleResult();
		} catch (Exception e){
			throw new ErrorDeConsulta("Error consultant la fotografia",e);
		}
	}
	@SuppressWarnings("unchecked")
	public List<Fotografia> seleccionaFotografies(String nomUsuari) throws ErrorDeConsulta {
		ArrayList<Fotografia> fotografies;
		try {
			Query q = entityManager.createNamedQuery("Fotografia.perNomUsuari");
			q.setParameter("nomUsuari", nomUsuari);
			fotografies = (ArrayList<Fotografia>) q.getResultList();
		} catch (NoResultException e) {
			fotografies = new ArrayList<Fotografia>();
		}
		catch (Exception e) {
			throw new ErrorDeConsulta("Error consultant fotografies per nom usuari",e);
		} 
		return fotografies;
	}

	/**
	 * Bulk JPQL delete by composite key through a named query. It bypasses the persistence
	 * context, and executeUpdate needs the transaction begun by iniciarTransaccio to be active.
	 */
	public void esborraReglaHoraria(ReglaHorariaClauPrimaria rhcp) {
		Query q = entityManager.createNamedQuery("ReglesHoraries.esborrarPerClau");
		q.setParameter("idRegla", rhcp);
		q.executeUpdate();
		entityManager.flush();
	}

	/**
	 * Same bulk delete by key for the DiaSetmana rows. It also needs an active transaction.
	 */
	public void esborraDiaSetmana(ReglaHorariaClauPrimaria rhcp) {
		Query q = entityManager.createNamedQuery("DiaSetmana.esborrarPerClau");
		q.setParameter("idRegla", rhcp);
		q.executeUpdate();
		entityManager.flush();
	}

	/**
	 * Same bulk delete by key for the FranjaHoraria rows, followed by a flush.
	 */
	public void esborraFranjaHoraria(ReglaHorariaClauPrimaria rhcp) {
		Query q = entityManager.createNamedQuery("FranjaHoraria.esborrarPerClau");
		q.setParameter("idRegla", rhcp);
		q.executeUpdate();
		entityManager.flush();		
	}





}
