package com.google.gson.internal.a;

import com.google.gson.JsonSerializer;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;

import java.io.IOException;

/**
 * A null b or c sends that direction to the delegate found by skipping past factory e.
 */
public final class l<T> extends TypeAdapter<T> {
    private final JsonSerializer<T> b;
    private final com.google.gson.JsonDeserializer<T> c;
    final com.google.gson.Gson a;
    private final com.google.gson.reflect.TypeToken<T> d;
    private final TypeAdapterFactory e;
    private final a_2 f = new a_2();
    /** Delegate adapter, created on first use. */
    private TypeAdapter<T> g_3;

    public l(JsonSerializer<T> serializer, com.google.gson.JsonDeserializer<T> deserializer,
             com.google.gson.Gson gson, com.google.gson.reflect.TypeToken<T> typeToken, TypeAdapterFactory skipPast) {
        this.b = serializer;
        this.c = deserializer;
        this.a = gson;
        this.d = typeToken;
        this.e = skipPast;
    }

    @Override public T read(com.google.gson.stream.JsonReader in) throws IOException {
        if (c == null) {
            return b().read(in);
        }
        // The whole value is read into a tree first, and a JSON null never reaches c.
        com.google.gson.JsonElement value = com.google.gson.internal.Streams.parse(in);
        if (value.isJsonNull()) {
            return null;
        }
        return c.deserialize(value, d.getType(), f);
    }

    @Override public void write(com.google.gson.stream.JsonWriter out, T value) throws IOException {
        if (b == null) {
            b().write(out, value);
        } else if (value == null) {
            // Null is written here, so b never receives a null value.
            out.nullValue();
        } else {
            com.google.gson.internal.Streams.write(b.serialize(value, d.getType(), f), out);
        }
    }

    private com.google.gson.TypeAdapter<T> b() {
        // Looked up on first need and kept in g_3 for later calls.
        com.google.gson.TypeAdapter<T> delegate = g_3;
        return delegate != null
                ? delegate
                : (g_3 = a.getDelegateAdapter(e, d));
    }

   // context handed to the serializer and the deserializer
   private final class a_2 implements com.google.gson.JsonDeserializationContext, com.google.gson.JsonSerializationContext {
       @Override public com.google.gson.JsonElement serialize(Object src) {
           return a.toJsonTree(src);
       }
       @Override public com.google.gson.JsonElement serialize(Object src, java.lang.reflect.Type typeOfSrc) {
           return a.toJsonTree(src, typeOfSrc);
       }
       @SuppressWarnings("unchecked")
       @Override public <R> R deserialize(com.google.gson.JsonElement json, java.lang.reflect.Type typeOfT)
               throws com.google.gson.JsonParseException {
           return (R) a.fromJson(json, typeOfT);
       }
   }
}
