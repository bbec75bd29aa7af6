package com.google.gson.internal.a;

import com.google.gson.p;

import java.io.IOException;

/**
 * Reading always uses the declared adapter; writing may switch to the adapter for the value's
 * runtime class.
 */
final class m<T> extends p<T> {
    private final com.google.gson.d a;
    private final p<T> b;
    private final java.lang.reflect.Type c;

    m(com.google.gson.d context, p<T> delegate, java.lang.reflect.Type declaredType) {
        this.a = context;
        this.b = delegate;
        this.c = declaredType;
    }

    @Override public T b(com.google.gson.stream.a_2 in) throws IOException {
        return b.b(in);
    }

    @Override public void a(com.google.gson.stream.b out, T value) throws IOException {
        // A reflective adapter for the runtime type does not replace
        // a non-reflective adapter for the declared type

        p chosen = b;
        java.lang.reflect.Type runtimeType = a(c, value);
        if (runtimeType != c) {
            chosen = a.a(com.google.gson.b.a_2.a(runtimeType));
            // A reflective adapter for a subclass would bypass a custom adapter for the declared
            // type, so the declared one is kept.
            if ((chosen instanceof i.a_2)
                    && !(b instanceof i.a_2)) {
                chosen = b;
            }
        }
        chosen.a(out, value);
    }

    /**
     * Finds a compatible runtime type if it is more specific
     */
    private java.lang.reflect.Type a(java.lang.reflect.Type type, Object value) {
        // Parameterized and other generic types keep the declared type, and so does a null value.
        return (value != null
                && (type == Object.class
                        || type instanceof java.lang.reflect.TypeVariable
                        || type instanceof Class<?>))
                ? value.getClass()
                : type;
    }
}
