package com.google.gson.internal.a;

import com.google.gson.internal.$Gson$Types;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Factory for adapters that read and write an object field by field, walking the class and its
 * superclasses up to Object.
 */
public final class i implements TypeAdapterFactory {

    private final com.google.gson.internal.ConstructorConstructor a;

    private final com.google.gson.FieldNamingStrategy b;

    private final com.google.gson.internal.Excluder c;

    private final d d;

    public i(com.google.gson.internal.ConstructorConstructor constructorConstructor,
             com.google.gson.FieldNamingStrategy fieldNamingStrategy,
             com.google.gson.internal.Excluder excluder,
             d jsonAdapterFactory) {
        this.a = constructorConstructor;
        this.b = fieldNamingStrategy;
        this.c = excluder;
        this.d = jsonAdapterFactory;
    }

    // true when neither the field's type nor the field itself is excluded
    public boolean a(Field f, boolean serialize) {
        return a(f, serialize, c);
    }

    static boolean a(Field f, boolean serialize, com.google.gson.internal.Excluder excluder) {
        // A field is kept only if c rejects neither its declared type nor the field itself for the
        // given direction.
        return !excluder.excludeClass(f.getType(), serialize) && !excluder.excludeField(f, serialize);
    }

    /**
     * The annotation's primary name always comes first, then its alternates in declared order;
     * callers write only under index 0.
     */
    private List<String> a(Field f) {
        com.google.gson.annotations.SerializedName annotation = f.getAnnotation(com.google.gson.annotations.SerializedName.class);
        if (annotation == null) {
            String name = b.translateName(f);
            return Collections.singletonList(name);
        }

        String serializedName = annotation.value();
        String[] alternates = annotation.alternate();
        if (alternates.length == 0) {
            return Collections.singletonList(serializedName);
        }

        List<String> fieldNames = new ArrayList<String>(alternates.length + 1);
        fieldNames.add(serializedName);
        for (String alternate : alternates) {
            fieldNames.add(alternate);
        }
        return fieldNames;
    }

    @Override
    public <T> TypeAdapter<T> create(final com.google.gson.Gson context, final com.google.gson.reflect.TypeToken<T> type) {
        Class<? super T> raw = type.getRawType();

        // Primitive classes such as int.class are not assignable to Object, so null leaves them to
        // another factory.
        if (!Object.class.isAssignableFrom(raw)) {
            return null; // it's a primitive!
        }

        com.google.gson.internal.ObjectConstructor<T> constructor = a.get(type);
        return new a_2<T>(constructor, a(context, type, raw));
    }

    private b a(
            final com.google.gson.Gson context, final Field field, final String name,
            final com.google.gson.reflect.TypeToken<?> fieldType, boolean serialize, boolean deserialize) {
        // Remembered so that a JSON null read into a primitive field leaves the field's default
        // instead of making Field.set throw.
        final boolean isPrimitive = com.google.gson.internal.Primitives.isPrimitive(fieldType.getRawType());

        com.google.gson.annotations.JsonAdapter annotation = field.getAnnotation(com.google.gson.annotations.JsonAdapter.class);
        final TypeAdapter<?> mapped;
        if (annotation != null) {
            mapped = d.a(a, context, fieldType, annotation);
        } else {
            mapped = null;
        }
        final boolean hasJsonAdapter = mapped != null;
        final TypeAdapter<?> typeAdapter = (mapped != null) ? mapped : context.getAdapter(fieldType);

        return new b(name, serialize, deserialize) {
            @SuppressWarnings({"unchecked", "rawtypes"})
            @Override void a(com.google.gson.stream.JsonWriter writer, Object value)
                    throws IOException, IllegalAccessException {
                Object fieldValue = field.get(value);
                // Only the adapter from the context is wrapped in m, which may switch to the
                // value's runtime type; an annotation adapter is used as is.
                TypeAdapter t =
                        hasJsonAdapter
                                ? typeAdapter
                                : new m(context, typeAdapter, fieldType.getType());
                t.write(writer, fieldValue);
            }
            @Override void a(com.google.gson.stream.JsonReader reader, Object value)
                    throws IOException, IllegalAccessException {
                Object fieldValue = typeAdapter.read(reader);
                if (fieldValue != null || !isPrimitive) {
                    field.set(value, fieldValue);
                }
            }
            @Override public boolean a(Object value) throws IOException, IllegalAccessException {
                // Alternate names were bound with the serialize flag off, so each field is written
                // at most once.
                if (!i) return false;
                Object fieldValue = field.get(value);
                return fieldValue != value; // skip a field that refers to the object itself
            }
        };
    }

    private Map<String, b> a(com.google.gson.Gson context, com.google.gson.reflect.TypeToken<?> type, Class<?> raw) {
        Map<String, b> result = new LinkedHashMap<String, b>();
        // Interfaces declare no instance fields to bind, so the result stays empty.
        if (raw.isInterface()) {
            return result;
        }

        Type declaredType = type.getType();
        // Subclass fields are put before inherited ones, so the LinkedHashMap writes them in that
        // order.
        while (raw != Object.class) {
            Field[] fields = raw.getDeclaredFields();
            for (Field field : fields) {
                boolean serialize = a(field, true);
                boolean deserialize = a(field, false);
                if (!serialize && !deserialize) {
                    continue;
                }
                // Needed for private fields; without it get and set throw IllegalAccessException.
                field.setAccessible(true);
                // Resolves type variables against the current type, e.g. a field of type T in
                // Box<T> seen through Box<String> becomes String.
                Type fieldType = $Gson$Types.resolve(type.getType(), raw, field.getGenericType());
                List<String> fieldNames = a(field);
                b previous = null;
                for (int i = 0, size = fieldNames.size(); i < size; ++i) {
                    String name = fieldNames.get(i);
                    if (i != 0) serialize = false; // only serialize the default name
                    b boundField = a(context, field, name,
                            com.google.gson.reflect.TypeToken.get(fieldType), serialize, deserialize);
                    // put returns any binding already under this name; the first clash is kept for
                    // the message, including one between a subclass and a superclass field.
                    b replaced = result.put(name, boundField);
                    if (previous == null) previous = replaced;
                }
                if (previous != null) {
                    throw new IllegalArgumentException(declaredType
                            + " declares multiple JSON fields named " + previous.h);
                }
            }
            // Moves to the generic superclass with its type arguments resolved, so inherited
            // fields see concrete types.
            type = com.google.gson.reflect.TypeToken.get($Gson$Types.resolve(type.getType(), raw, raw.getGenericSuperclass()));
            raw = type.getRawType();
        }
        return result;
    }

    /**
     * Creates the instance through the constructor object, then fills or writes the bound fields
     * in map order.
     */
    public static final class a_2<T> extends TypeAdapter<T> {
        private final com.google.gson.internal.ObjectConstructor<T> a;
        private final Map<String, b> b;

        a_2(com.google.gson.internal.ObjectConstructor<T> constructor, Map<String, b> boundFields) {
            this.a = constructor;
            this.b = boundFields;
        }

        @Override public T read(com.google.gson.stream.JsonReader in) throws IOException {
            // A JSON null yields a null reference and no instance is created.
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }

            // Created before any field is read, so fields missing from the JSON keep the values
            // the instance already had.
            T instance = a.construct();

            try {
                in.beginObject();
                while (in.hasNext()) {
                    String name = in.nextName();
                    b field = b.get(name);
                    // Unknown names and names not marked for reading are skipped together with
                    // their nested values.
                    if (field == null || !field.j) {
                        in.skipValue();
                    } else {
                        field.a(in, instance);
                    }
                }
            } catch (IllegalStateException e) {
                // Reader state errors from malformed input are reported as JsonSyntaxException.
                throw new com.google.gson.JsonSyntaxException(e);
            } catch (IllegalAccessException e) {
                // Every bound field was made accessible when it was bound, so this is treated as
                // impossible.
                throw new AssertionError(e);
            }
            in.endObject();
            return instance;
        }

        @Override public void write(com.google.gson.stream.JsonWriter out, T value) throws IOException {
            if (value == null) {
                out.nullValue();
                return;
            }

            out.beginObject();
            try {
                for (b boundField : b.values()) {
                    if (boundField.a(value)) {
                        out.name(boundField.h);
                        boundField.a(out, value);
                    }
                }
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
            out.endObject();
        }
    }

    /**
     * One field under one JSON name; a field with alternates gets one of these per name, and at
     * most the first has i set.
     */
    static abstract class b {
        // JSON name
        final String h;
        // written when serializing
        final boolean i;
        // read when deserializing
        final boolean j;

        protected b(String name, boolean serialized, boolean deserialized) {
            this.h = name;
            this.i = serialized;
            this.j = deserialized;
        }
        abstract boolean a(Object value) throws IOException, IllegalAccessException;
        abstract void a(com.google.gson.stream.JsonWriter writer, Object value) throws IOException, IllegalAccessException;
        abstract void a(com.google.gson.stream.JsonReader reader, Object value) throws IOException, IllegalAccessException;
    }
}
