/*
 * A serializable data holder for one user. The no-argument constructor gives every field a
 * default, and the getters and setters expose each field directly. clonar builds a copy with fresh
 * top-level lists. Identity rests on nomUsuari alone, and montaUnArbreReglesHoraries re-indexes
 * the time-rule list by id into a sorted map.
 */
package cat.tactictic.servidorTerrats.persistencia.entitats;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

public class Usuari implements Serializable {

  private String nomUsuari;
  private String contrassenya;
  private String correuE;
  private String dadesPagament;
	
	private Terrat terrat;
	private List<ReglesHoraries> reglesHoraries;
	private List<Fotografia> fotografies; 
	private List<ComentariClient> comentarisClients;
	private float preu;
	private List<Reserva> reserves;
	private boolean esTerrat;
	private List<Visita> visites;

	/**
	 * Starts at 0 and is copied unchanged by clonar; nothing in this class changes it otherwise.
	 */
	private long versioOptimisticLock;


 /**
  * Strings are copied into new String objects and terrat through its own clonar, but each list is
  * only a new list over the same element objects. The four strings and the photo, comment,
  * reservation and visit lists must be non-null, and the last three must be ArrayList instances
  * because of the casts. A null terrat or reglesHoraries stays null.
  */
 public Usuari clonar(){
  Usuari u = new Usuari();
  u.nomUsuari =new String(nomUsuari);
  u.contrassenya = new String(contrassenya);
  u.correuE = new String(correuE);
  u.dadesPagament = new String(dadesPagament);
  u.versioOptimisticLock = versioOptimisticLock;
  if (this.terrat ==null) {
    u.terrat = null;
  } else {
    u.terrat = this.terrat.clonar();
  }
  if (reglesHoraries ==null) {
    u.reglesHoraries = null;
  } else {
    u.reglesHoraries = new ArrayList<ReglesHoraries>(reglesHoraries);
  }
  u.aforamentMax = aforamentMax;
  u.tempsMax = tempsMax;
  u.fotografies = (List<Fotografia>) new ArrayList<>(fotografies).clone();
  u.comentarisClients = (List<ComentariClient>) ((ArrayList<ComentariClient>) comentarisClients).clone();
  u.preu = preu;
  u.reserves = (List<Reserva>) ((ArrayList<Reserva>) reserves).clone();
  u.esTerrat = esTerrat;
  u.visites = (List<Visita>) ((ArrayList<Visita>) visites).clone();
  return u;
 }
	
/**
 * Empty strings, a new Terrat, empty lists and zeros mean a freshly built user meets every
 * non-null need of clonar, hashCode and equals.
 */
public Usuari(){
    nomUsuari="";
    contrassenya="";
    correuE="";
    dadesPagament="";
    terrat = new Terrat();
    reglesHoraries = new ArrayList<ReglesHoraries>();
	  aforamentMax=0;
    tempsMax=0;
    fotografies = new ArrayList<Fotografia>();
    comentarisClients = new ArrayList<ComentariClient>();
    preu=0;
    reserves = new ArrayList<Reserva>();
    esTerrat=false;
    visites = new ArrayList<Visita>();
    versioOptimisticLock = 0;
}

  public String getNomUsuari() {
       return nomUsuari;
   }

   public void setNomUsuari(String nomUsuari) {
       this.nomUsuari = nomUsuari;
   }

   public String getContrassenya() {
       return contrassenya;
   }

   public void setContrassenya(String contrassenya) {
       this.contrassenya = contrassenya;
   }

   public String getCorreuE() {
       return correuE;
   }

   public void setCorreuE(String correuE) {
       this.correuE = correuE;
   }

   public String getDadesPagament() {
       return dadesPagament;
   }

   public void setDadesPagament(String dadesPagament) {
       this.dadesPagament = dadesPagament;
   }

	
	public Terrat getTerrat(){
		return this.terrat;
	}
	
	public void setTerrat(Terrat tr){
		this.terrat=tr;
	}
	
	/**
	 * Returns the stored list itself, so adding or removing rules through it changes this user
	 * directly.
	 */
	public List<ReglesHoraries> getReglesHoraries(){
		return this.reglesHoraries;
	}
	
	public void setReglesHoraries(List<ReglesHoraries> rs) {
		this.reglesHoraries=rs;
	}

	private int aforamentMax;

	public int getAforamentMax(){
		return this.aforamentMax;
	}
	
	public void setAforamentMax(int aforamentMax){
		this.aforamentMax=aforamentMax;
	}
	
	private int tempsMax;
	
	public int getTempsMax(){
		return this.tempsMax;
	}
	
	public void setTempsMax(int tempsMax){
		this.tempsMax=tempsMax;
	}
	
	public List<Fotografia> getFotografies(){
		return this.fotografies;
	}
	
	public void setFotografies(List<Fotografia> fs){
		this.fotografies=fs;
	}
	
	public List<ComentariClient> getComentarisClients(){
		return this.comentarisClients;
	}
	
	public void setComentarisClients(List<ComentariClient> cc){
		this.comentarisClients=cc;
	}

    public float getPreu(){
		return this.preu;
	}
	
	public void setPreu(float preu){
		this.preu=preu;
	}


 public List<Reserva> getReserves(){
     return reserves;
 }

  public void setReserves(List<Reserva> rs){
    this.reserves=rs;
  }

  public boolean isEsTerrat(){
      return esTerrat;
  }

 public void setEsTerrat(boolean esTerrat){
     this.esTerrat = esTerrat;
 }

 public List<Visita> getVisites(){
     return visites;
 }

  public void setVisites(List<Visita> vs){
      visites=vs;
  }

  /**
   * Hashes only nomUsuari, matching equals, so nomUsuari must not be null. Renaming a user already
   * held in a hash-based set or map key leaves it under its old hash.
   */
  @Override
    public int hashCode(){
        return nomUsuari.hashCode();
    }

    /**
     * Two users are equal when they have the same nomUsuari.
     */
    @Override
    public boolean equals(Object obj){
      return (obj instanceof Usuari) && nomUsuari.equals(((Usuari) obj).getNomUsuari());
    }

    public long getVersioOptimisticLock(){
      return versioOptimisticLock;
    }

    public void setVersioOptimisticLock(long versioOptimisticLock){
      this.versioOptimisticLock = versioOptimisticLock;
    }

    /**
     * Puts each rule under its getId() key in list order. A later rule with a duplicate id
     * replaces the earlier one, and an empty list gives an empty map. Iteration order follows the
     * key type's natural ordering.
     */
    public TreeMap<ReglaHorariaClauPrimaria,ReglesHoraries> montaUnArbreReglesHoraries(){
      TreeMap<ReglaHorariaClauPrimaria,ReglesHoraries> arbreRh = new TreeMap<ReglaHorariaClauPrimaria,ReglesHoraries>();
      Iterator<ReglesHoraries> itReglesHoraries = reglesHoraries.iterator();
      while(itReglesHoraries.hasNext()){
        ReglesHoraries rh = itReglesHoraries.next();
        arbreRh.put(rh.getId(), rh);
      }
      return arbreRh;
    }
    
}
