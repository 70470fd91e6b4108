/*
 * Exposes server glimpses as JSON under /serverglimpse. Reads go through the ServerGlimpse cache
 * held by SharedResourceCache, and a PUT writes through the DAO, then drops the cached entry and
 * reloads it. A PUT needs CREATE_TASK_AND_RESULT access and a DELETE needs ADMIN access, and both
 * are checked through the configuration first. A read of one server picks the v1 or v2 JSON shape
 * from the User-Agent header. Cache invalidation and the reload run while holding the monitor of
 * the cache object, the same monitor its synchronized methods use, so no other cache call can
 * interleave between them.
 */
package be.zalbera.ilabt.jfed.fedmon.webapi.service.resource;

import be.zalbera.ilabt.jfed.fedmon.webapi.service.FedmonWebApiServiceConfiguration;
import be.zalbera.ilabt.jfed.fedmon.webapi.service.dao.ServerGlimpseDao;
import be.zalbera.ilabt.jfed.fedmon.webapi.service.json.ServerGlimpse;
import be.zalbera.ilabt.jfed.fedmon.webapi.service.json.ServerGlimpse_v1;

import com.codahale.metrics.annotation.Timed;

import java.util.List;

import javax.inject.Singleton;
import javax.servlet.http.HttpServletRequest;
import javax.validation.constraints.NotNull;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Path("/serverglimpse")
@Produces(MediaType.APPLICATION_JSON)
@Singleton
public class ServerGlimpseResource {
    private final static Logger LOG = LoggerFactory.getLogger(ServerGlimpseResource.class);

    @Context
    UriInfo uriInfo;

    private final ServerGlimpseDao serverGlimpseDao;
    private final FedmonWebApiServiceConfiguration configuration;

    /**
     * Shared with the other resources, and the cache objects it hands out also serve as the locks
     * for writes here.
     */
    private final SharedResourceCache sharedResourceCache;

    public ServerGlimpseResource(ServerGlimpseDao serverGlimpseDao, FedmonWebApiServiceConfiguration configuration, SharedResourceCache sharedResourceCache) {
        this.serverGlimpseDao = serverGlimpseDao;
        this.configuration = configuration;
        this.sharedResourceCache = sharedResourceCache;
    }


    @PUT
    @Path("{serverId}")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @Timed
    public ServerGlimpse upsert(@NotNull @PathParam("serverId") Integer serverId,
                                ServerGlimpse serverGlimpse,
                                @Context HttpServletRequest request) {
        // The access check comes before any body check or DAO write.
        configuration.assureAccessAllowed(FedmonWebApiServiceConfiguration.Access.CREATE_TASK_AND_RESULT, request);

        // The body must be sent and carry a serverId equal to the one in the path, otherwise the
        // request fails with 400.
        if (! (serverGlimpse!=null && serverGlimpse.getServerId()!=null && serverGlimpse.getServerId().equals(serverId)))
            throw new WebApplicationException("serverId of provided ServerGlimpse differs with ID in request URL path", Response.Status.BAD_REQUEST);

        {
            // The flags tell the DAO which sections the body carries. For example, a body with
            // health info but no advertisement info gives updateAdvertisementInfo=false and
            // updateHealthInfo=true.
            boolean updateAdvertisementInfo = (serverGlimpse.getAdvertisementInfo() != null);
            boolean updateHealthInfo = (serverGlimpse.getHealthInfo() != null);
            serverGlimpseDao.upsert(serverGlimpse, updateAdvertisementInfo, updateHealthInfo);
        }

        // safest way: delete from cache
        synchronized (sharedResourceCache.getServerGlimpseCache()) {
            // Only the entry is dropped; the all-list flag stays set, so a cached getAll reads the
            // map without this id. The reload on the next line puts the entry back under the same
            // lock, before any getAll can run.
            sharedResourceCache.getServerGlimpseCache().invalidateOnlySingle(serverGlimpse.getServerId());

            // Reloads from the DAO and returns the stored state rather than the request body.
            return getV2(serverGlimpse.getServerId());
        }
    }

    @GET
    @Produces(MediaType.APPLICATION_JSON)
    @Timed
    public List<ServerGlimpse> getAll() {
        // Answered from the cache map until the bulk load is one hour old; after that, every
        // glimpse is reloaded from the DAO.
        return sharedResourceCache.getServerGlimpseCache().getAll();
    }


    @GET
    @Produces(MediaType.APPLICATION_JSON)
    @Path("{serverId}")
    @Timed
    public Object getAutoVersion(@NotNull @PathParam("serverId") Integer serverId,
                                 @HeaderParam(HttpHeaders.USER_AGENT) String userAgent) {
        // A missing header, or one that trims to empty such as "   ", selects the v1 shape; any
        // other value selects v2.
        if (userAgent==null || userAgent.trim().isEmpty()) {
            // without a User-Agent, the old format is returned
            return getV1(serverId);
        } else {
            return getV2(serverId);
        }
    }

    public ServerGlimpse_v1 getV1(@NotNull Integer serverId) {
        // Built from the cached v2 object, so an unknown id raises the same 404 NotFoundException
        // as getV2.
        return ServerGlimpse_v1.create(getV2(serverId));
    }


    /**
     * On a cache miss the loader reads the DAO; an id with no glimpse ends in NotFoundException.
     */
    public ServerGlimpse getV2(@NotNull Integer id) {
        return sharedResourceCache.getServerGlimpseCache().getById(id);
    }

    @DELETE
    @Path("{serverId}")
    @Timed
    public void delete(@NotNull @PathParam("serverId") Integer serverId,
                       @Context HttpServletRequest request) {
        configuration.assureAccessAllowed(FedmonWebApiServiceConfiguration.Access.ADMIN, request);

        // Drops the entry and the all-list flag, and then ends every request with 501 without
        // calling the DAO.
        synchronized (sharedResourceCache.getServerGlimpseCache()) {
            sharedResourceCache.getServerGlimpseCache().invalidateAllAndSingle(serverId);
            throw new WebApplicationException("not yet implemented", Response.Status.NOT_IMPLEMENTED);
        }
    }
}
