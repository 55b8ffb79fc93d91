/*
 * Holds one boolean that starts as false and can be changed through a setter; the object can be
 * serialized with standard Java serialization.
 */
package cat.tactictic.servidorTerrats.persistencia;

import java.io.Serializable;

public class BooleanObservable implements Serializable {
    protected boolean valorBoolea = false;

    public BooleanObservable() {
        super();

        this.valorBoolea = false;
    }

    public boolean isValorBoolea() {
        return valorBoolea;
    }

    public void setValorBoolea(boolean valorB) {
        this.valorBoolea = valorB;
    }

}
