/*
 * Holds one test definition, its type and its maximum test duration in milliseconds, with a String
 * id and URI kept by PrimaryIdObject.
 */
package be.zalbera.ilabt.jfed.fedmon.webapi.service.json;

import be.zalbera.ilabt.util.jsonld.impl.PrimaryIdObject;

public class TestDefinition extends PrimaryIdObject<String> {
    private String type;
    private Long maxTestDurationMs;

    /** For Jackson. */
    private TestDefinition() {
    }

    TestDefinition(String uri, String id, String type, Long maxTestDurationMs) {
        super(uri, id);
        this.type = type;
        this.maxTestDurationMs = maxTestDurationMs;
    }

    public String getType() {
        return type;
    }

    public Long getMaxTestDurationMs() {
        return maxTestDurationMs;
    }

    @Override
    public String getUriPath() {
        // Example: id ping gives testdefinition/ping, the path the server test expects after the
        // base URI.
        return "testdefinition/" + getId();
    }
}
