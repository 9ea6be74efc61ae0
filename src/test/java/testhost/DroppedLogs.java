package testhost;

import android.content.Context;

import app.context2.ArtifactRegistry;
import app.log2.LogSink;

import com.alibaba.alimei.base.lifecycle.ArtifactFetcher;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

/**
 * For the plain tests that open one of the app's ORM databases: the ORM and its migrations log
 * through the app's logger artifact (ALMBASELOGGER, fetched by start-ui's BaseLoggerFetcher in the
 * app), so a sink that drops the lines is registered before the test; after it the registry forgets
 * its context, as it keeps the first one it is given and later tests init it with their own.
 */
public class DroppedLogs extends ExternalResource {

    @Override
    protected void before() {
        ArtifactRegistry.init(RuntimeEnvironment.getApplication());
        ArtifactRegistry.registerFetcher("ALMBASELOGGER", new ArtifactFetcher() {
            private final LogSink sink = new LogSink() {
                @Override public void log(String tag, String msg) { }
                @Override public void log(String tag, String msg, String ext) { }
                @Override public void log(String tag, String msg, Throwable throwable) { }
                @Override public void write(String tag, String msg, String ext, Throwable throwable) { }
            };

            @Override
            public Object getArtifact() {
                return sink;
            }

            @Override
            public void init(Context context) {
            }
        });
    }

    @Override
    protected void after() {
        ArtifactRegistry.context = null;
    }
}
