/*
 * Holds one read-through cache for each resource kind (server glimpses, test definitions, test
 * instances). Each cache is filled from its DAO and gets its URIs from the configured UriTool
 * before any object is handed out. SingleResourceCache pairs a size-bounded, time-expiring
 * LoadingCache for lookups by id with a flag and an expiry date that record when a bulk load has
 * filled the map, so getAll can answer from the map until that date. A lookup that misses calls
 * the single getter; getAll refills through the bulk getter and stores each item under the id the
 * id retriever gives. Resource classes invalidate entries after writes and lock on the
 * SingleResourceCache instance.
 */
package be.zalbera.ilabt.jfed.fedmon.webapi.service.resource;

import be.zalbera.ilabt.jfed.fedmon.webapi.service.FedmonWebApiServiceConfiguration;
import be.zalbera.ilabt.jfed.fedmon.webapi.service.dao.ServerGlimpseDao;
import be.zalbera.ilabt.jfed.fedmon.webapi.service.dao.TestDefinitionDao;
import be.zalbera.ilabt.jfed.fedmon.webapi.service.dao.TestInstanceDao;
import be.zalbera.ilabt.jfed.fedmon.webapi.service.json.ServerGlimpse;
import be.zalbera.ilabt.jfed.fedmon.webapi.service.json.ServerGlimpseBuilder;
import be.zalbera.ilabt.jfed.fedmon.webapi.service.json.TestDefinition;
import be.zalbera.ilabt.jfed.fedmon.webapi.service.json.TestDefinitionBuilder;
import be.zalbera.ilabt.jfed.fedmon.webapi.service.json.TestInstance;
import be.zalbera.ilabt.jfed.fedmon.webapi.service.json.TestInstanceBuilder;
import be.zalbera.ilabt.util.jsonld.JsonLdObjectsMetaData;
import be.zalbera.ilabt.util.jsonld.UriTool;
import be.zalbera.ilabt.util.jsonld.iface.JsonLdObject;
import be.zalbera.ilabt.util.jsonld.impl.PrimaryIdObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nullable;
import javax.ws.rs.NotFoundException;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

import jersey.repackaged.com.google.common.cache.CacheBuilder;
import jersey.repackaged.com.google.common.cache.CacheLoader;
import jersey.repackaged.com.google.common.cache.LoadingCache;
import jersey.repackaged.com.google.common.util.concurrent.UncheckedExecutionException;

/**
 * One instance is shared by the resource classes. All three caches keep single entries, and the
 * bulk-loaded list, for one hour.
 */
public class SharedResourceCache {
    private final FedmonWebApiServiceConfiguration configuration;
    private final TestInstanceDao testInstanceDao;
    private final TestDefinitionDao testDefinitionDao;
    private final ServerGlimpseDao serverGlimpseDao;

    /**
     * Server glimpses and test instances are keyed by Integer id, test definitions by String id.
     */
    private final SingleResourceCache<Integer, ServerGlimpse> serverGlimpseCache;
    private final SingleResourceCache<String, TestDefinition> testDefinitionCache;
    private final SingleResourceCache<Integer, TestInstance> testInstanceCache;


    public SharedResourceCache(FedmonWebApiServiceConfiguration configuration, TestInstanceDao testInstanceDao, TestDefinitionDao testDefinitionDao, ServerGlimpseDao serverGlimpseDao) {
        this.configuration = configuration;
        this.testInstanceDao = testInstanceDao;
        this.testDefinitionDao = testDefinitionDao;
        this.serverGlimpseDao = serverGlimpseDao;

        serverGlimpseCache = new SingleResourceCache<>(
                (id) -> {
                    // An unknown server id throws NotFoundException, which getById turns into a
                    // 404. URIs are set on the builder before create(), so the cached object
                    // already carries them.
                    ServerGlimpseBuilder resBuilder = serverGlimpseDao.getServerGlimpse(id);
                    if (resBuilder == null)
                        throw new NotFoundException("There is no ServerGlimpse for serverId=" + id);

                    UriTool uriTool = configuration.getUriTool();
                    uriTool.setUriRecursive(resBuilder, true);

                    return resBuilder.create();
                },
                () -> {
                    // Builds each glimpse the same way as the single loader; an empty DAO result
                    // gives an empty list.
                    Collection<ServerGlimpseBuilder> resBuilders = serverGlimpseDao.findAllServerGlimpses();
                    UriTool uriTool = configuration.getUriTool();
                    List<ServerGlimpse> res = new ArrayList<>();
                    for (ServerGlimpseBuilder builder : resBuilders) {
                        uriTool.setUriRecursive(builder, true);
                        res.add(builder.create());
                    }
                    return res;
                },
                ServerGlimpse::getServerId,
                // the cache is invalidated after 1 hour, but you could, when reading old data, get data that is up to 1 hour too old!
                1, TimeUnit.HOURS, 1, TimeUnit.HOURS
        );

        testDefinitionCache = new SingleResourceCache<>(
                (id) -> {
                    // The UriTool is fetched from the configuration on each load, not stored.
                    UriTool uriTool = configuration.getUriTool();

                    TestDefinition res = testDefinitionDao.findById(id);
                    if (res == null)
                        throw new NotFoundException("There is no object with id=" + id);

                    // Definitions are minimized to FULL_WITH_LINK_IDS before URIs are set, and the
                    // objects returned by these calls are the ones cached.
                    res = TestDefinitionBuilder.minimize(JsonLdObjectsMetaData.Minimization.FULL_WITH_LINK_IDS, res);

                    res = uriTool.setUriRecursive(res);

                    return res;
                },
                () -> {
                    UriTool uriTool = configuration.getUriTool();

                    // The bulk loader applies the same minimize-then-URI steps to each definition,
                    // in the order the DAO returns them.
                    List<TestDefinition> resBase = testDefinitionDao.findAll();
                    List<TestDefinition> res = new ArrayList<>(resBase.size());
                    for (TestDefinition orig : resBase) {
                        TestDefinition r = TestDefinitionBuilder.minimize(JsonLdObjectsMetaData.Minimization.FULL_WITH_LINK_IDS, orig);
                        r = uriTool.setUriRecursive(r);
                        res.add(r);
                    }
                    return res;
                },
                PrimaryIdObject::getId,
                // the cache is invalidated after 1 hour, but you could, when reading old data, get data that is up to 1 hour too old!
                1, TimeUnit.HOURS, 1, TimeUnit.HOURS
        );

        // Same pattern as the test definition cache, keyed by Integer id.
        testInstanceCache = new SingleResourceCache<>(
                (id) -> {
                    UriTool uriTool = configuration.getUriTool();

                    TestInstance res = testInstanceDao.findById(id);
                    if (res == null)
                        throw new NotFoundException("There is no object with id=" + id);

                    res = TestInstanceBuilder.minimize(JsonLdObjectsMetaData.Minimization.FULL_WITH_LINK_IDS, res);

                    res = uriTool.setUriRecursive(res);

                    return res;
                },
                () -> {
                    UriTool uriTool = configuration.getUriTool();

                    List<TestInstance> resBase = testInstanceDao.findAll();
                    List<TestInstance> res = new ArrayList<>(resBase.size());
                    for (TestInstance orig : resBase) {
                        TestInstance r = TestInstanceBuilder.minimize(JsonLdObjectsMetaData.Minimization.FULL_WITH_LINK_IDS, orig);
                        r = uriTool.setUriRecursive(r);
                        res.add(r);
                    }
                    return res;
                },
                PrimaryIdObject::getId,
                // the cache is invalidated after 1 hour, but you could, when reading old data, get data that is up to 1 hour too old!
                1, TimeUnit.HOURS, 1, TimeUnit.HOURS
        );
    }


    public SingleResourceCache<Integer, ServerGlimpse> getServerGlimpseCache() {
        return serverGlimpseCache;
    }

    public SingleResourceCache<String, TestDefinition> getTestDefinitionCache() {
        return testDefinitionCache;
    }

    public SingleResourceCache<Integer, TestInstance> getTestInstanceCache() {
        return testInstanceCache;
    }

    /**
     * Drops every entry and the all-list flag in all three caches, so the next read of each one
     * goes back to its DAO.
     */
    public void invalidateFull() {
        serverGlimpseCache.invalidateFull();
        testDefinitionCache.invalidateFull();
        testInstanceCache.invalidateFull();
    }


    /**
     * Generic over the key type and a JsonLdObject resource type. The three strategy interfaces
     * declared inside it supply the loading and the key extraction.
     */
    public static class SingleResourceCache<IdType, ResourceType extends JsonLdObject> {
        private final LoadingCache<IdType, ResourceType> cache;
        private final SingleResourceGetter<IdType, ResourceType> singleGetter;
        private final AllResourceGetter<ResourceType> allGetter;
        private final CacheIdRetriever<IdType, ResourceType> idRetriever;
        /**
         * Lifetime of a bulk load, kept apart from the expiry of single entries.
         */
        private final long allCacheDuration;
        private final TimeUnit allCacheTimeUnit;

        /**
         * cachedAll becomes true only after a bulk load succeeds. The expire date stays null until
         * the first getAll and is then checked on every getAll.
         */
        private boolean cachedAll = false;
        private Date cachedAllExpireDate = null;


        public SingleResourceCache(SingleResourceGetter<IdType, ResourceType> singleGetter,
                                   AllResourceGetter<ResourceType> allGetter,
                                   CacheIdRetriever<IdType, ResourceType> idRetriever,
                                   long singleCacheDuration, TimeUnit singleCacheTimeUnit,
                                   long allCacheDuration, TimeUnit allCacheTimeUnit) {
            this.singleGetter = singleGetter;
            this.allGetter = allGetter;
            this.idRetriever = idRetriever;
            this.allCacheDuration = allCacheDuration;
            this.allCacheTimeUnit = allCacheTimeUnit;

            // At most 10,000 entries are kept. Each entry expires singleCacheDuration after it was
            // written, whether the loader wrote it or put did.
            cache = CacheBuilder.newBuilder()
                    .maximumSize(10_000)
                    .expireAfterWrite(singleCacheDuration, singleCacheTimeUnit)
                    .build(
                            new CacheLoader<IdType, ResourceType>() {
                                @Override
                                public ResourceType load(IdType id) throws NotFoundException {
                                    // Any exception thrown by the getter reaches getById wrapped
                                    // by the cache.
                                    return singleGetter.uncachedGetById(id);
                                }
                            });
        }

        /**
         * A hit returns the cached object; a miss runs the loader while this lock is held. A
         * NotFoundException cause becomes a fresh 404 with a generic message, any other
         * WebApplicationException is rethrown unchanged, and everything else becomes a 500 that
         * carries the original exception.
         */
        public synchronized ResourceType getById(IdType id) throws NotFoundException, WebApplicationException {
            try {
                return cache.get(id);
            } catch (ExecutionException | UncheckedExecutionException e) {
                if (e.getCause() != null && e.getCause() instanceof NotFoundException) {
                    throw new NotFoundException("There is no object with id=" + id);
                } else if (e.getCause() != null && e.getCause() instanceof WebApplicationException) {
                    throw (WebApplicationException) e.getCause();
                }
                throw new WebApplicationException("Internal error", e, Response.Status.INTERNAL_SERVER_ERROR);
            }
        }

        public synchronized List<ResourceType> getAll() throws WebApplicationException {
            // A null date (never bulk-loaded) or a past date clears the flag. For example, a load
            // at 10:00 with a one-hour lifetime sets 11:00, so a call at 11:00:01 reloads.
            if (cachedAllExpireDate == null || cachedAllExpireDate.before(new Date()))
                cachedAll = false;
            if (cachedAll)
                return new ArrayList<>(cache.asMap().values());
            // Each loaded item is put into the map, which restarts its single-entry expiry. Items
            // whose id is null are skipped; the assert only stops them when assertions are
            // enabled.
            List<ResourceType> res = allGetter.uncachedGetAll();
            for (ResourceType r : res) {
                IdType id = idRetriever.getId(r);
                assert (id != null);
                if (id != null)
                    cache.put(id, r);
            }
            cachedAll = true;
            // With a one-hour lifetime, toMillis gives 3,600,000 ms added to the current time.
            cachedAllExpireDate = new Date(System.currentTimeMillis() + allCacheTimeUnit.toMillis(allCacheDuration));
            return res;
        }

        /**
         * The next getAll reloads from the bulk getter, and single entries stay in place.
         */
        public synchronized void invalidateGetAll() {
            cachedAll = false;
        }

        public synchronized void invalidateFull() {
            cachedAll = false;
            cache.invalidateAll();
        }

        /**
         * Used after a write that can change the set of resources: the entry and the all-list flag
         * are both dropped.
         */
        public synchronized void invalidateAllAndSingle(IdType id) {
            cachedAll = false;
            cache.invalidate(id);
        }

        /**
         * Leaves the all-list flag set, so until getById reloads this id, a cached getAll returns
         * the map without it.
         */
        public synchronized void invalidateOnlySingle(IdType id) {
            cache.invalidate(id);
        }

        /**
         * Does not touch the all-list flag, but a cached getAll reads the map and so includes the
         * new resource at once.
         */
        public synchronized void update(ResourceType newResource) {
            cache.put(idRetriever.getId(newResource), newResource);
        }


        /**
         * Loads one resource past the cache; a NotFoundException thrown here becomes a 404 in
         * getById.
         */
        public interface SingleResourceGetter<IdType, ResourceType> {
            ResourceType uncachedGetById(IdType id) throws WebApplicationException;
        }

        public interface AllResourceGetter<ResourceType> {
            List<ResourceType> uncachedGetAll() throws WebApplicationException;
        }

        /**
         * May return null, and getAll then leaves that resource out of the map.
         */
        public interface CacheIdRetriever<IdType, ResourceType> {
            @Nullable IdType getId(ResourceType resource);
        }
    }

}
