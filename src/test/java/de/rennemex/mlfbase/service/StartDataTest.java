package de.rennemex.mlfbase.service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

import java.util.List;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.CacheModel;
import de.rennemex.mlfbase.StandInTest;
import de.rennemex.mlfbase.persistance.FilePersister;

public class StartDataTest extends StandInTest {

    @Test
    public void onlineStartCachesConfigAndFillsEveryModule() throws Exception {
        startApp(true);
        assertNotNull(FilePersister.getInstance().readString("CACHE_CONFIG"));
        List<CacheModel> rows = App.getInstance().getDaoSession().getCacheModelDao().loadAll();
        assertFalse(rows.isEmpty());
        for (CacheModel row : rows) {
            assertNotNull(row.getFeatureName(), row.getValue());
        }
    }
}
