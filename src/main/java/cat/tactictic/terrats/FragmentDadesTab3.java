package cat.tactictic.terrats;

import cat.tactictic.servidorTerrats.persistencia.entitats.ReglesHoraries;
import cat.tactictic.servidorTerrats.persistencia.entitats.Reserva;

import java.util.ArrayList;

/**
 * Holder for the third tab's data; every field is null until its setter is called.
 */
public class FragmentDadesTab3 {
    // Llista de reserves del terrat
    private ArrayList<Reserva> reserves;
    // Llista de regles horaries del terrat
    private ArrayList<ReglesHoraries> reglesHoraries;
    // Nom de l'usuari (correu) que ha fet la reserva actual
    private String nomUsuari;

    public String getNomUsuari() {
        return nomUsuari;
    }

    public void setNomUsuari(String nomUsuari) {
        this.nomUsuari = nomUsuari;
    }

    public ArrayList<Reserva> getReserves() {
        return reserves;
    }

    /**
     * The list is stored as given, so later changes by the caller are seen here.
     */
    public void setReserves(ArrayList<Reserva> reserves) {
        this.reserves = reserves;
    }

    /**
     * Retorna les regles horaries del terrat
     * @return Un array amb objectes que contenen informació sobre les regles del terrat
     */
    public ArrayList<ReglesHoraries> getReglesHoraries() {
        return reglesHoraries;
    }

    public void setReglesHoraries(ArrayList<ReglesHoraries> reglesHoraries) {
        this.reglesHoraries = reglesHoraries;
    }
}
