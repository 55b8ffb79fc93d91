/*
 * Converts protocol commands (Comanda) to and from Base64 text, and holds the key and cipher
 * helpers used around that. Two formats exist: Java object serialization (base64aObjecte /
 * objecteABase64) and Gson JSON (objecteGsonBase64 / base64GsonObjecte). The JSON path depends on
 * a Rol: when the role is marked encrypted, the JSON bytes are AES-encrypted with the role's
 * symmetric key before Base64 on the way out, and decrypted after Base64 on the way in. The
 * conversion methods are static synchronized, so concurrent callers take turns on the class lock.
 */
package cat.tactictic.terrats;

import android.util.Base64;

import cat.tactictic.servidorTerrats.protocol.Comanda;
import cat.tactictic.servidorTerrats.protocol.Rol;
import cat.tactictic.servidorTerrats.protocol.TimeDeserialitzadorGson;
import cat.tactictic.servidorTerrats.protocol.comandes.ActualitzaTerrat;
import cat.tactictic.servidorTerrats.protocol.comandes.Adeu;
import cat.tactictic.servidorTerrats.protocol.comandes.AvisContingutInapropiat;
import cat.tactictic.servidorTerrats.protocol.comandes.ClauEmbolcallada;
import cat.tactictic.servidorTerrats.protocol.comandes.ClauPublica;
import cat.tactictic.servidorTerrats.protocol.comandes.Hola;
import cat.tactictic.servidorTerrats.protocol.comandes.LlistaTerrats;
import cat.tactictic.servidorTerrats.protocol.comandes.Login;
import cat.tactictic.servidorTerrats.protocol.comandes.ModeEncriptat;
import cat.tactictic.servidorTerrats.protocol.comandes.NouTerrat;
import cat.tactictic.servidorTerrats.protocol.comandes.NovaReserva;
import cat.tactictic.servidorTerrats.protocol.comandes.ObteTerrat;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.stream.JsonReader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.sql.Time;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

public class Utilitats {

    /**
     * Converteix la cadena en streaming base64 a un objecte Comanda
     *
     * @param b64 String
     * @return Comanda
     * @throws IOException
     * @throws ClassNotFoundException
     */
    public static synchronized Comanda base64aObjecte(String b64) throws IOException, ClassNotFoundException {


        ObjectInputStream ois = null;
        // The string is turned into bytes and Base64-decoded into the exact byte stream that
        // objecteABase64 wrote; malformed Base64 makes Android's decoder throw
        // IllegalArgumentException before any stream is opened.
        ByteArrayInputStream bais = new ByteArrayInputStream(Base64.decode(b64.getBytes("UTF-8"), Base64.NO_WRAP));
        try {
            // The ObjectInputStream constructor already reads the serialization header, so corrupt
            // input fails here; the exception is printed and rethrown unchanged.
            ois = new ObjectInputStream(bais);

        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
        // A decoded object that is not a Comanda fails this cast with ClassCastException.
        return (Comanda) ois.readObject();
    }

    /**
     * Converteix un objecte en format cadena en playload base64
     *
     * @param instancia Comanda
     * @return String
     * @throws IOException
     */
    public static synchronized String objecteABase64(Comanda instancia) throws IOException {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(baos);
        oos.writeObject(instancia);
        // ObjectOutputStream buffers block data, so it must be flushed before baos.toByteArray(),
        // or the encoded bytes could be cut short.
        oos.flush();
        // NO_WRAP produces one line without line breaks, matching the NO_WRAP decode used by the
        // readers.
        byte[] sortida = Base64.encode(baos.toByteArray(), Base64.NO_WRAP);
        oos.close();
        // Base64 output is plain ASCII, so reading it back as UTF-8 gives the same characters.
        return new String(sortida, "UTF-8");
    }

    /**
     * Converteix l'objecte en base64
     * @param instancia Comanda
     * @return En base64
     */
    public static synchronized String objecteGsonBase64(Comanda instancia, Rol rol) throws UnsupportedEncodingException, IOException {
        // serializeNulls writes null fields as explicit JSON nulls; the date format comes from the
        // server protocol's Utilitats so both sides format dates the same way.
        Gson gson = new GsonBuilder()
                .serializeNulls()
                .setDateFormat(cat.tactictic.servidorTerrats.protocol.Utilitats.FORMAT_DATES)
                .create();

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        OutputStreamWriter osw = new OutputStreamWriter(baos,"UTF-8");

        // Only the command classes listed in these branches are written; any other Comanda falls
        // to the final else, nothing is written, and the payload is built from zero bytes.
        if (instancia instanceof ActualitzaTerrat){
            gson.toJson((ActualitzaTerrat) instancia,osw);
        }
        else if (instancia instanceof Adeu){
            gson.toJson((Adeu)instancia,osw);
        }
        else if (instancia instanceof Hola){
            gson.toJson((Hola)instancia,osw);
        }
        else if (instancia instanceof LlistaTerrats){
            gson.toJson((LlistaTerrats)instancia,osw);
        }
        else if (instancia instanceof NouTerrat){
            gson.toJson((NouTerrat) instancia,osw);

        }
        else if (instancia instanceof ObteTerrat){
            gson.toJson((ObteTerrat)instancia,osw);
        }
        else if (instancia instanceof Login){
            gson.toJson((Login)instancia,osw);
        }
        else if (instancia instanceof ClauPublica){
            gson.toJson((ClauPublica)instancia,osw);
        }
        else if (instancia instanceof ClauEmbolcallada){
            gson.toJson((ClauEmbolcallada)instancia,osw);
        }
        else if (instancia instanceof ModeEncriptat){
            gson.toJson((ModeEncriptat)instancia,osw);
        }
        else if (instancia instanceof NovaReserva){
            gson.toJson((NovaReserva)instancia,osw);
        }
        else if (instancia instanceof AvisContingutInapropiat){
            gson.toJson((AvisContingutInapropiat)instancia,osw);
        }
        else{
            System.out.println("utilitats gson: nova comanda sense tractar");
        }
        // The writer buffers characters, so it must be flushed before baos holds the JSON.
        osw.flush();


        byte[] payload;
        // ModeEncriptat commands are always Base64-encoded in the clear, even for an encrypted
        // role; every other command is encrypted with the role's symmetric key first and then
        // Base64-encoded.
        if (rol.isEncriptat() && !(instancia instanceof ModeEncriptat)){
            payload = cat.tactictic.servidorTerrats.protocol.Utilitats.encripta(baos.toByteArray(),rol.getClauSimetrica());
            payload = Base64.encode(payload, Base64.NO_WRAP);
        }
        else payload = Base64.encode(baos.toByteArray(), Base64.NO_WRAP);

        return new String(payload, "UTF-8");
    }

    /**
     * Converteix l'objecte en base64 a Comanda
     * @param b64 String
     * @return comanda Comanda
     */
    public static synchronized Comanda base64GsonObjecte(String b64, Rol rol) throws IOException {
        byte[] dades;
        if (rol.isEncriptat()){
            System.out.println("Rebuda comanda s'espera encriptada");
            // On the receiving side every payload is decrypted whenever the role is encrypted,
            // with no exception by command type.
            dades = cat.tactictic.servidorTerrats.protocol.Utilitats.desencripta(Base64.decode(b64, Base64.NO_WRAP), rol.getClauSimetrica());
            }
        else dades = Base64.decode(b64, Base64.NO_WRAP);

        Gson gson = new GsonBuilder()
                .serializeNulls()
                .setDateFormat(cat.tactictic.servidorTerrats.protocol.Utilitats.FORMAT_DATES)
                .registerTypeAdapter(Time.class,new TimeDeserialitzadorGson())
                .create();

        // The first pass only finds the command type: a streaming reader walks the top-level keys
        // until it meets "nomComanda".
        JsonReader jsr = new JsonReader(new InputStreamReader(new ByteArrayInputStream(dades),"UTF-8"));

        // Stays empty when the JSON has no top-level nomComanda or the scan fails, which leads to
        // the final else and a null result.
        String nomComanda = "";
        try{
            boolean sortir = false;
            jsr.beginObject();
            // Other fields are skipped whole, nested objects included; for
            // {"x":{"y":1},"nomComanda":"Hola"} the loop skips x, reads "Hola" and stops.
            while ((jsr.hasNext()) && (!sortir )){
                String nom = jsr.nextName();

                if (nom.equals("nomComanda")){
                    nomComanda = jsr.nextString();
                    sortir = true;
                }
                else{
                    jsr.skipValue();
                }
            }
        }
        catch (IOException e){
            // Malformed JSON during the scan is only printed; the method carries on with whatever
            // nomComanda holds.
            System.out.println("jsr: error en detectar tipus d'objecte");
        }


        // The second pass parses the full bytes again from a fresh stream, because the JsonReader
        // has already consumed part of the first one.
        Comanda r = null;
        // These names are compared with exact, case-sensitive equals against the nomComanda value,
        // so spaces and capitals must match what the command classes put there.
        if (nomComanda.equals("Actualitza terrat")){
            r = gson.fromJson(new InputStreamReader(new ByteArrayInputStream(dades),"UTF-8"),ActualitzaTerrat.class);
        }
        else if (nomComanda.equals("Adeu")){
            r = gson.fromJson(new InputStreamReader(new ByteArrayInputStream(dades),"UTF-8"),Adeu.class);
        }
        else if (nomComanda.equals("Hola")){
            r = gson.fromJson(new InputStreamReader(new ByteArrayInputStream(dades),"UTF-8"),Hola.class);
        }
        else if (nomComanda.equals("Llista terrats")){
            r = gson.fromJson(new InputStreamReader(new ByteArrayInputStream(dades),"UTF-8"),LlistaTerrats.class);
        }
        else if (nomComanda.equals("Nou terrat")){
            r = gson.fromJson(new InputStreamReader(new ByteArrayInputStream(dades),"UTF-8"),NouTerrat.class);
        }
        else if  (nomComanda.equals("Obte terrat")){
            // Only ObteTerrat parse failures are caught and wrapped in IOException; in the other
            // branches Gson's runtime exceptions propagate unchanged.
            try{
                r = gson.fromJson(new InputStreamReader(new ByteArrayInputStream(dades),"UTF-8"),ObteTerrat.class);
            }catch (Exception e){
                System.out.println(e);
                throw new IOException(e);
            }

        }
        else if (nomComanda.equals("Login")){
            r = gson.fromJson(new InputStreamReader(new ByteArrayInputStream(dades),"UTF-8"),Login.class);
        }
        else if (nomComanda.equals("ClauPublica")){
            r = gson.fromJson(new InputStreamReader(new ByteArrayInputStream(dades),"UTF-8"),ClauPublica.class);
        }
        else if (nomComanda.equals("ClauEmbolcallada")){
            r = gson.fromJson(new InputStreamReader(new ByteArrayInputStream(dades),"UTF-8"),ClauEmbolcallada.class);
        }
        else if (nomComanda.equals("ModeEncriptat")){
            r = gson.fromJson(new InputStreamReader(new ByteArrayInputStream(dades),"UTF-8"),ModeEncriptat.class);
        }
        else if (nomComanda.equals("NovaReserva")){
            r = gson.fromJson(new InputStreamReader(new ByteArrayInputStream(dades),"UTF-8"),NovaReserva.class);
        }
        else if (nomComanda.equals("Contingut inapropiat")){
            r = gson.fromJson(new InputStreamReader(new ByteArrayInputStream(dades),"UTF-8"),AvisContingutInapropiat.class);
        }
        else{
            System.out.println("utilitats gson: comanda nova no tractada");
        }
        return r;
    }
    /**
     * Uses AES in ECB mode with PKCS5 padding from the "BC" provider; any failure, such as a
     * missing provider or a null key, is printed and yields null instead of an exception.
     */
    public static synchronized byte[] encripta(byte[] missatge, SecretKey clauSimetrica){
        Cipher cipher;
        byte[] encryptedData = null;
        try{
            cipher = Cipher.getInstance("AES/ECB/PKCS5Padding","BC");
            cipher.init(Cipher.ENCRYPT_MODE,clauSimetrica);
            encryptedData = cipher.doFinal(missatge);

        } catch (Exception ex) {
            System.err.println("Error xifrant les dades: " + ex);
        }
        return encryptedData;
    }
    /**
     * Mirror of encripta with the same transformation; a wrong key or damaged data usually fails
     * the padding check in doFinal and the method returns null.
     */
    public static synchronized byte[] desencripta(byte[] missatge, SecretKey clauSimetrica){
        Cipher cipher;
        byte[] deCryptedData = null;

        try{
            cipher = Cipher.getInstance("AES/ECB/PKCS5Padding","BC");
            cipher.init(Cipher.DECRYPT_MODE,clauSimetrica);
            deCryptedData = cipher.doFinal(missatge);

        } catch (Exception ex) {
            System.err.println("Error desxifrant les dades: " + ex);
        }

        return deCryptedData;
    }
    /**
     * Generates a 2048-bit RSA pair with the "BC" provider, returning null if the generator cannot
     * be obtained.
     */
    public static KeyPair generarClausAsimetriques(){
        KeyPair keys = null;
        try {
            KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA","BC");
            kpg.initialize(2048);
            keys = kpg.genKeyPair();


        } catch (Exception nsae) {
            System.out.println("Generador no disponible.");
        }
        return keys;
    }
    /**
     * Generates a 256-bit AES key; only the two lookup exceptions are caught, and both return
     * null.
     */
    public static SecretKey generarClauSimetrica() {
        SecretKey sKey = null;

        try {
            KeyGenerator kgen = KeyGenerator.getInstance("AES","BC");
            kgen.init(256);
            sKey = kgen.generateKey();


        } catch (NoSuchAlgorithmException e) {
            System.out.println("Generador de clau simètrica no disponible.");
        }catch(NoSuchProviderException e){
            System.out.println("No hi ha tal proveïdor generant la clau simètrica");
        }
        return sKey;
    }
    /**
     * With PKCS1 padding and a 2048-bit key such as generarClausAsimetriques makes, the input can
     * be at most 256 − 11 = 245 bytes; a 32-byte AES-256 key fits, while larger data fails in
     * doFinal and returns null.
     */
    public static byte[] encriptacioAsimetrica(byte[] data, PublicKey pub){

        Cipher cipher;
        byte[] encryptedData = null;
        try{
            cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding","BC");
            cipher.init(Cipher.ENCRYPT_MODE,pub);
            encryptedData = cipher.doFinal(data);

        } catch (Exception ex) {
            System.err.println("Error xifrant asimètricament: " + ex);
        }
        return encryptedData;

    }
}
