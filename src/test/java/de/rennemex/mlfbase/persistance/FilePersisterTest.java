/*
 * Checks that the FilePersister singleton reads back what was stored under a key, that a later
 * write to the key replaces it, and that an unknown key or a null write reads back as null.
 */
package de.rennemex.mlfbase.persistance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FilePersisterTest {

    @Test
    public void storedStringIsReadBackAndReplaced() {
        FilePersister persister = FilePersister.getInstance();
        persister.persistString("{\"App\":{\"Title\":\"Küche\"}}", "CACHE_CONFIG");
        assertEquals("{\"App\":{\"Title\":\"Küche\"}}", persister.readString("CACHE_CONFIG"));

        persister.persistString("{\"result\":{}}", "CACHE_CONFIG");
        assertEquals("{\"result\":{}}", persister.readString("CACHE_CONFIG"));
    }

    @Test
    public void missingKeyReadsNull() {
        FilePersister persister = FilePersister.getInstance();
        assertNull(persister.readString("CACHE_APPSTART"));

        persister.persistString("1", "CACHE_APPSTART");
        // Persisting null over a stored value makes the key read back as null again.
        persister.persistString(null, "CACHE_APPSTART");
        assertNull(persister.readString("CACHE_APPSTART"));
    }
}
