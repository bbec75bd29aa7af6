package com.google.gson.internal.a;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonSerializer;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.internal.ConstructorConstructor;
import com.google.gson.reflect.TypeToken;

/**
 * Turns a field's @JsonAdapter annotation into the adapter it names.
 */
public final class JsonAdapterAnnotationTypeAdapterFactory {

    public JsonAdapterAnnotationTypeAdapterFactory() {
    }

    /**
     * Makes the annotation's class through the constructor object: a TypeAdapter is used as is, a
     * TypeAdapterFactory is asked for the type, a JsonSerializer and/or JsonDeserializer is wrapped
     * in TreeTypeAdapter. The result is made null-safe when the annotation asks for it.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    TypeAdapter<?> getTypeAdapter(ConstructorConstructor constructorConstructor, Gson gson,
                     TypeToken<?> type, JsonAdapter annotation) {
        Object instance = constructorConstructor.get(TypeToken.get(annotation.value())).construct();

        TypeAdapter<?> result;
        if (instance instanceof TypeAdapter) {
            result = (TypeAdapter<?>) instance;
        } else if (instance instanceof TypeAdapterFactory) {
            result = ((TypeAdapterFactory) instance).create(gson, type);
        } else if (instance instanceof JsonSerializer || instance instanceof JsonDeserializer) {
            JsonSerializer<?> serializer =
                    instance instanceof JsonSerializer ? (JsonSerializer<?>) instance : null;
            JsonDeserializer<?> deserializer =
                    instance instanceof JsonDeserializer ? (JsonDeserializer<?>) instance : null;
            result = new TreeTypeAdapter(serializer, deserializer, gson, type, null);
        } else {
            throw new IllegalArgumentException("@JsonAdapter value must be a TypeAdapter,"
                    + " TypeAdapterFactory, JsonSerializer or JsonDeserializer, but "
                    + instance.getClass().getName() + " is none of them");
        }

        if (result != null && annotation.nullSafe()) {
            result = result.nullSafe();
        }
        return result;
    }
}
