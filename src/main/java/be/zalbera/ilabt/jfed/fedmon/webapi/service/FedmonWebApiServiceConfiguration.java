package be.zalbera.ilabt.jfed.fedmon.webapi.service;

import be.zalbera.ilabt.util.jsonld.UriTool;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.dropwizard.Configuration;
import io.dropwizard.db.DataSourceFactory;

import java.util.EnumMap;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.validation.Valid;
import javax.validation.constraints.NotNull;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

public class FedmonWebApiServiceConfiguration extends Configuration {
    public enum Access { CREATE_TASK_AND_RESULT, ADMIN }

    @Valid
    @NotNull
    @JsonProperty
    private DataSourceFactory database = new DataSourceFactory();

    /** The URIs of the objects start with this, such as http://localhost:8080/ */
    @NotNull
    @JsonProperty
    private String baseUri;

    /** For each Access, the client addresses allowed it. */
    @NotNull
    @JsonProperty
    private Map<Access, Set<String>> allowedAddresses = new EnumMap<>(Access.class);

    public DataSourceFactory getDatabase() {
        return database;
    }

    public UriTool getUriTool() {
        return new UriTool(baseUri);
    }

    /** Throws a 403 unless the client's address is listed for this access. */
    public void assureAccessAllowed(Access access, HttpServletRequest request) {
        Set<String> allowed = allowedAddresses.get(access);
        if (allowed == null || !allowed.contains(request.getRemoteAddr()))
            throw new WebApplicationException("No " + access + " access for " + request.getRemoteAddr(), Response.Status.FORBIDDEN);
    }
}
