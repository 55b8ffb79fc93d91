/*
 * Login command carrying a user name, a password and a Usuari entity; the constructor sets the
 * password to an empty string and creates a blank Usuari, but leaves nomUsuari null.
 */
package protocol.comandes;

import persistencia.entitats.Usuari;

import protocol.Comanda;
import protocol.ExcepcioTerrat;

public class Login extends Comanda {

    private String nomUsuari, contrassenya;
    private Usuari usuari;

    public Login() {
        this.nomComanda = "Login";
        contrassenya = "";
        usuari = new Usuari();
    }

    @Override
    public Comanda clonar() {
        Login c = new Login();
        c.excepcio = new ExcepcioTerrat(new String(this.excepcio.getMessage()), new Throwable(this.excepcio.getCause()));
        c.nomComanda = this.nomComanda;
        c.resultat = this.resultat;
        c.rolComunicacio = new String(rolComunicacio);
        // nomUsuari has no default, so setNomUsuari must run before clonar, otherwise new
        // String(null) throws NullPointerException.
        c.nomUsuari = new String(nomUsuari);
        c.contrassenya = new String(contrassenya);
        // The Usuari is copied through its own clonar rather than shared, and a null usuari makes
        // this line throw.
        c.usuari = this.usuari.clonar();
        return c;
    }

    public String getNomUsuari() {
        return nomUsuari;
    }

    public String getContrassenya() {
        return contrassenya;
    }

    public void setNomUsuari(String nomUsuari) {
        this.nomUsuari = nomUsuari;
    }

    public void setContrassenya(String contrassenya) {
        this.contrassenya = contrassenya;
    }

    public Usuari getUsuari() {
        return usuari;
    }

    public void setUsuari(Usuari usuari) {
        this.usuari = usuari;
    }

}
