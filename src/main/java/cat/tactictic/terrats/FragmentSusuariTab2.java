/*
 * Shows the photos held by a FragmentDadesTab2 in one ImageView and lets the user cycle through
 * them, delete them and add new ones from the camera. A visibility flag and the data holder are
 * set first, and onCreateView then applies the flag; only when it is true does it load the first
 * photo and attach the listeners. The fields num_imatges and imatge_actual cache the list size and
 * the shown index, and every handler that changes the list recomputes them. Camera results come
 * back through onActivityResult, which scales and compresses the bitmap and appends it to the
 * shared list.
 */
package cat.tactictic.terrats;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import cat.tactictic.servidorTerrats.persistencia.entitats.Fotografia;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class FragmentSusuariTab2 extends Fragment {

    /**
     * Holds the requested visibility until the view exists; onCreateView reads it to decide
     * whether to build the content.
     */
    private boolean visibilitat = false;
    private View contenidorVistaFragment;
    /**
     * Cached size of the photo list and the index of the photo shown; both must be refreshed after
     * every add or remove.
     */
    private int num_imatges = 0;
    private int imatge_actual = 0;
    private FragmentDadesTab2 dades;
    /**
     * Becomes true only when onCreateView built visible content; the setter lets a caller reset
     * it.
     */
    private boolean estaCreat = false;

    public FragmentSusuariTab2() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_susuari_tab2, container, false);
        contenidorVistaFragment = view;

        // Applies any visibility requested before the view was inflated.
        setVisibility(visibilitat);

        // Content and listeners are built only in the visible case, so dades must already be set
        // by then or setVista() fails on it.
        if (visibilitat) {
            setVista();
            setListeners();

            estaCreat = true;
        }
        return view;
    }

    /**
     * Permet esconder o mostrar els elements del layout.
     * @param visible En cas de ser cert es mostra, en cas de ser fals es esconde.
     */
    public void setVisibility(boolean visible) {
        // Before inflation the value is only remembered. After inflation the container is toggled
        // at once, and visibilitat is left unchanged.
        if (contenidorVistaFragment == null) {
            visibilitat = visible;
        } else {
            LinearLayout linearLayoutImatges = (LinearLayout) contenidorVistaFragment.findViewById(R.id.fragmentTab2);
            if (visible) {
                linearLayoutImatges.setVisibility(View.VISIBLE);
            } else {
                // GONE also frees the space the container took in the layout.
                linearLayoutImatges.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Must run before onCreateView when visibility is true, since setVista() reads dades there.
     */
    public void setVista(FragmentDadesTab2 dades) {
        this.dades = dades;
    }

    private void setVista() {
        ImageView imatges = (ImageView) contenidorVistaFragment.findViewById(R.id.imatges);
        imatges.setEnabled(true);
        // An empty list falls through to the default drawable.
        num_imatges = dades.getFotografies().size();
        if (num_imatges > 0) {
            imatge_actual = 0;
            // Photos are kept as encoded bytes and decoded each time one is shown.
            imatges.setImageDrawable(BitmapDrawable.createFromStream(new ByteArrayInputStream(dades.getFotografies().get(imatge_actual).getDades()), dades.getFotografies().get(imatge_actual).getNom()));
        } else {
            imatges.setImageDrawable(getResources().getDrawable(R.drawable.terrats_imatge));
        }
    }

    public FragmentDadesTab2 getVista() {
        return dades;
    }

    private void setListeners() {
        final ImageView imatges = (ImageView) contenidorVistaFragment.findViewById(R.id.imatges);
        imatges.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Advances and wraps: with 3 photos, index 2 goes back to 0. With no photos, 0 <
                // -1 is false, so the index is set to 0 and nothing is redrawn.
                if (imatge_actual < num_imatges - 1) {
                    imatge_actual += 1;
                } else {
                    imatge_actual = 0;
                }
                if (num_imatges > 0) {
                    imatges.setImageDrawable(BitmapDrawable.createFromStream(new ByteArrayInputStream(dades.getFotografies().get(imatge_actual).getDades()), dades.getFotografies().get(imatge_actual).getNom()));
                }
            }
        });
        imatges.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Deletes the shown photo. With 3 photos at index 2, the size drops to 2 and the
                // index is clamped to 1. Removing the last photo leaves the index at -1 and shows
                // the default image.
                if (num_imatges > 0) {
                    // S'elimina la fotografia de l'array
                    dades.getFotografies().remove(imatge_actual);
                    // Es recalcula el numero de fotos
                    num_imatges = dades.getFotografies().size();
                    // Si la foto actual queda fora de l'array es modifica
                    if (imatge_actual >= num_imatges) {
                        imatge_actual = num_imatges - 1;
                    }
                    // Si queden fotos es mostra l'actual, si no la imatge per defecte
                    if (num_imatges > 0) {
                        imatges.setImageDrawable(BitmapDrawable.createFromStream(new ByteArrayInputStream(dades.getFotografies().get(imatge_actual).getDades()), dades.getFotografies().get(imatge_actual).getNom()));
                    } else {
                        imatges.setImageDrawable(getResources().getDrawable(R.drawable.terrats_imatge));
                    }
                }
                // Returning true consumes the long press, so the click handler does not also
                // advance.
                return true;
            }
        });
        Button afegirImatge = (Button) contenidorVistaFragment.findViewById(R.id.afegir_imatge);
        // Addicio d'imatge
        afegirImatge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Runtime permissions exist from API 23, which is above LOLLIPOP_MR1.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        // This branch only asks for the permission; the user must press the button
                        // again once it is granted.
                        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, 7777);
                    } else {
                        // Iniciam la camara del dispositiu
                        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // Null means no app can handle the capture intent, and then the press does
                        // nothing.
                        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                            // Started from the fragment, so the result comes back to this
                            // fragment's onActivityResult.
                            startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
                        }
                    }
                } else {
                    // Iniciam la camara del dispositiu
                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                        startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
                    }
                }
            }
        });
    }

    private void afegirFotografia(Bitmap imageBitmap) {
        // A null bitmap adds nothing and only shows a toast.
        if (imageBitmap != null) {
            // Manipulacio i escalat de imatge
            int imageX = imageBitmap.getWidth();
            int imageY = imageBitmap.getHeight();

            Bitmap imageResized = null;
            // Guards the division by width. A 1600×1200 capture becomes 800 × (800·1200/1600) =
            // 800×600.
            if(imageX != 0){
                // S'escala a 800 px d'ample mantenint la proporcio
                Float imageYCalculat = new Float(800)*new Float(imageY)/new Float(imageX);
                imageX = 800;
                imageY = imageYCalculat.intValue();
                imageResized = Bitmap.createScaledBitmap(imageBitmap, imageX, imageY, true);
                imageBitmap.recycle();
            }

            ImageView imatges = (ImageView) contenidorVistaFragment.findViewById(R.id.imatges);

            // Es comprimeix la imatge en JPEG
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // JPEG quality 50 on the 0–100 scale, which trades detail for a smaller byte array.
            imageResized.compress(Bitmap.CompressFormat.JPEG, 50, bos);
            Fotografia foto = new Fotografia();
            // Every camera photo gets this same fixed name.
            foto.setNom("deCamara");

            // En cas d'afegir imatge canviam el num d'imatges
            byte[] bs = new byte[bos.size()];
            byte[] b = bos.toByteArray();

            foto.setDades(b);

            // The photo is appended to the list owned by dades, so whoever holds dades sees it
            // too.
            dades.getFotografies().add(foto);
            num_imatges = dades.getFotografies().size();
            // Canviam la imatge actual per la ultima afegida
            imatge_actual = num_imatges - 1;
            imatges.setImageDrawable(BitmapDrawable.createFromStream(new ByteArrayInputStream(dades.getFotografies().get(imatge_actual).getDades()), dades.getFotografies().get(imatge_actual).getNom()));

            int alt = imatges.getHeight();
            int ample = imatges.getWidth();
            float ratio = new Float(alt)/new Float(ample);
            int altBitmap = imageBitmap.getHeight();
            int ampleBitmap = imageBitmap.getWidth();
            float ratioBitmap = new Float(altBitmap)/new Float(ampleBitmap);
            imatges.setAdjustViewBounds(true);
            if(ratio < ratioBitmap) {
                imatges.setMaxHeight((int)((100*ratioBitmap)));
                imatges.setMaxWidth(100);
            } else {
                imatges.setMaxHeight(100);
                imatges.setMaxWidth((int)(100/ratioBitmap));
            }
            imatges.setScaleType(ImageView.ScaleType.FIT_CENTER);
        } else {
            enviaUnToast("La imatge està buida");
        }
    }

    /**
     * Compared against requestCode in onActivityResult to pick out camera results.
     */
    static final int REQUEST_IMAGE_CAPTURE = 69;

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_IMAGE_CAPTURE) {
            // Shown for every camera result, including a cancelled capture.
            enviaUnToast("Entra a imatge");
            if (resultCode == Activity.RESULT_OK) {
                Bitmap imageBitmap;
                // Without a content URI the camera returns a small bitmap under the "data" extra;
                // with one, the full image is read through the content resolver.
                if(data.getData() == null){
                    Bundle extras = data.getExtras();
                    imageBitmap = (Bitmap) extras.get("data");
                    afegirFotografia(imageBitmap);
                } else {
                    try {
                        imageBitmap = MediaStore.Images.Media.getBitmap(
                                getActivity().getContentResolver(), data.getData());
                        afegirFotografia(imageBitmap);
                    } catch (IOException e) {
                        // A read failure only shows a toast and leaves the list unchanged.
                        enviaUnToast("No es pot obtenir la fotografia");
                    }
                }

            }
        }
    }

    /**
     * Uses the inflated view's context, so it needs onCreateView to have run.
     */
    private void enviaUnToast(String missatge) {
        Toast toast;
        toast = Toast.makeText(contenidorVistaFragment.getContext(),missatge, Toast.LENGTH_LONG);
        toast.show();
    }

    public boolean isEstaCreat() {
        return estaCreat;
    }

    public void setEstaCreat(boolean estaCreat) {
        this.estaCreat = estaCreat;
    }
}
