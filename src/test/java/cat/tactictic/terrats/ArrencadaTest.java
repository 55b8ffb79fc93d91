/*
 * Checks that the app starts under Robolectric. The launch intent from the package manager must
 * name MainActivity, and the activity is built from that intent and fully set up. The main looper
 * is drained so posted work runs, and then the toolbar, the four menu icons and the map fragment
 * are checked.
 */
package cat.tactictic.terrats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.maps.SupportMapFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * L'aplicació arrenca: el manifest fa de MainActivity la pantalla d'inici i, llançada per
 * Robolectric, té la barra d'eines com a barra d'accions, les icones del menú i el mapa.
 */
@RunWith(RobolectricTestRunner.class)
public class ArrencadaTest {

    @Test
    public void mainActivityArrencaAmbBarraMenuIMapa() {
        Context app = RuntimeEnvironment.getApplication();
        Intent inici = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), inici.getComponent().getClassName());
        MainActivity activitat = Robolectric.buildActivity(MainActivity.class, inici).setup().get();
        // Runs pending main-thread tasks, such as fragment transactions, before the views are
        // inspected.
        shadowOf(Looper.getMainLooper()).idle();

        Toolbar barra = activitat.findViewById(R.id.toolbar);
        // A matching title shows the toolbar is acting as the action bar.
        assertEquals(activitat.getTitle(), barra.getTitle());
        Menu menu = barra.getMenu();
        int[] ids = {R.id.icona_connectar, R.id.icona_lupa, R.id.icona_autenticar, R.id.icona_sortir};
        MenuItem[] icones = {activitat.iconaConnectat, activitat.iconaLupa, activitat.iconaAutenticat, activitat.iconaSortir};
        for (int i = 0; i < ids.length; i++) {
            // assertSame requires each activity field to hold the exact MenuItem found for the id
            // at the same index.
            assertSame(menu.findItem(ids[i]), icones[i]);
            assertNotNull(icones[i].getIcon());
        }
        assertTrue(activitat.getSupportFragmentManager().findFragmentById(R.id.mapa) instanceof SupportMapFragment);
    }
}
