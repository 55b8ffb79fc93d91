package cat.tactictic.terrats;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import cat.tactictic.servidorTerrats.persistencia.entitats.ContingutInapropiat;
import cat.tactictic.servidorTerrats.persistencia.entitats.Fotografia;
import cat.tactictic.servidorTerrats.persistencia.entitats.Usuari;
import cat.tactictic.servidorTerrats.protocol.Comanda;
import cat.tactictic.servidorTerrats.protocol.comandes.ObteTerrat;
import cat.tactictic.terrats.ajudes.FitxerPropietats;

import java.io.ByteArrayInputStream;
import java.util.Date;
import java.util.LinkedList;

/**
 * Activitat que mostra la informació d'un terrat; les dades completes (imatges i tarifes)
 * s'obtenen del servidor a través del servei.
 */
public class InfoTerrat extends AppCompatActivity {

	/**
	 * connexió amb el servei de terrats
	 */
	private ServiceConnection connexioServeiTerrats;
	/**
	 * missatger del servei, necessari per a enviar-li la comanda
	 */
	Messenger servidorTerrats ;
	/**
	 * missatger propi que rep les respostes del servei
	 */
	protected Messenger missatgerServeiTerrats;
	/**
	 * usuari del terrat rebut del servidor, que es passa a reserves i a comentaris
	 */
	Usuari usuariTerrat;
	/**
	 * indica si s'ha enllaçat el servei i si ja està connectat
	 */
	boolean enllaçat = false;
	boolean serveiEnganxat = false;
	
	/**
	 * fitxer de propietats, d'on s'obté l'usuari de contacte per a l'avís de contingut inapropiat
	 */
	FitxerPropietats fitxerPropietats;
	
	/**
	 * llista de drawables rebuts del servidor que es mostren a l'image switcher
	 */
	LinkedList<Drawable> drawableList = new LinkedList<Drawable>();
	
	/**
	 * comanda ObteTerrat rebuda a l'intent i enviada al servidor
	 */
	ObteTerrat comandaObteTerrat = null;
	
	/**
	 * botó que obre el formulari de contingut inapropiat; deshabilitat fins a rebre el terrat
	 */
	Button btAvisarContingutInapropiat;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info_terrat);
		
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		
		// obtenir el terrat i fer la comanda per al servidor
		Comanda comanda = (Comanda) getIntent().getSerializableExtra("Comanda");
		// Throws if the intent has no "Comanda" extra or it is not an ObteTerrat; the clone is
		// what gets sent and is the source of the title and texts.
		comandaObteTerrat = (ObteTerrat) comanda.clonar();
		// també fitxer de preferencies
		this.fitxerPropietats = new FitxerPropietats(this);
		
		// Introducció de les dades inicials
		EditText adreca = (EditText) findViewById(R.id.adrecaTerrat);
		EditText comentari = (EditText) findViewById(R.id.comentariTerrat);
		setTitle(comandaObteTerrat.getTerrat().getTerrat().getNom());
		adreca.setText(comandaObteTerrat.getTerrat().getTerrat().getAdreca());
		comentari.setText(comandaObteTerrat.getTerrat().getTerrat().getComentari());

		// enviar al servidor (a través de un servei) la comanda
		enllacarServei();
		
		/** A PARTIR D'AQUI ENS HI POSEM X LES IMATGES */
		
		final ImageSwitcher imageSwitcher = (ImageSwitcher) findViewById(R.id.imatgesTerrat);
		 
		imageSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
			public View makeView() {
				ImageView myView = new ImageView(getApplicationContext());
				myView.setAdjustViewBounds(true);
				return myView;
			}
		});
		// imatge per defecte fins que arribin les del servidor
		imageSwitcher.setImageDrawable(getResources().getDrawable(R.drawable.terrats_imatge));
		
		// cada clic mostra la següent imatge de la llista
		imageSwitcher.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if (drawableList.size()>0) {
					// The list works as a ring: the head image is shown and moved to the tail, so
					// clicks cycle through all images in order.
					Drawable d = drawableList.poll();
					drawableList.add(d);
					
					imageSwitcher.setImageDrawable(d);
				}
			}
		});
		
		Button reservar = (Button) findViewById(R.id.reservar);
		// The buttons stay disabled until the terrace arrives from the server, because they pass
		// usuariTerrat, which is null before then.
		reservar.setEnabled(false);
		reservar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent saltarAReserves = new Intent(InfoTerrat.this,Reserves.class);
				saltarAReserves.putExtra("Usuari", usuariTerrat);
				startActivityForResult(saltarAReserves, 77);
			}
		});
		
		Button comentaris = (Button) findViewById(R.id.comentaris);
		comentaris.setEnabled(false);
		comentaris.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View view) {
				Intent saltarAComentaris = new Intent(InfoTerrat.this,Comentaris.class);
				saltarAComentaris.putExtra("Usuari", usuariTerrat);
				startActivity(saltarAComentaris);
			}
		});
		
		btAvisarContingutInapropiat = (Button) findViewById(R.id.btAvisContingutInapropiat);
		btAvisarContingutInapropiat.setEnabled(false);
		btAvisarContingutInapropiat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// generar l'objecte a enviar
				ContingutInapropiat contingutInapropiat = new ContingutInapropiat();
				contingutInapropiat.setData(new Date(System.currentTimeMillis()));
				contingutInapropiat.setSeccio("Descripció terrat");
				contingutInapropiat.setTerrat(comandaObteTerrat.getTerrat().getTerrat().getNom());
				
				// l'usuari de contacte s'obté del fitxer de propietats
				contingutInapropiat.setContacteClient(fitxerPropietats.getPropietat("usuari"));
				
				// obrir el formulari de contingut inapropiat
				Intent saltarAAvisContingutInapropiat = new Intent(InfoTerrat.this, FormulariContingutInapropiat.class);
				saltarAAvisContingutInapropiat.putExtra("ContingutInapropiat", contingutInapropiat);
				
				
				startActivity(saltarAAvisContingutInapropiat);

			}
		});
	}

	/**
	 * mètode que enllaça el servei; si ja està connectat, envia directament la comanda
	 */
	protected void enllacarServei() {
		// When the service is already bound and connected, for instance when coming back from
		// reservations, the request is resent without binding again.
		if (enllaçat&&serveiEnganxat) {
			System.out.println("OnActivityResult entra perquè està enganxat");
			
			showProgress(true);
			enviaObteTerrat();
			
		} else {
			connexioServeiTerrats = new ServiceConnection() {
				@Override
				public void onServiceConnected(ComponentName componentName, IBinder binder) {
					// Replies come back through missatgerServeiTerrats, which must exist before
					// enviaObteTerrat sets it as replyTo.
					servidorTerrats = new Messenger(binder);
					missatgerServeiTerrats = new Messenger(new EscoltaServeiTerrats());			
					serveiEnganxat = true;
					
					showProgress(true);
					enviaObteTerrat();
					
				}

				@Override
				public void onServiceDisconnected(ComponentName componentName) {
					serveiEnganxat = false;
					
				}
			};
			Intent intent = new Intent(this,ConnexioTerratsServei.class);
			// enllaçat holds whether binding was accepted; serveiEnganxat only turns true once
			// onServiceConnected runs.
			enllaçat = bindService(intent, connexioServeiTerrats, Context.BIND_AUTO_CREATE);	
		}
	}

	/**
	 * mètode que envia un ObteTerrat al servidor per obtenir la informació del terrat
	 */
	protected void enviaObteTerrat() {
		Bundle b = new Bundle();
		b.putSerializable("Comanda", comandaObteTerrat);

		Message msg = new Message();
		msg.replyTo = missatgerServeiTerrats;
		msg.setData(b);
		// what = 1 is the code the handler below accepts as the ObteTerrat reply; other codes go
		// to the default handler.
		msg.what = ConnexioTerratsServei.ENVIAR_COMANDA;
		
		try {
			servidorTerrats.send(msg);
		} catch (RemoteException e) {
			enviaUnToast("Error enviant al servei");
		}
	}
	
	private void showProgress(final boolean show) {
		final ProgressBar progress = (ProgressBar) findViewById(R.id.progress_terrat);

		if (show) {
			progress.setVisibility(View.VISIBLE);
		} else {
			progress.setVisibility(View.GONE);
		}
	}
	
	/**
	 * metode que mostra per pantalla un avís curt
	 */
	private void enviaUnToast(String missatge) {
		Toast.makeText(this,missatge, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * en tornar de reserves amb el codi 77 es torna a demanar el terrat al servidor
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Refetches only when Reserves finishes with result code 77, so data such as availability
		// is reloaded after a booking.
		if (requestCode == 77 && resultCode == 77) {
			enllacarServei();
		}
	}

	/**
	 * desenllaça el servei en sortir de la pantalla
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// connexioServeiTerrats is set on every enllacarServei call before binding, so it is
		// present here after onCreate has run.
		unbindService(connexioServeiTerrats);
	}

	/**
	 * Classe gestionadora dels missatges rebuts des del servei
	 */
	class EscoltaServeiTerrats extends Handler {
		public void handleMessage (Message msg) {
			
			if (msg.what!=ConnexioTerratsServei.ENVIAR_COMANDA) {
				super.handleMessage(msg);
			} else {
				System.out.println("InfoTerrat: ha rebut missatge");
				showProgress(false);
				Comanda comanda = (Comanda) msg.getData().getSerializable("Comanda");
				// només s'espera una comanda del tipus ObteTerrat
				if (comanda instanceof ObteTerrat) {
					ObteTerrat ot = (ObteTerrat)comanda;
					if (comanda.isResultat()) {
						// Each reply refills drawableList, so a later refetch replaces the photos
						// instead of adding them again.
						usuariTerrat = ot.getTerrat().clonar();
						
						ImageSwitcher imatges = (ImageSwitcher) findViewById(R.id.imatgesTerrat);
						drawableList.clear();
						int i = 0;
						for (Fotografia foto : ot.getTerrat().getFotografies()) {
							i++;
							// convertim les dades de la fotografia en un drawable
							ByteArrayInputStream bis = new ByteArrayInputStream(foto.getDades());
							// Each photo is named with its position, e.g. the second photo
							// "vista.jpg" becomes "vista.jpg-2".
							Drawable d = Drawable.createFromStream(bis, foto.getNom()+"-"+i);
							drawableList.add(d);
						
						}
						// mostrem la primera imatge i la passem al final de la llista
						if (drawableList.size()>0) {
							Drawable d = drawableList.poll();
							drawableList.add(d);
							
							imatges.setImageDrawable(d);
						}
						
						EditText tarifes = (EditText) findViewById(R.id.infoTarifa);
						// Shown as maximum capacity / maximum time / price, e.g. "20 / 3 / 15.0€".
						tarifes.setText(String.valueOf(usuariTerrat.getAforamentMax())+" / "+String.valueOf(usuariTerrat.getTempsMax())+" / "+String.valueOf(usuariTerrat.getPreu())+"€");
						
						// els botons s'habiliten amb un segon de retard
						Runnable habilitarButonsRetardat = new Runnable() {
							
							public void run() {
								
								Button reservar = (Button) findViewById(R.id.reservar);
								reservar.setEnabled(true);
								Button comentaris = (Button) findViewById(R.id.comentaris);
								comentaris.setEnabled(true);
								
								btAvisarContingutInapropiat.setEnabled(true);
							}
						};
						Handler backgroundHandler = new Handler();
						// The Handler is built on the thread handling this message, so the
						// runnable runs there one second later.
						backgroundHandler.postDelayed(habilitarButonsRetardat, 1000);
						
					} else {
						enviaUnToast("InfoTerrat: "+comanda.getExcepcio().getMessage());
						System.out.println(comanda.getExcepcio().getCause());
						
						System.out.println("InfoTerrat, nom usuari: " + ot.getTerrat().getNomUsuari());
					}
				} else {
					enviaUnToast("S'esperava la comanda ObteTerrat");
				}
			}
		}

	}
	
}
