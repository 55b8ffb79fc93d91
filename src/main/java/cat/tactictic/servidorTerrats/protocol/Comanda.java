package cat.tactictic.servidorTerrats.protocol;

import java.io.Serializable;

/**
 * L'objecte comanda defineix com s'estructura un missatge.
 * El protocol preveu dos tipus de comandes: les d'emissió i les de retorn.
 * Cada una de les comandes definides ha de significar un de les d'aquestes dos tipus.
 */
public abstract class Comanda implements Serializable{
 
    public static final String EMISSIO = "Emissió";
    public static final String RETORN = "Retorn";

    protected boolean resultat;
    protected String rolComunicacio;
    protected String nomComanda;
    protected ExcepcioTerrat excepcio;

    /**
     * excepcio starts as an empty ExcepcioTerrat, so getExcepcio never returns null unless
     * setExcepcio is given null.
     */
    public Comanda(){
        rolComunicacio = "";
        nomComanda = "";
        excepcio = new ExcepcioTerrat("", null);
    }

    public void setRetorn(){
        rolComunicacio = Comanda.RETORN;
    }

    public void setEmissio(){
        rolComunicacio = Comanda.EMISSIO;
    }

    /**
     * Role checks compare against the constants with equals, so a role set through
     * setRolComunicacio must match EMISSIO or RETORN exactly to be recognised. An empty role is
     * neither.
     */
    public boolean isRetorn(){
        return rolComunicacio.equals(Comanda.RETORN);
    }

    public boolean isEmissio(){
        return rolComunicacio.equals(Comanda.EMISSIO);
    }
    

    public boolean isResultat(){
    	return resultat;
    }


    public void setResultat(boolean r){
    	resultat=r;
    }


    public String getRolComunicacio() {
        return rolComunicacio;
    }

    public void setRolComunicacio(String rolComunicacio) {
        this.rolComunicacio = rolComunicacio;
    }

    public String getNomComanda() {
        return nomComanda;
    }

    public void setNomComanda(String nomComanda) {
        this.nomComanda = nomComanda;
    }

   public Exception getExcepcio(){
    return excepcio;
   }

   public void setExcepcio(ExcepcioTerrat et){
    excepcio = et;
   }

   public abstract Comanda clonar();
}
