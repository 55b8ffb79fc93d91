/*
 * Holds the commands a party may send and receive, and checks a given command against those lists
 * by name.
 */
package cat.tactictic.servidorTerrats.protocol;

import java.util.ArrayList;

public class Comportament{

    protected ArrayList<Comanda> potEnviar;

    protected ArrayList<Comanda> potRebre;

    public ArrayList<Comanda> getPotRebre(){
        return this.potRebre;
    }

    public void setPotRebre(ArrayList<Comanda> potRebre){
        this.potRebre = potRebre;
    }

    public ArrayList<Comanda> getPotEnviar(){
        return this.potEnviar;
    }

    public void setPotEnviar(ArrayList<Comanda> potEnviar){
        this.potEnviar = potEnviar;
    }

    /**
     * A return-role command is accepted without comparing names; otherwise it matches the first
     * listed command with equal getNomComanda. potRebre must be set before any call, since its
     * size is read even for a return.
     */
    public boolean isPotRebre(Comanda comanda){
        boolean trobat=false;
        if (comanda.isRetorn()) {
          trobat = true;
        }
        for (int i = 0; i < potRebre.size() && !trobat; i++) {
            if (potRebre.get(i).getNomComanda().equals(comanda.getNomComanda())) {
                trobat=true;
            }
        }
        return trobat;
    }

    /**
     * Same rule as isPotRebre, applied to potEnviar.
     */
    public boolean isPotEnviar(Comanda comanda){
      boolean trobat=false;
      if (comanda.isRetorn()) {
        trobat = true;
      }
      for (int i = 0; i < potEnviar.size() && !trobat; i++) {
          if (potEnviar.get(i).getNomComanda().equals(comanda.getNomComanda())) {
              trobat=true;
          }
      }
      return trobat;
    }
}
