/*
 * Replacement in stubs/ for the Firebase Realtime Database: a path in the process's one tree.
 * Writes apply at once and give a Task that is already complete, so its listeners run on the main
 * thread; single reads answer on the main thread with a copy of the value at the path.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class DatabaseReference {
    private static long ultimaClave = 0;

    private final FirebaseDatabase db;
    private final List<String> ruta;

    DatabaseReference(FirebaseDatabase db, List<String> ruta) {
        this.db = db;
        this.ruta = ruta;
    }

    static List<String> segmentos(String path) {
        List<String> lista = new ArrayList<>();
        for (String s : path.split("/")) {
            if (!s.isEmpty()) {
                lista.add(s);
            }
        }
        return lista;
    }

    public DatabaseReference child(String path) {
        List<String> hija = new ArrayList<>(ruta);
        hija.addAll(segmentos(path));
        return new DatabaseReference(db, hija);
    }

    public String getKey() {
        return ruta.isEmpty() ? null : ruta.get(ruta.size() - 1);
    }

    /** A new child with a unique key; keys pushed later sort after earlier ones. */
    public DatabaseReference push() {
        long clave;
        synchronized (DatabaseReference.class) {
            ultimaClave = Math.max(System.currentTimeMillis() * 1000, ultimaClave + 1);
            clave = ultimaClave;
        }
        return child(String.format(Locale.US, "-%019d", clave));
    }

    public Task<Void> setValue(Object value) {
        escribir(ruta, convertir(value));
        return Tasks.forResult(null);
    }

    public Task<Void> updateChildren(Map<String, Object> update) {
        for (Map.Entry<String, Object> e : update.entrySet()) {
            escribir(child(e.getKey()).ruta, convertir(e.getValue()));
        }
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        escribir(ruta, null);
        return Tasks.forResult(null);
    }

    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Object valor;
                synchronized (db) {
                    valor = copia(DataSnapshot.leer(db.raiz, ruta));
                }
                listener.onDataChange(new DataSnapshot(getKey(), valor));
            }
        });
    }

    /** Sets (or, for null, removes) the value at a path; emptied parents go, as in the real tree. */
    @SuppressWarnings("unchecked")
    private void escribir(List<String> destino, Object valor) {
        synchronized (db) {
            List<TreeMap<String, Object>> padres = new ArrayList<>();
            TreeMap<String, Object> nodo = db.raiz;
            for (String s : destino.subList(0, destino.size() - 1)) {
                padres.add(nodo);
                Object hijo = nodo.get(s);
                if (!(hijo instanceof TreeMap)) {
                    if (valor == null) {
                        return;
                    }
                    hijo = new TreeMap<String, Object>();
                    nodo.put(s, hijo);
                }
                nodo = (TreeMap<String, Object>) hijo;
            }
            String clave = destino.get(destino.size() - 1);
            if (valor != null) {
                nodo.put(clave, valor);
                return;
            }
            nodo.remove(clave);
            for (int i = padres.size() - 1; i >= 0 && nodo.isEmpty(); i--) {
                padres.get(i).remove(destino.get(i));
                nodo = padres.get(i);
            }
        }
    }

    /** Plain values stay; an object becomes a tree of its public fields; nulls are left out. */
    private static Object convertir(Object valor) {
        if (valor == null || valor instanceof String || valor instanceof Number || valor instanceof Boolean) {
            return valor;
        }
        TreeMap<String, Object> arbol = new TreeMap<>();
        try {
            for (Field f : valor.getClass().getFields()) {
                Object campo = Modifier.isStatic(f.getModifiers()) ? null : convertir(f.get(valor));
                if (campo != null) {
                    arbol.put(f.getName(), campo);
                }
            }
        } catch (IllegalAccessException e) {
            throw new DatabaseException(e.getMessage());
        }
        return arbol.isEmpty() ? null : arbol;
    }

    private static Object copia(Object valor) {
        if (!(valor instanceof Map)) {
            return valor;
        }
        TreeMap<String, Object> arbol = new TreeMap<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) valor).entrySet()) {
            arbol.put((String) e.getKey(), copia(e.getValue()));
        }
        return arbol;
    }
}
