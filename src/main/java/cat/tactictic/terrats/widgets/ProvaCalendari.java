/*
 * Test screen with a Calendari and a ReglesHoraries widget. Long-pressing a day builds two sample
 * rule sets, each with fixed start and end days, one weekday and two time slots. It passes each
 * set to the rules widget in turn, then sets the rules widget's reference date to the pressed day.
 * The menu's exit item ends the process.
 */
package cat.tactictic.terrats.widgets;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import cat.tactictic.servidorTerrats.persistencia.entitats.DiaSetmana;
import cat.tactictic.servidorTerrats.persistencia.entitats.FranjaHoraria;
import cat.tactictic.terrats.R;

import java.sql.Time;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class ProvaCalendari extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prova_calendari);
        // Each cast assumes the layout declares these ids with these widget types.
        final Calendari calendari = (Calendari) findViewById(R.id.nouwidget);
        final ReglesHoraries regles = (ReglesHoraries) findViewById(R.id.nouwidgetregles);

        calendari.setOnLongClickDia(new CalendariListener() {
            @Override
            public void execute(GregorianCalendar cal) {
                regles.setVisibility(View.VISIBLE);
                // Fully qualified because the widget class ReglesHoraries in this package has the
                // same simple name as the entity.
                cat.tactictic.servidorTerrats.persistencia.entitats.ReglesHoraries rh = new cat.tactictic.servidorTerrats.persistencia.entitats.ReglesHoraries();
                // getInstance keeps the current time of day; only the day, month and year are set
                // here.
                GregorianCalendar calAux = (GregorianCalendar) GregorianCalendar.getInstance();
                calAux.set(Calendar.DATE,1);
                calAux.set(Calendar.MONTH,Calendar.OCTOBER);
                calAux.set(Calendar.YEAR,2017);
                rh.setDataInici(calAux.getTime());
                // Only the day changes, so the end stays in the same month and year: day 1 to day
                // 29.
                calAux.set(Calendar.DATE,29);
                rh.setDataFi(calAux.getTime());
                DiaSetmana dsDimecres = new DiaSetmana();
                dsDimecres.getId().setDia(new StringBuilder("Dimecres"));
                dsDimecres.setFrangesHoraries(new ArrayList<FranjaHoraria>());
                // gcal keeps today's date and the current seconds; only the hour and minute are
                // set, giving slots of 11:15 to 12:50 and 15:30 to 18:45.
                GregorianCalendar gcal = (GregorianCalendar) GregorianCalendar.getInstance();
                // No key is set on the slots built here.
                FranjaHoraria fh = new FranjaHoraria();
                gcal.set(GregorianCalendar.HOUR_OF_DAY,11);
                gcal.set(GregorianCalendar.MINUTE,15);
                fh.setHoraInici(new Time(gcal.getTime().getTime()));
                gcal.set(GregorianCalendar.HOUR_OF_DAY,12);
                gcal.set(GregorianCalendar.MINUTE,50);
                fh.setHoraFi(new Time(gcal.getTime().getTime()));
                dsDimecres.getFrangesHoraries().add(fh);
                /////// segona franja horaria ///////////////
                fh = new FranjaHoraria();
                gcal.set(GregorianCalendar.HOUR_OF_DAY,15);
                gcal.set(GregorianCalendar.MINUTE,30);
                fh.setHoraInici(new Time(gcal.getTime().getTime()));
                gcal.set(GregorianCalendar.HOUR_OF_DAY,18);
                gcal.set(GregorianCalendar.MINUTE,45);
                fh.setHoraFi(new Time(gcal.getTime().getTime()));
                dsDimecres.getFrangesHoraries().add(fh);


                rh.setDiesSetmana(new ArrayList<DiaSetmana>());
                rh.getDiesSetmana().add(dsDimecres);
                // Each rule set goes to the widget in its own call; the second set below is passed
                // the same way.
                regles.setReglesHoraries(rh);

                ////////////////////  nova Regla /////////////////////
                rh = new cat.tactictic.servidorTerrats.persistencia.entitats.ReglesHoraries();
                calAux = (GregorianCalendar) GregorianCalendar.getInstance();
                // This rule spans two months: it starts on day 30 and ends on day 15 of the next
                // month, since both the day and the month are changed for the end.
                calAux.set(Calendar.DATE,30);
                calAux.set(Calendar.MONTH,Calendar.OCTOBER);
                calAux.set(Calendar.YEAR,2017);
                rh.setDataInici(calAux.getTime());
                calAux.set(Calendar.DATE,15);
                calAux.set(Calendar.MONTH,Calendar.NOVEMBER);
                rh.setDataFi(calAux.getTime());
                DiaSetmana dsDiumenge = new DiaSetmana();
                dsDiumenge.getId().setDia(new StringBuilder("Diumenge"));
                dsDiumenge.setFrangesHoraries(new ArrayList<FranjaHoraria>());
                GregorianCalendar gcalDiumenge = (GregorianCalendar) GregorianCalendar.getInstance();
                FranjaHoraria fhDiumenge1 = new FranjaHoraria();
                // The Sunday slots work the same way: 08:10 to 09:45, then 11:30 to 12:20 from the
                // same calendar.
                gcalDiumenge.set(GregorianCalendar.HOUR_OF_DAY,8);
                gcalDiumenge.set(GregorianCalendar.MINUTE,10);
                fhDiumenge1.setHoraInici(new Time(gcalDiumenge.getTime().getTime()));
                gcalDiumenge.set(GregorianCalendar.HOUR_OF_DAY,9);
                gcalDiumenge.set(GregorianCalendar.MINUTE,45);
                fhDiumenge1.setHoraFi(new Time(gcalDiumenge.getTime().getTime()));
                dsDiumenge.getFrangesHoraries().add(fhDiumenge1);
                ///////////// segona franjaHoraria del diumenge de la segona regla /////////////
                FranjaHoraria fhDiumenge2 = new FranjaHoraria();
                gcalDiumenge.set(GregorianCalendar.HOUR_OF_DAY,11);
                gcalDiumenge.set(GregorianCalendar.MINUTE,30);
                fhDiumenge2.setHoraInici(new Time(gcalDiumenge.getTime().getTime()));
                gcalDiumenge.set(GregorianCalendar.HOUR_OF_DAY,12);
                gcalDiumenge.set(GregorianCalendar.MINUTE,20);
                fhDiumenge2.setHoraFi(new Time(gcalDiumenge.getTime().getTime()));
                dsDiumenge.getFrangesHoraries().add(fhDiumenge2);

                rh.setDiesSetmana(new ArrayList<DiaSetmana>());
                rh.getDiesSetmana().add(dsDiumenge);

                regles.setReglesHoraries(rh);

               // cal is the day the Calendari reported as long-pressed; it is set after both rule
               // sets have been passed in.
               regles.setDataReferencia(cal.getTime());
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_prova, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.menu_sortir) {
            // Ends the whole process, not only this activity, so the return below is never
            // reached.
            System.exit(0);
            return true;
        }

        // Any other item gets the default handling.
        return super.onOptionsItemSelected(item);
    }
}
