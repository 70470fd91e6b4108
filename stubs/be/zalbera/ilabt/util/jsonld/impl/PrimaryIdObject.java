// Stand-in for the maker's JSON-LD library, which no registry serves: only what this service calls.
package be.zalbera.ilabt.util.jsonld.impl;

import be.zalbera.ilabt.util.jsonld.iface.JsonLdObject;

/**
 * A JsonLdObject identified by its id.
 */
public abstract class PrimaryIdObject<IdType> implements JsonLdObject {
    private String uri;
    private IdType id;

    protected PrimaryIdObject() {
    }

    protected PrimaryIdObject(String uri, IdType id) {
        this.uri = uri;
        this.id = id;
    }

    public IdType getId() {
        return id;
    }

    @Override
    public String getUri() {
        return uri;
    }

    @Override
    public void setUri(String uri) {
        this.uri = uri;
    }
}
