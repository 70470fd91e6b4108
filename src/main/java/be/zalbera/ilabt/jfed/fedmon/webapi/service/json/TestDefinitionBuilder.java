/*
 * Collects the fields of a TestDefinition and makes one with create, either from scratch or
 * starting from a copy of an existing one. Like the glimpse builder, it carries its own URI, so
 * one can be set before create.
 */
package be.zalbera.ilabt.jfed.fedmon.webapi.service.json;

import be.zalbera.ilabt.util.jsonld.JsonLdObjectsMetaData;
import be.zalbera.ilabt.util.jsonld.iface.JsonLdObject;

public class TestDefinitionBuilder implements JsonLdObject {
    private String uri;
    private String id;
    private String type;
    private Long maxTestDurationMs;

    public TestDefinitionBuilder() {
    }

    /**
     * Copies all four fields, URI included, so create on an unchanged copy gives a definition with
     * the same values.
     */
    public TestDefinitionBuilder(TestDefinition orig) {
        this.uri = orig.getUri();
        this.id = orig.getId();
        this.type = orig.getType();
        this.maxTestDurationMs = orig.getMaxTestDurationMs();
    }

    /** A definition links nothing, so the minimized form is a full copy. */
    public static TestDefinition minimize(JsonLdObjectsMetaData.Minimization minimization, TestDefinition orig) {
        // The minimization argument is not read.
        return new TestDefinitionBuilder(orig).create();
    }

    public TestDefinitionBuilder setId(String id) {
        this.id = id;
        return this;
    }

    public TestDefinitionBuilder setType(String type) {
        this.type = type;
        return this;
    }

    public TestDefinitionBuilder setMaxTestDurationMs(Long maxTestDurationMs) {
        this.maxTestDurationMs = maxTestDurationMs;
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
        // Matches TestDefinition.getUriPath for the same id.
        return "testdefinition/" + id;
    }

    public TestDefinition create() {
        return new TestDefinition(uri, id, type, maxTestDurationMs);
    }
}
