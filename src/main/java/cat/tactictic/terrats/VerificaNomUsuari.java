/*
 * Registration screen: the user picks a user name and password, confirms the password, and must
 * accept the data-protection (LOPD) panel before the register button responds. onCreate binds
 * ConnexioTerratsServei; once onServiceConnected stores the service's Messenger, attemptLogin
 * validates the form, wraps a NouTerrat holding a new Usuari in a Message and sends it with this
 * activity's own Messenger as the reply address. The reply arrives in EscoltaServeiTerrats, which
 * on success opens SUsuariNova with the returned command and closes this screen, and otherwise
 * shows the error message in a toast. The service is unbound in onDestroy.
 */
package cat.tactictic.terrats;

import static android.Manifest.permission.READ_CONTACTS;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cat.tactictic.servidorTerrats.persistencia.entitats.Usuari;
import cat.tactictic.servidorTerrats.protocol.Comanda;
import cat.tactictic.servidorTerrats.protocol.comandes.NouTerrat;

import com.google.android.material.snackbar.Snackbar;

/**
 * A registration screen that offers sign-up via user name/password.
 */
public class VerificaNomUsuari extends AppCompatActivity {

    /**
     * Request code that onRequestPermissionsResult uses to recognise the contacts permission
     * answer.
     */
    private static final int REQUEST_READ_CONTACTS = 0;
    private static final String[] DUMMY_CREDENTIALS = new String[]{
            "foo@example.com:hello", "bar@example.com:world"
    };
    protected Button acceptarLOPD;
    protected Button denegarLOPD;
    /**
     * Becomes true only when the accept button is pressed; while false, attemptLogin cancels every
     * attempt.
     */
    protected boolean LOPD = false;
    /**
     * Result of bindService, cleared again in onDestroy.
     */
    private boolean enllaçat = false;
    protected LinearLayout linearLOPD;
    private Button bNou;
    /**
     * Holds the NouTerrat from a successful server reply; attemptLogin builds its request in a
     * local variable of the same name, not in this field.
     */
    protected NouTerrat nouTerrat;

    /**
     * Null until onServiceConnected runs, so a registration can only be sent after the binding has
     * completed.
     */
    Messenger servidorTerrats;
    /**
     * Reply address handed to the service; its Handler is created with the activity on the main
     * thread, so replies are handled there.
     */
    final Messenger missatgerServeiTerrats = new Messenger(new EscoltaServeiTerrats()); //Missatger que crea i passa a l'altre extrem

    // Values for email and password at the time of the login attempt.
    protected String email;
    protected String password;
    protected String compassword;
    // UI references.
    private EditText mEmailView;
    private EditText mPasswordView;
    private EditText etCompassword;
    private View mProgressView;
    private View mLoginFormView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verifica_nom_usuari);
        // Set up the login form.
        setupActionBar();
        // setupActionBar has just enabled the Up button, and this call turns it off again, so the
        // screen ends up without it.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        mEmailView = (EditText) findViewById(R.id.email);
        populateAutoComplete();

        mPasswordView = (EditText) findViewById(R.id.password);
        mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // IME_NULL is the action id reported for the Enter key, so pressing it in the
                // password field runs the same validation as the button.
                if (id == EditorInfo.IME_NULL) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });

        etCompassword =(EditText) findViewById(R.id.compassword);

        bNou = (Button) findViewById(R.id.email_sign_in_button);
        bNou.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });
        // The register button stays unclickable until the LOPD panel is accepted.
        bNou.setClickable(false);
        mLoginFormView = findViewById(R.id.login_form);
        mProgressView = findViewById(R.id.login_progress);

        //Creant el formulari LOPD
        linearLOPD = (LinearLayout)findViewById(R.id.lopd_form);
        acceptarLOPD = (Button) findViewById(R.id.lopd_acceptar_buto);
        denegarLOPD = (Button) findViewById(R.id.lopd_denegar_buto);

        acceptarLOPD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Accepting hides the panel, records consent and enables the register button.
                linearLOPD.setVisibility(View.GONE);
                LOPD= true;
                bNou.setClickable(true);
            }
        });
        denegarLOPD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Refusing only hides the panel and shows a toast; LOPD stays false and the button
                // stays unclickable.
                linearLOPD.setVisibility(View.GONE);
                enviaUnToast("No pots registrar-te perquè no has acceptat la política de privacitat!");

            }
        });
        //Enllaça servei
        Intent intent = new Intent(this, ConnexioTerratsServei.class);

        // BIND_AUTO_CREATE starts the service if it is not already running; if binding cannot be
        // set up, the toast is queued and the process exits.
        enllaçat = bindService(intent, connexioServeiTerrats, Context.BIND_AUTO_CREATE);
        if (!enllaçat){
            Toast.makeText(this,"No s'ha pogut enllaçar el servei",Toast.LENGTH_LONG).show();
            System.exit(0);
        }

    }

    private void populateAutoComplete() {
        // The only effect is the contacts permission check and request; once permission is held,
        // nothing more is done.
        if (!mayRequestContacts()) {
            return;
        }
    }

    private boolean mayRequestContacts() {
        // Returns true when no runtime permission is needed (before Android M) or it is already
        // granted; otherwise a request is started and false is returned.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        if (checkSelfPermission(READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        if (shouldShowRequestPermissionRationale(READ_CONTACTS)) {
            Snackbar.make(mEmailView, R.string.permission_rationale, Snackbar.LENGTH_INDEFINITE)
                    .setAction(android.R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            requestPermissions(new String[]{READ_CONTACTS}, REQUEST_READ_CONTACTS);
                        }
                    });
        } else {
            requestPermissions(new String[]{READ_CONTACTS}, REQUEST_READ_CONTACTS);
        }
        return false;
    }

    /**
     * Callback received when a permissions request has been completed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        if (requestCode == REQUEST_READ_CONTACTS) {
            // On a grant, populateAutoComplete runs again and now returns straight away because
            // the permission is held.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                populateAutoComplete();
            }
        }
    }


    /**
     * Set up the {@link android.app.Activity#getActionBar()}.
     */
    private void setupActionBar() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            // Show the Up button in the action bar.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }


    /**
     * Attempts to sign in or register the account specified by the login form.
     * If there are form errors (invalid email, missing fields, etc.), the
     * errors are presented and no actual login attempt is made.
     */
    private void attemptLogin() {


        // Reset errors.
        mEmailView.setError(null);
        mPasswordView.setError(null);

        // Store values at the time of the login attempt.
        email = mEmailView.getText().toString();
        password = mPasswordView.getText().toString();
        compassword = etCompassword.getText().toString();

        // Errors accumulate and the last failing check chooses the focus: a short password plus an
        // empty user name ends with focus on the user-name field.
        boolean cancel = false;
        View focusView = null;

        // Check for a valid password, if the user entered one.
        if (TextUtils.isEmpty(password)) {
            mPasswordView.setError("La contrassenya és buida!");
            focusView = mPasswordView;
            cancel = true;
        } else if (TextUtils.isEmpty(compassword)) {
            etCompassword.setError("La comprovació de la contrassenya és buida!");
            focusView = etCompassword;
            cancel = true;
        } else if (!isPasswordValid(password)) {
            mPasswordView.setError("Contrassenya massa curta!");
            focusView = mPasswordView;
            cancel = true;
        } else if(!password.equals(compassword)){
            etCompassword.setError("Les contrassenyes no es corresponen!");
            focusView = etCompassword;
            cancel = true;
        }

        // Check for a valid email address.
        if (TextUtils.isEmpty(email)) {
            mEmailView.setError("Has d'entrar un nom d'usuari!");
            focusView = mEmailView;
            cancel = true;
        } else if (!isEmailValid(email)) {
            mEmailView.setError("Aquest nom d'usuari no és vàlid");
            focusView = mEmailView;
            cancel = true;
        }


        // Without LOPD the attempt is cancelled with no field error, and focusView may be null, so
        // nothing visible happens.
        if (LOPD)bNou.setActivated(true);
        else cancel = true;

        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            if (focusView != null) focusView.requestFocus();
        } else {
            showProgress(true);

            // The user name is the text of the email field, and the new user starts with no
            // terrat.
            NouTerrat nouTerrat = new NouTerrat();
            Usuari usuari = new Usuari();
            usuari.setNomUsuari(email);
            usuari.setContrassenya(password);
            usuari.setTerrat(null);
            nouTerrat.setTerrat(usuari);

            Bundle b = new Bundle();
            // "Comanda" is the same key the reply handler reads the answer from.
            b.putSerializable("Comanda",nouTerrat);
            Message msg = new Message();
            // replyTo is how the service knows where to send its answer, which
            // EscoltaServeiTerrats receives.
            msg.replyTo = missatgerServeiTerrats;
            msg.setData(b);
            msg.what = ConnexioTerratsServei.ENVIAR_COMANDA;

            try {
                servidorTerrats.send(msg);
            }catch (RemoteException e){
                enviaUnToast("Error enviant al servei");
            }
        }
    }

    private boolean isEmailValid(String email) {
        // Rejects any name containing one of the listed characters; everything else passes, for
        // example "anna.m@x" is valid while "anna_m" fails at the underscore check.
        boolean vàlid = true;
        if (email.contains(" ")) vàlid = false;
        else if (email.contains("[")) vàlid = false;
        else if (email.contains("]")) vàlid = false;
        else if (email.contains("{")) vàlid = false;
        else if (email.contains("}")) vàlid = false;
        else if (email.contains(":")) vàlid = false;
        else if (email.contains("_")) vàlid = false;
        else if (email.contains("-")) vàlid = false;
        else if (email.contains("+")) vàlid = false;
        else if (email.contains("=")) vàlid = false;
        else if (email.contains("(")) vàlid = false;
        else if (email.contains(")")) vàlid = false;
        else if (email.contains("/")) vàlid = false;
        else if (email.contains("\\")) vàlid = false;
        else if (email.contains("*")) vàlid = false;
        else if (email.contains("'")) vàlid = false;
        else if (email.contains("`")) vàlid = false;
        else if (email.contains("?")) vàlid = false;
        else if (email.contains("¿")) vàlid = false;
        else if (email.contains("!")) vàlid = false;
        else if (email.contains("¿")) vàlid = false;
        else if (email.contains("º")) vàlid = false;
        else if (email.contains("ª")) vàlid = false;
        else if (email.contains("<")) vàlid = false;
        else if (email.contains(">")) vàlid = false;

        return vàlid;
    }

    private boolean isPasswordValid(String password) {
        // Strictly more than four characters: "abcd" is rejected and "abcde" is accepted.
        return password.length() > 4;
    }

    private void showProgress(final boolean show) {
        // When showing progress it also hides the soft keyboard from the email field's window; the
        // visibility change is posted to run later rather than done immediately.
        executaAlFilPrincipal(new Runnable() {
            @Override
            public void run() {
                if (show) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mEmailView.getWindowToken(), 0);
                    mProgressView.setVisibility(View.VISIBLE);
                } else {
                    mProgressView.setVisibility(View.GONE);
                }
            }
        });
    }

    private void enviaUnToast(final String missatge){
        Toast.makeText(this,missatge,Toast.LENGTH_SHORT).show();
    }

    private void executaAlFilPrincipal(Runnable r){
        // new Handler() attaches to the calling thread's looper; both callers here run on the main
        // thread, so the runnable runs there on a later loop pass.
        Handler h = new Handler();
        h.post(r);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The service is bound once, in onCreate, so it is released when the screen goes away.
        unbindService(connexioServeiTerrats);
        // Keeps the flag in step with the binding just released.
        enllaçat = false;
    }

    //CLasse que representa el servei i implementant els mètodes, es lligada al servei
    private ServiceConnection connexioServeiTerrats = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // From this point attemptLogin has a Messenger to send the registration through.
            servidorTerrats = new Messenger(iBinder);

        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            //quan es desconnecta el servei
        }
    };

    //Rep les respostes del servei
    class EscoltaServeiTerrats extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // Only ENVIAR_COMANDA replies are handled; other message codes go to the default
            // Handler behaviour.
            switch(msg.what){
                case ConnexioTerratsServei.ENVIAR_COMANDA: //Aquesta comanda indica que el servidor ha respost
                    System.out.println("VerificaNomUsuari: ha rebut missatge");
                    showProgress(false);

                    Bundle b = msg.getData();
                    Comanda c = (Comanda) b.getSerializable("Comanda");
                    // isResultat marks a successful reply; a failed one carries an exception whose
                    // message is shown to the user.
                    if (c.isResultat()){

                        if (c instanceof NouTerrat){
                            System.out.println("És la comanda esperada "+c.getNomComanda());
                            nouTerrat = (NouTerrat)c;
                            Intent intent = new Intent(VerificaNomUsuari.this,SUsuariNova.class);
                            // The returned command is passed on to SUsuariNova, and finish()
                            // removes this screen so Back does not come back to the form.
                            intent.putExtra("Comanda",c);
                            startActivity(intent);
                            finish();
                        }
                        else{
                            enviaUnToast("S'esperava la comanda NouTerrat");
                        }

                    }
                    else{
                        enviaUnToast("VerificaNomUsuari: "+c.getExcepcio().getMessage());
                    }
                    break;
                default:
                    super.handleMessage(msg);
            }

        }
    }


}
