/*
 * Checks SharedResourceCache.SingleResourceCache on its own, with loaders made in the test. The
 * single loader fails in three chosen ways depending on the id and otherwise builds a definition;
 * the all loader counts its calls and returns only a. Both expiry times are one hour, so nothing
 * expires during a test and every reload comes from an invalidation.
 */
package be.zalbera.ilabt.jfed.fedmon.webapi.service.resource;

import be.zalbera.ilabt.jfed.fedmon.webapi.service.json.TestDefinition;
import be.zalbera.ilabt.jfed.fedmon.webapi.service.json.TestDefinitionBuilder;
import be.zalbera.ilabt.jfed.fedmon.webapi.service.resource.SharedResourceCache.SingleResourceCache;

import java.util.Collections;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.ws.rs.ForbiddenException;
import javax.ws.rs.NotFoundException;
import javax.ws.rs.WebApplicationException;

import org.junit.Test;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

public class SingleResourceCacheTest {
    /**
     * How many times the all loader ran, used to check when getAll reloads.
     */
    private final AtomicInteger allLoads = new AtomicInteger();
    private final SingleResourceCache<String, TestDefinition> cache = new SingleResourceCache<>(
            id -> {
                switch (id) {
                    case "missing": throw new NotFoundException("loader's message");
                    case "forbidden": throw new ForbiddenException();
                    case "broken": throw new IllegalStateException();
                    default: return new TestDefinitionBuilder().setId(id).create();
                }
            },
            () -> {
                allLoads.incrementAndGet();
                return Collections.singletonList(new TestDefinitionBuilder().setId("a").create());
            },
            TestDefinition::getId, 1, TimeUnit.HOURS, 1, TimeUnit.HOURS);

    @Test
    public void getAllIsServedFromCacheUntilInvalidated() {
        cache.getAll();
        // Dropping only a from the single entries also empties the cached list, yet getAll does
        // not reload: the count stays at 1.
        cache.invalidateOnlySingle("a");
        assertThat(cache.getAll()).isEmpty();
        assertThat(allLoads).hasValue(1);

        cache.invalidateGetAll();
        cache.getAll();
        cache.invalidateAllAndSingle("a");
        cache.getAll();
        cache.invalidateFull();
        assertThat(cache.getAll()).extracting(TestDefinition::getId).containsExactly("a");
        // Trace: the first load makes 1, and invalidateGetAll, invalidateAllAndSingle and
        // invalidateFull each force one more reload, giving 4.
        assertThat(allLoads).hasValue(4);
    }

    @Test
    public void getByIdMapsLoaderFailures() {
        // The loader's own message is replaced with one naming the id.
        assertThatThrownBy(() -> cache.getById("missing")).isInstanceOf(NotFoundException.class)
                .hasMessage("There is no object with id=missing");
        assertThatThrownBy(() -> cache.getById("forbidden")).isInstanceOf(ForbiddenException.class);
        // Any other exception becomes a 500 WebApplicationException that keeps the original as its
        // root cause, while ForbiddenException passes through unchanged.
        assertThatThrownBy(() -> cache.getById("broken")).isInstanceOf(WebApplicationException.class)
                .satisfies(e -> assertThat(((WebApplicationException) e).getResponse().getStatus()).isEqualTo(500))
                .hasRootCauseInstanceOf(IllegalStateException.class);
    }
}
