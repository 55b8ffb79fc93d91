/*
 * Logs a user in through a bound service. onCreate fills the form from saved properties and binds
 * ConnexioTerratsServei, whose Messenger arrives later in onServiceConnected. attemptLogin wraps a
 * Login command in a Message whose replyTo is this activity's own Messenger, so the service's
 * answer comes back to EscoltaServeiTerrats on the main thread. That handler hides the progress
 * view and either saves the credentials that were sent and moves on, or shows the error as a
 * toast.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cat.tactictic.servidorTerrats.protocol.Comanda;
import cat.tactictic.servidorTerrats.protocol.comandes.Login;
import cat.tactictic.terrats.ajudes.FitxerPropietats;

/**
 * Pantalla d'autenticació: envia un Login al servidor a través del servei. Si és correcte desa
 * l'usuari i la contrassenya, retorna 1 a MainActivity i obre SUsuariNova; altrament retorna 0.
 */
public class LoginActivity extends AppCompatActivity {

    /**
     * Holds what bindService returned in onCreate.
     */
    private boolean enllaçat = false;
    protected FitxerPropietats fPropietats;

    /**
     * Stays null until onServiceConnected runs; attemptLogin sends through it.
     */
    Messenger servidorTerrats;
    /**
     * Passed as replyTo on each request so the service knows where to answer. Its Handler is built
     * during the activity's field setup on the main thread, so replies are handled on that thread.
     */
    final Messenger missatgerServeiTerrats = new Messenger(new EscoltaServeiTerrats()); //Missatger que crea i passa a l'altre extrem

    // Values for user name and password at the time of the login attempt.
    protected String email;
    /**
     * Set in attemptLogin and read when the reply arrives, so what gets saved is the pair that was
     * sent, even if the fields changed in between.
     */
    protected String password;
    // UI references.
    private EditText mEmailView;
    private EditText mPasswordView;
    private View mProgressView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // No autenticat fins que el servidor ho confirmi
        setResult(0);
        fPropietats = new FitxerPropietats(this);

        mEmailView = (EditText) findViewById(R.id.email);
        // Prefills both fields with the credentials saved by the last successful login.
        mEmailView.setText(fPropietats.getPropietat(FitxerPropietats.PROP_USUARI));
        mPasswordView = (EditText) findViewById(R.id.password);
        mPasswordView.setText(fPropietats.getPropietat(FitxerPropietats.PROP_CONTRASSENYA));
        mProgressView = findViewById(R.id.login_progress);

        Button bEntrar = (Button) findViewById(R.id.email_sign_in_button);
        bEntrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });
        // Registre d'un usuari nou
        Button bNou = (Button) findViewById(R.id.nou_usuari);
        bNou.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LoginActivity.this, VerificaNomUsuari.class));
            }
        });

        //Enllaça servei
        Intent intent = new Intent(this, ConnexioTerratsServei.class);
        // bindService returns false when the service cannot be bound; servidorTerrats then stays
        // null.
        enllaçat = bindService(intent, connexioServeiTerrats, Context.BIND_AUTO_CREATE);
        if (!enllaçat){
            enviaUnToast("No s'ha pogut enllaçar el servei");
        }
    }

    private void attemptLogin() {
        email = mEmailView.getText().toString();
        password = mPasswordView.getText().toString();
        // The progress view stays visible until a reply of either kind arrives.
        showProgress(true);

        Login login = new Login();
        login.setEmissio();
        login.setNomUsuari(email);
        login.setContrassenya(password);

        Bundle b = new Bundle();
        b.putSerializable("Comanda", login);
        Message msg = new Message();
        msg.replyTo = missatgerServeiTerrats;
        msg.setData(b);
        // ENVIAR_COMANDA asks the service to forward the bundled command. The answer comes back
        // with the same what code, which the handler below switches on.
        msg.what = ConnexioTerratsServei.ENVIAR_COMANDA;

        try {
            servidorTerrats.send(msg);
        }catch (RemoteException e){
            enviaUnToast("Error enviant al servei");
        }
    }

    private void showProgress(final boolean show) {
        mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void enviaUnToast(final String missatge){
        Toast.makeText(this,missatge,Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the binding made in onCreate when the activity goes away.
        unbindService(connexioServeiTerrats);
    }

    //CLasse que representa el servei i implementant els mètodes, es lligada al servei
    private ServiceConnection connexioServeiTerrats = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // Wraps the service's binder so Messages can be sent to its handler.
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
            switch(msg.what){
                case ConnexioTerratsServei.ENVIAR_COMANDA: //Aquesta comanda indica que el servidor ha respost
                    showProgress(false);
                    Comanda c = (Comanda) msg.getData().getSerializable("Comanda");
                    // Any other command type is only reported, and the form stays open.
                    if (!(c instanceof Login)){
                        enviaUnToast("S'esperava la comanda Login");
                    }
                    else if (c.isResultat()){
                        fPropietats.setPropietat(FitxerPropietats.PROP_USUARI, email);
                        fPropietats.setPropietat(FitxerPropietats.PROP_CONTRASSENYA, password);
                        // Writes the properties file once both values are set.
                        fPropietats.guardarFitxer();
                        setResult(1);
                        Intent intent = new Intent(LoginActivity.this,SUsuariNova.class);
                        intent.putExtra("Comanda",c);
                        startActivity(intent);
                        // Closing the login screen here means going back from SUsuariNova does not
                        // return to it, and the result 1 reaches the caller.
                        finish();
                    }
                    else{
                        enviaUnToast("LoginActivity: "+c.getExcepcio().getMessage());
                    }
                    break;
                // The service's error reply carries a Comanda whose exception message is shown.
                case ConnexioTerratsServei.ENVIAR_COMANDA_ERROR: //Avís d'error del servei
                    showProgress(false);
                    Comanda comandaError = (Comanda) msg.getData().getSerializable("Comanda");
                    enviaUnToast(comandaError.getExcepcio().getMessage());
                    break;
                default:
                    // Unknown what codes go to the default Handler behaviour.
                    super.handleMessage(msg);
            }
        }
    }
}
