/*
 * Opens an account-link page for the account id passed in the "CompteClient" extra. onCreate binds
 * to ConnexioTerratsServei, posts {"CompteClient": id} as JSON to the backend's account-link
 * endpoint, and then waits for the asynchronous reply. The reply's "url" field is opened in a
 * Custom Tab, and the activity always finishes. Failure paths run a posted Runnable on the main
 * thread that shows a toast and then finishes. The service binding only keeps a reply Messenger
 * whose handler treats every message as unhandled. onStop releases the binding.
 */
package cat.tactictic.terrats;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabsIntent;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountLink extends AppCompatActivity {

    /**
     * One client serves the single request this activity sends.
     */
    private OkHttpClient httpClient = new OkHttpClient();

    Handler handler;
    private ServiceConnection connexioServeiTerrats; // Necessaris per enllaçar amb ServeiTerrats
    protected Messenger missatgerServeiTerrats;
    Messenger servidorTerrats;
    /**
     * Holds what bindService returned: true means the bind was accepted, not that the service is
     * already connected.
     */
    boolean enllaçat = false;
    /**
     * True only between onServiceConnected and onServiceDisconnected.
     */
    boolean serveiEnganxat = false;
    /**
     * Set on the OkHttp thread and read later by the Runnable posted to the main thread, so it
     * must be a field rather than a local.
     */
    String missatge = "";

    static final String BACKEND_URL = "https://servidor.example:8443/stripe/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_link);
        String compteClient = getIntent().getStringExtra("CompteClient");
        // An empty id only shows a toast. The request below is still sent with "".
        if (compteClient.equals("")) {
            Toast.makeText(getApplicationContext(), "No hi és: " + compteClient, Toast.LENGTH_SHORT).show();
        }

        // Creem la connexió amb el servei terrats
        connexioServeiTerrats = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                servidorTerrats = new Messenger(iBinder);
                // This reply Messenger is created here but is not attached to any message this
                // activity sends.
                missatgerServeiTerrats = new Messenger(new AccountLink.EscoltaServeiTerrats());
                serveiEnganxat = true;
            }
            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                serveiEnganxat = false;
            }
        };
        Intent intent = new Intent(this, ConnexioTerratsServei.class);
        enllaçat = bindService(intent, connexioServeiTerrats, Context.BIND_AUTO_CREATE);


        // onCreate runs on the main thread, so this Handler posts to the main looper. The network
        // callbacks rely on that for toasts and finish.
        handler = new Handler();

        // Create an account link for this account
        WebView webView = findViewById(R.id.accountLinkWebview);
        TextView titol = findViewById(R.id.textAccountLink);
        // The link page is not shown in the WebView. It opens in a Custom Tab, so only the title
        // stays visible meanwhile.
        webView.setVisibility(View.GONE);
        titol.setVisibility(View.VISIBLE);
        MediaType mediaType = MediaType.get("application/json; charset=utf-8");
        AppCompatActivity activity = this;
        // JSONObject.quote escapes the value and adds the quotes, so abc becomes
        // {"CompteClient":"abc"}.
        String json = "{"
                + "\"CompteClient\":"
                + JSONObject.quote(compteClient)
                + "}";
        Request request = new Request.Builder()
                .url(BACKEND_URL + "account-link")
                .post(RequestBody.create(json, mediaType))
                .build();
        // enqueue returns at once, and both callbacks run on an OkHttp worker thread rather than
        // the UI thread.
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, "Ha fallat." + e.getMessage(), Toast.LENGTH_LONG).show();
                        finish();
                    }
                });
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // Covers both a non-2xx status and a missing body. A failed status that still
                // carries a body reports that body text.
                if (!response.isSuccessful() || response.body() == null) {
                    if (response.body() != null) {
                        // A response body can be read only once, so its text is kept in missatge
                        // for the posted toast.
                        missatge  = response.body().string();
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, "Ha fallat la resposta: " + missatge, Toast.LENGTH_LONG).show();
                            finish();
                        }
                    });
                } else {
                    String responseData = response.body().string();
                    try {
                        JSONObject jsonObject = new JSONObject(responseData);
                        // getString throws JSONException when "url" is missing or null, which
                        // sends control to the catch below.
                        String accountLinkUrl = jsonObject.getString("url");
                        CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
                        customTabsIntent.launchUrl(activity, Uri.parse(accountLinkUrl));

                    } catch (JSONException e) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(activity, "Ha fallat la transcripció: " + e.getMessage(), Toast.LENGTH_LONG).show();
                                finish();
                            }
                        });
                    }
                }
                // Runs on every response path, right after the tab launch or after posting an
                // error toast. The posted Runnables then call finish again on the main thread.
                finish();
            }
        });

    }


    @Override
    protected void onStop() {
        super.onStop();
        try {
            // Any exception from unbinding, such as when no binding is active, is ignored.
            unbindService(connexioServeiTerrats);
        }catch (Exception e) {}
    }

    /**
     * No message code is handled specially, so every message goes to the base Handler.
     */
    class EscoltaServeiTerrats extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                default:
                    super.handleMessage(msg);
            }
        }
    }
}
