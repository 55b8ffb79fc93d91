/*
 * Sends one payment request and ends with its answer. onCreate builds a JSON body from the intent
 * extras, posts it with OkHttp and returns at once. OkHttp runs the callbacks on a background
 * thread, so each callback reposts its work to handler, and toasts, setResult and finish run on
 * the UI thread. Network failure, a refused payment and an unreadable reply each end in a toast
 * and finish.
 */
package cat.tactictic.terrats;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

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

/**
 * Screen that asks the payments backend to charge the visit given in the "UsuariVisita",
 * "TimeStamp" and "Preu" extras. It finishes with RESULT_OK and the "TimeStamp" extra only when
 * the backend answers that the visit is paid; otherwise it shows the answer and finishes.
 */
public class PagamentTarjeta extends AppCompatActivity {

    /**
     * One client per activity instance, used for the single request.
     */
    private OkHttpClient httpClient = new OkHttpClient();

    Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String timeStamp = getIntent().getStringExtra("TimeStamp");

        // Created on the main thread so the OkHttp callbacks can post their toasts, results and
        // finish() back to the UI.
        handler = new Handler();

        MediaType mediaType = MediaType.get("application/json; charset=utf-8");
        // JSONObject.quote escapes and quotes the two strings, so a quote inside a user name
        // cannot break the JSON. Preu is written as a bare number and defaults to 0 when the extra
        // is missing.
        String json = "{"
                + "\"UsuariVisita\":" + JSONObject.quote(getIntent().getStringExtra("UsuariVisita")) + ","
                + "\"TimeStamp\":" + JSONObject.quote(timeStamp) + ","
                + "\"Preu\":" + getIntent().getFloatExtra("Preu", 0)
                + "}";
        Request request = new Request.Builder()
                .url(AccountLink.BACKEND_URL + "pagament")
                .post(RequestBody.create(json, mediaType))
                .build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(PagamentTarjeta.this, "Ha fallat." + e.getMessage(), Toast.LENGTH_LONG).show();
                        finish();
                    }
                });
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // The body is read here on the background thread, because string() does blocking
                // I/O and a body can be read only once.
                String resposta = response.body().string();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(resposta);
                            // Both the HTTP status and the "pagat" field must be true. Otherwise
                            // "missatge" is shown; if that key or "pagat" is missing,
                            // JSONException leads to the raw body being shown instead.
                            if (response.isSuccessful() && jsonObject.getBoolean("pagat")) {
                                Intent retorn = new Intent();
                                retorn.putExtra("TimeStamp", timeStamp);
                                // Only this branch sets RESULT_OK with the TimeStamp, so the
                                // caller can match the result to its visit. Every other path
                                // leaves the default result of RESULT_CANCELED.
                                setResult(RESULT_OK, retorn);
                            } else {
                                Toast.makeText(PagamentTarjeta.this, jsonObject.getString("missatge"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            Toast.makeText(PagamentTarjeta.this, "Ha fallat la resposta: " + resposta, Toast.LENGTH_LONG).show();
                        }
                        // finish runs after each way of handling the reply, success or not.
                        finish();
                    }
                });
            }
        });
    }
}
