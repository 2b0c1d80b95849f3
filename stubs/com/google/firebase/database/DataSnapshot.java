/*
 * Replacement in stubs/ for the Firebase Realtime Database: the value at a path when it was read,
 * with its children and, for getValue(SomeClass.class), the public fields of a new instance set
 * from the children of the same names.
 */
package com.google.firebase.database;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final String key;
    private final Object valor;

    DataSnapshot(String key, Object valor) {
        this.key = key;
        this.valor = valor;
    }

    static Object leer(Object nodo, List<String> ruta) {
        for (String s : ruta) {
            if (!(nodo instanceof Map)) {
                return null;
            }
            nodo = ((Map<?, ?>) nodo).get(s);
        }
        return nodo;
    }

    public DataSnapshot child(String path) {
        List<String> ruta = DatabaseReference.segmentos(path);
        return new DataSnapshot(ruta.get(ruta.size() - 1), leer(valor, ruta));
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> hijos = new ArrayList<>();
        if (valor instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) valor).entrySet()) {
                hijos.add(new DataSnapshot((String) e.getKey(), e.getValue()));
            }
        }
        return hijos;
    }

    public long getChildrenCount() {
        return valor instanceof Map ? ((Map<?, ?>) valor).size() : 0;
    }

    public String getKey() {
        return key;
    }

    public <T> T getValue(Class<T> tipo) {
        if (valor == null || tipo.isInstance(valor)) {
            return tipo.cast(valor);
        }
        if (!(valor instanceof Map)) {
            throw new DatabaseException("Failed to convert value of type "
                    + valor.getClass().getName() + " to " + tipo.getName());
        }
        try {
            T objeto = tipo.getDeclaredConstructor().newInstance();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) valor).entrySet()) {
                try {
                    Field f = tipo.getField((String) e.getKey());
                    f.set(objeto, e.getValue());
                } catch (NoSuchFieldException ignorado) {
                    // Children with no matching field are left out, as the real mapper does.
                }
            }
            return objeto;
        } catch (ReflectiveOperationException | IllegalArgumentException e) {
            throw new DatabaseException("Failed to convert to " + tipo.getName() + ": " + e);
        }
    }
}
