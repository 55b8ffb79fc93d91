package cat.tactictic.terrats;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import cat.tactictic.servidorTerrats.persistencia.entitats.ContingutInapropiat;
import cat.tactictic.servidorTerrats.protocol.Comanda;
import cat.tactictic.servidorTerrats.protocol.comandes.AvisContingutInapropiat;

import java.util.ArrayList;

/**
 * Form that completes a ContingutInapropiat received in the launching intent and sends it, wrapped
 * in an AvisContingutInapropiat command, to ConnexioTerratsServei through a Messenger; the reply
 * arrives on EscoltaServeiTerrats.
 */
public class FormulariContingutInapropiat extends AppCompatActivity{

    // Objecte ContingutInapropiat que s'omplirà amb les dades introduides
    ContingutInapropiat contingutInapropiat;
    // EditText de la data de l'avís
    EditText data;
    // EditText pel nom del terrat al qual es referirà l'avís
    EditText nomTerrat;
    // Spinner que determina a quina part de la pàgina del terrat hi ha la causa del contingut inapropiat
    Spinner seccio;
    // EditText pel comentari de què versa l'avís
    EditText comentariClient;
    // EditText pel nom d'usuari/correu de l'usuari que ha enviat l'avís
    EditText nomUsuariAvis;
    // Botó d'enviar l'avís al servidor
    Button btEnviarQueixa;
    // Botó de l'activitat per tornar a la pantalla anterior
    Button btTornarEnrere;
    // Connexió a ConnexioTerratsServei
    Messenger servidorTerrats;
    protected Messenger missatgerServeiTerrats;
    private ServiceConnection connexioServeiTerrats;

    /**
     * Set from the return value of bindService, so it only says the bind was requested;
     * serveiEnganxat becomes true later, in onServiceConnected. Sending requires both.
     */
    boolean enllaçat = false;
    boolean serveiEnganxat = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_formulari_contingut_inapropiat);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle("Avís de contingut inapropiat");

        // The launching intent must carry a ContingutInapropiat under this key; without it the
        // calls to getData and getTerrat below throw.
        contingutInapropiat = (ContingutInapropiat) getIntent().getSerializableExtra("ContingutInapropiat");
        data = (EditText)findViewById(R.id.etData);
        nomTerrat = (EditText)findViewById(R.id.etNomTerrat);
        // Llista de valors que pot escollir l'usuari al spinner
        ArrayList<String> llistaValorsSeccio = new ArrayList<>();
        // These strings are what reaches the server as the section, because enviaAEnregistrar
        // stores the selected item text with setSeccio.
        llistaValorsSeccio.add(new String("Descripcio terrat"));
        llistaValorsSeccio.add(new String("Comentari client"));
        llistaValorsSeccio.add(new String("Fotografia"));
        llistaValorsSeccio.add(new String("Calendari"));
        seccio = (Spinner)findViewById(R.id.spSeccio);
        seccio.setAdapter(new ArrayAdapter<String>(this,R.layout.casella_text,llistaValorsSeccio));
        comentariClient = (EditText)findViewById(R.id.etComentari);
        nomUsuariAvis = (EditText)findViewById(R.id.etUsuari);
        btEnviarQueixa = (Button)findViewById(R.id.btEnviarQueixa);
        btTornarEnrere = (Button)findViewById(R.id.btTornarEnrere);
        //Establim les dades corresponents a l'avís
        data.setText(contingutInapropiat.getData().toString());
        // Date and rooftop name come from the received object and are locked; only section,
        // comment and contact are editable.
        data.setEnabled(false);
        nomTerrat.setText(contingutInapropiat.getTerrat());
        nomTerrat.setEnabled(false);
        nomUsuariAvis.setText(contingutInapropiat.getContacteClient());

        // Asignem l'escoltador al botó de tornar enrere i l'habilitem
        btTornarEnrere.setEnabled(true);
        btTornarEnrere.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Asignem l'escoltador al botó d'enviar avís i l'habilitem
        btEnviarQueixa.setEnabled(true);
        btEnviarQueixa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enviaAEnregistrar();
            }
        });

        // Per poder enviar l'avís cal tenir el servei ConnexioTerratsServei enganxat
        this.enllacarServei();

    }

    /**
     * Mètode encarregat d'omplir l'objecte ContingutInapropiat amb les dades del formulari i
     * d'enviar-lo al servidor a través del servei.
     */
    private void enviaAEnregistrar() {
        // Establim les dades associades a l'avís
        // The object from the intent is modified in place, so a second send carries the latest
        // form values.
        contingutInapropiat.setSeccio((String) seccio.getSelectedItem());
        contingutInapropiat.setComentariAvis(comentariClient.getText().toString());
        contingutInapropiat.setContacteClient(nomUsuariAvis.getText().toString());
        // Creem l'objecte comanda contenidor de l'objecte ContingutInapropiat
        AvisContingutInapropiat comandAct = new AvisContingutInapropiat();
        // Establim la comanda en estat d'emissió(envio) al servidor
        comandAct.setContingutInapropiat(contingutInapropiat);
        // The command is marked as an outgoing request before sending, in this same order with the
        // payload already set.
        comandAct.setEmissio();
        // Comprovem si el servei està enganxat
        if(serveiEnganxat && enllaçat) {
            // Enviem la comanda emmagatzemada en comandAct i mostrem el progress
            showProgress(true);
            enviaContingutInapropiat(comandAct);
        }
        else{
            // The bind is asynchronous, so this send is not retried; the user must press the
            // button again once onServiceConnected has run.
            enllacarServei();
            notificarUsuari("El servei no està enganxat, torna-ho a provar!");
        }
    }
    /**
    * Mètode que s'encarrega d'enganxar al servei connexioTerratsServei
    */
    protected void enllacarServei(){
        // Skips rebinding while a bind is already active, so repeated presses do not stack
        // connections; a binding still waiting for, or that lost, its service gets
        // onServiceConnected later.
        if(!enllaçat) {
            connexioServeiTerrats = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                    servidorTerrats = new Messenger(iBinder);
                    // The reply Messenger is created only once the service is connected; messages
                    // sent before that would carry no replyTo.
                    missatgerServeiTerrats = new Messenger(new EscoltaServeiTerrats());
                    serveiEnganxat = true;
                }
                @Override
                public void onServiceDisconnected(ComponentName componentName) {
                    // Only the connected flag is cleared; enllaçat stays true, so onStop still
                    // unbinds.
                    serveiEnganxat = false;
                }
            };
            Intent intent = new Intent(FormulariContingutInapropiat.this, ConnexioTerratsServei.class);
            enllaçat = FormulariContingutInapropiat.this.bindService(intent, connexioServeiTerrats, BIND_AUTO_CREATE);
        }
    }

    /**
     * Mostra o oculta la barra de progrés del activity formulari
     * @param show boolean que indica si s'ha de mostrar la barra de progrés (true) o no (false)
     */
    private void showProgress(boolean show){
        // Looked up on each call rather than kept in a field.
        ProgressBar progress = (ProgressBar)findViewById(R.id.progress_contingut_inapropiat);
        if(show){
            progress.setVisibility(View.VISIBLE);
        } else {
            progress.setVisibility(View.GONE);
        }
    }

    /**
     * Mètode que s'ocupa d'empaquetar l'objecte ContingutInapropiat per enviar-lo al servidor a traves del servei ConnexioTerratsServei
     * @param comanda objecte que contindrà l'objecte ContingutInapropiat
     */
    protected void enviaContingutInapropiat(AvisContingutInapropiat comanda){
        //utilitzem els missatgers per enviar comandes
        //el servei es manté a l'escolta en segon pla i rep missatges de tipus Message.
        Bundle bundle = new Bundle();
        bundle.putSerializable("Comanda", comanda);
        Message missatge = new Message();//missatge per enviar al servei
        // The service answers through replyTo, so a null here would leave the progress bar shown
        // with no reply.
        missatge.replyTo = missatgerServeiTerrats;//Missatger que rebrà resposta del servidor, en aquest cas el servei l'utilitza per enviar la resposta
        missatge.setData(bundle);
        // Code 1 is the command request; the handler below also treats what 1 as the reply to it.
        missatge.what = ConnexioTerratsServei.ENVIAR_COMANDA;
        try {
            servidorTerrats.send(missatge);
        } catch (RemoteException e1) {
            // On failure the progress bar stays visible, since only a reply of type 1 hides it.
            notificarUsuari("Error enviant al servei");
        }
    }

    /**
     * Procediment per mostrar missatgesflotants a l'usuari
     * @param missatge cadena de caracters amb el missatge a mostrar per l'usuari
     */
    private void notificarUsuari(String missatge) {
        Toast toast = Toast.makeText(this, missatge, Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Gestor que rep les respostes del servei amb els objectes comanda (ContingutInapropiat) enviats pel servidor.
     * Només s'encarrega de notificar a l'usuari si el servidor ha rebut l'avis del contingut inapropiat correctament
     * o si hi ha hagut un error.
     */
    class EscoltaServeiTerrats extends Handler{
        @Override
        public void handleMessage(Message missatgeEntrant) {
            switch (missatgeEntrant.what){
                case ConnexioTerratsServei.ENVIAR_COMANDA:
                    // Hidden before checking the reply type, so any type-1 reply ends the wait.
                    showProgress(false);
                    //el servidor ha enviat la comanda intercanviada en un bundle
                    Bundle contenidor=missatgeEntrant.getData();
                    //rebem la comanda que es va enviar
                    Comanda comanda=(Comanda) contenidor.getSerializable("Comanda");

                    if(comanda instanceof AvisContingutInapropiat){
                        //la petició s'ha realitzat correctament
                        if(comanda.isResultat()){
                            notificarUsuari("Avís enregistrat!");

                            // After a successful record the button stops reacting to clicks,
                            // preventing a duplicate notice.
                            btEnviarQueixa.setClickable(false);
                        }else{
                            // Assumes a failed command always carries an exception; a null one
                            // would throw here.
                            notificarUsuari("Contingut inapropiat: "+comanda.getExcepcio().getMessage());
                            System.out.println(comanda.getExcepcio().getCause());
                        }

                    }else{
                        notificarUsuari("S'esperava la comanda ContingutInapropiat");
                    }

                    break;
                default:
                    super.handleMessage(missatgeEntrant);
            }


        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unbinding without an active bind throws, hence the check; both flags are cleared so the
        // next send binds again.
        if (enllaçat) {
            this.unbindService(connexioServeiTerrats);
            // Cal tornar a enganxar el servei abans del proper enviament
            enllaçat = false;
            serveiEnganxat = false;
        }
    }

}
