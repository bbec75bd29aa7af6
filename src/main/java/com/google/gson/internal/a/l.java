package com.google.gson.internal.a;

import com.google.gson.o;
import com.google.gson.p;
import com.google.gson.q;

import java.io.IOException;

/**
 * A null b or c sends that direction to the delegate found by skipping past factory e.
 */
public final class l<T> extends p<T> {
    private final o<T> b;
    private final com.google.gson.h<T> c;
    final com.google.gson.d a;
    private final com.google.gson.b.a_2<T> d;
    private final q e;
    private final a_2 f = new a_2();
    /** Delegate adapter, created on first use. */
    private p<T> g_3;

    public l(o<T> serializer, com.google.gson.h<T> deserializer,
             com.google.gson.d gson, com.google.gson.b.a_2<T> typeToken, q skipPast) {
        this.b = serializer;
        this.c = deserializer;
        this.a = gson;
        this.d = typeToken;
        this.e = skipPast;
    }

    @Override public T b(com.google.gson.stream.a_2 in) throws IOException {
        if (c == null) {
            return b().b(in);
        }
        // The whole value is read into a tree first, and a JSON null never reaches c.
        com.google.gson.i value = com.google.gson.internal.g.a(in);
        if (value.j()) {
            return null;
        }
        return c.a(value, d.b(), f);
    }

    @Override public void a(com.google.gson.stream.b out, T value) throws IOException {
        if (b == null) {
            b().a(out, value);
        } else if (value == null) {
            // Null is written here, so b never receives a null value.
            out.f();
        } else {
            com.google.gson.internal.g.a(b.a(value, d.b(), f), out);
        }
    }

    private com.google.gson.p<T> b() {
        // Looked up on first need and kept in g_3 for later calls.
        com.google.gson.p<T> delegate = g_3;
        return delegate != null
                ? delegate
                : (g_3 = a.a(e, d));
    }

   // context handed to the serializer and the deserializer
   private final class a_2 implements com.google.gson.g, com.google.gson.n {}
}
