/*
 * Reads and writes server glimpses in the server_glimpse table through JDBI SQL objects, and
 * ServerGlimpseMapper turns the rows into ServerGlimpseBuilder. Writes go through the default
 * upsert, which flattens the nested glimpse to ServerGlimpse_v1 so its getters bind the named
 * parameters. The SQL upsert then decides, section by section, whether the stored columns are
 * kept.
 */
package be.zalbera.ilabt.jfed.fedmon.webapi.service.dao;

import be.zalbera.ilabt.jfed.fedmon.webapi.service.json.ServerGlimpse;
import be.zalbera.ilabt.jfed.fedmon.webapi.service.json.ServerGlimpseBuilder;
import be.zalbera.ilabt.jfed.fedmon.webapi.service.json.ServerGlimpse_v1;

import java.util.List;

import org.skife.jdbi.v2.sqlobject.Bind;
import org.skife.jdbi.v2.sqlobject.BindBean;
import org.skife.jdbi.v2.sqlobject.SqlQuery;
import org.skife.jdbi.v2.sqlobject.SqlUpdate;
import org.skife.jdbi.v2.sqlobject.customizers.RegisterMapper;

/** JDBI DAO for ServerGlimpse database.
 */
@RegisterMapper(ServerGlimpseMapper.class)
public interface ServerGlimpseDao {
    /** Returns null when no row has this serverId. */
    @SqlQuery("SELECT * FROM server_glimpse WHERE server_id=:serverId")
    ServerGlimpseBuilder getServerGlimpse(@Bind("serverId") Integer serverId);

    /**
     * Returns every row as a builder, or an empty list when the table is empty.
     */
    @SqlQuery("SELECT * FROM server_glimpse")
    List<ServerGlimpseBuilder> findAllServerGlimpses();

    /**
     * Inserts a new glimpse; of an existing one, only the sections whose flag is set are
     * overwritten.
     */
    default void upsert(ServerGlimpse serverGlimpse, boolean updateAdvertisementInfo, boolean updateHealthInfo) {
        upsert(ServerGlimpse_v1.create(serverGlimpse), updateAdvertisementInfo, updateHealthInfo);
    }

    /**
     * A new server_id is inserted with all columns taken from the bean, and the flags are ignored;
     * on a conflict each section is kept or overwritten by its own flag. Example: with node_count
     * 10 stored, a call with ad false, health true and healthStatus OK leaves node_count at 10 and
     * sets health_status to OK.
     */
    @SqlUpdate("INSERT INTO server_glimpse (server_id,node_count,available_node_count,health_status,health_message) " +
            " VALUES (:serverId,:nodeCount,:availableNodeCount,:healthStatus,:healthMessage) " +
            "ON CONFLICT (server_id) DO UPDATE SET " +
            " node_count=CASE WHEN :ad THEN EXCLUDED.node_count ELSE server_glimpse.node_count END," +
            " available_node_count=CASE WHEN :ad THEN EXCLUDED.available_node_count ELSE server_glimpse.available_node_count END," +
            " health_status=CASE WHEN :health THEN EXCLUDED.health_status ELSE server_glimpse.health_status END," +
            " health_message=CASE WHEN :health THEN EXCLUDED.health_message ELSE server_glimpse.health_message END")
    void upsert(@BindBean ServerGlimpse_v1 flatGlimpse,
                @Bind("ad") boolean updateAdvertisementInfo, @Bind("health") boolean updateHealthInfo);
}
