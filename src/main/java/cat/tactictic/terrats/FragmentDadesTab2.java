/*
 * Carries one list of Fotografia objects; it stays null until set, and the setter keeps the
 * caller's list reference.
 */
package cat.tactictic.terrats;

import cat.tactictic.servidorTerrats.persistencia.entitats.Fotografia;

import java.util.ArrayList;

public class FragmentDadesTab2 {
    private ArrayList<Fotografia> fotografies;

    public ArrayList<Fotografia> getFotografies() {
        return fotografies;
    }

    public void setFotografies(ArrayList<Fotografia> fotografies) {
        this.fotografies = fotografies;
    }
}
