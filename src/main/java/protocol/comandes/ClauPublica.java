/*
 * Command carrying a public key together with a count of active clients and a version number.
 * setClau keeps only the key's encoded bytes, and getClau rebuilds an RSA PublicKey from those
 * bytes through the BC provider on every call.
 */
package protocol.comandes;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import protocol.Comanda;
import protocol.ExcepcioTerrat;

public class ClauPublica extends Comanda {
    protected int numeroClientsActius;
    protected byte[] clau = null;
    protected int versio;

    public ClauPublica() {
        this.nomComanda = "ClauPublica";
        // Every new instance starts at version 5; clonar overwrites that default with the source's
        // value.
        this.versio = 5;
    }
    
    @Override
    public Comanda clonar(){
        ClauPublica c = new ClauPublica();
        c.excepcio = new ExcepcioTerrat(new String(this.excepcio.getMessage()), new Throwable(this.excepcio.getCause()));
        c.nomComanda = this.nomComanda;
        c.resultat = this.resultat;
        c.rolComunicacio = new String(rolComunicacio);
        // The copy shares the same byte array as the original rather than getting its own.
        c.clau = this.clau;
        c.versio = this.versio;
        c.numeroClientsActius = this.numeroClientsActius;
        return c;
    }

    public void setClau(PublicKey clau) {
        this.clau = clau.getEncoded();
    }

    public PublicKey getClau() {
        PublicKey pk = null;
        try {
            // A missing algorithm or provider, or bytes that are not a valid X.509 key, are caught
            // here and the method returns null.
            pk = KeyFactory.getInstance("RSA", "BC").generatePublic(new X509EncodedKeySpec(clau));
        } catch (NoSuchAlgorithmException | NoSuchProviderException | InvalidKeySpecException ex) {
        }
        return pk;
    }

    public int getVersio() {
        return versio;
    }

    public void setVersio(int versio) {
        this.versio = versio;
    }

    public int getNumeroClientsActius() {
        return numeroClientsActius;
    }

    public void setNumeroClientsActius(int numeroClientsActius) {
        this.numeroClientsActius = numeroClientsActius;
    }


}
