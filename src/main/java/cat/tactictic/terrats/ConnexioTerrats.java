package cat.tactictic.terrats;

import android.content.Context;
import android.os.Handler;
import android.os.Parcel;
import android.widget.Toast;

import cat.tactictic.servidorTerrats.protocol.Comanda;
import cat.tactictic.servidorTerrats.protocol.ExcepcioTerrat;
import cat.tactictic.servidorTerrats.protocol.Rol;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Observable;
import java.util.Observer;
import java.util.Properties;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * ConnexioTerrats: Classe encarregada de gestionar la connexió amb
 * el servidor, reb i envia les comandes que han de ser enviaes per
 * la connexió TCP/IP.
 */
public class ConnexioTerrats extends Observable {
    /**
     * Connection states shared by the worker threads; they are compared with equals, so a new
     * state needs a new distinct string rather than a reused one.
     */
    public static String SEQUENCIA_CONNECTANT = "connectant";
    public static String SEQUENCIA_CONNECTAT = "connectat";
    public static String SEQUENCIA_ERROR = "error";
    public static String SEQUENCIA_DESCONNECTAT = "desconnectat";
    public static String SSL_ALGORITME = "TLS";
    public static String SSL_PROVEIDOR = "BCJSSE";
    /**
     * Aquesta és la cua d'entrada de comandes, a on es
     * situen les comandes que envia el servidor.
     */
    protected ConcurrentLinkedQueue<Comanda> comandesEntrants = new ConcurrentLinkedQueue<Comanda>();
    /**
     * Aquesta és la cua de sortida de comandes.
     */
    protected ConcurrentLinkedQueue<Comanda> comandesSortints = new ConcurrentLinkedQueue<Comanda>();
    /**
     * Aquesta és la classe que gestiona la connexió amb el
     * servidor de terrats.
     */
    protected Socket socket = null;
    /**
     * Fil d'execució que rep les comandes.
     */
    protected Future filEntrada = null;
    /**
     * Fil d'execució que envia les comandes.
     */
    protected Future filSortida = null;
    /**
     * Flux de caràcters per enviar i rebre informació.
     */
    protected BufferedReader br = null;
    protected PrintWriter ps = null;
    protected transient Handler planificador = new Handler();
    /**
     * S'indica l'estat de la connexió.
     */
    protected String sequencia;
    /**
     * Starts as a non-null placeholder so getExcepcio never returns null before any real failure
     * has been recorded.
     */
    protected ExcepcioTerrat excepcio = new ExcepcioTerrat("No hi ha hagut excepció",null);
    /**
     * Observers read these three flags, which are set before each notifyObservers call, to tell
     * which event fired; the service checks haEntratComanda first, then hiHaHagutExcepcio, then
     * calComunicarAlgunaCosa.
     */
    protected boolean haEntratComanda = false;
    protected boolean hiHaHagutExcepcio = false;
    protected boolean calComunicarAlgunaCosa = false;
    protected String queComunica;
    /**
     * Indica si el client es connectarà de manera normal o bé
     * com un client encriptat. Volatile, because the main thread and the output thread change it
     * while the input thread reads it.
     */
    protected static volatile Rol rolClient = new cat.tactictic.servidorTerrats.protocol.rols.ClientPreEncriptacio();
    protected String xifrador = "";
    protected Context context;



    /**
     * Constructor de la classe ConnexioTerrats.
     * @param context    context de l'aplicació
     */
    public ConnexioTerrats(Context context) {
        this.context = context;
        sequencia = ConnexioTerrats.SEQUENCIA_DESCONNECTAT;
    }
    public ConnexioTerrats(Context context, Observer obs) {
        this.context = context;
        sequencia = ConnexioTerrats.SEQUENCIA_DESCONNECTAT;
        this.addObserver(obs);
    }

    /**
     * Restores only the state and the incoming-command flag; context is left null here, so
     * connectarSocket cannot be called on an instance built this way.
     */
    protected ConnexioTerrats(Parcel in) {
        sequencia = in.readString();
        haEntratComanda = in.readByte() != 0;
    }

    /**
     * Aquest mètode seleccionar el nou observer de la classe.
     * @param obs   Observer.
     */
    public void nouObserver(Observer obs) {
        this.addObserver(obs);
    }

    /**
     * Ha d'esborrar l'Observer que es canvia per un altre.
     * @param obs    L'Observer a esborrar.
     */
    public void esborraObserver(Observer obs)  {
        this.deleteObserver(obs);
    }

    /**
     * Cancel·la els fils d'entrada i de sortida.
     */
    public void paraFils() {
        // Throws NullPointerException if called before both engegarCuaEntrada and
        // engegarCuaSortida have run.
        filEntrada.cancel(true);
        filSortida.cancel(true);
    }

    /**
     * Connectar amb el servidor.
     */
    public void connectarSocket() {
        File fPropietats;
        // Reset on every connection, so a value loaded for an earlier connection never carries
        // over; a missing file, a missing key or a read error all leave it empty.
        xifrador = "";
        // Every connection starts its handshake unencrypted, even when the last one ended without
        // sending Adeu (the role is static and outlives the connection object).
        rolClient = new cat.tactictic.servidorTerrats.protocol.rols.ClientPreEncriptacio();
        fPropietats = new File(context.getFilesDir() + "/propietats");
        if (fPropietats.exists()) {
            Properties properties = new Properties();
            try (FileInputStream fitxer = new FileInputStream(context.getFilesDir() + "/propietats")) {
                properties.load(fitxer);
                xifrador = properties.getProperty("xifrador");
                if (xifrador == null) {
                    xifrador = "";
                }
            } catch (IOException excepcio) {
            }
        }
        socket = null;
        // Set before submitting the task, so queue threads started right afterwards wait instead
        // of seeing a stale DESCONNECTAT state.
        setSequencia(ConnexioTerrats.SEQUENCIA_CONNECTANT);
        Executors.newCachedThreadPool().submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // adreça localhost en IPv4
                    byte[] adrecaLocalhost =  new byte[] {(byte)127, (byte)0, (byte)0, (byte)1} ;
                    // adreça localhost en IPv6
                    byte[] adrecaLocalhostV6 = new byte[] { (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0,
                            (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)1};
                    // adreça de l'emulador en IPv4
                    byte[] adrecaEmulador = new byte[] {(byte)10, (byte)0, (byte)2, (byte)2};

                    // Blocking connect on a pool thread, because Android forbids network access on
                    // the main thread.
                    setSocket(new Socket(InetAddress.getByName("servidor.example"), 8440));
                    setSequencia(SEQUENCIA_CONNECTANT);
                } catch (IOException ex) {
                    setSequencia(SEQUENCIA_ERROR);
                    setExcepcio("Error engegant la connexió amb el servidor", ex);
                    setHiHaHagutExcepcio(true);
                    setChanged();
                    notifyObservers();
                }
                // Each stream step runs only while the state is still CONNECTANT, so after the
                // first failure the later steps are skipped and only one error is reported.
                if (comparaSequencia(SEQUENCIA_CONNECTANT)) {
                    try {
                        setPs(new PrintWriter(new OutputStreamWriter(getSocket().getOutputStream(), "UTF-8")));
                    } catch (IOException e) {
                        setSequencia(SEQUENCIA_ERROR);
                        setExcepcio("Error creant flux de sortida", e);
                        setHiHaHagutExcepcio(true);
                        setChanged();
                        notifyObservers();
                    }
                }
                if (comparaSequencia(SEQUENCIA_CONNECTANT)) {
                    try {
                        InputStreamReader isr = new InputStreamReader(getSocket().getInputStream(), "UTF-8");
                        setBr(new BufferedReader(isr));
                    } catch (IOException e) {
                        setSequencia(SEQUENCIA_ERROR);
                        setExcepcio("Error creant flux d'entrada", e);
                        setHiHaHagutExcepcio(true);
                        setChanged();
                        notifyObservers();
                    }
                }
                // Only reached without an error, so observers get CONNECTAT only once both streams
                // exist, and the queue threads rely on that.
                if (!comparaSequencia(SEQUENCIA_ERROR)) {
                    setSequencia(SEQUENCIA_CONNECTAT);
                    setChanged();
                    notifyObservers();
                }
            }
        });
    }

    /**
     * Aquesta funció engegarà la cua d'entrada del dispositiu en
     * un fil d'execució a part amb tota la seva complexitat.
     */
    public void engegarCuaEntrada() {
        filEntrada = Executors.newCachedThreadPool().submit(new Runnable() {
            @Override
            public void run() {
                // Busy-waits for the connection task to settle; starting this before
                // connectarSocket leaves it spinning on DESCONNECTAT forever.
                while (!comparaSequencia(SEQUENCIA_CONNECTAT) && !comparaSequencia(SEQUENCIA_ERROR)) {
                }
                if (comparaSequencia(SEQUENCIA_CONNECTAT)) {   // tot ha anat bé
                    boolean error;
                    String linia;
                    BufferedReader bufferedReader;
                    error = false;
                    linia = "";
                    bufferedReader = getBr();
                    do {
                        boolean errorConversio, errorObjecte, errorJaxb;
                        errorConversio = false;
                        errorObjecte = false;
                        errorJaxb = false;
                        try {
                            linia = bufferedReader.readLine();
                        } catch (IOException ex) {
                            error = true;
                            setHiHaHagutExcepcio(true);
                            setExcepcio("ConnexioTerrats error entrada sortida", ex);
                            setChanged();
                            notifyObservers();
                        }
                        // A null line means the server closed the stream; it ends the loop below
                        // without raising an exception.
                        if (!error && (linia != null)) {
                            Comanda comandaEntrant = null;
                            try {
                                // Decoded with a copy of the current role, so a mode switch by the
                                // output thread partway through cannot affect a line already being
                                // decoded.
                                comandaEntrant = Utilitats.base64GsonObjecte(linia, rolClient.clonar());
                            } catch (IOException e) {
                                errorConversio = true;
                                setHiHaHagutExcepcio(true);
                                setExcepcio("ConnexioTerrats error de conversió", e);
                                setChanged();
                                notifyObservers();
                            }
                            if (!errorConversio && !errorObjecte && !errorJaxb) {
                                comandesEntrants.add(comandaEntrant);
                                // The command is queued before the flag is set, so an observer
                                // that sees the flag always finds something to poll.
                                setHaEntratComanda(true);
                                setChanged();
                                notifyObservers();
                            }
                        } else {
                            System.out.println("Hi ha hagut un error d'entrada");
                        }
                    } while (!error && (linia != null) && getSocket() != null && !getSocket().isClosed());
                    setSequencia(ConnexioTerrats.SEQUENCIA_DESCONNECTAT);
                    setChanged();
                    notifyObservers();
                }
            }});
    }

    /**
     * La tasca de la cua de sortida, que és enviar les comandes al servidor
     * especificat en les dades de connexió. El mètode setComandaSortint() és el que
     * farà encuar la comanda per a ser enviada al servidor.
     */
    public void engegarCuaSortida() {
        filSortida = Executors.newCachedThreadPool().submit(new Runnable() {
            @Override
            public void run() {
                // Same busy-wait as the input thread; both threads leave it together once the
                // connection settles.
                while (!comparaSequencia(SEQUENCIA_CONNECTAT) && !comparaSequencia(SEQUENCIA_ERROR)) {
                }
                if (comparaSequencia(SEQUENCIA_CONNECTAT)) {
                    boolean sortir = false;
                    do {
                        // Polls with no pause while the queue is empty, so this loop keeps a core
                        // busy for the whole connection.
                        if (isComandaSortint()) {
                            // The isComandaSortint check just above is what stops poll returning
                            // null here, since only this thread removes items.
                            Comanda comandaSortint = comandesSortints.poll().clonar();
                            if (comandaSortint == null) {
                                calComunicarAlgunaCosa = true;
                                queComunica = new String("S'ha enviat al servidor una comanda a null");
                                setChanged();
                                notifyObservers();
                            } else if (comandaSortint instanceof cat.tactictic.servidorTerrats.protocol.comandes.ActualitzaTerrat) {
                                calComunicarAlgunaCosa = true;
                                queComunica = new String("S'ha enviat al servidor una comanda d'actualització");
                                setChanged();
                                notifyObservers();
                            }
                            String linia = null;
                            boolean errorConversio = false;
                            boolean errorJaxb = false;
                            try {
                                linia = Utilitats.objecteGsonBase64(comandaSortint, rolClient.clonar());
                            } catch (IOException ex) {
                                errorConversio = true;
                                System.out.println("Error conversió");
                                System.out.println(ex.getMessage());
                                System.out.println(ex.getCause());
                                setHiHaHagutExcepcio(true);
                                setExcepcio("Error enviant informació", ex);
                                setChanged();
                                notifyObservers();
                            }
                            System.out.println("A punt d'enviar comanda");
                            // ModeEncriptat is already encoded in the old mode; the new role is
                            // set before it is written, so the server's encrypted reply is always
                            // read in the new role.
                            if (comandaSortint instanceof cat.tactictic.servidorTerrats.protocol.comandes.ModeEncriptat) {
                                setModeEncriptat(new cat.tactictic.servidorTerrats.protocol.rols.ClientEncriptat());
                            }
                            if (!errorConversio && !errorJaxb) {
                                getPs().println(linia);
                                getPs().flush();
                            }
                            // Adeu is written to the server first and the socket is closed
                            // afterwards, so the farewell always goes out before the shutdown;
                            // only then does the role go back to pre-encryption for the next
                            // connection.
                            if (comandaSortint instanceof cat.tactictic.servidorTerrats.protocol.comandes.Adeu) {
                                sortir = true;
                                desconnectarSocket();
                                setModeEncriptat(new cat.tactictic.servidorTerrats.protocol.rols.ClientPreEncriptacio());
                            }
                        }
                    } while (!sortir && getSocket() != null && !getSocket().isClosed());
                    setSequencia(ConnexioTerrats.SEQUENCIA_DESCONNECTAT);
                    setChanged();
                    notifyObservers();
                    return;
                }
                System.out.println("No està connectat !!!!!!!!!!!!!!!!!!!");
            }});
    }

    protected synchronized BufferedReader getBr() {
        return br;
    }
    protected synchronized void setBr(BufferedReader br) {
        this.br = br;
    }
    protected synchronized PrintWriter getPs() {
        return ps;
    }
    protected synchronized void setPs(PrintWriter ps) {
        this.ps = ps;
    }

    protected synchronized Socket getSocket() {
        return socket;
    }
    protected synchronized void setSocket(Socket s) {
        this.socket = s;
    }
    /**
     * Synchronized so a state written by one pool thread is seen by the other threads spinning on
     * it.
     */
    protected synchronized boolean comparaSequencia(String tipusDesitjat) {
        return sequencia.equals(tipusDesitjat);
    }
    protected synchronized void setSequencia(String tipusDesitjat) {
        this.sequencia = tipusDesitjat;
    }

    /**
     * obtenció el tipus de sequencia de la connexió.
     * @return    l'estat actual de la connexió
     */
    public synchronized String getSequencia() {
        return sequencia;
    }
    /**
     * obtenir la classe excepció de la connexió.
     * @return    ExcepcioTerrat de la connexió.
     */
    public synchronized ExcepcioTerrat getExcepcio() {
        return excepcio;
    }

    /**
     * Mostra un Toast amb el missatge des del fil del planificador.
     * @param missatge    text a mostrar
     */
    protected void enviaUnToastDesDeUnFilNou(final String missatge) {
        planificador.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, missatge , Toast.LENGTH_SHORT).show();
            }});
    }

    protected void enviaUnToastDesDeUnFilNou(final Context context, final String missatge) {
        planificador.post(new Runnable() {
                              @Override
                              public void run() {
                                  Toast.makeText(context, missatge, Toast.LENGTH_SHORT).show();
                              }
                          }
        );
    }

    /**
     * Ha de desconnectar el socket i deixar els fils gentosament.
     */
    public void desconnectarSocket() {
        // The streams are closed first, so a thread blocked in readLine wakes with an IOException
        // and ends its loop.
        if (getSocket() != null) {
            try {
                if (socket.getInputStream() != null) {
                    socket.getInputStream().close();
                }
                if (socket.getOutputStream()!= null) {
                    socket.getOutputStream().flush();
                    socket.getOutputStream().close();
                }
                socket.close();
                setSequencia(SEQUENCIA_DESCONNECTAT);
            }  catch (IOException ex) {
                setSequencia(SEQUENCIA_ERROR);
                excepcio = new ExcepcioTerrat("Error tancant la connexio",  ex);
            }
            // Called from the output thread itself after Adeu, so that thread interrupts its own
            // Future here.
            if (filEntrada != null) filEntrada.cancel(true);
            if (filSortida != null) filSortida.cancel(true);
            // Overwrites the ERROR set in the catch above, so a failed close still ends as
            // DESCONNECTAT and leaves only the stored exception as a trace.
            setSequencia(SEQUENCIA_DESCONNECTAT);
        } else {
            setSequencia(SEQUENCIA_DESCONNECTAT);
        }
    }

    /**
     * Obtinc la primera comanda de la cua d'entrada.
     * @return    comanda desada
     */
    public synchronized Comanda getComandaEntrant() {
        return comandesEntrants.poll();
    }

    protected synchronized void setComandaEntrant(Comanda c) {
        comandesEntrants.add(c);
    }
    /**
     * Indica si hi ha més de zero comandes en la cua d'entrades.
     * @return   cert si la cua d'entrada no és buida
     */
    public synchronized boolean isComandaEntrant() {
        return !comandesEntrants.isEmpty();
    }

    /**
     * Encua la comanda especificada per enviar-la per la connexió.
     * @param c    comanda a enviar
     */
    public synchronized void setComandaSortint(Comanda c) {
        comandesSortints.add(c);
    }

    protected synchronized Comanda getComandaSortint() {
        return comandesSortints.poll();
    }

    protected synchronized boolean isComandaSortint() {
        return !comandesSortints.isEmpty();
    }
    public synchronized boolean isHaEntratComanda() {
        return haEntratComanda;
    }
    public synchronized void setHaEntratComanda(boolean haEntratComanda) {
        this.haEntratComanda = haEntratComanda;
    }

    public synchronized boolean isHiHaHagutExcepcio() {
        return hiHaHagutExcepcio;
    }
    public synchronized void setHiHaHagutExcepcio(boolean hiHaExcepcio) {
        this.hiHaHagutExcepcio = hiHaExcepcio;
    }

    public synchronized void setExcepcio(String missatge, Throwable t) {
        excepcio = new ExcepcioTerrat(missatge, t);
    }
    public void setClauSimetrica(SecretKey clauSimetrica) {
        rolClient.setClauSimetrica(clauSimetrica);
    }
    public void setClauSimetrica(byte[] clau) {
        rolClient.setClauSimetrica(new SecretKeySpec(clau, "AES"));
    }
    public SecretKey getClauSimetrica() {
        return rolClient.getClauSimetrica();
    }

    /**
     * The current key is copied into the new role before the swap, so encryption keeps the
     * negotiated key.
     */
    public void setModeEncriptat(Rol rol) {
        rol.setClauSimetrica(rolClient.getClauSimetrica());
        rolClient = rol;
    }

    public Future getFilEntrada() {
        return filEntrada;
    }

    public Future getFilSortida() {
        return filSortida;
    }

    public boolean isCalComunicarAlgunaCosa() {
        return calComunicarAlgunaCosa;
    }

    public void setCalComunicarAlgunaCosa(boolean calComunicarAlgunaCosa) {
        this.calComunicarAlgunaCosa = calComunicarAlgunaCosa;
    }
    /**
     * Obtener el text a comunicar al usuari.
     */
    public String getQueComunica() {
        return queComunica;
    }

    public void setQueComunica(String queComunica) {
        this.queComunica = queComunica;
    }
}
