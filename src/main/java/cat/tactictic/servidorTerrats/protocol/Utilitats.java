/*
 * Converts protocol commands (Comanda objects) to base64 text and back, and provides the AES and
 * RSA helpers used for that. There are two encodings. The deprecated one uses Java object
 * serialization, and decoding it goes through a stream that only resolves classes from allowed
 * packages. The current one writes the command as UTF-8 JSON with Gson and, when the given Rol
 * reports encryption, AES-encrypts it with the role's symmetric key before base64. Decoding
 * reverses those steps: it reads the "nomComanda" field to choose the concrete class, then parses
 * the JSON a second time into that class, so both sides must use roles that agree on encryption
 * and key. A main method and private test routines build sample commands and keys and print
 * round-trip results.
 */
package cat.tactictic.servidorTerrats.protocol;

import cat.tactictic.servidorTerrats.persistencia.BooleanObservable;
import cat.tactictic.servidorTerrats.persistencia.entitats.DiaSetmana;
import cat.tactictic.servidorTerrats.persistencia.entitats.DiaSetmanaClauPrimaria;
import cat.tactictic.servidorTerrats.persistencia.entitats.FranjaHoraria;
import cat.tactictic.servidorTerrats.persistencia.entitats.ReglaHorariaClauPrimaria;
import cat.tactictic.servidorTerrats.persistencia.entitats.ReglesHoraries;
import cat.tactictic.servidorTerrats.persistencia.entitats.Terrat;
import cat.tactictic.servidorTerrats.persistencia.entitats.Usuari;
import cat.tactictic.servidorTerrats.protocol.comandes.ActualitzaTerrat;
import cat.tactictic.servidorTerrats.protocol.comandes.Adeu;
import cat.tactictic.servidorTerrats.protocol.comandes.AvisContingutInapropiat;
import cat.tactictic.servidorTerrats.protocol.comandes.ClauEmbolcallada;
import cat.tactictic.servidorTerrats.protocol.comandes.ClauPublica;
import cat.tactictic.servidorTerrats.protocol.comandes.Hola;
import cat.tactictic.servidorTerrats.protocol.comandes.Informacio;
import cat.tactictic.servidorTerrats.protocol.comandes.LlistaTerrats;
import cat.tactictic.servidorTerrats.protocol.comandes.Login;
import cat.tactictic.servidorTerrats.protocol.comandes.ModeEncriptat;
import cat.tactictic.servidorTerrats.protocol.comandes.NouTerrat;
import cat.tactictic.servidorTerrats.protocol.comandes.NovaReserva;
import cat.tactictic.servidorTerrats.protocol.comandes.ObteTerrat;
import cat.tactictic.servidorTerrats.protocol.rols.ServidorPreEncriptacio;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.stream.JsonReader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.sql.Time;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Inclou algunes utilitats per a la conversió de les comandes i altres objectes a base64.
 */
public class Utilitats {

	/**
	 * Date pattern shared by the JSON encoder and decoder: a four-digit year followed by two
	 * digits each of month, day, 24-hour hour, minute and second, with no separators. That makes
	 * 14 characters, so milliseconds and time zone are not carried across a round trip.
	 */
	public static String FORMAT_DATES="yyyyMMddHHmmss"; 
    
	/**
	 * Decodes base64 text produced by objecteABase64 into a command through Java deserialization.
	 * Like every synchronized static method here, it locks on the Utilitats class, so these
	 * conversions run one at a time across threads. Invalid base64 makes the JDK decoder throw
	 * IllegalArgumentException.
	 */
	@Deprecated
	public synchronized static Comanda base64aObjecte(String base64) throws IOException, ClassNotFoundException {
       byte[] b = Base64.getDecoder().decode(base64.getBytes("UTF-8"));
       ByteArrayInputStream bais=new ByteArrayInputStream(b);
       ObjectInputStream ois=lectorComandes(bais);
       return (Comanda) ois.readObject();
    }

    /**
     * Returns an ObjectInputStream that checks every class name in the stream before resolving it,
     * so the cast to Comanda happens only after the whole object graph has passed this filter.
     */
    private static ObjectInputStream lectorComandes(ByteArrayInputStream bais) throws IOException {
       return new ObjectInputStream(bais) {
          @Override
          protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
             // Array descriptors start with one '[' per dimension. The loop counts them, so
             // "[[Ljava.lang.String;" gives i = 2 and the character at 2 is 'L'.
             String nom = desc.getName();
             int i = 0;
             while (i < nom.length() && nom.charAt(i) == '[') i++;
             // For object arrays the element class name after the 'L' is what gets checked; the
             // example becomes "java.lang.String;", which passes the prefix test. Primitive arrays
             // such as "[I" have no 'L' and are resolved directly.
             if (i > 0 && i < nom.length() && nom.charAt(i) == 'L') {
                nom = nom.substring(i + 1);
             } else if (i > 0) {
                return super.resolveClass(desc);
             }
             // Any class outside the java.* namespace and this application's own package is
             // rejected, which aborts readObject with InvalidClassException.
             if (!nom.startsWith("java.") && !nom.startsWith("cat.tactictic.servidorTerrats.")) {
                throw new InvalidClassException(desc.getName(), "classe no permesa");
             }
             return super.resolveClass(desc);
          }
       };
    }
    
	/**
	 * Java-serializes the command and returns its base64 form. Base64 output is ASCII, so reading
	 * it as UTF-8 yields the same characters.
	 */
	@Deprecated
    public synchronized static String objecteABase64(Comanda comanda) throws IOException {
       ByteArrayOutputStream baos=new ByteArrayOutputStream();
       ObjectOutputStream oos=new ObjectOutputStream(baos);
       oos.writeObject(comanda);
       // ObjectOutputStream buffers block data internally; flushing before toByteArray ensures the
       // copied bytes hold the complete object.
       oos.flush();
       baos.flush();
       byte[] entremig=baos.toByteArray();
       byte [] sortida=Base64.getEncoder().encode(entremig);
       oos.close();
       baos.close();
       return new String(sortida,"UTF-8");
    }
    
	/**
	 * Same as base64aObjecte but takes the base64 text as raw bytes, skipping the String-to-bytes
	 * step.
	 */
	@Deprecated
    public synchronized static Comanda Bbase64aObjecte(byte[] base64) throws IOException, ClassNotFoundException {
       byte[] b = Base64.getDecoder().decode(base64);
       ByteArrayInputStream bais=new ByteArrayInputStream(b);
       ObjectInputStream ois=lectorComandes(bais);
       return (Comanda) ois.readObject();
    }
    
	/**
	 * Byte-array counterpart of objecteABase64: the returned array holds base64 ASCII codes rather
	 * than a String.
	 */
	@Deprecated
    public synchronized static byte[] objecteABBase64(Comanda comanda) throws IOException {
       ByteArrayOutputStream baos=new ByteArrayOutputStream();
       ObjectOutputStream oos=new ObjectOutputStream(baos);
       oos.writeObject(comanda);
       // The flush must come before toByteArray, or buffered object data would be missing from the
       // copy.
       oos.flush();
       byte [] sortida=Base64.getEncoder().encode(baos.toByteArray());
       oos.close();
       return sortida;
    }

	/**
	 * Primer serialitza la comanda en format json, si cal la xifra i llavors obté el base64
	 * que la representa.
	 */
	public synchronized static String objecteGsonBase64(Comanda comanda, Rol rol) throws UnsupportedEncodingException, IOException {
		// The instance is built per call; serializeNulls keeps null fields in the JSON, and dates
		// follow FORMAT_DATES so the decoder can read them back.
		Gson gson = new GsonBuilder().serializeNulls().setDateFormat(FORMAT_DATES).create();
		ByteArrayOutputStream baos=new ByteArrayOutputStream();
		OutputStreamWriter osw=new OutputStreamWriter(baos,"UTF-8");
		// Each listed command type is written as JSON to the UTF-8 writer. A type not in the chain
		// is only logged, so nothing is written and the result encodes an empty byte array,
		// encrypted or not.
		if (comanda instanceof ActualitzaTerrat) gson.toJson((ActualitzaTerrat) comanda, osw);
			else if (comanda instanceof Adeu) gson.toJson((Adeu) comanda, osw);
			else if (comanda instanceof Hola) gson.toJson((Hola) comanda, osw);
				else if (comanda instanceof LlistaTerrats) gson.toJson((LlistaTerrats) comanda, osw);
					else if (comanda instanceof NouTerrat) gson.toJson((NouTerrat) comanda, osw);
						else if (comanda instanceof ObteTerrat) gson.toJson((ObteTerrat) comanda, osw);
							else if (comanda instanceof Login) gson.toJson((Login) comanda, osw);
			                    else if (comanda instanceof ClauPublica) gson.toJson((ClauPublica) comanda, osw);
				                    else if (comanda instanceof ClauEmbolcallada) gson.toJson((ClauEmbolcallada) comanda, osw);
					                    else if (comanda instanceof ModeEncriptat) gson.toJson((ModeEncriptat) comanda, osw);
							                    else if (comanda instanceof NovaReserva) gson.toJson((NovaReserva) comanda, osw);
								                    else if (comanda instanceof Informacio) gson.toJson((Informacio) comanda, osw);
					                    else if ( comanda instanceof AvisContingutInapropiat)gson.toJson((AvisContingutInapropiat)comanda, osw);
									   else System.out.println("utilitats gson: nova comanda sense tractar");
		// The writer buffers characters; without this flush baos could be empty or truncated when
		// its bytes are taken.
		osw.flush();
		byte[] base64;
		// Encrypted roles get base64(AES(json)) and others get base64(json), so the receiver must
		// pick the same branch in base64GsonObjecte.
		if (rol.isEncriptat()) {
			base64 = Base64.getEncoder().encode(encripta(baos.toByteArray(), rol.getClauSimetrica()));
		} else {
			base64 = Base64.getEncoder().encode(baos.toByteArray());
		}
		return new String(base64, "UTF-8");
	}

	/**
	 * Turns base64 text back into a command by undoing objecteGsonBase64: decode base64, decrypt
	 * if the role requires it, find the command name, then parse into the matching class. It
	 * returns null when decryption fails, the name is missing or unknown, or the "Actualitza
	 * terrat" parse throws.
	 */
	public synchronized static Comanda base64GsonObjecte(String base64, Rol rol) throws UnsupportedEncodingException {
		byte[] objecteJson;
		if (rol.isEncriptat()) {
			// desencripta returns null on a wrong key or bad padding; objecteJson is then null and
			// the name search below is skipped.
			objecteJson = desencripta(Base64.getDecoder().decode(base64), rol.getClauSimetrica());
		} else {
			objecteJson = Base64.getDecoder().decode(base64);
		}
		
		// The decoder registers TimeDeserialitzadorGson for java.sql.Time fields, whereas the
		// encoder uses Gson's default handling for Time.
		Gson gson = new GsonBuilder().serializeNulls()
				.setDateFormat(FORMAT_DATES)
				.registerTypeAdapter(Time.class,new TimeDeserialitzadorGson())
				.create();
		//busquem el nom de la comanda
		String nomComanda = "";
		// A streaming pre-pass reads only top-level fields of the JSON object until it meets
		// "nomComanda", skipping every other value, so the field may appear in any position.
		if (objecteJson != null) {
			JsonReader jsr = new JsonReader(new InputStreamReader(new ByteArrayInputStream(objecteJson), "UTF-8"));
			try {
				boolean sortir = false;
				// Fails with an IOException if the payload does not start with a JSON object; that
				// is logged and nomComanda stays "", which matches no branch.
				jsr.beginObject();
				while (jsr.hasNext() && !sortir) {
					if (jsr.nextName().equals("nomComanda")) {
						nomComanda = jsr.nextString();
						sortir = true;
					} else {
						jsr.skipValue();
					}
				}
			} catch (IOException e) {
				System.out.println("jsr: error en detectar tipus d'objecte");
			}
		}
		System.out.println("utilitats, nomComanda: " + nomComanda);
		//mirem el nom de la comanda i el fem servir per saber a quina classe desserialitzar
		Comanda comanda=null;
		//deserialitzem
		if (nomComanda.equals("Actualitza terrat")) {
			// Only this command has its parse wrapped: on failure it logs the exception and the
			// payload, and comanda remains null.
			try {
				comanda = gson.fromJson(new InputStreamReader(new ByteArrayInputStream(objecteJson), "UTF-8"), ActualitzaTerrat.class);
			} catch (Exception e) {
				System.out.println(e);
				// Large payloads are not printed whole. For a 3000-byte payload it prints bytes 0
				// to 999, a marker, then bytes 1999 to 2998.
				if (objecteJson.length > 2500) {
					int l=objecteJson.length;
					System.out.println(new String(Arrays.copyOfRange(objecteJson, 0, 1000),"UTF-8"));
					System.out.println(" ...... continua ...... ");
					System.out.println(new String(Arrays.copyOfRange(objecteJson, l-1001, l-1),"UTF-8"));
				} else System.out.println(new String(objecteJson,"UTF-8"));
			}
		} else if (nomComanda.equals("Adeu")) comanda = gson.fromJson(new InputStreamReader(new ByteArrayInputStream(objecteJson), "UTF-8"), Adeu.class);
			else if (nomComanda.equals("Hola")) comanda = gson.fromJson(new InputStreamReader(new ByteArrayInputStream(objecteJson), "UTF-8"), Hola.class);
				else if (nomComanda.equals("Llista terrats")) comanda = gson.fromJson(new InputStreamReader(new ByteArrayInputStream(objecteJson), "UTF-8"), LlistaTerrats.class);
					else if (nomComanda.equals("Nou terrat")) comanda = gson.fromJson(new InputStreamReader(new ByteArrayInputStream(objecteJson), "UTF-8"), NouTerrat.class);
						else if (nomComanda.equals("Obte terrat")) comanda = gson.fromJson(new InputStreamReader(new ByteArrayInputStream(objecteJson), "UTF-8"), ObteTerrat.class);
							else if (nomComanda.equals("Login") )comanda = gson.fromJson(new InputStreamReader(new ByteArrayInputStream(objecteJson), "UTF-8"), Login.class);
								else if (nomComanda.equals("ClauPublica")) comanda = gson.fromJson(new InputStreamReader(new ByteArrayInputStream(objecteJson), "UTF-8"), ClauPublica.class);
									else if (nomComanda.equals("ClauEmbolcallada")) comanda = gson.fromJson(new InputStreamReader(new ByteArrayInputStream(objecteJson), "UTF-8"), ClauEmbolcallada.class);
										else if (nomComanda.equals("ModeEncriptat")) comanda = gson.fromJson(new InputStreamReader(new ByteArrayInputStream(objecteJson), "UTF-8"), ModeEncriptat.class);
											else if (nomComanda.equals("NovaReserva")) comanda = gson.fromJson(new InputStreamReader(new ByteArrayInputStream(objecteJson), "UTF-8"), NovaReserva.class);
												else if (nomComanda.equals("Informacio")) comanda = gson.fromJson(new InputStreamReader(new ByteArrayInputStream(objecteJson), "UTF-8"), Informacio.class);
		                                                    else if (nomComanda.contentEquals("Contingut inapropiat")) comanda = gson.fromJson(new InputStreamReader(new ByteArrayInputStream(objecteJson), "UTF-8"), AvisContingutInapropiat.class);
											   else System.out.println("utilitats gson: comanda nova no tractada");
		// Each branch reads objecteJson again with a fresh reader, because the pre-pass JsonReader
		// has already consumed part of the stream.
		if (comanda!=null) System.out.println("utilitats, nomcomanda2: " + comanda.getNomComanda());
		System.out.println("4");
		return comanda;
	}
    
    /**
     * AES encryption with PKCS5 padding, so output is a multiple of 16 bytes. For example, "Hola
     * què tal" is 13 UTF-8 bytes and becomes 16, and an exact 16-byte input becomes 32. Any
     * failure is printed to stderr and null is returned.
     */
    public static byte [] encripta(byte [] missatge, SecretKey clauSimetrica) {
        byte [] encryptedData=null;
        try {
            Cipher cipher=Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE,clauSimetrica);
            encryptedData=cipher.doFinal(missatge);
        } catch (Exception ex) {
            System.err.println("Error xifrant les dades: "+ex);
        }
        return encryptedData;
    }
    
    /**
     * Inverse of encripta with the same transformation and key. It returns null if the input
     * length is not a multiple of 16 or if the padding does not check out, which is typical when
     * the key is wrong.
     */
    public static byte [] desencripta(byte [] missatge, SecretKey clauSimetrica) {
        byte [] deCryptedData=null;
        try {
           Cipher cipher=Cipher.getInstance("AES/ECB/PKCS5Padding");
           cipher.init(Cipher.DECRYPT_MODE,clauSimetrica);
           deCryptedData=cipher.doFinal(missatge);
        } catch (Exception ex) {
           System.err.println("Error desxifrant les dades: "+ex);
        }
        return deCryptedData;
    }

    /**
     * Creates a 2048-bit RSA key pair, or returns null after printing a message if the generator
     * cannot be obtained.
     */
    public static KeyPair generarClausAsimetriques() {
        KeyPair keys=null;
    try {
        KeyPairGenerator keyGen=KeyPairGenerator.getInstance("RSA");
        // With a 2048-bit modulus and the PKCS1 padding used below, one encryption holds at most
        // 256 - 11 = 245 bytes and produces 256.
        keyGen.initialize(2048);
        keys=keyGen.genKeyPair();

        } catch (Exception e) {
           System.out.println("Generador no disponible.");
           }
        return keys;
    }

     /**
      * Creates a 128-bit AES key, so getEncoded gives 16 bytes, well within the RSA limit for
      * wrapping. It returns null if AES is unavailable.
      */
     public static SecretKey generarClauSimetrica() {
        SecretKey sKey=null;
        try {
            KeyGenerator kgen = KeyGenerator.getInstance("AES");
            kgen.init(128);
            sKey = kgen.generateKey();
        } catch (NoSuchAlgorithmException e) {
            System.out.println("Generador de clau simètrica no disponible.");
        }
    return sKey;
    }


    /**
     * RSA-encrypts data with a public key, used to wrap a symmetric key for transport. Input over
     * 245 bytes with a 2048-bit key fails, which is logged and gives null.
     */
    public static byte[] encriptacioAsimetrica(byte[] data, PublicKey pub) {
        byte[] encryptedData=null;
        try {
            Cipher cipher=Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE,pub);
            encryptedData=cipher.doFinal(data);
        }catch (Exception ex) {
            System.err.println("Error xifrant asimètricament: "+ex);
        }
        return encryptedData;
    }

    /**
     * Unwraps data made by encriptacioAsimetrica using the matching private key; a mismatched key
     * or corrupt input is logged and yields null.
     */
    public static byte[] desencriptacioAsimetrica(byte[] encryptedData,PrivateKey priv) {
        byte[] data=null;
        try {
            Cipher cipher=Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE,priv);
            data=cipher.doFinal(encryptedData);
        }catch (Exception ex) {
           System.err.println("Error desxifrant asimètricament: "+ex);
        }
        return data;
    }

    
	/**
	 * Runs only the JSON date and time round-trip test.
	 */
	public static void main(String[] args) throws IOException {
		Utilitats utilitats = new Utilitats();
		utilitats.proves_gson_dates_time();
	}
	
	/**
	 * Prints hash codes of two equal strings and of two rule keys built with the same user name
	 * and rule number, to compare whether equal field values give equal hashes.
	 */
	private void proves_hashcode() {
		String josep = "pere";
		String josep2 = "pere";
		System.out.println(josep.hashCode()+","+josep2.hashCode());
		ReglaHorariaClauPrimaria cpa = new ReglaHorariaClauPrimaria();
		cpa.setNomUsuari("pere");
		cpa.setNumRegla(1);
		ReglaHorariaClauPrimaria cpb = new ReglaHorariaClauPrimaria();
		cpb.setNomUsuari("pere");
		cpb.setNumRegla(1);
		System.out.println(cpa.hashCode()+","+cpb.hashCode());
		System.out.println(cpa.getNumRegla()+","+cpb.getNumRegla());
	}

	/**
	 * Builds a Login holding one user, one rule, one weekday and one time slot, serializes it to
	 * JSON with the date pattern, and parses it back to check how Date and Time values survive.
	 */
	private void proves_gson_dates_time() throws UnsupportedEncodingException, IOException {
		Login login = new Login();
		login.setEmissio();
		Usuari usuari = new Usuari();
		usuari.setNomUsuari("Pere");
		usuari.setEsTerrat(true);
		Terrat terrat = new Terrat();
		terrat.setNom("TerratDeProva1");
		usuari.setTerrat(terrat);
		usuari.setReglesHoraries(new ArrayList<ReglesHoraries>());
		ReglaHorariaClauPrimaria rhcp = new ReglaHorariaClauPrimaria();
		rhcp.setNomUsuari("Pere");
		rhcp.setNumRegla(1);
		ReglesHoraries rh = new ReglesHoraries();
		Date avui = new Date(System.currentTimeMillis());
		rh.setDataInici(avui);
		rh.setDataFi(avui);
		rh.setId(rhcp);
		rh.setDiesSetmana(new ArrayList<DiaSetmana>());
		DiaSetmana ds = new DiaSetmana();
		DiaSetmanaClauPrimaria dscp = new DiaSetmanaClauPrimaria();
		dscp.setClauReglaHoraria(rhcp);
		dscp.setDia(new StringBuilder("Dilluns"));
		ds.setId(dscp);
		ds.setSeleccionat(new BooleanObservable());
		ds.setFrangesHoraries(new ArrayList<FranjaHoraria>());
		FranjaHoraria fh = new FranjaHoraria();
		fh.setHoraInici(new Time(System.currentTimeMillis()));
		fh.setHoraFi(new Time(System.currentTimeMillis()));
		ds.getFrangesHoraries().add(fh);
		rh.getDiesSetmana().add(ds);
		usuari.getReglesHoraries().add(rh);
		login.setUsuari(usuari);
		// The decoder built below matches the one in base64GsonObjecte, including the Time
		// adapter, so this test exercises the same date and time parsing as the protocol.
		Gson gson = new GsonBuilder().serializeNulls()
				.setDateFormat("yyyyMMddHHmmss").create();
		ByteArrayOutputStream baos=new ByteArrayOutputStream();
		OutputStreamWriter osw=new OutputStreamWriter(baos,"UTF-8");
		gson.toJson(login, osw);
		osw.flush();
		String serialitzat=new String(baos.toByteArray(),"UTF-8");
		System.out.println(serialitzat); 
		//decodificar
		Gson gsond = new GsonBuilder().serializeNulls()
				.setDateFormat("yyyyMMddHHmmss")
				.registerTypeAdapter(Time.class,new TimeDeserialitzadorGson())
				.create(); 
		JsonReader jsr = new JsonReader(new InputStreamReader(new ByteArrayInputStream(serialitzat.getBytes()),"UTF-8"));
		Login login2 = gsond.fromJson(jsr,Login.class);
		// The chain of get(0) calls works because exactly one rule, day and slot were added above;
		// it prints the start time as read back through the Time adapter.
		System.out.println(login2.getUsuari().getReglesHoraries().get(0).getDiesSetmana().get(0).getFrangesHoraries().get(0).getHoraInici().toString());
		System.out.println(login2.getUsuari().getReglesHoraries().get(0).getDataInici());
	}

	/**
	 * Runs a full objecteGsonBase64 and base64GsonObjecte round trip on a list of rooftops, then
	 * tests key wrapping and AES encryption of a short message.
	 */
	private void proves_conversions() throws IOException, ClassNotFoundException {
		//login
		Utilitats utilitats = new Utilitats();
		Login login;
		login = new Login();
		login.setEmissio();
		Usuari usuari = new Usuari();
		usuari.setNomUsuari("Pere");
		usuari.setEsTerrat(true);
		Terrat terrat = new Terrat();
		terrat.setNom("TerratDeProva1");
		usuari.setTerrat(terrat);
		login.setUsuari(usuari);
		//llista de terrats
		LlistaTerrats lt1 = new LlistaTerrats();
		lt1.getTerrats().add(terrat);
		Comanda comandaEntrant;
		comandaEntrant = lt1;
		System.out.println("----------------------");
		System.out.println("        proves");
		boolean correcte=false;
		String base64="";
		// The round trip uses this role for both encoding and decoding, so the encryption choice
		// on both sides matches by construction.
		Rol rol = new ServidorPreEncriptacio();
		try {
			base64 = utilitats.objecteGsonBase64(comandaEntrant, rol);
			System.out.println("base64: "+base64);
			correcte=true;
		} catch (UnsupportedEncodingException ex) {
			System.out.println("character encoding: "+ex.getMessage());
		}
		if (correcte) {
			System.out.println("-------------Deserialitzar-------------");
			correcte=false;
			Comanda comanda=null;
			try {
				comanda = utilitats.base64GsonObjecte(base64, rol);
				correcte=true;
			} catch (UnsupportedEncodingException ex) {
				System.out.println("character encoding: "+ex.getMessage());
			}
			if (correcte) {
				if (comanda instanceof Login) {
					Login login2;
					login2 = ((Login)comanda);
					System.out.println(login2.getNomComanda());
					System.out.println(login2.getNomUsuari());
					System.out.println(login2.getUsuari().getNomUsuari());
					System.out.println(login2.getUsuari().getTerrat().getNom());
				}
				// lt1 is what was encoded, so this branch is the expected one; get(0) relies on
				// the single terrat added earlier.
				if (comanda instanceof LlistaTerrats) {
					LlistaTerrats lt2;
					lt2 = ((LlistaTerrats)comanda);
					System.out.println(lt2.getNomComanda());
					System.out.println(lt2.getTerrats());
					System.out.println(lt2.getTerrats().get(0).getNom());
				} else {
					System.out.println("No es troba login");
					System.out.println("La comanda és: "+ comanda.getNomComanda());
				}
			}
		}
		System.out.println("\n\n\n\n----------------Proves encriptació-----------------");
		String missatge="Hola què tal";
		System.out.println("Missatge original: "+missatge);
		System.out.println("Montant claus asimètriques.");
		KeyPair claus=Utilitats.generarClausAsimetriques();
		System.out.println("Claus obtingudes");
		System.out.println("Clau simètrica: obtenint");
		SecretKey clauSimetrica=Utilitats.generarClauSimetrica();
		System.out.println("Clau simètrica: obtinguda");
		System.out.println("Embolcallant la clau s");
		// Wraps the 16 encoded AES key bytes with the RSA public key, producing 256 bytes that
		// only the private key can unwrap.
		byte[] embolcall=Utilitats.encriptacioAsimetrica(clauSimetrica.getEncoded(), claus.getPublic());
		System.out.println("Desenvolcallant la clau");
		byte[] novaClauSimetrica=Utilitats.desencriptacioAsimetrica(embolcall, claus.getPrivate());
		// Rebuilds a usable key from the unwrapped raw bytes; the algorithm name must be "AES" for
		// the cipher to accept it.
		SecretKey nClauSimetrica=new SecretKeySpec(novaClauSimetrica,"AES");
		// The comparison checks algorithm name and key bytes, so a match confirms the RSA wrap and
		// unwrap kept the key unchanged.
		if (nClauSimetrica.equals(clauSimetrica)) {
			System.out.println("Les claus simètriques són iguals");
			byte[] mEncript=Utilitats.encripta(missatge.getBytes("UTF-8"), nClauSimetrica);
			System.out.println("Missatge encriptat: "+Arrays.toString(mEncript));
			System.out.println("Missatge sense encriptar: "+Arrays.toString(missatge.getBytes("UTF-8")));
			// Decrypts the encrypted bytes and turns them into a String with the platform default
			// charset for display.
			System.out.println("Missatge desencriptat: "+new String(Utilitats.desencripta(mEncript, nClauSimetrica)));
		} else System.out.println("Les claus simètriques no són iguals");
	}
}
