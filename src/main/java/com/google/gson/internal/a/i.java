package com.google.gson.internal.a;

import com.google.gson.internal.$Gson$Types;
import com.google.gson.p;
import com.google.gson.q;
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
public final class i implements q {

    private final com.google.gson.internal.b a;

    private final com.google.gson.c b;

    private final com.google.gson.internal.c c;

    private final d d;

    public i(com.google.gson.internal.b constructorConstructor,
             com.google.gson.c fieldNamingStrategy,
             com.google.gson.internal.c excluder,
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

    static boolean a(Field f, boolean serialize, com.google.gson.internal.c excluder) {
        // A field is kept only if c rejects neither its declared type nor the field itself for the
        // given direction.
        return !excluder.a(f.getType(), serialize) && !excluder.a(f, serialize);
    }

    /**
     * The annotation's primary name always comes first, then its alternates in declared order;
     * callers write only under index 0.
     */
    private List<String> a(Field f) {
        com.google.gson.a.c annotation = f.getAnnotation(com.google.gson.a.c.class);
        if (annotation == null) {
            String name = b.a(f);
            return Collections.singletonList(name);
        }

        String serializedName = annotation.a();
        String[] alternates = annotation.b();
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
    public <T> p<T> a(final com.google.gson.d context, final com.google.gson.b.a_2<T> type) {
        Class<? super T> raw = type.a();

        // Primitive classes such as int.class are not assignable to Object, so null leaves them to
        // another factory.
        if (!Object.class.isAssignableFrom(raw)) {
            return null; // it's a primitive!
        }

        com.google.gson.internal.e<T> constructor = a.a(type);
        return new a_2<T>(constructor, a(context, type, raw));
    }

    private b a(
            final com.google.gson.d context, final Field field, final String name,
            final com.google.gson.b.a_2<?> fieldType, boolean serialize, boolean deserialize) {
        // Remembered so that a JSON null read into a primitive field leaves the field's default
        // instead of making Field.set throw.
        final boolean isPrimitive = com.google.gson.internal.f.a(fieldType.a());

        com.google.gson.a.b annotation = field.getAnnotation(com.google.gson.a.b.class);
        final p<?> mapped;
        if (annotation != null) {
            mapped = d.a(a, context, fieldType, annotation);
        } else {
            mapped = null;
        }
        final boolean hasJsonAdapter = mapped != null;
        final p<?> typeAdapter = (mapped != null) ? mapped : context.a(fieldType);

        return new b(name, serialize, deserialize) {
            @SuppressWarnings({"unchecked", "rawtypes"})
            @Override void a(com.google.gson.stream.b writer, Object value)
                    throws IOException, IllegalAccessException {
                Object fieldValue = field.get(value);
                // Only the adapter from the context is wrapped in m, which may switch to the
                // value's runtime type; an annotation adapter is used as is.
                p t =
                        hasJsonAdapter
                                ? typeAdapter
                                : new m(context, typeAdapter, fieldType.b());
                t.a(writer, fieldValue);
            }
            @Override void a(com.google.gson.stream.a_2 reader, Object value)
                    throws IOException, IllegalAccessException {
                Object fieldValue = typeAdapter.b(reader);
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

    private Map<String, b> a(com.google.gson.d context, com.google.gson.b.a_2<?> type, Class<?> raw) {
        Map<String, b> result = new LinkedHashMap<String, b>();
        // Interfaces declare no instance fields to bind, so the result stays empty.
        if (raw.isInterface()) {
            return result;
        }

        Type declaredType = type.b();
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
                Type fieldType = $Gson$Types.a(type.b(), raw, field.getGenericType());
                List<String> fieldNames = a(field);
                b previous = null;
                for (int i = 0, size = fieldNames.size(); i < size; ++i) {
                    String name = fieldNames.get(i);
                    if (i != 0) serialize = false; // only serialize the default name
                    b boundField = a(context, field, name,
                            com.google.gson.b.a_2.a(fieldType), serialize, deserialize);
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
            type = com.google.gson.b.a_2.a($Gson$Types.a(type.b(), raw, raw.getGenericSuperclass()));
            raw = type.a();
        }
        return result;
    }

    /**
     * Creates the instance through the constructor object, then fills or writes the bound fields
     * in map order.
     */
    public static final class a_2<T> extends p<T> {
        private final com.google.gson.internal.e<T> a;
        private final Map<String, b> b;

        a_2(com.google.gson.internal.e<T> constructor, Map<String, b> boundFields) {
            this.a = constructor;
            this.b = boundFields;
        }

        @Override public T b(com.google.gson.stream.a_2 in) throws IOException {
            // A JSON null yields a null reference and no instance is created.
            if (in.f() == JsonToken.NULL) {
                in.j();
                return null;
            }

            // Created before any field is read, so fields missing from the JSON keep the values
            // the instance already had.
            T instance = a.a();

            try {
                in.c();
                while (in.e()) {
                    String name = in.g();
                    b field = b.get(name);
                    // Unknown names and names not marked for reading are skipped together with
                    // their nested values.
                    if (field == null || !field.j) {
                        in.n();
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
            in.d();
            return instance;
        }

        @Override public void a(com.google.gson.stream.b out, T value) throws IOException {
            if (value == null) {
                out.f();
                return;
            }

            out.d();
            try {
                for (b boundField : b.values()) {
                    if (boundField.a(value)) {
                        out.a(boundField.h);
                        boundField.a(out, value);
                    }
                }
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
            out.e();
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
        abstract void a(com.google.gson.stream.b writer, Object value) throws IOException, IllegalAccessException;
        abstract void a(com.google.gson.stream.a_2 reader, Object value) throws IOException, IllegalAccessException;
    }
}
