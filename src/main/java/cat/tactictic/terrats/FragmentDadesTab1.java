/*
 * Holds the values of one data form as private fields, each with a get/set pair; the constructor
 * gives every field a default, and the setters store whatever they receive without checks.
 */
package cat.tactictic.terrats;

public class FragmentDadesTab1 {
    private String correuE;
    private String dadesPagament;
    /**
     * Boxed Boolean, so setEsTerrat(null) is accepted and getEsTerrat then returns null; unboxing
     * that result into a boolean throws NullPointerException.
     */
    private Boolean esTerrat;
    private String nomTerrat;
    private String adreca;
    private int aforamentMax;
    private int tempsMax;
    private float preu;
    private String comentari;
    private float longitut, latitut;

    /**
     * Strings start empty rather than null, esTerrat starts false, aforamentMax 10, tempsMax 15,
     * and price and both coordinates 0.
     */
    public FragmentDadesTab1(){
        correuE="";
        dadesPagament="";
        esTerrat=false;
        nomTerrat="";
        adreca="";
        aforamentMax=10;
        tempsMax=15;
        preu=0;
        comentari="";
        longitut=0;
        latitut=0;


    }

    public String getCorreuE() {
        return correuE;
    }

    /**
     * Like every String setter here, null is accepted and replaces the empty default, so readers
     * cannot assume a non-null value after a set.
     */
    public void setCorreuE(String correuE) {
        this.correuE = correuE;
    }

    public String getDadesPagament() {
        return dadesPagament;
    }

    public void setDadesPagament(String dadesPagament) {
        this.dadesPagament = dadesPagament;
    }

    public Boolean getEsTerrat() {
        return esTerrat;
    }

    public void setEsTerrat(Boolean esTerrat) {
        this.esTerrat = esTerrat;
    }

    public String getNomTerrat() {
        return nomTerrat;
    }

    public void setNomTerrat(String nomTerrat) {
        this.nomTerrat = nomTerrat;
    }

    public String getAdreca() {
        return adreca;
    }

    public void setAdreca(String adreca) {
        this.adreca = adreca;
    }

    public int getAforamentMax() {
        return aforamentMax;
    }

    /**
     * No range check: a value such as -5 is stored and returned unchanged.
     */
    public void setAforamentMax(int aforamentMax) {
        this.aforamentMax = aforamentMax;
    }

    public int getTempsMax() {
        return tempsMax;
    }

    public void setTempsMax(int tempsMax) {
        this.tempsMax = tempsMax;
    }

    public float getPreu() {
        return preu;
    }

    public void setPreu(float preu) {
        this.preu = preu;
    }

    public String getComentari() {
        return comentari;
    }

    public void setComentari(String comentari) {
        this.comentari = comentari;
    }

    public float getLongitut() {
        return longitut;
    }

    public void setLongitut(float longitut) {
        this.longitut = longitut;
    }

    public float getLatitut() {
        return latitut;
    }

    public void setLatitut(float latitut) {
        this.latitut = latitut;
    }
}
