/*
 * Shows a user's account form (email and payment data) and, when the terrat checkbox is on, a
 * block of terrat fields plus a map with a marker at the stored coordinates. The FragmentDadesTab1
 * model must be handed in through setVista(FragmentDadesTab1) before the view is built. The
 * private setVista() then copies it into the widgets, and getVista() copies the widgets back into
 * the same object. Turning the terrat on requires location and privacy consents, kept as "si"
 * properties in FitxerPropietats, plus non-zero coordinates. Missing consents open inline forms
 * whose handlers retry the check, and each time the terrat is switched on or off observers are
 * told through FragmentObservable with the ESTERRAT key.
 */
package cat.tactictic.terrats;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import cat.tactictic.terrats.ajudes.FitxerPropietats;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Observer;

public class FragmentSusuariTab1 extends Fragment implements OnMapReadyCallback {

    /**
     * Null until instanciaFitxerPropietats runs; every consent check and listener reads it, so
     * that call has to come before the user can touch the checkbox.
     */
    private FitxerPropietats fPropietats;
    private View contenidorVistaFragment;
    /**
     * Shared model read in onCreateView without a null check, so setVista(FragmentDadesTab1) must
     * be called before the fragment's view is created.
     */
    private FragmentDadesTab1 dades;
    /**
     * Becomes true in onMapReady. actualitzaMapa does nothing until then, so the marker is placed
     * by whichever of setVista or onMapReady runs once both the model and the map exist.
     */
    private boolean mapaApunt = false;
    private GoogleMap mapa;
    /**
     * Built in the constructor, so addObserver can register the activity before the view exists.
     */
    private FragmentObservable observableTab1;
    /**
     * Set true at the end of onCreateView. getVista and setVista read widgets from
     * contenidorVistaFragment, which exists only from that point on.
     */
    private boolean estaCreat = false;


    public FragmentSusuariTab1() {
        observableTab1 = new FragmentObservable();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        contenidorVistaFragment = inflater.inflate(R.layout.fragment_susuari_tab1, container, false);
        // Initial visibility comes from the stored flag. activarFormulariImatgesIReserves also
        // notifies observers, so anything listening matches this tab from the start.
        if(dades.getEsTerrat()) {
            activarFormulariTerrat(View.VISIBLE);
            activarFormulariImatgesIReserves(true);
        }
        else {
            activarFormulariTerrat(View.GONE);
            activarFormulariImatgesIReserves(false);

        }
        // Listeners are attached before setVista. setChecked fires the checkbox listener whenever
        // it changes the checked state, so a stored true flag goes through validarActivarTerrat,
        // which reads fPropietats.
        onCreateViewCreaListeners();
        setVista();

        // The map is a child fragment declared in this layout under R.id.mapa. getMapAsync calls
        // back onMapReady later, so the map is not usable yet when onCreateView returns.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mapa);
        mapFragment.getMapAsync(this);
        estaCreat = true;
        return contenidorVistaFragment;
    }

    public void instanciaFitxerPropietats() {
        fPropietats = new FitxerPropietats(getActivity());
    }

    private void onCreateViewCreaListeners() {
        final CheckBox cbEsTerrat =   ( CheckBox)   contenidorVistaFragment.findViewById(R.id.cbEsTerrat);
        cbEsTerrat.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                //si el checkbox esTerra està actiu cal validar les dades del Terrat
                if (isChecked) {
                    // On failure the box stays checked and dades is left unchanged; the consent
                    // forms are shown so the user can supply what is missing.
                    if(validarActivarTerrat()) {
                        activarFormulariTerrat(View.VISIBLE);
                        activarFormulariImatgesIReserves(true);
                        dades.setEsTerrat(true);
                        setVista();
                    } else {
                        activarFormulariDePermisos();
                    }
                } else {
                    // Unchecking needs no validation. Fields and map are hidden, observers are
                    // told, and the model flag is cleared straight away.
                    activarFormulariTerrat(View.GONE);
                    activarFormulariImatgesIReserves(false);
                    dades.setEsTerrat(false);
                }
            }
        });
        Button linkAccount = (Button) contenidorVistaFragment.findViewById(R.id.link_account);
        linkAccount.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent saltaAcountLink = new Intent(getContext(), AccountLink.class);
                // Hands the current payment data string to AccountLink under the extra key
                // "CompteClient".
                saltaAcountLink.putExtra("CompteClient", dades.getDadesPagament());
                startActivity(saltaAcountLink);
            }
        });
    }



    /**
     * Sets the observable's state, marks it changed and then notifies with ESTERRAT, so observers
     * can tell this notice apart from others carried by the same observable.
     */
    private void activarFormulariImatgesIReserves(boolean activar) {
        observableTab1.setEsTerrat(activar);
        observableTab1.setChanged();
        observableTab1.notifyObservers(FragmentObservable.ESTERRAT);
    }

    /**
     * Shows or hides the terrat field block and the map container together; the argument is a View
     * visibility constant, VISIBLE or GONE here.
     */
    private void activarFormulariTerrat(int visibilitat) {
        LinearLayout llDadesTerrat = (LinearLayout) contenidorVistaFragment.findViewById(R.id.dades_terrat);
        View mapFragment = contenidorVistaFragment.findViewById(R.id.mapa);
        llDadesTerrat.setVisibility(visibilitat);
        mapFragment.setVisibility(visibilitat);
    }

    /**
     * Runs after a failed validation. It reveals up to two inline forms, each only when its stored
     * property is not exactly "si", so "no" or "" also shows it. Each call replaces any click
     * listeners set earlier.
     */
    private void activarFormulariDePermisos() {
        LinearLayout layout = (LinearLayout) contenidorVistaFragment.findViewById(R.id.dades_terrat);
        View mapFragment = contenidorVistaFragment.findViewById(R.id.mapa);
        if(!fPropietats.getPropietat("permisLocalitzacio").equals("si")) {
            final LinearLayout layoutPermisLocalitzacio = (LinearLayout) contenidorVistaFragment.findViewById(R.id.form_permis_localitzacio);
                layoutPermisLocalitzacio.setVisibility(View.VISIBLE);

            TextView textPermisLocalitzacio = (TextView) contenidorVistaFragment.findViewById(R.id.text_permis_localitzacio);
            textPermisLocalitzacio.setOnClickListener(new TextView.OnClickListener() {
                @Override
                public void onClick(View v) {
                    layoutPermisLocalitzacio.setVisibility(View.GONE);
                    // From API 23 (above LOLLIPOP_MR1) location needs a runtime grant; on older
                    // versions it is granted at install, so only the validation is repeated.
                    if(Build.VERSION.SDK_INT>Build.VERSION_CODES.LOLLIPOP_MR1) {
                        if(ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION)!= PackageManager.PERMISSION_GRANTED) {
                            // Asks for both coarse and fine location. The answer arrives in this
                            // fragment's onRequestPermissionsResult with the PERMISOS_LOCALITZACIO
                            // code.
                            requestPermissions(new String[] {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},MainActivity.PERMISOS_LOCALITZACIO);
                        } else {
                            // Already granted earlier, so the property is only recorded and the
                            // enable path continues at once.
                            fPropietats.setPropietat("permisLocalitzacio", "si");
                            if(validarActivarTerrat()) {
                                activarFormulariTerrat(View.VISIBLE);
                                activarFormulariImatgesIReserves(true);
                                dades.setEsTerrat(true);
                                setVista();
                            }
                        }
                    } else {
                        if(validarActivarTerrat()) {
                            activarFormulariTerrat(View.VISIBLE);
                            activarFormulariImatgesIReserves(true);
                            dades.setEsTerrat(true);
                            setVista();
                        }
                    }
                }
            });
        }
        // si el permis de privacitat de dades no ha estat acceptat cal completar el form
        if(!fPropietats.getPropietat("permisPrivacitatDades").equals("si")) {
            final LinearLayout layoutPermisPrivacitat = (LinearLayout) contenidorVistaFragment.findViewById(R.id.form_privacitat_dades);
            layoutPermisPrivacitat.setVisibility(View.VISIBLE);
            Button butoAcceptarPrivacitat = (Button) contenidorVistaFragment.findViewById(R.id.buto_acceptar_privacitat_dades);
            Button butoDenegarPrivacitat  = (Button) contenidorVistaFragment.findViewById(R.id.buto_denegar_privacitat_dades);
            butoAcceptarPrivacitat.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v) {
                    layoutPermisPrivacitat.setVisibility(View.GONE);
                    // The choice is stored and written to file so it still holds the next time the
                    // form is checked.
                    fPropietats.setPropietat("permisPrivacitatDades","si");
                    fPropietats.guardarFitxer();
                    // Validation can still fail here, for example on missing location consent or
                    // 0/0 coordinates, in which case its toast explains why and the form stays
                    // hidden.
                    if(validarActivarTerrat()) {
                        activarFormulariTerrat(View.VISIBLE);
                        activarFormulariImatgesIReserves(true);
                        dades.setEsTerrat(true);
                        setVista();
                    }
                }
            });
            butoDenegarPrivacitat.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v) {
                    layoutPermisPrivacitat.setVisibility(View.GONE);
                    // Stored as "no", which is not "si", so the next failed validation shows this
                    // form again.
                    fPropietats.setPropietat("permisPrivacitatDades","no");
                    fPropietats.guardarFitxer();
                    enviaUnToast("No pots crear un Terrat sense validar la política de privacitat!");
                }
            });

        }
    }
/*
Per validar el terrat cal:
 - Si la versió d'android > 22 ha de tenir validat el permis de localització
 - Si el checkbox està marcat, tenir una posició GPS
 - La validació en la privacitat de dades
 */
    private boolean validarActivarTerrat() {
        CheckBox cbEsTerrat = (CheckBox) contenidorVistaFragment.findViewById(R.id.cbEsTerrat);
        //Android marshmelow o superior cal tenir validat els permisos del GPS
        if(Build.VERSION.SDK_INT>Build.VERSION_CODES.LOLLIPOP_MR1  && !fPropietats.getPropietat("permisLocalitzacio").equals("si")) {
            enviaUnToast("Has de validar el permís de localització per crear un Terrat!");
            return  false;
        }
        // Both coordinates must be exactly zero to count as no GPS fix: latitude 41.4 with
        // longitude 0 passes. The test is skipped when the box is unchecked.
        if (cbEsTerrat.isChecked() && dades.getLongitut() == 0 && dades.getLatitut() == 0) {
            enviaUnToast("Has de tenir el gps engegat per crear un Terrat!");
            return  false;
        }
        if (!fPropietats.getPropietat("permisPrivacitatDades").equals("si")) {
            enviaUnToast("Has de validar la política de privacitat per crear un Terrat!");
            return  false;
        }
        return true;
    }

    /**
     * The cast means the activity must implement java.util.Observer, or a ClassCastException is
     * thrown at registration.
     */
    public void addObserver(AppCompatActivity activity) {
        observableTab1.addObserver((Observer) activity);
    }

    private void enviaUnToast(String missatge) {
        // Uses the inflated view's context, so it only works after onCreateView has run.
        Toast missatgeInfo = Toast.makeText(contenidorVistaFragment.getContext(),missatge,Toast.LENGTH_SHORT);
        missatgeInfo.show();
    }


    /**
     * Only stores the reference; no widget is touched until the private setVista() or onCreateView
     * runs.
     */
    public void setVista(FragmentDadesTab1  dades) {
        this.dades = dades;
    }

    /**
     * Terrat fields are filled only when the flag is set. Numbers are shown through toString, for
     * example a price of 12.5f becomes "12.5" and a capacity of 40 becomes "40".
     */
    private void setVista() {

        EditText etCorreuE =  (EditText)    contenidorVistaFragment.findViewById(R.id.etCorreuE);
        etCorreuE.setText(dades.getCorreuE());
        EditText etDadesPagament =  (EditText)    contenidorVistaFragment.findViewById(R.id.etDadesPagament);
        etDadesPagament.setText(dades.getDadesPagament());
        CheckBox cbEsTerrat =   ( CheckBox)   contenidorVistaFragment.findViewById(R.id.cbEsTerrat);
        cbEsTerrat.setChecked(dades.getEsTerrat());
        if(dades.getEsTerrat()) {
            EditText etNomTerrat = (EditText) contenidorVistaFragment.findViewById(R.id.etNomTerrat);
            etNomTerrat.setText(dades.getNomTerrat());
            EditText etAdreca = (EditText) contenidorVistaFragment.findViewById(R.id.etAdreca);
            etAdreca.setText(dades.getAdreca());
            EditText etAforament = (EditText) contenidorVistaFragment.findViewById(R.id.etAforamentMax);
            // Integer.toString of an unset value gives "0", so these fields never display empty.
            etAforament.setText(Integer.toString(dades.getAforamentMax()));
            EditText etTemps = (EditText) contenidorVistaFragment.findViewById(R.id.etTempsMax);
            etTemps.setText(Integer.toString(dades.getTempsMax()));
            EditText etPreu = (EditText) contenidorVistaFragment.findViewById(R.id.etTerratPreu);
            etPreu.setText(Float.toString(dades.getPreu()));
            EditText etComentari = (EditText) contenidorVistaFragment.findViewById(R.id.mlComentari);
            etComentari.setText(dades.getComentari());
            EditText etLongitut = (EditText) contenidorVistaFragment.findViewById(R.id.etLongitut);
            etLongitut.setText(Float.toString(dades.getLongitut()));
            EditText etLatitut = (EditText) contenidorVistaFragment.findViewById(R.id.etLatitut);
            etLatitut.setText(Float.toString(dades.getLatitut()));
            // Situem el marcador al mapa
            actualitzaMapa();
        }
    }

    /**
     * Writes the widget values into the same FragmentDadesTab1 instance and returns it, so the
     * caller and this fragment share one object.
     */
    public FragmentDadesTab1 getVista() {
        EditText etCorreuE =  (EditText)    contenidorVistaFragment.findViewById(R.id.etCorreuE);
        dades.setCorreuE(etCorreuE.getText().toString());
        EditText etDadesPagament =  (EditText)    contenidorVistaFragment.findViewById(R.id.etDadesPagament);
        dades.setDadesPagament(etDadesPagament.getText().toString());
        CheckBox cbEsTerrat =   ( CheckBox)   contenidorVistaFragment.findViewById(R.id.cbEsTerrat);
        dades.setEsTerrat(cbEsTerrat.isChecked());
        if(dades.getEsTerrat()) {
            EditText etNomTerrat = (EditText) contenidorVistaFragment.findViewById(R.id.etNomTerrat);
            dades.setNomTerrat(etNomTerrat.getText().toString());
            EditText etAdreca = (EditText) contenidorVistaFragment.findViewById(R.id.etAdreca);
            dades.setAdreca(etAdreca.getText().toString());
            EditText etAforament = (EditText) contenidorVistaFragment.findViewById(R.id.etAforamentMax);
            // Integer.valueOf and Float.valueOf throw NumberFormatException on empty or
            // non-numeric text, e.g. a cleared capacity field; nothing here catches it.
            dades.setAforamentMax(Integer.valueOf(etAforament.getText().toString()));
            EditText etTemps = (EditText) contenidorVistaFragment.findViewById(R.id.etTempsMax);
            dades.setTempsMax(Integer.valueOf(etTemps.getText().toString()));
            EditText etPreu = (EditText) contenidorVistaFragment.findViewById(R.id.etTerratPreu);
            dades.setPreu(Float.valueOf(etPreu.getText().toString()));
            EditText etComentari = (EditText) contenidorVistaFragment.findViewById(R.id.mlComentari);
            dades.setComentari(etComentari.getText().toString());
            EditText etLongitut = (EditText) contenidorVistaFragment.findViewById(R.id.etLongitut);
            dades.setLongitut(Float.valueOf(etLongitut.getText().toString()));
            EditText etLatitut = (EditText) contenidorVistaFragment.findViewById(R.id.etLatitut);
            dades.setLatitut(Float.valueOf(etLatitut.getText().toString()));
        }
        return dades;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Can fire before or after the model is set, so both this callback and setVista call
        // actualitzaMapa.
        mapaApunt = true;
        mapa = googleMap;
        actualitzaMapa();
    }

    private void actualitzaMapa() {
        // Needs both the model and a ready map. Each call adds a new marker on top of any earlier
        // ones, since none are removed here.
        if (dades != null && mapaApunt) {
            // The float coordinates widen to the doubles LatLng takes; 0/0 puts the marker at the
            // origin of the map.
            LatLng posicioTerrat = new LatLng(dades.getLatitut(), dades.getLongitut());
            // Zoom level 18 frames the position at street scale.
            CameraUpdate cam = CameraUpdateFactory.newLatLngZoom(posicioTerrat, 18);
            mapa.moveCamera(cam);
            MarkerOptions marcador = new MarkerOptions().position(posicioTerrat);
            mapa.addMarker(marcador);

        }
    }

    @Override
    public void onRequestPermissionsResult(int codiSolicitudPermis, String[]permisos, int[] nsolicitudPermis ) {
        // Only the location request code is handled; any other code leaves the properties and the
        // view untouched.
        if(codiSolicitudPermis == MainActivity.PERMISOS_LOCALITZACIO) {
            if(Build.VERSION.SDK_INT>Build.VERSION_CODES.LOLLIPOP_MR1) {
                // Reads the current grant state of coarse location instead of the result array, so
                // a granted coarse permission alone counts as success.
                if(ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION)== PackageManager.PERMISSION_GRANTED) {
                    fPropietats.setPropietat("permisLocalitzacio","si");
                    if(validarActivarTerrat()) {
                        LinearLayout llDadesTerrat = (LinearLayout) contenidorVistaFragment.findViewById(R.id.dades_terrat);
                        View mapFragment = contenidorVistaFragment.findViewById(R.id.mapa);
                        // As on the other paths that enable the terrat, observers are notified and
                        // the terrat is marked before the fields are refilled.
                        llDadesTerrat.setVisibility(View.VISIBLE);
                        // Same steps as activarFormulariTerrat(View.VISIBLE), written out inline.
                        mapFragment.setVisibility(View.VISIBLE);
                        activarFormulariImatgesIReserves(true);
                        dades.setEsTerrat(true);
                        setVista();
                    }
                } else {
                    // A refusal is stored as "no" and the checkbox stops responding to clicks, so
                    // the user cannot start the terrat flow again from it.
                    fPropietats.setPropietat("permisLocalitzacio","no");
                    enviaUnToast("No pots crear un terrat");
                    CheckBox cbEsTerrat = (CheckBox) contenidorVistaFragment.findViewById(R.id.cbEsTerrat);
                    cbEsTerrat.setClickable(false);
                }
            } else {
                // el permís de localització només es sol·licita en androids amb versió Marshmallow o superior
                fPropietats.setPropietat("permisLocalitzacio","");
            }
            // Saves whatever value the branches above set for this request code.
            fPropietats.guardarFitxer();
        }
    }

    public boolean isEstaCreat() {
        return estaCreat;
    }

    public void setEstaCreat(boolean estaCreat) {
        // Lets callers change the flag; within this class it is only ever set to true, in
        // onCreateView.
        this.estaCreat = estaCreat;
    }
}
