/*
 * Abstract base for a protocol role holding a name, a symmetric key, an encryption flag and a list
 * of behaviours.
 */
package cat.tactictic.servidorTerrats.protocol;

import java.io.Serializable;
import java.util.ArrayList;

import javax.crypto.SecretKey;

/**
 * Defineix el comportament que tindra un rol en el protocol.
 */
public abstract class Rol implements Serializable{

    protected SecretKey clauSimetrica;

    protected boolean encriptat;

    protected ArrayList<Comportament> comportaments;

    protected String nomRol;

    public Rol(){
        comportaments=new ArrayList<Comportament>();
    }

    public boolean isEncriptat(){
        return encriptat;
    }

    public void setClauSimetrica(SecretKey sk){
        clauSimetrica = sk;
    }

    public SecretKey getClauSimetrica(){
        return clauSimetrica;
    }

    /**
     * Returns only the first behaviour. The list starts empty, so one must be added first or get
     * throws IndexOutOfBoundsException.
     */
    public Comportament getComportament(){
        return comportaments.get(0);
    }

    public String getNomRol() {
        return nomRol;
    }

    public abstract Rol clonar();
}
