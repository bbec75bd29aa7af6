/*
 * Builds a TypeAdapter for ordinary classes by reflection. create walks the class and its
 * superclasses and turns each field the Excluder lets through into one BoundField per JSON name.
 * It hands that ordered map, with an ObjectConstructor, to Adapter. Adapter.read makes an empty
 * instance and sets fields as matching names appear, skipping unknown ones; Adapter.write emits
 * each serialized field in map order. Field values go through the adapter named by a JsonAdapter
 * annotation when one is found, or else through the Gson instance's adapter for the field's
 * resolved type.
 */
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

public final class ReflectiveTypeAdapterFactory implements TypeAdapterFactory {

    private final com.google.gson.internal.ConstructorConstructor constructorConstructor;

    private final com.google.gson.FieldNamingStrategy fieldNamingStrategy;

    private final com.google.gson.internal.Excluder excluder;

    private final JsonAdapterAnnotationTypeAdapterFactory jsonAdapterFactory;

    public ReflectiveTypeAdapterFactory(com.google.gson.internal.ConstructorConstructor constructorConstructor,
             com.google.gson.FieldNamingStrategy fieldNamingStrategy,
             com.google.gson.internal.Excluder excluder,
             JsonAdapterAnnotationTypeAdapterFactory jsonAdapterFactory) {
        this.constructorConstructor = constructorConstructor;
        this.fieldNamingStrategy = fieldNamingStrategy;
        this.excluder = excluder;
        this.jsonAdapterFactory = jsonAdapterFactory;
    }

    // true when neither the field's type nor the field itself is excluded
    public boolean includeField(Field f, boolean serialize) {
        return includeField(f, serialize, excluder);
    }

    static boolean includeField(Field f, boolean serialize, com.google.gson.internal.Excluder excluder) {
        // A field is kept only if the excluder rejects neither its declared type nor the field
        // itself for the given direction.
        return !excluder.excludeClass(f.getType(), serialize) && !excluder.excludeField(f, serialize);
    }

    /**
     * Without SerializedName, the naming strategy supplies the only name. With it, the annotation
     * value comes first and its alternates follow; for example, value "a" with alternates "b" and
     * "c" gives [a, b, c].
     */
    private List<String> getFieldNames(Field f) {
        com.google.gson.annotations.SerializedName annotation = f.getAnnotation(com.google.gson.annotations.SerializedName.class);
        if (annotation == null) {
            String name = fieldNamingStrategy.translateName(f);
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

        // Returning null tells Gson that this factory does not handle the type, so another factory
        // is asked.
        if (!Object.class.isAssignableFrom(raw)) {
            return null; // it's a primitive!
        }

        // The constructor is looked up once per type and then called once for each object that is
        // read.
        com.google.gson.internal.ObjectConstructor<T> constructor = constructorConstructor.get(type);
        return new Adapter<T>(constructor, getBoundFields(context, type, raw));
    }

    private BoundField createBoundField(
            final com.google.gson.Gson context, final Field field, final String name,
            final com.google.gson.reflect.TypeToken<?> fieldType, boolean serialize, boolean deserialize) {
        final boolean isPrimitive = com.google.gson.internal.Primitives.isPrimitive(fieldType.getRawType());

        com.google.gson.annotations.JsonAdapter annotation = field.getAnnotation(com.google.gson.annotations.JsonAdapter.class);
        final TypeAdapter<?> mapped;
        if (annotation != null) {
            // An annotation adapter takes priority. If getTypeAdapter returns null, hasJsonAdapter
            // is false and the context adapter is used instead.
            mapped = jsonAdapterFactory.getTypeAdapter(constructorConstructor, context, fieldType, annotation);
        } else {
            mapped = null;
        }
        final boolean hasJsonAdapter = mapped != null;
        // The adapter is resolved once, when the field is bound, and reused for every value.
        final TypeAdapter<?> typeAdapter = (mapped != null) ? mapped : context.getAdapter(fieldType);

        return new BoundField(name, serialize, deserialize) {
            @SuppressWarnings({"unchecked", "rawtypes"})
            @Override void write(com.google.gson.stream.JsonWriter writer, Object value)
                    throws IOException, IllegalAccessException {
                Object fieldValue = field.get(value);
                // Only the adapter from the context is wrapped in TypeAdapterRuntimeTypeWrapper,
                // which may switch to the value's runtime type; an annotation adapter is used as is.
                TypeAdapter t =
                        hasJsonAdapter
                                ? typeAdapter
                                : new TypeAdapterRuntimeTypeWrapper(context, typeAdapter, fieldType.getType());
                t.write(writer, fieldValue);
            }
            @Override void read(com.google.gson.stream.JsonReader reader, Object value)
                    throws IOException, IllegalAccessException {
                Object fieldValue = typeAdapter.read(reader);
                // A null decoded for a primitive field is not stored, because Field.set rejects
                // null for a primitive and the field's default stays.
                if (fieldValue != null || !isPrimitive) {
                    field.set(value, fieldValue);
                }
            }
            // Returning false makes Adapter.write omit both the name and the value of this field.
            @Override public boolean writeField(Object value) throws IOException, IllegalAccessException {
                if (!serialized) return false;
                Object fieldValue = field.get(value);
                return fieldValue != value; // skip a field that refers to the object itself
            }
        };
    }

    /**
     * Subclass fields are added before superclass fields, and the map keeps that order as the
     * write order. An interface gets an empty map, so its adapter writes {} and skips every value
     * on read.
     */
    private Map<String, BoundField> getBoundFields(com.google.gson.Gson context, com.google.gson.reflect.TypeToken<?> type, Class<?> raw) {
        Map<String, BoundField> result = new LinkedHashMap<String, BoundField>();
        if (raw.isInterface()) {
            return result;
        }

        Type declaredType = type.getType();
        while (raw != Object.class) {
            Field[] fields = raw.getDeclaredFields();
            for (Field field : fields) {
                boolean serialize = includeField(field, true);
                boolean deserialize = includeField(field, false);
                // A field excluded in both directions gets no map entry at all.
                if (!serialize && !deserialize) {
                    continue;
                }
                // Lets private fields be read and set later by the bound field's read and write.
                field.setAccessible(true);
                // Resolving against the current type fills in type variables; for example, a
                // List<T> field declared in Box<T> becomes List<String> when Box<String> is bound.
                Type fieldType = $Gson$Types.resolve(type.getType(), raw, field.getGenericType());
                List<String> fieldNames = getFieldNames(field);
                BoundField previous = null;
                for (int i = 0, size = fieldNames.size(); i < size; ++i) {
                    String name = fieldNames.get(i);
                    if (i != 0) serialize = false; // only serialize the default name
                    BoundField boundField = createBoundField(context, field, name,
                            com.google.gson.reflect.TypeToken.get(fieldType), serialize, deserialize);
                    // put returns any entry already under this name, whether from this field's own
                    // names, an earlier field or a subclass field. Only the first such clash is
                    // kept for the error. For example, if a subclass and its superclass both
                    // declare a field named id, the superclass pass finds the subclass entry and
                    // throws.
                    BoundField replaced = result.put(name, boundField);
                    if (previous == null) previous = replaced;
                }
                if (previous != null) {
                    throw new IllegalArgumentException(declaredType
                            + " declares multiple JSON fields named " + previous.name);
                }
            }
            // Moves to the superclass, resolving its generic form against the current type so that
            // inherited field types resolve too. The loop stops at Object, whose fields are never
            // bound.
            type = com.google.gson.reflect.TypeToken.get($Gson$Types.resolve(type.getType(), raw, raw.getGenericSuperclass()));
            raw = type.getRawType();
        }
        return result;
    }

    public static final class Adapter<T> extends TypeAdapter<T> {
        private final com.google.gson.internal.ObjectConstructor<T> constructor;
        private final Map<String, BoundField> boundFields;

        Adapter(com.google.gson.internal.ObjectConstructor<T> constructor, Map<String, BoundField> boundFields) {
            this.constructor = constructor;
            this.boundFields = boundFields;
        }

        /**
         * A JSON null yields null without constructing an instance.
         */
        @Override public T read(com.google.gson.stream.JsonReader in) throws IOException {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }

            T instance = constructor.construct();

            try {
                in.beginObject();
                while (in.hasNext()) {
                    String name = in.nextName();
                    BoundField field = boundFields.get(name);
                    // Names with no entry, or whose entry is not deserialized, are skipped, so
                    // extra JSON keys are ignored.
                    if (field == null || !field.deserialized) {
                        in.skipValue();
                    } else {
                        field.read(in, instance);
                    }
                }
            } catch (IllegalStateException e) {
                // An IllegalStateException from the reader, for example when beginObject meets a
                // value that is not an object, is rethrown as a JsonSyntaxException.
                throw new com.google.gson.JsonSyntaxException(e);
            } catch (IllegalAccessException e) {
                // Every bound field had setAccessible called on it, so an access error is treated
                // as impossible.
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
                // Fields are written in the map's insertion order, subclass fields first.
                for (BoundField boundField : boundFields.values()) {
                    if (boundField.writeField(value)) {
                        out.name(boundField.name);
                        boundField.write(out, value);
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
     * most the first has serialized set.
     */
    static abstract class BoundField {
        // JSON name
        final String name;
        // written when serializing
        final boolean serialized;
        // read when deserializing
        final boolean deserialized;

        protected BoundField(String name, boolean serialized, boolean deserialized) {
            this.name = name;
            this.serialized = serialized;
            this.deserialized = deserialized;
        }
        /**
         * Checked before write, so a field's name is emitted only when its value will be written.
         */
        abstract boolean writeField(Object value) throws IOException, IllegalAccessException;
        abstract void write(com.google.gson.stream.JsonWriter writer, Object value) throws IOException, IllegalAccessException;
        abstract void read(com.google.gson.stream.JsonReader reader, Object value) throws IOException, IllegalAccessException;
    }
}
