package com.google.gson.internal.a;

import com.google.gson.JsonSerializer;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;

import java.io.IOException;

/**
 * A null serializer or deserializer sends that direction to the delegate found by skipping past
 * factory skipPast.
 */
public final class TreeTypeAdapter<T> extends TypeAdapter<T> {
    private final JsonSerializer<T> serializer;
    private final com.google.gson.JsonDeserializer<T> deserializer;
    final com.google.gson.Gson gson;
    private final com.google.gson.reflect.TypeToken<T> typeToken;
    private final TypeAdapterFactory skipPast;
    private final GsonContextImpl context = new GsonContextImpl();
    /** Delegate adapter, created on first use. */
    private TypeAdapter<T> delegate;

    public TreeTypeAdapter(JsonSerializer<T> serializer, com.google.gson.JsonDeserializer<T> deserializer,
             com.google.gson.Gson gson, com.google.gson.reflect.TypeToken<T> typeToken, TypeAdapterFactory skipPast) {
        this.serializer = serializer;
        this.deserializer = deserializer;
        this.gson = gson;
        this.typeToken = typeToken;
        this.skipPast = skipPast;
    }

    @Override public T read(com.google.gson.stream.JsonReader in) throws IOException {
        if (deserializer == null) {
            return delegate().read(in);
        }
        // The whole value is read into a tree first, and a JSON null never reaches the deserializer.
        com.google.gson.JsonElement value = com.google.gson.internal.Streams.parse(in);
        if (value.isJsonNull()) {
            return null;
        }
        return deserializer.deserialize(value, typeToken.getType(), context);
    }

    @Override public void write(com.google.gson.stream.JsonWriter out, T value) throws IOException {
        if (serializer == null) {
            delegate().write(out, value);
        } else if (value == null) {
            // Null is written here, so the serializer never receives a null value.
            out.nullValue();
        } else {
            com.google.gson.internal.Streams.write(serializer.serialize(value, typeToken.getType(), context), out);
        }
    }

    private com.google.gson.TypeAdapter<T> delegate() {
        // Looked up on first need and kept in the delegate field for later calls.
        com.google.gson.TypeAdapter<T> delegate = this.delegate;
        return delegate != null
                ? delegate
                : (this.delegate = gson.getDelegateAdapter(skipPast, typeToken));
    }

   // context handed to the serializer and the deserializer
   private final class GsonContextImpl implements com.google.gson.JsonDeserializationContext, com.google.gson.JsonSerializationContext {
       @Override public com.google.gson.JsonElement serialize(Object src) {
           return gson.toJsonTree(src);
       }
       @Override public com.google.gson.JsonElement serialize(Object src, java.lang.reflect.Type typeOfSrc) {
           return gson.toJsonTree(src, typeOfSrc);
       }
       @SuppressWarnings("unchecked")
       @Override public <R> R deserialize(com.google.gson.JsonElement json, java.lang.reflect.Type typeOfT)
               throws com.google.gson.JsonParseException {
           return (R) gson.fromJson(json, typeOfT);
       }
   }
}
