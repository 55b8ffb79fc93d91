/*
 * Shows one user's data on four tabbed pages and saves edits back through a bound
 * ConnexioTerratsServei. The user comes from the NouTerrat or Login command in the intent's
 * "Comanda" extra. As each page's fragment attaches, onAttachFragment fills it from usuari. On
 * save, actualitzarBaseDades copies the pages' data back into usuari and sends it as an
 * ActualitzaTerrat through one Messenger; the reply comes back to another Messenger that wraps
 * EscoltaServeiTerrats. usuari must be set before carregarTotsElsFragments creates the adapter,
 * because attaching fragments reads both.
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
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import cat.tactictic.servidorTerrats.persistencia.entitats.Terrat;
import cat.tactictic.servidorTerrats.persistencia.entitats.Usuari;
import cat.tactictic.servidorTerrats.protocol.Comanda;
import cat.tactictic.servidorTerrats.protocol.comandes.ActualitzaTerrat;
import cat.tactictic.servidorTerrats.protocol.comandes.Hola;
import cat.tactictic.servidorTerrats.protocol.comandes.Login;
import cat.tactictic.servidorTerrats.protocol.comandes.NouTerrat;
import cat.tactictic.terrats.ajudes.FitxerPropietats;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class SUsuariNova extends AppCompatActivity implements  Observer {

    AdaptadorDeFragments adaptadorPaginador;
    ViewPager2 paginador;
    /**
     * Holds what bindService returned. It is true only if the bind request was accepted, not once
     * the service is connected.
     */
    boolean enllaçat = false;
    /**
     * True from onServiceConnected until onServiceDisconnected. Saving needs both this and
     * enllaçat.
     */
    boolean serveiEnganxat = false;
    FitxerPropietats fPropietats;
    private ServiceConnection connexioServeiTerrats;
    /**
     * The replyTo Messenger put on every request, so the service's answers reach
     * EscoltaServeiTerrats. It is null until the connection is made.
     */
    protected Messenger missatgerServeiTerrats;
    /**
     * Sends requests to the service. It wraps the binder from onServiceConnected and stays null
     * before that.
     */
    Messenger servidorTerrats;

    /**
     * Filled from the initial command and changed in place by actualitzarBaseDades. Saved replies
     * then update its optimistic-lock version.
     */
    Usuari usuari;
    TabLayoutMediator mediadorPestanyes;
    Comanda comandaInicial;

    protected double longitut;
    protected double latitut;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The pages are built again from the intent's command: fragments restored from a saved
        // state (after a rotation) would attach before the adapter and usuari exist, so neither
        // they nor the pager's state are restored.
        super.onCreate(null);

        setContentView(R.layout.activity_susuarinova);


        paginador = findViewById(R.id.paginador);
        paginador.setSaveEnabled(false);
        // Five is more than the three pages off screen, so all four fragments stay created. The
        // tab listener needs that before it enables the Save button.
        paginador.setOffscreenPageLimit(5);
        TabLayout pestanyes = findViewById(R.id.pestanyes);
        // Tab labels go by position: 0 Terrat, 1 Visites, 2 Imatges, and every other position gets
        // Reserves. This matches the order of createFragment in the adapter.
        mediadorPestanyes = new TabLayoutMediator(pestanyes, paginador,
                new TabLayoutMediator.TabConfigurationStrategy() {
                    @Override
                    public void onConfigureTab(TabLayout.Tab tab, int position) {
                        if (position == 0) {
                            tab.setText("Terrat    ");
                        }else if(position == 1){
                            tab.setText("Visites   ");
                        }else if(position == 2){
                            tab.setText("Imatges   ");
                        }else{
                            tab.setText("Reserves ");
                        }


                    }
                });

        pestanyes.setLayoutMode(ViewGroup.LAYOUT_MODE_CLIP_BOUNDS);

        fPropietats = new FitxerPropietats(this);



        // The callbacks set the Messengers and the serveiEnganxat flag that the save path checks
        // before it sends.
        connexioServeiTerrats = new ServiceConnection() {
            public void onServiceConnected(ComponentName
                                                   className, IBinder service) {
                servidorTerrats = new Messenger(service);
                // EscoltaServeiTerrats is built with Handler's no-argument constructor, so it
                // binds to this callback's thread. That is the main thread, so replies can touch
                // the views.
                missatgerServeiTerrats = new Messenger(new
                        EscoltaServeiTerrats());

                serveiEnganxat = true;
            }

            public void onServiceDisconnected(ComponentName
                                                      className) {
                serveiEnganxat = false;
            }
        };



        Intent intent = new Intent(this, ConnexioTerratsServei.class);
        // BIND_IMPORTANT is passed as the flags with no BIND_AUTO_CREATE, so binding alone does
        // not create the service.
        // This is an assignment, not a comparison. It stores the bind result in enllaçat and then
        // tests it.
        if (enllaçat = bindService(intent, connexioServeiTerrats, BIND_IMPORTANT))
            System.out.println("SUsuariNova enllaçant servei terrats: positiu");
        else
            System.out.println("SUsuariNova enllaçant servei terrats: negatiu");

        ActionBar ab = getSupportActionBar();

        // Sense botó de tornar enrere a la barra
        ab.setDisplayHomeAsUpEnabled(false);

        // The result decides how usuari is found: NouTerrat gives it through getTerrat() and Login
        // through getUsuari(). Empty name or password checks only log and do not stop loading.
        comandaInicial = (Comanda) getIntent().getSerializableExtra("Comanda");
        if (comandaInicial instanceof  NouTerrat){

            NouTerrat nt = (NouTerrat) comandaInicial;
           usuari = nt.getTerrat();

            if (usuari.getNomUsuari() == null || usuari.getNomUsuari().equals("")){
                System.out.println("SUsuari: error nomusuari null o buit");
            }
            if (usuari.getContrassenya() == null || usuari.getContrassenya().equals("")){
                System.out.println("SUsuari: error contrassenya null o buit");
            }
            usuari = nt.getTerrat();
            setTitle(usuari.getNomUsuari());
            carregarTotsElsFragments();

        }else if (comandaInicial instanceof Login){
            Login login = (Login) comandaInicial;
            usuari = login.getUsuari();
            if (usuari.getNomUsuari() == null || usuari.getNomUsuari().equals("")){
                System.out.println("SUsuari: error nomusuari null o buit");
            }
            if (usuari.getContrassenya() == null || usuari.getContrassenya().equals("")){
                System.out.println("SUsuari: error contrassenya null o buit");
            }
            setTitle(usuari.getNomUsuari());
            carregarTotsElsFragments();
        }
        else{
            Toast.makeText(this,"Error, s'esperava una altra comanda", Toast.LENGTH_LONG).show();
        }

        // When a tab is selected, the data scroll view moves to 1. The Save button is enabled once
        // the pages the user needs exist. Terrat and Visites are always needed; Imatges and
        // Reserves only if usuari is a terrat. Example: a non-terrat user with the first two pages
        // created gets the button enabled even before pages 2 and 3 exist.
        pestanyes.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                ScrollView sv = findViewById(R.id.scroll_dades_pestanya);

                sv.setScrollY(1);
                if (usuari != null && adaptadorPaginador.getFragmentTerrat().isEstaCreat() && adaptadorPaginador.getFragmentVisites().isEstaCreat()){
                    if (!usuari.isEsTerrat() || (usuari.isEsTerrat() && adaptadorPaginador.getFragmentImatges().isEstaCreat() && adaptadorPaginador.getFragmentReserves().isEstaCreat())){
                        Button butoGuardar = (Button)findViewById(R.id.susuariGuardar);
                        butoGuardar.setEnabled(true);
                    }
                }
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

    }

    /**
     * Called as each page fragment attaches. It builds that page's data object from usuari and
     * gives it through setVista. It needs adaptadorPaginador and usuari, which is why the adapter
     * is only set after usuari is known.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        if (fragment instanceof FragmentSusuariTab1) {

            // The activity watches the terrat page so that update() can react when the terrat flag
            // changes.
            adaptadorPaginador.getFragmentTerrat().addObserver(this);

            FragmentDadesTab1 dadesTerrat = new FragmentDadesTab1();
            dadesTerrat.setCorreuE(usuari.getCorreuE());
            dadesTerrat.setDadesPagament(usuari.getDadesPagament());
            dadesTerrat.setEsTerrat(usuari.isEsTerrat());
            // Terrat-only fields are copied only when the user is a terrat. Coordinates are
            // narrowed from double to float.
            if (dadesTerrat.getEsTerrat()){

                dadesTerrat.setNomTerrat(usuari.getTerrat().getNom());
                dadesTerrat.setAdreca(usuari.getTerrat().getAdreca());
                dadesTerrat.setAforamentMax(usuari.getAforamentMax());
                dadesTerrat.setTempsMax(usuari.getTempsMax());
                dadesTerrat.setPreu(usuari.getPreu());
                dadesTerrat.setComentari(usuari.getTerrat().getComentari());
                dadesTerrat.setLongitut((float) usuari.getTerrat().getLongitut());
                dadesTerrat.setLatitut((float) usuari.getTerrat().getLatitut());

                // A stored position of exactly 0,0 counts as unset, so MainActivity's current
                // position is used instead. Example: a new terrat saved with longitude 0 and
                // latitude 0 opens on the device's location.
                if (dadesTerrat.getLongitut() == 0 && dadesTerrat.getLatitut() == 0){

                        dadesTerrat.setLongitut((float)MainActivity.getLongitut());
                        dadesTerrat.setLatitut((float)MainActivity.getLatitut());

                }


            }else{
                // A user who is not a terrat has no stored position, so the map starts at
                // MainActivity's current location.
                dadesTerrat.setLongitut((float)MainActivity.getLongitut());
                dadesTerrat.setLatitut((float)MainActivity.getLatitut());
            }


            adaptadorPaginador.getFragmentTerrat().instanciaFitxerPropietats();
            adaptadorPaginador.getFragmentTerrat().setVista(dadesTerrat);


        }else if (fragment instanceof FragmentSusuariTab4) {

            FragmentDadesTab4 dadesVisites = new FragmentDadesTab4();
            dadesVisites.setVisites((ArrayList) usuari.getVisites());

            adaptadorPaginador.getFragmentVisites().setVista(dadesVisites);


        }else if (fragment instanceof FragmentSusuariTab2) {

            FragmentDadesTab2 dadesImatges = new FragmentDadesTab2();
            dadesImatges.setFotografies((ArrayList) usuari.getFotografies());

            adaptadorPaginador.getFragmentImatges().setVista(dadesImatges);


        }else if (fragment instanceof FragmentSusuariTab3) {

            FragmentDadesTab3 dadesReserves = new FragmentDadesTab3();
            dadesReserves.setReglesHoraries((ArrayList) usuari.getReglesHoraries());
            dadesReserves.setReserves((ArrayList) usuari.getReserves());
            dadesReserves.setNomUsuari(usuari.getNomUsuari());

            adaptadorPaginador.getFragmentReserves().setVista(dadesReserves);


        }
    }

    /**
     * Takes a View, so it can serve as a layout click handler. Every fragment's host is this
     * activity, so all the finish calls end this same screen.
     */
    public void sortirAPantallaPrincipal(View view) {
        adaptadorPaginador.getFragmentTerrat().getActivity().finish();
        adaptadorPaginador.getFragmentVisites().getActivity().finish();
        adaptadorPaginador.getFragmentImatges().getActivity().finish();
        adaptadorPaginador.getFragmentReserves().getActivity().finish();
        finish();
    }

    /**
     * Both flags must be true. The progress overlay shown here stays until a reply arrives or the
     * send fails.
     */
    public void guardarInformacioAlServidor(View view) {

        if (!enllaçat || !serveiEnganxat){
            Toast.makeText(this, "No s'ha pogut enllaçar el servei", Toast.LENGTH_LONG).show();
        }else{
            showProgress(true);
            actualitzarBaseDades();
        }
    }

    /**
     * Showing the overlay also hides the soft keyboard, using the progress view's window token.
     */
    private void showProgress(final boolean show) {
        View mProgressView = findViewById(R.id.progressSusuari);
        LinearLayout ll = (LinearLayout) findViewById(R.id.contenidorProgress);
        if (show){
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mProgressView.getWindowToken(), 0);
            ll.setVisibility(View.VISIBLE);
        }else{
            ll.setVisibility(View.GONE);
        }
    }

    // Recull els missatges del servei
    class EscoltaServeiTerrats extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ConnexioTerratsServei.ENVIAR_COMANDA: // resposta del servei


                    // Any reply to a request ends the wait, so the overlay is hidden before the
                    // command type is checked.
                    System.out.println("SUsuari: ha rebut missatge");
                    showProgress(false);
                    Comanda comanda = (Comanda) msg.getData().getSerializable("Comanda");
                    if (comanda instanceof ActualitzaTerrat){
                        ActualitzaTerrat aTerrat = (ActualitzaTerrat) comanda;
                        if (comanda.isResultat()){
                            // The version the server stored is kept, so a later save from this
                            // screen is not refused as stale.
                            usuari.setVersioOptimisticLock(aTerrat.getTerrat().getVersioOptimisticLock());
                            Toast.makeText(SUsuariNova.this,  "Usuari modificat", Toast.LENGTH_LONG).show();
                        }else{
                            enviaUnToast("SUsuari: "+comanda.getExcepcio().getMessage());
                            // The exception's message is shown in a toast, and its cause is only
                            // printed.
                            System.out.println(comanda.getExcepcio().getCause());
                        }


                    }else {

                        // A Hola reply here is not the expected answer. If it carries an
                        // exception, that exception's message is shown; otherwise a fixed text is
                        // shown.
                        if (comanda instanceof Hola) {
                            if (comanda.isResultat()) {
                                enviaUnToast("S'esperava la comanda ActualitzaTerrat i ha arribat Hola!");
                            } else {

                                if (comanda.getExcepcio() != null) {
                                    enviaUnToast(comanda.getExcepcio().getMessage());
                                } else {
                                    enviaUnToast("S'esperava la comanda ActualitzaTerrat i ha arribat Hola!");
                                }
                            }
                        }else{
                            enviaUnToast("S'esperava la comanda ActualitzaTerrat");
                        }

                    }

                    break;
                // Only Hola notices are acted on in this case. Notices of any other command type
                // are dropped without a message.
                case ConnexioTerratsServei.ENVIAR_COMANDA_ERROR: // avís d'error del servei
                    Comanda comandaError = (Comanda) msg.getData().getSerializable("Comanda");
                    if (comandaError instanceof Hola) {
                        if (comandaError.isResultat()) {
                            enviaUnToast("S'esperava un avís del servei i està a null!");
                        } else {

                            if (comandaError.getExcepcio() != null) {
                                enviaUnToast(comandaError.getExcepcio().getMessage());
                            } else {
                                enviaUnToast("S'esperava un avís del servei i està a null!");
                            }
                        }
                    }
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }

    }


    private void enviaUnToast(String s){
        CharSequence text = s;
        int duration = Toast.LENGTH_LONG;
        Toast toast = Toast.makeText(this, text, duration);
        toast.show();
    }

    /**
     * Builds the save request from what the pages hold now. Email, payment data, the terrat flag
     * and visits are always copied. Terrat, photos, reservations, time rules, capacity, maximum
     * time and price are copied only for terrat users, so a non-terrat user keeps the values they
     * were loaded with.
     */
    private void actualitzarBaseDades() {


        ActualitzaTerrat actTerrat = new ActualitzaTerrat();

        FragmentDadesTab1 dadesTerrat= new FragmentDadesTab1();
        FragmentDadesTab4 dadesVisites= new FragmentDadesTab4();
        FragmentDadesTab2 dadesImatges= new FragmentDadesTab2();
        FragmentDadesTab3 dadesReserves= new FragmentDadesTab3();


        dadesTerrat = adaptadorPaginador.getFragmentTerrat().getVista();
        dadesVisites = adaptadorPaginador.getFragmentVisites().getVista();

        usuari.setCorreuE(dadesTerrat.getCorreuE());
        usuari.setDadesPagament(dadesTerrat.getDadesPagament());
        usuari.setEsTerrat(dadesTerrat.getEsTerrat());
        usuari.setVisites(dadesVisites.getVisites());

        if (usuari.isEsTerrat()) {

            // A new Terrat is built each time, and the owner's name is copied from usuari so that
            // the terrat and the user stay linked.
            Terrat t = new Terrat();

            dadesImatges = adaptadorPaginador.getFragmentImatges().getVista();
            dadesReserves = adaptadorPaginador.getFragmentReserves().getVista();


            t.setNom(dadesTerrat.getNomTerrat());
            t.setNomUsuari(usuari.getNomUsuari());
            t.setAdreca(dadesTerrat.getAdreca());
            usuari.setAforamentMax(dadesTerrat.getAforamentMax());
            usuari.setTempsMax(dadesTerrat.getTempsMax());
            usuari.setPreu(dadesTerrat.getPreu());
            t.setComentari(dadesTerrat.getComentari());
            t.setLatitut(dadesTerrat.getLatitut());
            t.setLongitut(dadesTerrat.getLongitut());


            usuari.setTerrat(t);


            usuari.setFotografies(dadesImatges.getFotografies());
            usuari.setReserves(dadesReserves.getReserves());
            usuari.setReglesHoraries(dadesReserves.getReglesHoraries());

        }

        // The command carries the result of usuari.clonar(), not the usuari field itself.
        actTerrat.setTerrat(usuari.clonar());

        Bundle b = new Bundle();
        b.putSerializable("Comanda", actTerrat);

        Message msg = new Message();
        // Without replyTo the service would have no Messenger to send its answer to.
        msg.replyTo = missatgerServeiTerrats;
        msg.setData(b);
        msg.what = ConnexioTerratsServei.ENVIAR_COMANDA; // petició al servei

        // This only warns; the send below is still attempted.
        if (!serveiEnganxat) {
            enviaUnToast("El servei no està enganxat");
        }
        try {
            servidorTerrats.send(msg);
        }catch (RemoteException e){
            // A failed send gets no reply, so the overlay is hidden here instead.
            showProgress(false);
            enviaUnToast("Error enviant al servei");
        }

    }


    /**
     * Reacts only to the ESTERRAT string sent by the terrat page. The Imatges and Reserves pages
     * and the labels of tabs 2 and 3 are shown or hidden to match the flag. Tabs that are hidden
     * stay in place and are only left without a label. getTabAt(2) and getTabAt(3) rely on the
     * mediator having created all four tabs.
     */
    @Override
    public void update(Observable observable, Object s) {

        if (s instanceof String) {

            if (((String) s).equals(FragmentObservable.ESTERRAT)) {
                FragmentObservable f = (FragmentObservable)observable;

                TabLayout pestanyes = findViewById(R.id.pestanyes);

                if (f.getEsTerrat() ){
                    adaptadorPaginador.getFragmentImatges().setVisibility(true);
                    adaptadorPaginador.getFragmentReserves().setVisibility(true);
                    pestanyes.getTabAt(2).setTabLabelVisibility(TabLayout.TAB_LABEL_VISIBILITY_LABELED);
                    pestanyes.getTabAt(3).setTabLabelVisibility(TabLayout.TAB_LABEL_VISIBILITY_LABELED);
                }else{
                    adaptadorPaginador.getFragmentImatges().setVisibility(false);
                    adaptadorPaginador.getFragmentReserves().setVisibility(false);
                    pestanyes.getTabAt(2).setTabLabelVisibility(TabLayout.TAB_LABEL_VISIBILITY_UNLABELED);
                    pestanyes.getTabAt(3).setTabLabelVisibility(TabLayout.TAB_LABEL_VISIBILITY_UNLABELED);
                }
            }
        }
    }



    // classe adaptora que configura els fragments.
    class AdaptadorDeFragments extends FragmentStateAdapter {

        private FragmentSusuariTab1 fragmentTerrat;
        private FragmentSusuariTab4 fragmentVisites;
        private FragmentSusuariTab2 fragmentImatges;
        private FragmentSusuariTab3 fragmentReserves;




        public AdaptadorDeFragments(FragmentActivity fragmentActivity) {
            super(fragmentActivity);
            fragmentTerrat = new FragmentSusuariTab1();
            fragmentVisites = new FragmentSusuariTab4();
            fragmentImatges = new FragmentSusuariTab2();
            fragmentReserves = new FragmentSusuariTab3();
        }

        @Override
        public int getItemCount() {
            // Four pages, matching the four labels set by the tab mediator.
            return 4;
        }


        @Override
        public Fragment createFragment(int position) {

            if (position == 0) {
                return fragmentTerrat;

            }else if (position == 1) {
                return fragmentVisites;

            }else if (position == 2) {
                return fragmentImatges;
            }else{
                return fragmentReserves;
            }
        }


        public FragmentSusuariTab1 getFragmentTerrat() {
            return fragmentTerrat;
        }
        public FragmentSusuariTab4 getFragmentVisites() {
            return fragmentVisites;
        }
        public FragmentSusuariTab2 getFragmentImatges() {
            return fragmentImatges;
        }
        public FragmentSusuariTab3 getFragmentReserves() {
            return fragmentReserves;
        }


    }


    /**
     * The adapter must be set on the pager before attach(), because TabLayoutMediator requires the
     * ViewPager2 to have an adapter when it attaches.
     */
    protected void carregarTotsElsFragments() {
        adaptadorPaginador = new AdaptadorDeFragments(this);
        paginador.setAdapter(adaptadorPaginador);

        mediadorPestanyes.attach();

    }



    /**
     * unbindService throws if the connection was never bound, for example when bindService failed.
     * The exception is caught and ignored so closing the screen can go on.
     */
    protected void onDestroy() {
        super.onDestroy();
        try {
            unbindService(connexioServeiTerrats);
        }catch (Exception e){

        }

    }


}
