package cat.tactictic.mapa;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google's map renderer (it needs Google Play services, which are not here): a real
 * GoogleMap built on a recording delegate. It keeps the markers added (title, snippet, position,
 * tag), the camera moves and the listeners the app sets, and calls those listeners back as the
 * renderer would. BitmapDescriptorFactory and CameraUpdateFactory get their own delegate.
 */
public class MapaEnregistrat {

    public static class Marcador {
        public String titol, text;
        public LatLng posicio;
        public Object etiqueta;
        Object delegat;
    }

    public final List<Marcador> marcadors = new ArrayList<>();
    // Cada moviment de càmera és la crida de CameraUpdateFactory que l'ha fet: nom i arguments
    public final List<List<Object>> moviments = new ArrayList<>();
    protected final Map<String, Object> escoltadors = new HashMap<>();
    public final GoogleMap mapa;

    public MapaEnregistrat() {
        // Les fàbriques tornen la seva crida embolcallada; el mapa la rep a moveCamera
        InvocationHandler fabrica = (p, m, a) -> m.getDeclaringClass() == Object.class ? perDefecte(p, m, a)
                : ObjectWrapper.wrap(llista(m.getName(), a));
        installa(BitmapDescriptorFactory.class, fabrica);
        installa(CameraUpdateFactory.class, fabrica);
        mapa = new GoogleMap((IGoogleMapDelegate) delegat(IGoogleMapDelegate.class, (p, m, a) -> {
            switch (m.getName()) {
                case "addMarker":
                    MarkerOptions o = (MarkerOptions) a[0];
                    Marcador mc = new Marcador();
                    mc.titol = o.getTitle();
                    mc.text = o.getSnippet();
                    mc.posicio = o.getPosition();
                    marcadors.add(mc);
                    return mc.delegat = delegat(m.getReturnType(), (pm, mm, am) -> marcador(mc, pm, mm, am));
                case "moveCamera":
                case "animateCamera":
                    moviments.add(ObjectWrapper.unwrap((IObjectWrapper) a[0]));
                    return null;
                case "clear":
                    marcadors.clear();
                    return null;
            }
            if (m.getName().startsWith("setOn")) escoltadors.put(m.getName(), a[0]);
            return perDefecte(p, m, a);
        }));
    }

    /** Calls back the listener the app set with the delegate's method {@code metode}, with one argument. */
    public void avisa(String metode, Object arg) throws Exception {
        if (arg instanceof Marcador) arg = ((Marcador) arg).delegat;
        for (Method set : IGoogleMapDelegate.class.getMethods())
            if (set.getName().equals(metode))
                for (Method m : set.getParameterTypes()[0].getMethods())
                    if (m.getParameterCount() == 1) m.invoke(escoltadors.get(metode), arg);
    }

    // Els noms del delegat del marcador estan ofuscats: respon segons els tipus. L'única propietat
    // objecte que l'app hi posa és l'etiqueta (setTag/getTag).
    Object marcador(Marcador mc, Object p, Method m, Object[] a) {
        if (m.getDeclaringClass() != Object.class) {
            if (m.getReturnType() == IObjectWrapper.class) return ObjectWrapper.wrap(mc.etiqueta);
            if (m.getReturnType() == LatLng.class) return mc.posicio;
            if (a != null && a.length == 1 && a[0] instanceof IObjectWrapper) mc.etiqueta = ObjectWrapper.unwrap((IObjectWrapper) a[0]);
            if (a != null && a.length == 1 && a[0] instanceof LatLng) mc.posicio = (LatLng) a[0];
        }
        return perDefecte(p, m, a);
    }

    static List<Object> llista(String nom, Object[] a) {
        List<Object> l = new ArrayList<>(a == null ? List.of() : Arrays.asList(a));
        l.add(0, nom);
        return l;
    }

    static Object delegat(Class<?> tipus, InvocationHandler h) {
        return Proxy.newProxyInstance(MapaEnregistrat.class.getClassLoader(), new Class<?>[]{tipus}, h);
    }

    static Object perDefecte(Object p, Method m, Object[] a) {
        Class<?> r = m.getReturnType();
        if (m.getDeclaringClass() == Object.class)
            return m.getName().equals("equals") ? p == a[0] : m.getName().equals("hashCode") ? System.identityHashCode(p) : "MapaEnregistrat";
        if (r == boolean.class) return false;
        if (r == int.class) return 0;
        if (r == float.class) return 0f;
        if (r == double.class) return 0d;
        if (r == long.class) return 0L;
        return r.isInterface() ? delegat(r, MapaEnregistrat::perDefecte) : null;
    }

    // Posa el delegat a l'únic camp estàtic de tipus interfície de la fàbrica (el seu nom està ofuscat)
    static void installa(Class<?> fabrica, InvocationHandler h) {
        try {
            for (Field f : fabrica.getDeclaredFields())
                if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) && f.getType().isInterface()) {
                    f.setAccessible(true);
                    f.set(null, delegat(f.getType(), h));
                }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
