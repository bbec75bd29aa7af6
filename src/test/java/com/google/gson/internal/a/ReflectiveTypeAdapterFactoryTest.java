/*
 * Builds Gson's reflective adapter factory by hand for SongEntity. It checks that the adapter
 * writes the same JSON as a plain Gson, reads that JSON back into the same fields, and reads a
 * JSON null as null.
 */
package com.google.gson.internal.a;

import com.cymerel.player.mp3.model.SongEntity;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.InstanceCreator;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.ConstructorConstructor;
import com.google.gson.internal.Excluder;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonWriter;

import org.junit.Test;

import java.io.StringWriter;
import java.lang.reflect.Type;
import java.util.Collections;

import static org.junit.Assert.assertEquals;

public class ReflectiveTypeAdapterFactoryTest {

    @Test
    public void readsAndWritesASongEntityFieldByField() throws Exception {
        Gson gson = new Gson();
        ReflectiveTypeAdapterFactory factory = new ReflectiveTypeAdapterFactory(
                new ConstructorConstructor(Collections.<Type, InstanceCreator<?>>emptyMap()),
                FieldNamingPolicy.IDENTITY, Excluder.DEFAULT,
                new JsonAdapterAnnotationTypeAdapterFactory());
        TypeAdapter<SongEntity> adapter = factory.create(gson, TypeToken.get(SongEntity.class));
        SongEntity song = new SongEntity();
        song.setId("301001");
        song.setSongTitle("Midnight Rock Anthem");
        song.setSongPlaybacks(15420);

        StringWriter out = new StringWriter();
        JsonWriter writer = new JsonWriter(out);
        // Gson leaves null fields out by default, so nulls are switched off here to make the
        // output comparable with gson.toJson.
        writer.setSerializeNulls(false);
        adapter.write(writer, song);
        String json = out.toString();
        assertEquals(gson.toJson(song), json);
        SongEntity back = adapter.fromJson(json);
        assertEquals("301001", back.getId());
        assertEquals("Midnight Rock Anthem", back.getSongTitle());
        // The playback count was set as the int 15420 and comes back as the dot-grouped string
        // 15.420.
        assertEquals("15.420", back.getSongPlaybacks());
        assertEquals(null, adapter.fromJson("null"));
    }
}
