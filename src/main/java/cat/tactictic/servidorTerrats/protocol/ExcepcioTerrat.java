/*
 * Checked protocol exception carrying a message and an optional cause.
 */
package cat.tactictic.servidorTerrats.protocol;

public class ExcepcioTerrat extends Exception{

    public ExcepcioTerrat(String str, Throwable ex){
        super(str, ex);
    }

    public ExcepcioTerrat(){
        super();
    }
}
