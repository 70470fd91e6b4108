/*
 * Turns one server_glimpse row into a ServerGlimpseBuilder, setting a section only when at least
 * one of its two columns is not null.
 */
package be.zalbera.ilabt.jfed.fedmon.webapi.service.dao;

import be.zalbera.ilabt.jfed.fedmon.webapi.service.json.ServerGlimpse;
import be.zalbera.ilabt.jfed.fedmon.webapi.service.json.ServerGlimpseBuilder;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.skife.jdbi.v2.StatementContext;
import org.skife.jdbi.v2.tweak.ResultSetMapper;

/** A section whose columns are all null is left absent. */
public class ServerGlimpseMapper implements ResultSetMapper<ServerGlimpseBuilder> {
    @Override
    public ServerGlimpseBuilder map(int index, ResultSet r, StatementContext ctx) throws SQLException {
        ServerGlimpseBuilder res = new ServerGlimpseBuilder().setServerId(r.getInt("server_id"));
        // getObject with Integer.class keeps SQL NULL as null, where getInt would give 0 and make
        // an absent section look present.
        Integer nodeCount = r.getObject("node_count", Integer.class);
        Integer availableNodeCount = r.getObject("available_node_count", Integer.class);
        // Example: node_count 10 with available_node_count NULL still makes a section, with
        // availableNodeCount null.
        if (nodeCount != null || availableNodeCount != null)
            res.setAdvertisementInfo(new ServerGlimpse.AdvertisementInfo(nodeCount, availableNodeCount));
        String status = r.getString("health_status");
        String message = r.getString("health_message");
        if (status != null || message != null)
            res.setHealthInfo(new ServerGlimpse.HealthInfo(status, message));
        return res;
    }
}
