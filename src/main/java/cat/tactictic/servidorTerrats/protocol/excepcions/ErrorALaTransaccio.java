package cat.tactictic.servidorTerrats.protocol.excepcions;

import cat.tactictic.servidorTerrats.protocol.ExcepcioTerrat;

/**
 * @brief Indica que s'ha produit un error a la transaccio
 */
public class ErrorALaTransaccio extends ExcepcioTerrat
{
    /**
     * The cause may carry the underlying failure; the message alone is kept if it is null.
     */
    public ErrorALaTransaccio ( String missatge, Throwable e ) {
        super( missatge, e );
    }
}
