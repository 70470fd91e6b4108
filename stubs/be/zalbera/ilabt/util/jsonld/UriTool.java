// Stand-in for the maker's JSON-LD library, which no registry serves: only what this service calls.
package be.zalbera.ilabt.util.jsonld;

import be.zalbera.ilabt.util.jsonld.iface.JsonLdObject;

/**
 * Sets URIs as the base URI followed by each object's path.
 */
public class UriTool {
    private final String baseUri;

    public UriTool(String baseUri) {
        this.baseUri = baseUri;
    }

    public <T extends JsonLdObject> T setUriRecursive(T object) {
        return setUriRecursive(object, true);
    }

    /** Sets the URI of the object and of the objects it links to; an existing URI is kept unless overwrite. */
    public <T extends JsonLdObject> T setUriRecursive(T object, boolean overwrite) {
        if (overwrite || object.getUri() == null)
            object.setUri(baseUri + object.getUriPath());
        for (JsonLdObject linked : object.getLinkedObjects())
            setUriRecursive(linked, overwrite);
        return object;
    }
}
