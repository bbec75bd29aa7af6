/*
 * Wraps a field's declared-type adapter so that writing can use the adapter for the value's actual
 * class. Reads always go to the delegate. On a write with a non-null value whose declared type is
 * Object, a type variable or a class, the adapter for the value's class is looked up. The delegate
 * is still kept when that adapter is reflective and the delegate is not.
 */
package com.google.gson.internal.a;

import com.google.gson.TypeAdapter;

import java.io.IOException;

final class TypeAdapterRuntimeTypeWrapper<T> extends TypeAdapter<T> {
    private final com.google.gson.Gson context;
    private final TypeAdapter<T> delegate;
    private final java.lang.reflect.Type type;

    TypeAdapterRuntimeTypeWrapper(com.google.gson.Gson context, TypeAdapter<T> delegate, java.lang.reflect.Type declaredType) {
        this.context = context;
        this.delegate = delegate;
        this.type = declaredType;
    }

    @Override public T read(com.google.gson.stream.JsonReader in) throws IOException {
        return delegate.read(in);
    }

    @Override public void write(com.google.gson.stream.JsonWriter out, T value) throws IOException {
        // A reflective adapter for the runtime type does not replace
        // a non-reflective adapter for the declared type

        TypeAdapter chosen = delegate;
        // For a field declared as Number that holds an Integer, the runtime type is Integer.class.
        // It differs from Number.class, so Integer's adapter is used.
        java.lang.reflect.Type runtimeType = getRuntimeTypeIfMoreSpecific(type, value);
        // When the value's class equals the declared class, the same Class object comes back and
        // the delegate is used unchanged.
        if (runtimeType != type) {
            chosen = context.getAdapter(com.google.gson.reflect.TypeToken.get(runtimeType));
            if ((chosen instanceof ReflectiveTypeAdapterFactory.Adapter)
                    && !(delegate instanceof ReflectiveTypeAdapterFactory.Adapter)) {
                chosen = delegate;
            }
        }
        chosen.write(out, value);
    }

    /**
     * Finds a compatible runtime type if it is more specific
     */
    private java.lang.reflect.Type getRuntimeTypeIfMoreSpecific(java.lang.reflect.Type type, Object value) {
        // Parameterized and generic array types are left as declared, and so is the type of a null
        // value.
        return (value != null
                && (type == Object.class
                        || type instanceof java.lang.reflect.TypeVariable
                        || type instanceof Class<?>))
                ? value.getClass()
                : type;
    }
}
