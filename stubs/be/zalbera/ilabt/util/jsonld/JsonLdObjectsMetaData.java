// Stand-in for the maker's JSON-LD library, which no registry serves: only what this service calls.
package be.zalbera.ilabt.util.jsonld;

public class JsonLdObjectsMetaData {
    public enum Minimization {
        /** The full object, each linked object reduced to its id. */
        FULL_WITH_LINK_IDS
    }
}
