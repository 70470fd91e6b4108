/*
 * Flattens a ServerGlimpse into five immutable scalar fields, one per server_glimpse column, so
 * the DAO can bind it with @BindBean.
 */
package be.zalbera.ilabt.jfed.fedmon.webapi.service.json;

/**
 * The old flat format of a ServerGlimpse, without URI.
 */
public class ServerGlimpse_v1 {
    private final Integer serverId;
    private final Integer nodeCount;
    private final Integer availableNodeCount;
    private final String healthStatus;
    private final String healthMessage;

    private ServerGlimpse_v1(Integer serverId, Integer nodeCount, Integer availableNodeCount, String healthStatus, String healthMessage) {
        this.serverId = serverId;
        this.nodeCount = nodeCount;
        this.availableNodeCount = availableNodeCount;
        this.healthStatus = healthStatus;
        this.healthMessage = healthMessage;
    }

    /**
     * A missing section makes both of its fields null. Example: a glimpse with serverId 3 and only
     * health OK/fine gives 3, null, null, OK, fine; on an insert those nulls reach the database,
     * while an upsert with the advertisement flag off leaves the stored counts.
     */
    public static ServerGlimpse_v1 create(ServerGlimpse glimpse) {
        ServerGlimpse.AdvertisementInfo ad = glimpse.getAdvertisementInfo();
        ServerGlimpse.HealthInfo health = glimpse.getHealthInfo();
        return new ServerGlimpse_v1(glimpse.getServerId(),
                ad == null ? null : ad.getNodeCount(),
                ad == null ? null : ad.getAvailableNodeCount(),
                health == null ? null : health.getStatus(),
                health == null ? null : health.getMessage());
    }

    /**
     * Getter names must match the named parameters of ServerGlimpseDao's upsert.
     */
    public Integer getServerId() {
        return serverId;
    }

    public Integer getNodeCount() {
        return nodeCount;
    }

    public Integer getAvailableNodeCount() {
        return availableNodeCount;
    }

    public String getHealthStatus() {
        return healthStatus;
    }

    public String getHealthMessage() {
        return healthMessage;
    }
}
