/*
 * Collects the fields of a ServerGlimpse and makes it with create. It implements JsonLdObject
 * itself, so a builder, which is what the DAO returns, can be given its URI before create.
 */
package be.zalbera.ilabt.jfed.fedmon.webapi.service.json;

import be.zalbera.ilabt.util.jsonld.iface.JsonLdObject;

public class ServerGlimpseBuilder implements JsonLdObject {
    private String uri;
    private Integer serverId;
    private ServerGlimpse.AdvertisementInfo advertisementInfo;
    private ServerGlimpse.HealthInfo healthInfo;

    public ServerGlimpseBuilder setServerId(Integer serverId) {
        this.serverId = serverId;
        return this;
    }

    public ServerGlimpseBuilder setAdvertisementInfo(ServerGlimpse.AdvertisementInfo advertisementInfo) {
        this.advertisementInfo = advertisementInfo;
        return this;
    }

    public ServerGlimpseBuilder setHealthInfo(ServerGlimpse.HealthInfo healthInfo) {
        this.healthInfo = healthInfo;
        return this;
    }

    @Override
    public String getUri() {
        return uri;
    }

    @Override
    public void setUri(String uri) {
        this.uri = uri;
    }

    @Override
    public String getUriPath() {
        // Same path as ServerGlimpse.getUriPath, so a URI set on the builder matches the glimpse
        // it creates.
        return "serverglimpse/" + serverId;
    }

    /**
     * Sections never set are passed on as null, meaning not known.
     */
    public ServerGlimpse create() {
        return new ServerGlimpse(uri, serverId, advertisementInfo, healthInfo);
    }
}
