/*
 * Lists the client comments of the terrat carried in the "Usuari" extra and lets a client who
 * qualifies add a comment with a mark from 0 to 10. A client counts as logged in when a
 * "propietats" file exists in the app's files directory, and the user name read from that file
 * must match the pax of some past reservation before the add button is enabled. A new comment is
 * added to the local terrat and sent as an ActualitzaTerrat command to ConnexioTerratsServei over
 * a bound Messenger. The service's answer reaches EscoltaServeiTerrats, which replaces the local
 * terrat with the returned one and rebuilds the list.
 */
package cat.tactictic.terrats;

import android.content.ComponentName;
import android.content.Context;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import cat.tactictic.servidorTerrats.persistencia.entitats.ComentariClient;
import cat.tactictic.servidorTerrats.persistencia.entitats.Reserva;
import cat.tactictic.servidorTerrats.persistencia.entitats.Usuari;
import cat.tactictic.servidorTerrats.protocol.Comanda;
import cat.tactictic.servidorTerrats.protocol.comandes.ActualitzaTerrat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.Properties;

public class Comentaris extends AppCompatActivity {

    private ServiceConnection connexioServeiTerrats; // Necessaris per enllaçar amb ServeiTerrats
    protected Messenger missatgerServeiTerrats;
    Messenger servidorTerrats;
    boolean enllaçat = false;
    boolean serveiEnganxat = false;
    /**
     * Replaced by the terrat the service returns after a successful update.
     */
    Usuari usuariTerrat; // Pot ser que s'hagi d'anar actualitzant
    /**
     * Both stay null until obtencioNomIPasswordClient reads them from the properties file.
     */
    String nomUsuariClient;
    String passwordClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comentaris);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                prepararPerFerComentari();
            }
        });
        // The extra must be a Usuari that has a terrat, because its name is appended to the title
        // right away.
        usuariTerrat = (Usuari) getIntent().getSerializableExtra("Usuari");
        String titol = getTitle().toString();
        titol = titol + " " + usuariTerrat.getTerrat().getNom();
        setTitle(titol);
        ompleLlistaComentaris();
        // Must run before any comment is sent, because this is where nomUsuariClient gets loaded.
        // Both haEstatAlTerrat and the new comment's author depend on it.
        saberSiElClientHaVisitatElTerrat();
        enllacarServei();
    }

    /**
     * True only for an all-digit string no greater than sup. Signs, spaces, the empty string and
     * a digit string beyond int range fail.
     */
    private boolean validaNumeric (String num, int sup){
        // matches tests the whole string, so "7a" and "" fail here.
        boolean resultat = num.matches("[1234567890]+");


        if (resultat) {
            try {
                // Leading zeros are accepted: with sup 10, "007" gives 7 and passes, while "11"
                // fails.
                int nou = Integer.valueOf(num);
                resultat = resultat && (nou<=sup);
            } catch (NumberFormatException e) {
                resultat = false;
            }
        }
        return resultat;
    }

    private void ompleLlistaComentaris() {
        ListView llistaComentaris = findViewById(R.id.llistaComentaris);
        ArrayAdapter<ComentariClient> adaptadorComentaris  = new ArrayAdapter<>(this, R.layout.casella_text);
        // A null or empty list shows one placeholder entry with mark 0, so the list never looks
        // blank.
        if (usuariTerrat.getComentarisClients() == null || usuariTerrat.getComentarisClients().size() <= 0) {
            ComentariClient comentariLlistaBuida = new ComentariClient();
            comentariLlistaBuida.setData(new Date(System.currentTimeMillis()));
            comentariLlistaBuida.setNota(0);
            comentariLlistaBuida.setUsuari("Terrats");
            comentariLlistaBuida.setComentari("No hi ha comentaris per aquest terrat");
            adaptadorComentaris.add(comentariLlistaBuida);
            llistaComentaris.setAdapter(adaptadorComentaris);
        } else {
            // ArrayAdapter shows each item through its toString in the casella_text layout.
            adaptadorComentaris.addAll(usuariTerrat.getComentarisClients());
            llistaComentaris.setAdapter(adaptadorComentaris);

        }
    }

    private void saberSiElClientHaVisitatElTerrat() {
        FloatingActionButton fab = findViewById(R.id.fab);
        if (!haFetLogin()) {
            fab.setEnabled(false);
            notificarUsuari("Has d'haver fet login per poder fer un comentari!");
        } else {
            obtencioNomIPasswordClient();
            if (haEstatAlTerrat()) {
                fab.setEnabled(true);
            } else {
                fab.setEnabled(false);
                notificarUsuari("Has d'haver estat al terrat per fer un comentari");
            }
        }
    }

    private boolean haFetLogin() {
        // Only the file's existence is checked, not its contents.
        File fPropietats = new File(getFilesDir() + "/propietats");
        return fPropietats.exists();
    }

    private void obtencioNomIPasswordClient() {
        Properties properties = new Properties();
        try (FileInputStream fis = new FileInputStream( getFilesDir() + "/propietats")) {
            properties.load(fis);
            nomUsuariClient = properties.getProperty("usuari");
            passwordClient = properties.getProperty("contrassenya");
        } catch (IOException e) {
        }
    }

    private void notificarUsuari (String missatge) {
        Toast.makeText(this, missatge, Toast.LENGTH_LONG).show();
    }

    private boolean haEstatAlTerrat() {
        boolean hiHaEstat = false;
        Date avui = new Date(System.currentTimeMillis());
        if (usuariTerrat.getReserves() != null) {
            Iterator<Reserva> itres = usuariTerrat.getReserves().iterator();
            while (itres.hasNext()) {
                Reserva reserva = itres.next();
                // Any one matching reservation is enough, and the loop goes on without breaking.
                if (reserva.getPax().getUsuari().equals(nomUsuariClient)) {
                    GregorianCalendar calRes = new  GregorianCalendar();
                    GregorianCalendar calHoraFi = new GregorianCalendar();
                    calRes.setTime(reserva.getData());
                    calHoraFi.setTime(reserva.getHoraFi());
                    // The end is the reservation's date with its hour set to the end time's hour,
                    // while minutes and seconds stay as in the date. For example, a date of day 10
                    // at 00:00 with a horaFi of 22:30 gives day 10 at 22:00, which counts once
                    // that moment has passed.
                    calRes.set(Calendar.HOUR_OF_DAY, calHoraFi.get(Calendar.HOUR_OF_DAY));
                    if (calRes.getTime().getTime() < avui.getTime()) hiHaEstat = true;
                }
            }
        }
        return hiHaEstat;
    }

    private void prepararPerFerComentari() {
        LinearLayout formulariComentari = findViewById(R.id.formulariComentari);
        FloatingActionButton fab = findViewById(R.id.fab);
        ListView llistaComentaris = findViewById(R.id.llistaComentaris);
        Button actualitzarUsuari = findViewById(R.id.butoComentari);
        llistaComentaris.setVisibility(View.GONE);
        // Disabled so the form cannot be opened again while it is showing.
        fab.setEnabled(false);
        formulariComentari.setVisibility(View.VISIBLE);

        // setOnClickListener replaces any earlier listener, so opening the form again does not add
        // a second handler.
        actualitzarUsuari.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText etNota = findViewById(R.id.notaComentari);
                EditText etComentari = findViewById(R.id.textComentari);
                // Accepts marks from 0 to 10 and any comment text that is not empty.
                if (validaNumeric(etNota.getText().toString(), 10) && !etComentari.getText().toString().equals("")) {
                    enviaAActualitzarUsuari(Integer.valueOf(etNota.getText().toString()), etComentari.getText().toString());
                } else {
                    notificarUsuari("Has d'omplir els camps: NOTA i COMENTARI");
                }
            }
        });
    }

    private void enviaAActualitzarUsuari(int nota, String textComentari) {
        ComentariClient comentari = new ComentariClient();
        comentari.setComentari(textComentari);
        comentari.setNota(nota);
        comentari.setUsuari(nomUsuariClient);
        comentari.setData(new Date(System.currentTimeMillis()));
        // The comment is added to the local terrat before sending and taken out again when the
        // service is not connected; on a send failure or a refused update it stays in memory.
        if (usuariTerrat.getComentarisClients() == null) {
            usuariTerrat.setComentarisClients(new ArrayList<ComentariClient>());
        }
        usuariTerrat.getComentarisClients().add(comentari);
        ActualitzaTerrat comandAct = new ActualitzaTerrat();
        comandAct.setTerrat(usuariTerrat);
        comandAct.setEmissio();
        // Both flags are needed: enllaçat means the bind was accepted, while serveiEnganxat means
        // servidorTerrats has actually been set by onServiceConnected.
        if (serveiEnganxat && enllaçat) {
            showProgress(true);
            enviaActualitzaTerrat(comandAct);
        } else {
            usuariTerrat.getComentarisClients().remove(comentari);
            enllacarServei();
            notificarUsuari("El servei no està enganxat, torna-ho a provar!");
        }
    }

    protected void enllacarServei() {
        // Binds only when not already bound, so repeated calls do not stack connections; a
        // binding still waiting for, or that lost, its service gets onServiceConnected later.
        if (!enllaçat) {
            // Creem la connexió amb el servei terrats
            connexioServeiTerrats = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                    // onServiceConnected runs on the main thread, so the reply Handler created
                    // below posts its results to the UI thread.
                    servidorTerrats = new Messenger(iBinder);
                    missatgerServeiTerrats = new Messenger(new EscoltaServeiTerrats());
                    serveiEnganxat = true;
                }

                @Override
                public void onServiceDisconnected(ComponentName componentName) {
                    serveiEnganxat = false;
                }
            };
            Intent intent = new Intent(this, ConnexioTerratsServei.class);
            enllaçat = bindService(intent, connexioServeiTerrats, Context.BIND_AUTO_CREATE);
        }
    }

    protected void enviaActualitzaTerrat(ActualitzaTerrat comandAct) {
        Bundle b = new Bundle();
        b.putSerializable("Comanda", comandAct);
        Message msg = new Message();
        // replyTo tells the service where to send its answer, which arrives in
        // EscoltaServeiTerrats.
        msg.replyTo = missatgerServeiTerrats;
        msg.setData(b);
        // The service's answer comes back with this same code and the same "Comanda" key.
        msg.what = ConnexioTerratsServei.ENVIAR_COMANDA;
        try {
            servidorTerrats.send(msg);
        } catch (RemoteException e) {
            notificarUsuari("Error enviant al servei");
        }
    }

    private void showProgress(boolean show) {
        ProgressBar progress = findViewById(R.id.progress_comentaris);

        // GONE, rather than INVISIBLE, also frees the space the bar would take.
        if (show)
            progress.setVisibility(View.VISIBLE);
        else
            progress.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the bind in onCreate, which a stop and restart does not repeat, so the
        // binding is kept until the activity is destroyed.
        unbindService(connexioServeiTerrats);
        enllaçat = false;
        serveiEnganxat = false;
    }

    class EscoltaServeiTerrats extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Besides this code, any other message goes to the base Handler.
                case ConnexioTerratsServei.ENVIAR_COMANDA: // resposta a ActualitzaTerrat
                    System.out.println("Comentaris: ha rebut missatge");
                    showProgress(false);
                    // Anything other than an ActualitzaTerrat under "Comanda" only produces a
                    // toast.
                    Comanda comanda = (Comanda) msg.getData().getSerializable("Comanda");
                    if (comanda instanceof ActualitzaTerrat) {
                        ActualitzaTerrat comandAct = (ActualitzaTerrat) comanda;
                        if (comanda.isResultat()) {
                            // The terrat the server returns takes the place of the local one, so
                            // the list below shows the server's view of the comments.
                            usuariTerrat = comandAct.getTerrat();
                            notificarUsuari("Comentari afegit");
                            LinearLayout formulariComentari = findViewById(R.id.formulariComentari);
                            formulariComentari.setVisibility(View.GONE);
                            ListView llistaComentaris = findViewById(R.id.llistaComentaris);
                            llistaComentaris.setVisibility(View.VISIBLE);
                            ArrayAdapter<ComentariClient> adaptadorComentaris  = new ArrayAdapter<>(Comentaris.this, R.layout.casella_text);
                            adaptadorComentaris.addAll(usuariTerrat.getComentarisClients());
                            llistaComentaris.setAdapter(adaptadorComentaris);
                        } else {
                            // On a refusal the form stays open, so the user can change the fields
                            // and send again.
                            notificarUsuari("Comentaris: " + comanda.getExcepcio().getMessage());
                            System.out.println(comanda.getExcepcio().getCause());
                            System.out.println("Comentaris, nom usuari: " + comandAct.getTerrat().getNomUsuari());
                        }
                    } else {
                        notificarUsuari("S'esperava la comanda ActualitzaTerrat");
                    }
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }
}
