/*
 * Carries one list of Visita objects, null until set; the getter returns the same list the setter
 * received.
 */
package cat.tactictic.terrats;

import cat.tactictic.servidorTerrats.persistencia.entitats.Visita;

import java.util.ArrayList;

public class FragmentDadesTab4 {
    private ArrayList<Visita> visites;

    public ArrayList<Visita> getVisites() {
        return visites;
    }

    public void setVisites(ArrayList<Visita> visites) {
        this.visites = visites;
    }
}
