/*
 * Observable holding one esTerrat flag; setEsTerrat alone notifies no one, so callers must call
 * setChanged and then notifyObservers.
 */
package cat.tactictic.terrats;

import java.util.Observable;

public class FragmentObservable extends Observable {

    private boolean esTerrat;
    static final String ESTERRAT="esterrat";

    public FragmentObservable(){
        esTerrat=false;
    }

    public void setEsTerrat(boolean esTerrat){
        this.esTerrat=esTerrat;
    }

    public boolean getEsTerrat(){
        return esTerrat;
    }

    /**
     * Observable declares setChanged protected; widening it to public lets outside code mark the
     * change.
     */
    @Override
    public void setChanged() {
        super.setChanged();
    }
}
