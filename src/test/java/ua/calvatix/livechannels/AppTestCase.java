package ua.calvatix.livechannels;

import android.content.Context;
import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import io.requery.reactivex.ReactiveEntityStore;
import tvapi.TvApiServer;
import ua.calvatix.livechannels.model.EpgRepository;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the Robolectric tests: the app from the manifest, the TV API stand-in answering the
 * app's API hosts through the JVM proxy setting, fresh stores and a synchronous test WorkManager
 * for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected static TvApiServer server;
    protected Context context;

    @Before
    public void setUpApp() throws Exception {
        if (server == null) {
            server = TvApiServer.start();
            server.useAsProxy();
        }
        context = RuntimeEnvironment.getApplication();
        resetStore(Class.forName("ua.calvatix.livechannels.model.PlaylistsRepository"));
        resetStore(EpgRepository.class);
        WorkManagerTestInitHelper.initializeTestWorkManager(context,
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
    }

    @After
    public void tearDownApp() throws Exception {
        WorkManagerTestInitHelper.closeWorkDatabase();
        WorkManagerImpl.setDelegate(null);
        Field instance = WorkManagerImpl.class.getDeclaredField("sDefaultInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** The cached stores survive between tests in one JVM; each test opens its own database. */
    private static void resetStore(Class<?> repository) throws Exception {
        Field field = repository.getDeclaredField("dataStore");
        field.setAccessible(true);
        ReactiveEntityStore<?> store = (ReactiveEntityStore<?>) field.get(null);
        if (store != null) {
            store.close();
        }
        field.set(null, null);
    }

    protected static void idleMainLooper() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
