/*
 * Holds what is known of one server as two optional sections, node counts and health, plus a URI
 * path derived from the server id. Instances come from ServerGlimpseBuilder's create or from
 * Jackson through the private constructors; after that only the URI can change, through setUri.
 * The nested section classes are plain value holders, and any of their fields may be null.
 */
package be.zalbera.ilabt.jfed.fedmon.webapi.service.json;

import be.zalbera.ilabt.util.jsonld.iface.JsonLdObject;

/**
 * What is known of a server; a section that is not known is null.
 */
public class ServerGlimpse implements JsonLdObject {
    private String uri;
    private Integer serverId;
    private AdvertisementInfo advertisementInfo;
    private HealthInfo healthInfo;

    /** For Jackson. */
    private ServerGlimpse() {
    }

    /**
     * Package-private, so outside this package glimpses are made through ServerGlimpseBuilder; any
     * argument may be null.
     */
    ServerGlimpse(String uri, Integer serverId, AdvertisementInfo advertisementInfo, HealthInfo healthInfo) {
        this.uri = uri;
        this.serverId = serverId;
        this.advertisementInfo = advertisementInfo;
        this.healthInfo = healthInfo;
    }

    public Integer getServerId() {
        return serverId;
    }

    public AdvertisementInfo getAdvertisementInfo() {
        return advertisementInfo;
    }

    public HealthInfo getHealthInfo() {
        return healthInfo;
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
        // Example: serverId 3 gives serverglimpse/3, which the server test expects after the base
        // URI.
        return "serverglimpse/" + serverId;
    }

    /**
     * Two node counts; either may be null, since the mapper builds this from nullable columns.
     */
    public static class AdvertisementInfo {
        private Integer nodeCount;
        private Integer availableNodeCount;

        /** For Jackson. */
        private AdvertisementInfo() {
        }

        public AdvertisementInfo(Integer nodeCount, Integer availableNodeCount) {
            this.nodeCount = nodeCount;
            this.availableNodeCount = availableNodeCount;
        }

        public Integer getNodeCount() {
            return nodeCount;
        }

        public Integer getAvailableNodeCount() {
            return availableNodeCount;
        }
    }

    public static class HealthInfo {
        private String status;
        private String message;

        /** For Jackson. */
        private HealthInfo() {
        }

        public HealthInfo(String status, String message) {
            this.status = status;
            this.message = message;
        }

        public String getStatus() {
            return status;
        }

        public String getMessage() {
            return message;
        }
    }
}
