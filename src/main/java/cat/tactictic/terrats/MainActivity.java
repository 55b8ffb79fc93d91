package cat.tactictic.terrats;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cat.tactictic.servidorTerrats.persistencia.entitats.Terrat;
import cat.tactictic.servidorTerrats.persistencia.entitats.Usuari;
import cat.tactictic.servidorTerrats.protocol.Comanda;
import cat.tactictic.servidorTerrats.protocol.Rol;
import cat.tactictic.servidorTerrats.protocol.Utilitats;
import cat.tactictic.servidorTerrats.protocol.comandes.Adeu;
import cat.tactictic.servidorTerrats.protocol.comandes.ClauEmbolcallada;
import cat.tactictic.servidorTerrats.protocol.comandes.ClauPublica;
import cat.tactictic.servidorTerrats.protocol.comandes.Hola;
import cat.tactictic.servidorTerrats.protocol.comandes.LlistaTerrats;
import cat.tactictic.servidorTerrats.protocol.comandes.ModeEncriptat;
import cat.tactictic.servidorTerrats.protocol.comandes.ObteTerrat;
import cat.tactictic.servidorTerrats.protocol.rols.ClientPreEncriptacio;
import cat.tactictic.terrats.ajudes.FitxerPropietats;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.snackbar.Snackbar;

import java.security.KeyPair;
import java.security.PublicKey;
import java.security.Security;
import java.util.ArrayList;
import java.util.Iterator;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class MainActivity extends AppCompatActivity
        implements LocationListener, OnMapReadyCallback, ActivityCompat.OnRequestPermissionsResultCallback {

    public static final int BUTO_AUTENTICAT = 10;

    public static final int PERMISOS_LOCALITZACIO = 9999;

    Snackbar barraAvisos = null;

    Handler planificador = new Handler();

    protected FitxerPropietats fPropietats;

    // Icones del marc de treball
    protected MenuItem iconaConnectat;
    protected MenuItem iconaAutenticat;
    protected MenuItem iconaLupa;
    protected MenuItem iconaSortir;

    // Tipus de botons i disponibilitat
    boolean estatButoAutenticat = false;
    boolean estatButoConnectat = false;
    boolean estatButoLupa = false;

    // Adaptador de la llista
    protected ArrayAdapter<String> llistaAdaptador;

    // Canvis de color per les imatges
    ColorStateList colorIcones;
    ColorStateList colorInversIcones;

    // Localització en temps real
    private static double latitut, longitut;

    // Google maps and markers
    private GoogleMap gmap;
    SupportMapFragment mapFragment;

    // Terrats disponibles rebuts del servidor
    ArrayList<Terrat> llistaTerrats;

    // Claus per l'encriptació de la comunicació
    protected KeyPair clauAsimetrica;
    protected PublicKey clauServidor;

    // Indica si s'ha enganxat el servei de terrats
    protected boolean serveiConnexioEnganxat = false;

    // Connexió amb el servidor
    protected ServiceConnection connexioServeiTerrats;
    protected Messenger servidorTerrats;

    // Connexió amb el client
    public static Messenger missatgerServeiTerrats;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout
        setContentView(R.layout.activity_main);
        CoordinatorLayout cl = (CoordinatorLayout) findViewById(R.id.coordLayout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Disseny: Color barra d'estat
        cl.setStatusBarBackgroundColor(Color.LTGRAY);
        // Prepara les icones pel canvi de colors
        colorIcones = ContextCompat.getColorStateList(getApplicationContext(), R.color.color_icones);
        colorInversIcones = ContextCompat.getColorStateList(getApplicationContext(), R.color.color_invers_icones);
        // Desenvolupa el component de avisos en el seu lloc
        barraAvisos = Snackbar.make(findViewById(R.id.linear), "Mostrem aquí el resultat", Snackbar.LENGTH_INDEFINITE)
                .setAction("D'acord", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        barraAvisos.dismiss();
                    }
                });
        // Fitxer de propietats de l'aplicació
        fPropietats = new FitxerPropietats(MainActivity.this);

        // Desenvolupament del google maps per la localització dels altres terrats
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapa);
        // onMapReady arrives asynchronously. Until it does, gmap is null, and every drawing path
        // checks for that.
        mapFragment.getMapAsync(this);

        // Canvi de la probabilitat de localització de l'usuari
        if(android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            // Demana permisos a l'usuari per accedir a la locación (Android 6.0+)
            // GPS
            if ( ContextCompat.checkSelfPermission( this, Manifest.permission.ACCESS_FINE_LOCATION )
                    != PackageManager.PERMISSION_GRANTED ) {
                // The explanatory banner is shown only while "consultatsPermisosLocalitzacio" is
                // not "si". After the first permission result, the app stops offering the request.
                if ( !fPropietats.getPropietat("consultatsPermisosLocalitzacio").equals("si") ){
                    // Desplega un missatge pels permisos de localització
                    LinearLayout linearLayoutAvis = (LinearLayout) findViewById(R.id.linear_avis);
                    linearLayoutAvis.setVisibility(View.VISIBLE);
                    linearLayoutAvis.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ActivityCompat.requestPermissions( MainActivity.this,
                                    new String[] {  android.Manifest.permission.ACCESS_COARSE_LOCATION,
                                            android.Manifest.permission.ACCESS_FINE_LOCATION},
                                    PERMISOS_LOCALITZACIO
                            );
                            linearLayoutAvis.setVisibility(View.GONE);
                        }
                    });
                }
            } else {
                LocationManager gestorLoc = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
                // Updates come from GPS only, at most every 15 ms and only after a move of 10 m or
                // more. The same call appears again in the permission-result callback.
                gestorLoc.requestLocationUpdates(LocationManager.GPS_PROVIDER, 15, 10, this );
            }
        } else {
            LocationManager gestorLoc = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
            gestorLoc.requestLocationUpdates(LocationManager.GPS_PROVIDER, 15, 10, this );
        }


        // Adaptador de la llista
        llistaAdaptador = new ArrayAdapter<String>(this,R.layout.casella_text);

        // ListView de la llista
        final ListView llista = (ListView) findViewById(R.id.llista);
        llista.setAdapter(llistaAdaptador);
        llista.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l){

                // Recull el títol del xifrador escollit
                String xifrador = (String) adapterView.getItemAtPosition(i);
                // The chosen cipher name is stored persistently under "xifrador" and the list is
                // then hidden.
                MainActivity.this.enviaUnToastDesDeUnFilNou(xifrador);
                // Customitza les propietats de l'aplicació (triant un xifrador)
                MainActivity.this.fPropietats.setPropietat("xifrador", xifrador);
                MainActivity.this.fPropietats.guardarFitxer();

                // Torna l'estat de la llista a amagada
                llista.setVisibility(View.GONE);
            }

        });

        // Prepara el provider per la encriptació dels missatges
        Security.addProvider(new BouncyCastleProvider());

        // Button: Cercar terrat
        Button butoCercaTerrat = (Button) findViewById(R.id.cercaTerratButo);
        butoCercaTerrat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pressing search redraws the markers with the current filter text. It only
                // filters while estatButoLupa is true.
                if(gmap != null){
                    dibuixarMarcadorsAlMapa();
                }
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Recull els objectes de menú
        iconaConnectat = menu.findItem(R.id.icona_connectar);
        iconaLupa = menu.findItem(R.id.icona_lupa);
        iconaAutenticat = menu.findItem(R.id.icona_autenticar);
        iconaSortir = menu.findItem(R.id.icona_sortir);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        switch ( id ) {
            case R.id.menu_sortir:
                // The service is unbound only if the connection was confirmed. Unbinding a
                // connection that was never bound would throw.
                if ( estatButoConnectat ) {
                    iconaConnectat.setIcon(R.mipmap.ic_desconnected);
                    estatButoConnectat = false;
                    unbindService(connexioServeiTerrats);
                }
                finish();
                // System.exit kills the process right after finish, so onDestroy may never run.
                // That is why the unbind has to happen here first.
                System.exit(0);
                break;
            case R.id.icona_sortir:
                if ( estatButoConnectat ) {
                    iconaConnectat.setIcon(R.mipmap.ic_desconnected);
                    estatButoConnectat = false;
                    unbindService(connexioServeiTerrats);
                }
                finish();
                System.exit(0);
                break;
            case R.id.menu_connectar:
                tractamentButoConnectar();
                break;
            case R.id.icona_connectar:
                tractamentButoConnectar();
                break;
            case R.id.menu_lupa:
                tractamentButoLupa();
                break;
            case R.id.icona_lupa:
                tractamentButoLupa();
                break;
            case R.id.menu_usuari:
                tractamentButoAutenticar();
                break;
            case R.id.icona_autenticar:
                tractamentButoAutenticar();
                break;
            case R.id.menu_alliberar_usuari:
                // Clearing "usuari" and saving it marks the user as logged out. It is the same
                // empty value that the Hola branch checks.
                fPropietats.setPropietat("usuari","");
                fPropietats.guardarFitxer();
                iconaAutenticat.setIcon(R.mipmap.autenticar);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }


    /*
    *   Mostra un Toast a través del planificador
    */
    private void enviaUnToastDesDeUnFilNou(String missatge){
        final String missatgeToast = missatge;
        // The toast is posted through the Handler, which was created on the main thread. Callers
        // on any thread can therefore show a message.
        planificador.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MainActivity.this, missatgeToast, Toast.LENGTH_SHORT).show();
            }
        });
    }


    /*
    *   Gestiona el botó de connexió
    */
    private void tractamentButoConnectar(){
        // Si està connectat, desconecta'l
        if ( estatButoConnectat ) {
            // Adeu goes out in the current role; the service's output thread resets the role to
            // pre-encryption once Adeu is sent. The service is unbound afterwards, because the
            // messenger is no longer used after unbindService.
            Adeu adeu = new Adeu();
            adeu.setEmissio();
            enviaUnMissatgeAServidorTerrats(adeu);
            unbindService(connexioServeiTerrats);
            // Atura el servei
            Intent servei = new Intent(this,ConnexioTerratsServei.class);
            boolean haparat = stopService(servei);
            System.out.println("ha parat : " + haparat);
            iconaConnectat.setIcon(R.mipmap.ic_desconnected);
            estatButoConnectat = false;
        } else {
            // A connect still waiting for the server's reply keeps a binding: it is undone before
            // the new one replaces the connection.
            if ( connexioServeiTerrats != null ){
                try{ unbindService(connexioServeiTerrats); } catch (IllegalArgumentException iae) {}
            }
            // Posa a funcionar el servei
            enganxaServeiConnexioTerrats();
            final Intent intent = new Intent(MainActivity.this, ConnexioTerratsServei.class);
            startService(intent);
            // Enganxament
            bindService(intent, connexioServeiTerrats, Context.BIND_IMPORTANT);
        }
    }


    /*
    *   Envia un missatge de tipus comanda al servidor
    */
    private void enviaUnMissatgeAServidorTerrats(Comanda comanda){
        Bundle b = new Bundle();
        b.putSerializable("Comanda", comanda);
        Message msg = new Message();
        msg.setData(b);
        // what = 1 tells the service that the bundle holds a Comanda under the key "Comanda".
        msg.what = ConnexioTerratsServei.ENVIAR_COMANDA;
        // Envia un missatge al servidor
        enviaUnMissatgeAServidorTerrats(msg);
    }


    /*
    *   Envia un missatge de canvi de rol al servei
    */
    private void enviaUnMissatgeAServidorTerrats(Rol rol){
        Bundle b = new Bundle();
        b.putSerializable("Rol", rol);
        Message msg = new Message();
        msg.setData(b);
        // what = 3 tells the service that the bundle holds a Rol under the key "Rol".
        msg.what = ConnexioTerratsServei.CANVI_MODE_COMUNICACIO;
        // Envia un missatge al servidor
        enviaUnMissatgeAServidorTerrats(msg);
    }


    /*
    *   Envia la clau simètrica al servei
    */
    private void enviaUnMissatgeAServidorTerrats(SecretKey clauSimetrica){
        Bundle b = new Bundle();
        b.putSerializable("ClauSimetrica", clauSimetrica);
        Message msg = new Message();
        msg.setData(b);
        // what = 2 tells the service that the bundle holds the session key under "ClauSimetrica".
        // It must be sent before anything that relies on encryption.
        msg.what = ConnexioTerratsServei.CANVI_CLAU_SIMETRICA;
        // Envia un missatge al servidor
        enviaUnMissatgeAServidorTerrats(msg);
    }


    /*
    *   Envia un missatge al servidor
    */
    private void enviaUnMissatgeAServidorTerrats(Message missatge){
        try {
            // This only warns when missatgerServeiTerrats is null; the send still goes ahead.
            // Replies then have no replyTo target. Also, if the service was never bound,
            // servidorTerrats is null and the send throws a NullPointerException rather than a
            // RemoteException.
            if(missatgerServeiTerrats==null){
                enviaUnToastDesDeUnFilNou("missatger a null");
            };
            // Indica on s'han de rebre les respostes
            missatge.replyTo = missatgerServeiTerrats;
            // Envia un missatge al servidor
            servidorTerrats.send(missatge);
        } catch (RemoteException e) {
            enviaUnToastDesDeUnFilNou("Error enviant al servei");
        }
    }


    /*
    *   Desconnecta del servidor
    */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The location updates requested in onCreate or onRequestPermissionsResult end with the
        // activity, so the manager no longer holds it.
        LocationManager gestorLoc = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
        gestorLoc.removeUpdates(this);
        // Si el client encara segueix connectat
        if ( estatButoConnectat ) {
            // Desconnecta la aplicació
            Adeu adeu = new Adeu();
            adeu.setEmissio();
            enviaUnMissatgeAServidorTerrats(adeu);
            enviaUnMissatgeAServidorTerrats(new ClientPreEncriptacio());
            unbindService(connexioServeiTerrats);
            // Canvia l'estat del botó
            iconaConnectat.setIcon(R.mipmap.ic_desconnected);
            estatButoConnectat = false;
        }
    }


    /*
    *   Gestiona el botó lupa (obre el component de cerca)
    */
    private void tractamentButoLupa(){
        LinearLayout grupCercaTerrat = (LinearLayout) findViewById(R.id.cercaTerratGrup);
        // Amaga o visualitza l'element de cerca de terrats
        if ( estatButoLupa ) {
            // Posa-ho a eliminar
            grupCercaTerrat.setVisibility(View.GONE);
            iconaLupa.setIcon(R.mipmap.ic_lupa);
            estatButoLupa = false;
            // Dibuixa el mapa de nou
            if(gmap != null){
                dibuixarMarcadorsAlMapa();
            }
        } else {
            // Mostra l'element de cerca de terrats
            grupCercaTerrat.setVisibility(View.VISIBLE);
            iconaLupa.setIcon(R.mipmap.ic_lupa_seleccionada);
            estatButoLupa = true;
        }
    }


    /**
     *   Gestiona el botó amb imatge d'un dit
     *   redirigeix cap a la activity d'autenticació de l'usuari
     */
    private void tractamentButoAutenticar(){
        // Si no està connectat envia un avís
        if ( !estatButoConnectat )
            enviaUnToastDesDeUnFilNou("Es necessita connectar per autenticar-se!");
        // Altrament dóna pas al procés d'autenticació
        else {
            Intent i = new Intent(this, LoginActivity.class);
            startActivityForResult(i, MainActivity.BUTO_AUTENTICAT);
        }
    }


    /*
    *   Implementació interface LocationListener
    *   dibuixa el mapa de google amb els terrats
    */
    @Override
    public void onLocationChanged(Location location) {
        // Obté la longitut
        double longitut = location.getLongitude();
        // Obté la latitut
        double latitut = location.getLatitude();
        // Enregistra els resultats
        MainActivity.longitut = longitut;
        // Latitude and longitude are kept static so other classes can read them through getLatitut
        // and getLongitut without holding the activity.
        MainActivity.latitut = latitut;
        // Mostra els terrats en el mapa de google
        if(gmap != null){
            dibuixarMarcadorsAlMapa();
        }
    }


    /**
     *   Dibuixa els terrats seleccionats al mapa
     */
    protected void dibuixarMarcadorsAlMapa(){
        // The map is cleared first, so the markers from a previous filter or location do not pile
        // up.
        gmap.clear();
        // A null llistaTerrats means no list has been received yet. An empty list means the server
        // sent none.
        if( llistaTerrats == null ){
            enviaUnToastDesDeUnFilNou("No s'ha actualitzat terrats disponibles");
        }
        else {
            Iterator<Terrat> itSel;
            int contadorTerratsSeleccionats;
            // Si el botó de cerca està activat
            if ( estatButoLupa ) {
                Iterator<Terrat> it = llistaTerrats.iterator();
                ArrayList<Terrat> llistaTerratsSeleccionats = new ArrayList<Terrat>();
                EditText textCercaTerrat = (EditText) findViewById( R.id.cercaTerrat);
                while ( it.hasNext() ){
                    Terrat t = it.next();
                    // S'elimina el text quan no casa
                    if( !(t.getNom().toLowerCase().contains(textCercaTerrat.getText().toString().toLowerCase())) ) {
                    }
                    // Altrament s'afegit a la llista
                    else
                        llistaTerratsSeleccionats.add(t);
                }
                itSel = llistaTerratsSeleccionats.iterator();
                contadorTerratsSeleccionats = llistaTerratsSeleccionats.size();
            }
            // Tractament normal dels terrats
            else{
                contadorTerratsSeleccionats = llistaTerrats.size();
                itSel = llistaTerrats.iterator();
            }
            // Compta quants seleccionats hi ha
            if( contadorTerratsSeleccionats==0 ){
                enviaUnToastDesDeUnFilNou("No hi ha terrats disponibles");
            } else {
                // Punts per dibuixar el marc del mapa
                LatLngBounds.Builder ambitMarcadors = LatLngBounds.builder();
                // Recorre la llista marcant tots els punts
                while ( itSel.hasNext() ){
                    Terrat t = itSel.next();
                    MarkerOptions marcador = new MarkerOptions()
                            .position(new LatLng(t.getLatitut(), t.getLongitut()))
                            .title(t.getNom());
                    // Canvia la icona pel disseny de la aplicació
                    marcador.icon(BitmapDescriptorFactory.fromResource(R.mipmap.terrats));
                    marcador.snippet(t.getComentari());
                    Marker marcadorFinal = gmap.addMarker(marcador);
                    // The Terrat is attached to its marker, so the info-window click can rebuild
                    // the request without looking it up again.
                    marcadorFinal.setTag(t);
                    ambitMarcadors.include(new LatLng(t.getLatitut(), t.getLongitut()));
                }
                // Centra el mapa segons la visibilitat dels marcadors
                // Decideix quin tipus d'enfocat fer, si s'ha obtingut informació de la localització recent o no
                if( latitut==0 && longitut==0 ){
                    // Algoritme per l'enfocat en la zona concreta
                    gmap.addMarker(new MarkerOptions().position(ambitMarcadors.build().getCenter()));
                    // newLatLngBounds with padding 0 needs the map to be laid out already. Calling
                    // it before layout throws IllegalStateException.
                    CameraUpdate cam = CameraUpdateFactory.newLatLngBounds(ambitMarcadors.build(), 0);
                    gmap.moveCamera(cam);
                } else {
                    // Afegeix la localització actual del mòbil
                    gmap.addMarker(new MarkerOptions().position(new LatLng(latitut,longitut)));
                    // Once a fix exists, the camera centres on the phone's position at zoom 18,
                    // whatever the markers' extent.
                    CameraUpdate cam = CameraUpdateFactory.newLatLngZoom(new LatLng(latitut,longitut), 18);
                    gmap.moveCamera(cam);
                }
            }
        }
    }


    /*
    *   Obté la latitut de l'usuari
    */
    public static double getLatitut(){
        return latitut;
    }


    /*
    *   Obté la longitut de l'usuari
    */
    public static double getLongitut(){
        return longitut;
    }


    // Implementació interface LocationListener
    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {
        // Reposicionament de cobertura
        if ( i == android.location.LocationProvider.AVAILABLE ) {
            enviaUnToastDesDeUnFilNou("obtinguda senyal gps: reposicionament");
        }
        // Inabastable temporalment
        else if ( i == android.location.LocationProvider.TEMPORARILY_UNAVAILABLE ) {
            enviaUnToastDesDeUnFilNou("Senyal gps inabastable temporalment");
        }
        // Fora de servei
        else if ( i == android.location.LocationProvider.OUT_OF_SERVICE ){
            enviaUnToastDesDeUnFilNou("El detector gps està fora de servei");
        }
        else {
            enviaUnToastDesDeUnFilNou("El pgs no està funcionant correctament");
        }
    }
    @Override
    public void onProviderEnabled(String s) {
        // El proveïdor de gps s'ha iniciat
        enviaUnToastDesDeUnFilNou("El detector de senyal gps us localitzarà al mapa");
    }
    @Override
    public void onProviderDisabled(String s) {
        // El provedor de gps s'ha parat
        enviaUnToastDesDeUnFilNou("El detector de senyal gps s'ha desconnectat");
    }


    /*
    *   Inicialització del Google Maps per
    *   visualitzar els terrats disponibles
    */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Recull la referència al google maps del mapa
        gmap = googleMap;
        // Captura del event de click quan es clica al quadre d'informació (zona intel·ligent)
        googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener(){
            @Override
            public void onInfoWindowClick(Marker marker) {
                if ( estatButoConnectat ) {
                    ObteTerrat ot = new ObteTerrat();
                    Usuari usuari = new Usuari();
                    Terrat terrat = new Terrat();
                    // The tag set in dibuixarMarcadorsAlMapa replaces the new Terrat created
                    // above. Markers added without a tag, such as the centre or position markers,
                    // give null here, and the next line then fails.
                    terrat = (Terrat) marker.getTag();
                    usuari.setNomUsuari( terrat.getNomUsuari() );
                    usuari.setTerrat( terrat );
                    ot.setEmissio();
                    ot.setTerrat( usuari );
                    // Indica a la activitat continua el que s'ha de mostrar pel xat
                    Intent saltarAInfoTerrat = new Intent(MainActivity.this,InfoTerrat.class);
                    // The request is only built here. InfoTerrat receives it as the "Comanda"
                    // extra and is the one that sends it.
                    saltarAInfoTerrat.putExtra("Comanda", ot );
                    startActivity( saltarAInfoTerrat );
                } else {
                    enviaUnToastDesDeUnFilNou("Has d'estar connectat per veure la informació del terrat!");
                }
            }
        });

        // Captura el event de click sobre una icona del mapa
        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Returning true stops the default marker behaviour, including camera recentring.
                // Only the info window is shown.
                if ( !marker.isInfoWindowShown() )
                    marker.showInfoWindow();
                return true;
            }
        });
    }


    /*
     *   Rep les respostes des d'una activitat secundària
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        // BUTO AUTENTICAT
        if ( requestCode == MainActivity.BUTO_AUTENTICAT ) {
            // Si no s'ha autenticat, posa en estat "desautenticat" el botó d'autenticació
            if( resultCode == 0 ) {
                iconaAutenticat.setIcon(R.mipmap.autenticar);
                estatButoAutenticat = false;
            }
            // Si s'ha autenticat correctament
            else if ( resultCode == 1 ) {
                iconaAutenticat.setIcon(R.mipmap.ic_autenticat);
                estatButoAutenticat = true;
            }
        }
    }


    /**
     * The capital O means this method does not override onResume, so Android never calls it.
     */
    protected void OnResume(){

    }


    protected void OnStart(){

    }


    /*
    *   Enganxa el servei connectat al terrat
    */
    protected void enganxaServeiConnexioTerrats(){
        // A new connection object is created on every connect, so each unbindService must pass the
        // same instance that the matching bindService used.
        connexioServeiTerrats = new ServiceConnection() {
            // La connexió amb el servei s'ha efectuat
            public void onServiceConnected(ComponentName className, IBinder service) {
                servidorTerrats = new Messenger(service);
                // Inicia el mecanisme de recepció de missatges
                missatgerServeiTerrats = new Messenger(new EscoltaServeiTerrats(MainActivity.this));
                serveiConnexioEnganxat = true;
                // Visualitza el progress bar fins que s'obté el primer missatge de confirmació de funcionament!
                final ProgressBar p = (ProgressBar) findViewById(R.id.login_progress);
                p.setIndeterminate(true);
                p.setProgress(0);
                p.setVisibility(View.VISIBLE);
            }
            // S'ha desconnectat del servidor
            public void onServiceDisconnected(ComponentName className) {
                // Aquest esdeveniment passa quan el servidor falla aixecant una exception
                // s'ha apagat o s'ha desconnectat per altres factors
                iconaConnectat.setIcon(R.mipmap.ic_desconnected);
                estatButoConnectat = false;
                // Marca que ja no hi ha connexió amb el servei encara que així no sigui realment
                serveiConnexioEnganxat = false;
                // Amaga el progress de la barra de títol
                final ProgressBar p = (ProgressBar) findViewById(R.id.login_progress);
                p.setVisibility(View.GONE);
            }
        };
    }



    /*
    *   Gestió dels permisos necessaris
    */
    @Override
    public void onRequestPermissionsResult( int requestCode, String permissions[], int[] grantResults ) {
        // Cas: Es demanen permisos de localització
        if ( requestCode == PERMISOS_LOCALITZACIO ) {
            enviaUnToastDesDeUnFilNou("Els permisos han estat demanats!");
            // Comprova si els permisos han estat consultats, evitant-se futures peticions
            if(android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                fPropietats.setPropietat("consultatsPermisosLocalitzacio", "si");
                if ( ContextCompat.checkSelfPermission( this, Manifest.permission.ACCESS_FINE_LOCATION )
                        == PackageManager.PERMISSION_GRANTED ) {
                    LocationManager gestorLoc = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
                    gestorLoc.requestLocationUpdates(LocationManager.GPS_PROVIDER, 15, 10, this );
                }
            } else {
                fPropietats.setPropietat("consultatsPermisosLocalitzacio","");
            }
            fPropietats.guardarFitxer();
        }
    }



    /*
     *  Subclassa de handler per la recepció de missatges procedents del servei
     *  de connexió amb el terrat
     *  La classe és un handler (controlador de missatges interns en temps d'execució)
     *  Els seus mètodes serveixen per la comunicació entre les diferents classes del l'aplicació en context
     */
    class  EscoltaServeiTerrats extends Handler {

        // Context de l'activitat
        protected Context context;

        public EscoltaServeiTerrats(Context context){
            this.context = context;
        }

        @Override
        public void handleMessage(Message msg) {
            System.out.println("Entra missatge del servei");
            // Fa una acció o una altra segons el valor del missatge
            // el valor el donarà qui li enviï el missatge al client
            switch (msg.what) {
                // Missatges de clau simètrica i de rol: no es tracten
                case ConnexioTerratsServei.CANVI_CLAU_SIMETRICA:
                case ConnexioTerratsServei.CANVI_MODE_COMUNICACIO:
                    break;
                // Missatge esperable i llegible
                case ConnexioTerratsServei.ENVIAR_COMANDA:
                    System.out.println("Entra al cas del missatge del servei");
                    // Recull el missatge com a comanda estàndard
                    Bundle b = msg.getData();
                    // Every what=1 message carries its payload under the key "Comanda". It is the
                    // same key that enviaUnMissatgeAServidorTerrats(Comanda) writes, so the two
                    // sides must change together.
                    Comanda comanda = (Comanda) b.getSerializable("Comanda");
                    // Realitza unes operacions o unes altres segons el tipus de la comanda
                    // * Obtenció de la llista de terrats
                    if ( comanda instanceof LlistaTerrats ){
                        // Canvia la icona a connectat!
                        iconaConnectat.setIcon(R.mipmap.ic_connectat);
                        estatButoConnectat = true;
                        // Modifica l'indicador de procés
                        final ProgressBar p = (ProgressBar) findViewById(R.id.login_progress);
                        p.setProgress(100);
                        if(comanda.isResultat()){
                            enviaUnToastDesDeUnFilNou("Llista de terrats obtinguda");
                            // Realitza un casting de la comanda adequada
                            LlistaTerrats lt = (LlistaTerrats) comanda;
                            llistaTerrats = lt.getTerrats();
                            // A null list from the server is stored as an empty list. That way
                            // dibuixarMarcadorsAlMapa reports "no terrats" instead of "not updated
                            // yet".
                            if( llistaTerrats==null ){
                                llistaTerrats = new ArrayList<>();
                            }
                            // Dibuixar el mapa de google
                            if(gmap != null){
                                dibuixarMarcadorsAlMapa();
                            } else {
                                enviaUnToastDesDeUnFilNou("El mapa no està apunt");
                            }
                        }
                        else{
                            iconaConnectat.setIcon( R.mipmap.ic_desconnected );
                            estatButoConnectat = false;
                            enviaUnToastDesDeUnFilNou("Comanda llista errònia: " + comanda.getExcepcio().getMessage() );
                        }
                        p.setVisibility(View.GONE);
                    }
                    // * Connexió amb el terrat
                    else if ( comanda instanceof Hola ){
                        // Connexió amb el servei resulta de forma errònia
                        if( !comanda.isResultat() ){
                            enviaUnToastDesDeUnFilNou(comanda.getExcepcio().getMessage());
                            // Des-enganxa el servei si aquest encara està enganxat amb el context
                            if ( serveiConnexioEnganxat ){
                                try{ unbindService(connexioServeiTerrats); } catch (IllegalArgumentException iae) {}
                                iconaConnectat.setIcon(R.mipmap.ic_desconnected);
                                estatButoConnectat = false;
                            }
                            final ProgressBar p = (ProgressBar) findViewById(R.id.login_progress);
                            p.setVisibility(View.GONE);
                        } else {
                            // Connectat completament!!
                            iconaConnectat.setIcon(R.mipmap.ic_connectat);
                            estatButoConnectat = true;
                            // Modifica l'indicador de procés
                            final ProgressBar p = (ProgressBar) findViewById(R.id.login_progress);
                            p.setIndeterminate(false);
                            // The progress values mark the steps of the handshake: Hola 20,
                            // ClauPublica 40, ClauEmbolcallada 60, ModeEncriptat 80, and
                            // LlistaTerrats 100.
                            p.setProgress(20);
                            p.jumpDrawablesToCurrentState();
                            // Canvia la icona de l'usuari depenent de si està autenticat o no
                            if ( ! fPropietats.getPropietat("usuari").equals("") ){
                                iconaAutenticat.setIcon(R.mipmap.ic_autenticat);
                            } else {
                                iconaAutenticat.setIcon(R.mipmap.autenticar);
                            }
                        }
                    }
                    // * Desconnexió del servidor
                    else if ( comanda instanceof Adeu ) {
                        Adeu adeu = (Adeu) comanda;
                        if (adeu.isResultat())
                            enviaUnToastDesDeUnFilNou("S'ha desconnectat");
                        else
                            enviaUnToastDesDeUnFilNou("S'ha desconnectat: " + adeu.getExcepcio().getMessage());
                        // si hi ha enganxament...
                        if ( serveiConnexioEnganxat ){
                            // Des-enganxa el servei si aquest encara està enganxat amb el context
                            try{ unbindService(connexioServeiTerrats); } catch (IllegalArgumentException iae) {}
                            // Canvia el color a desconnectat
                            iconaConnectat.setIcon(R.mipmap.ic_desconnected);
                            estatButoConnectat = false;
                        }
                        final ProgressBar p = (ProgressBar) findViewById(R.id.login_progress);
                        p.setVisibility(View.GONE);
                    }
                    //  *  Obtenció de la clau pública del servidor (NO ENCRIPTADA)
                    //  genera un parell de claus propi i n'envia la pública
                    else if ( comanda instanceof ClauPublica ){
                        ClauPublica cp = (ClauPublica) comanda;
                        // This is the first step of the handshake, and it arrives unencrypted. The
                        // server key has to be stored and a fresh local key pair generated before
                        // the reply is sent, because the ClauEmbolcallada that follows is
                        // decrypted with this pair's private key.
                        clauServidor = cp.getClau();
                        System.out.println("Versió servidor: " + cp.getVersio() );
                        clauAsimetrica = Utilitats.generarClausAsimetriques();
                        ClauPublica retornClauPublica = new ClauPublica();
                        retornClauPublica.setRetorn();
                        retornClauPublica.setResultat(true);
                        retornClauPublica.setClau( clauAsimetrica.getPublic() );
                        System.out.println("Versió client: " + retornClauPublica.getVersio() );
                        enviaUnMissatgeAServidorTerrats( retornClauPublica );
                        // Modifica l'indicador de procés
                        final ProgressBar p = (ProgressBar) findViewById(R.id.login_progress);
                        p.setProgress(40);
                    }

                    //  *  Obtenció de la clau simètrica embolcallada del servidor
                    //  la desencripta amb la clau privada i l'envia al servei
                    else if ( comanda instanceof ClauEmbolcallada ){
                        ClauEmbolcallada ce = (ClauEmbolcallada) comanda;
                        // clauAsimetrica is set only by the ClauPublica branch. If a
                        // ClauEmbolcallada arrives before that branch has run, this line throws a
                        // NullPointerException.
                        byte[] clau = Utilitats.desencriptacioAsimetrica( ce.getClau(), clauAsimetrica.getPrivate() );
                        // Envia la clau simètrica al servei
                        enviaUnMissatgeAServidorTerrats( new SecretKeySpec( clau, "AES") );
                        ClauEmbolcallada cE = new ClauEmbolcallada();
                        cE.setRetorn();
                        cE.setResultat(true);
                        enviaUnMissatgeAServidorTerrats( cE );
                        // Modifica l'indicador de procés
                        final ProgressBar p = (ProgressBar) findViewById(R.id.login_progress);
                        p.setProgress(60);
                    }
                    // * Canvi del mode de comunicació
                    else if ( comanda instanceof ModeEncriptat ){
                        // Confirma el canvi a mode encriptat
                        ModeEncriptat me = new ModeEncriptat();
                        me.setRetorn();
                        me.setResultat(true);
                        enviaUnMissatgeAServidorTerrats( me );
                        // Modifica l'indicador de procés
                        final ProgressBar p = (ProgressBar) findViewById(R.id.login_progress);
                        p.setProgress(80);
                    }
                    // * Resposta de comanda no esperada
                    else {
                        System.out.println("No s'esperava aquesta comanda");
                        enviaUnToastDesDeUnFilNou("No s'espera la comanda " + comanda.getNomComanda());
                        final ProgressBar p = (ProgressBar) findViewById(R.id.login_progress);
                        p.setVisibility(View.GONE);
                    }
                    break;
                // Missatge erroni
                case ConnexioTerratsServei.ENVIAR_COMANDA_ERROR:
                    Bundle bd = msg.getData();
                    Comanda comandaError = (Comanda) bd.getSerializable("Comanda");
                    // Error messages are only reported when they wrap a Hola. Any other command
                    // that arrives under code 4 is silently dropped.
                    if( comandaError instanceof Hola ){
                        if ( !comandaError.isResultat() ) {
                            if ( comandaError.getExcepcio()!=null )
                                enviaUnToastDesDeUnFilNou( comandaError.getExcepcio().getMessage() );
                            else
                                enviaUnToastDesDeUnFilNou("S'esperava un avís del servei i està a null!");
                        }
                        else{
                            enviaUnToastDesDeUnFilNou("S'esperava un avís del servei i està a null!");
                        }
                    }
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }

    }
}
