// Stand-in for the maker's JSON-LD library, which no registry serves: only what this service calls.
package be.zalbera.ilabt.util.jsonld.iface;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collection;
import java.util.Collections;

/**
 * An object with a URI, serialized as "@id". Null properties are left out.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public interface JsonLdObject {
    @JsonProperty("@id")
    String getUri();

    @JsonProperty("@id")
    void setUri(String uri);

    /** The path of the URI under the base URI, such as testdefinition/ping. */
    @JsonIgnore
    String getUriPath();

    /** The objects this one links to, which get their URIs along with it. */
    @JsonIgnore
    default Collection<? extends JsonLdObject> getLinkedObjects() {
        return Collections.emptyList();
    }
}
