/*
 * Runs the server connection inside an Android service and links it to app components through
 * Messenger. Incoming messages handled by EntradaMissatges queue outgoing commands or change the
 * key and role of the ConnexioTerrats connection. The connection's worker threads report back
 * through update, which wraps a received Comanda or a Hola status in a Bundle. Replies go to the
 * last sender's replyTo messenger, or to MainActivity.missatgerServeiTerrats while no sender is
 * known. onCreate builds and starts a connection, and onStartCommand and onDestroy stop it, detach
 * from it and, in onStartCommand, build a new one.
 */
package cat.tactictic.terrats;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import cat.tactictic.servidorTerrats.protocol.Comanda;
import cat.tactictic.servidorTerrats.protocol.ExcepcioTerrat;
import cat.tactictic.servidorTerrats.protocol.Rol;
import cat.tactictic.servidorTerrats.protocol.comandes.Hola;

import java.util.Observable;
import java.util.Observer;

import javax.crypto.SecretKey;

public class ConnexioTerratsServei extends Service implements Observer {
    /**
     * Set to this service's messenger in onCreate and cleared in onDestroy, so other components
     * can reach the handler only while the service exists.
     */
    public static Messenger MissatgerTarget;
    /**
     * EntradaMissatges is a Handler built with no looper argument, so it runs on the looper of the
     * thread that creates the service; onBind hands out this messenger's binder.
     */
    Messenger messenger = new Messenger(new ConnexioTerratsServei.EntradaMissatges());
    /**
     * Last replyTo stored by any case of EntradaMissatges; while it is null, update falls back to
     * MainActivity.missatgerServeiTerrats.
     */
    Messenger client;
    ConnexioTerrats connexioTerrats;
    /**
     * Let onStartCommand tell a start that directly follows onCreate or onDestroy from a later
     * start on a live connection.
     */
    private boolean haEntratAOncreate = false;
    private boolean haEntratAOnDestroy = false;
    /**
     * Values for Message.what: ENVIAR_COMANDA carries commands both ways, including the successful
     * Hola, and ENVIAR_COMANDA_ERROR carries a failed Hola with its ExcepcioTerrat.
     */
    public static final int ENVIAR_COMANDA = 1;
    public static final int CANVI_CLAU_SIMETRICA = 2;
    public static final int CANVI_MODE_COMUNICACIO = 3;
    public static final int ENVIAR_COMANDA_ERROR = 4;

    /**
     * Bundle keys; COMANDA holds the payload of every message update sends.
     */
    public static final String COMANDA = "Comanda";
    public static final String ROL = "Rol";
    public static final String CLAU_SIMETRICA = "ClauSimetrica";

    public ConnexioTerratsServei() {
        super();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    @Override
    public void onCreate() {
        // The service is both context and observer, so each notifyObservers on the connection's
        // worker threads runs update on those threads. The queue threads spin until the sequence
        // becomes connectat or error, so they can be started before the socket is ready.
        connexioTerrats = new ConnexioTerrats(this, this);
        connexioTerrats.connectarSocket();
        connexioTerrats.engegarCuaEntrada();
        connexioTerrats.engegarCuaSortida();
        haEntratAOncreate = true;
        MissatgerTarget = messenger;
    }

    @Override
     public int onStartCommand(Intent intent, int flags, int startId) {
        // Example: the system creates the service, setting haEntratAOncreate, then calls this
        // method, which only clears the flag. A later start with neither flag set detaches this
        // observer, stops the old threads and calls onCreate again for a fresh connection.
        int retorn = super.onStartCommand(intent, flags, startId);
        if (haEntratAOncreate) {
            haEntratAOncreate = false;
        }  else {
            if (haEntratAOnDestroy) {
                haEntratAOnDestroy = false;
            } else {
                connexioTerrats.esborraObserver(this);
                connexioTerrats.paraFils();
                connexioTerrats = null;
            }
            onCreate();
        }
        return retorn;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detached before the field is nulled, so notifications raised after this point are not
        // delivered to update, which reads that field.
        connexioTerrats.esborraObserver(this);
        connexioTerrats.paraFils();
        connexioTerrats = null;
        haEntratAOnDestroy = true;
        // Unpublished with the connection, so no component reaches a destroyed service through it.
        MissatgerTarget = null;
    }

    @Override
    public void update(Observable observable, Object data) {
        // Branches are tried in priority order and only the first match is sent: received
        // commands, a stored exception, a notice from the output thread, the connected state, and
        // otherwise a disconnection. Each flag is cleared before sending.
        if (connexioTerrats.isHaEntratComanda() || ((ConnexioTerrats)observable).isHaEntratComanda()) {
            // si està informant d'una comanda entrada
            connexioTerrats.setHaEntratComanda(false);
            // Every queued command is forwarded: if two arrive before the flag is read, the second
            // one does not wait for the next incoming command.
            Comanda comandaEntrant;
            // Polls until the queue is empty; an empty queue sends nothing.
            while ((comandaEntrant = connexioTerrats.getComandaEntrant()) != null) {
                Bundle bundle = new Bundle();
                bundle.putSerializable(COMANDA, comandaEntrant);
                Message missatge = new Message();
                missatge.what = ENVIAR_COMANDA;
                missatge.setData(bundle);
                // Same routing in every branch: the last client that wrote wins, else the main
                // activity's messenger, else the message is dropped.
                if (client != null) {
                    // si el client està comunicant-se amb el servei
                    try {
                        client.send(missatge);
                    } catch (RemoteException excepcio) {
                        System.out.println("ConnexioTerratsServei: error enviant al client");
                    }
                } else if (MainActivity.missatgerServeiTerrats != null) {
                    // si és el servei el que informa del missatge
                    try {
                        MainActivity.missatgerServeiTerrats.send(missatge);
                    } catch (RemoteException excepcio) {
                    }
                }
            }
        } else if (connexioTerrats.isHiHaHagutExcepcio()) {
            // si ha hagut una excepció que cal informar
            connexioTerrats.setHiHaHagutExcepcio(false);
            // A failure is reported as a Hola with resultat false, carrying the exception the
            // connection saved.
            Hola missatgeHola = new Hola();
            missatgeHola.setResultat(false);
            missatgeHola.setExcepcio(connexioTerrats.getExcepcio());
            Bundle bundle = new Bundle();
            bundle.putSerializable(COMANDA, missatgeHola);
            Message missatge = new Message();
            missatge.what = ENVIAR_COMANDA_ERROR;
            missatge.setData(bundle);
            if (client != null) {
                // si està comunicant-se amb el client
                try {
                    client.send(missatge);
                } catch (RemoteException excepcio) {
                }
            } else if (MainActivity.missatgerServeiTerrats != null) {
                // si està el servei comunicant al servei de dades
                try {
                    MainActivity.missatgerServeiTerrats.send(missatge);
                } catch (RemoteException excepcio) {
                }
            }
        } else if (connexioTerrats.isCalComunicarAlgunaCosa()) {
            connexioTerrats.setCalComunicarAlgunaCosa(false);
            Hola missatgeHola = new Hola();
            missatgeHola.setResultat(false);
            // The text set by the output thread, for example when an update command is sent,
            // travels as an ExcepcioTerrat message with no cause.
            missatgeHola.setExcepcio(new ExcepcioTerrat(connexioTerrats.getQueComunica(), null));
            Bundle bundle = new Bundle();
            bundle.putSerializable(COMANDA, missatgeHola);
            Message missatge = new Message();
            missatge.what = ENVIAR_COMANDA_ERROR;
            missatge.setData(bundle);
            if (client != null) {
                // si està comunicant-se amb el client
                try {
                    client.send(missatge);
                } catch (RemoteException excepcio) {
                }
            } else if (MainActivity.missatgerServeiTerrats != null) {
                // si està el servei comunicant al servei de dades
                try {
                    MainActivity.missatgerServeiTerrats.send(missatge);
                } catch (RemoteException excepcio) {
                }
            }

        } else if (connexioTerrats.comparaSequencia(ConnexioTerrats.SEQUENCIA_CONNECTAT)) {
            // si canvia l'estat a connectat
            Hola missatgeHola = new Hola();
            // Reached for a notification in the connectat state with no flag set, such as the one
            // raised once both streams exist; resultat true tells the receiver the connection is
            // up.
            missatgeHola.setResultat(true);
            Bundle bundle = new Bundle();
            bundle.putSerializable(COMANDA, missatgeHola);
            Message missatge = new Message();
            missatge.what = ENVIAR_COMANDA;
            missatge.setData(bundle);
            if (client != null) {
                // si està el client comunicant amb el servei
                try {
                    client.send(missatge);
                } catch (RemoteException excepcio) {
                }
            } else if (MainActivity.missatgerServeiTerrats != null) {
                // si ho fa el propi servei de dades
                try {
                    MainActivity.missatgerServeiTerrats.send(missatge);
                } catch (RemoteException excepcio) {
                }
            }
        } else {
            // Any other state, such as desconnectat after the reader or writer loop ends, is
            // reported as a disconnection.
            Hola missatgeHola = new Hola();
            missatgeHola.setResultat(false);
            missatgeHola.setExcepcio(new ExcepcioTerrat("S'ha desconnectat",null));
            Bundle bundle = new Bundle();
            bundle.putSerializable(COMANDA, missatgeHola);
            Message missatge = new Message();
            missatge.what = ENVIAR_COMANDA_ERROR;
            missatge.setData(bundle);
            if (client != null) {
                // si ho fa amb el client
                try {
                    client.send(missatge);
                } catch (RemoteException excepcio) {
                }
            } else if (MainActivity.missatgerServeiTerrats != null) {
                // si ho fa amb el servei de dades
                try {
                    MainActivity.missatgerServeiTerrats.send(missatge);
                } catch (RemoteException excepcio) {
                }
            }
        }
    }

    class EntradaMissatges extends Handler {
        Bundle dades = null;

        @Override
        public void handleMessage(Message mensax) {
            // Each handled case first stores replyTo as client, so update answers whoever wrote
            // most recently; a message with a null replyTo sends later replies back to the
            // fallback.
            switch (mensax.what) {
                case ENVIAR_COMANDA:
                    // encua una còpia de la comanda rebuda per enviar-la al servidor
                    client = mensax.replyTo;
                    dades = mensax.getData();
                    Comanda comanda = (Comanda) dades.getSerializable(COMANDA);
                    // Queued for the output thread, which sends commands in arrival order.
                    connexioTerrats.setComandaSortint(comanda.clonar());
                    break;
                case CANVI_CLAU_SIMETRICA:
                    client = mensax.replyTo;
                    dades = mensax.getData();
                    // The key is set on the static role shared by both queue threads, so it
                    // applies to the next line encoded or decoded.
                    connexioTerrats.setClauSimetrica((SecretKey)dades.getSerializable(CLAU_SIMETRICA));
                    break;
                case CANVI_MODE_COMUNICACIO:
                    client = mensax.replyTo;
                    dades = mensax.getData();
                    // setModeEncriptat copies the current key into the new role before swapping it
                    // in, so a key set earlier survives the mode change.
                    connexioTerrats.setModeEncriptat((Rol)dades.getSerializable(ROL));
                    break;
                default:
                    // Unknown codes are logged and passed to the base Handler.
                    System.out.println("ConnexioTerratsServei: entradaMissatges no coincideix what");
                    super.handleMessage(mensax);
                    break;
            }
        }
    }
}
