/*
 * Serves test definitions as JSON under /testdefinition. Reads come from the shared test
 * definition cache. PUT and POST need ADMIN access, check the body, write through the DAO and then
 * adjust the cache. An update drops the entry and the all-list flag and returns a fresh load. An
 * insert builds the URI-bearing object itself and puts it straight into the cache, clearing the
 * whole definition cache if any step fails. Writes hold the monitor of the cache instance, the
 * same one its synchronized methods use.
 */
package be.zalbera.ilabt.jfed.fedmon.webapi.service.resource;

import be.zalbera.ilabt.jfed.fedmon.webapi.service.FedmonWebApiServiceConfiguration;
import be.zalbera.ilabt.jfed.fedmon.webapi.service.dao.TestDefinitionDao;
import be.zalbera.ilabt.jfed.fedmon.webapi.service.json.TestDefinition;
import be.zalbera.ilabt.jfed.fedmon.webapi.service.json.TestDefinitionBuilder;

import com.codahale.metrics.annotation.Timed;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.validation.constraints.NotNull;
import javax.ws.rs.BadRequestException;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

@Path("/testdefinition")
@Produces(MediaType.APPLICATION_JSON)
public class TestDefinitionResource {
    @Context
    UriInfo uriInfo;

    private final TestDefinitionDao testDefinitionDAO;
    private final FedmonWebApiServiceConfiguration configuration;
    private final SharedResourceCache sharedResourceCache;

    public TestDefinitionResource(TestDefinitionDao testDefinitionDAO, FedmonWebApiServiceConfiguration configuration, SharedResourceCache sharedResourceCache) {
        this.testDefinitionDAO = testDefinitionDAO;
        this.configuration = configuration;
        this.sharedResourceCache = sharedResourceCache;
    }


    @PUT
    @Path("{id}")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @Timed
    public TestDefinition update(@NotNull @PathParam("id") String id,
                                          TestDefinition testDefinition,
                                @Context HttpServletRequest request) {
        // The access check comes before any body validation.
        configuration.assureAccessAllowed(FedmonWebApiServiceConfiguration.Access.ADMIN, request);

        // The checks run in this order, each failing with 400: path id, body and its id, their
        // equality, type, maxTestDurationMs.
        if (id==null)
            throw new BadRequestException("Path ID cannot be null");
        if (testDefinition==null || testDefinition.getId()==null)
            throw new BadRequestException("Provided TestDefinition ID may not be null");
        if (! id.equals(testDefinition.getId()))
            throw new BadRequestException("Path ID ("+id+") does not match ID of provided TestDefinition ("+testDefinition.getId()+")");
        if (testDefinition.getType()==null)
            throw new BadRequestException("You need to specify a type for the testdefinition");
        if (testDefinition.getMaxTestDurationMs()==null)
            throw new BadRequestException("You need to specify maxTestDurationMs for the testdefinition");

        // Holding the cache's monitor means no read can refill the old value between the DAO write
        // and the invalidation. The finally block drops the entry even when the update throws.
        synchronized (sharedResourceCache.getTestDefinitionCache()) {
            try {
                testDefinitionDAO.update(testDefinition);
            } finally {
                // safest way: delete from cache
                sharedResourceCache.getTestDefinitionCache().invalidateAllAndSingle(id);
            }
        }

        // Reloads through the cache outside the lock, so the result is the stored row after
        // minimizing and URI setting. An id with no row ends in a 404.
        return get(id);
    }

    @POST
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @Timed
    public TestDefinition insert(@NotNull TestDefinition testDefinition,
                                 @Context HttpServletRequest request) {
        configuration.assureAccessAllowed(FedmonWebApiServiceConfiguration.Access.ADMIN, request);

        // Unlike update, there is no path id to compare against; the id, type and
        // maxTestDurationMs fields each fail with 400 when null.
        if (testDefinition.getId()==null)
            throw new BadRequestException("You need to specify an ID for the testdefinition (a unique String)");
        if (testDefinition.getType()==null)
            throw new BadRequestException("You need to specify a type for the testdefinition");
        if (testDefinition.getMaxTestDurationMs()==null)
            throw new BadRequestException("You need to specify maxTestDurationMs for the testdefinition");


        TestDefinition r;
        synchronized (sharedResourceCache.getTestDefinitionCache()) {
            try {
                testDefinitionDAO.insert(testDefinition);

                // The cached object is built from the posted body, with URIs set on the builder,
                // rather than read back from the DAO.
                TestDefinitionBuilder res = new TestDefinitionBuilder(testDefinition);
                configuration.getUriTool().setUriRecursive(res);
                r = res.create();
                // Only this entry is added; the all-list flag is kept, and a cached getAll sees
                // the new definition through the map.
                sharedResourceCache.getTestDefinitionCache().update(r);
            } catch(Throwable t) {
                // Any failure, including one from the DAO insert, clears every test definition
                // entry and the all-list flag. The Throwable can be rethrown without a throws
                // clause because the try body throws no checked exceptions.
                sharedResourceCache.getTestDefinitionCache().invalidateFull();
                throw t;
            }
        }

        return r;
    }

    @GET
    @Timed
    public List<TestDefinition> getAll() {
        // Answered from the cache map while the one-hour bulk load is valid; after that, all
        // definitions are reloaded from the DAO.
        return sharedResourceCache.getTestDefinitionCache().getAll();
    }

    @GET
    @Path("{id}")
    @Timed
    public TestDefinition get(@NotNull @PathParam("id") String id) {
        return sharedResourceCache.getTestDefinitionCache().getById(id);
    }

    @DELETE
    @Path("{name}")
    @Timed
    public void delete(@NotNull @PathParam("name") String name, @Context HttpServletRequest request) {
        configuration.assureAccessAllowed(FedmonWebApiServiceConfiguration.Access.ADMIN, request);

        // Drops the entry and the all-list flag, then ends every call with 501 without calling the
        // DAO.
        sharedResourceCache.getTestDefinitionCache().invalidateAllAndSingle(name);
        throw new WebApplicationException("not yet implemented (and probably will never be implemented)", Response.Status.NOT_IMPLEMENTED);
    }
}
