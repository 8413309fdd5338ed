/*
 * Round-trips an Intent and a Bundle through SerializationUtils inside their serializable
 * wrappers. It checks that the action, extras and a nested bundle come back, and that a copy
 * equals and hashes like the wrapper it came from.
 */
package ru.pelraro.util.serialization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import java.util.Collections;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SerializationTest {

    /** An Intent and a Bundle with extras go to bytes and back intact. */
    @Test
    public void intentAndBundleSurviveBytes() {
        Bundle bundle = new Bundle();
        bundle.putString("folder", "Inbox");
        bundle.putLong("id", 42L);
        Intent intent = new Intent("com.my.mail.OPEN").putExtra("account", "user@mailhost.example").putExtra("extras", bundle);

        // Besides the action and a string extra, the intent also carries a nested bundle, which
        // must survive inside it.
        SerializableIntent intentCopy = SerializationUtils.deserialize(SerializationUtils.serialize(new SerializableIntent(intent)));
        Intent restored = intentCopy.value();
        assertEquals("com.my.mail.OPEN", restored.getAction());
        assertEquals("user@mailhost.example", restored.getStringExtra("account"));
        assertEquals(42L, restored.getBundleExtra("extras").getLong("id"));

        // The same bundle is also round-tripped on its own in its own wrapper.
        SerializableBundle bundleCopy = SerializationUtils.deserialize(SerializationUtils.serialize(new SerializableBundle(bundle)));
        assertEquals("Inbox", bundleCopy.value().getString("folder"));
        assertEquals(42L, bundleCopy.value().getLong("id"));
    }

    /** A copy of a wrapped Intent equals the wrapper and is found by it in a hash set. */
    @Test
    public void copyEqualsItsOriginal() {
        SerializableIntent original = new SerializableIntent(new Intent("com.my.mail.OPEN").putExtra("account", "user@mailhost.example"));
        SerializableIntent copy = SerializationUtils.deserialize(SerializationUtils.serialize(original));
        assertEquals(original, copy);
        // A hash set finds the copy only if its hashCode and equals both agree with the
        // original's.
        assertTrue(new HashSet<>(Collections.singleton(original)).contains(copy));
    }
}
