/*
 * Makes TestInstance objects, either from an id and a definition set one by one, or as a minimized
 * copy of an existing instance.
 */
package be.zalbera.ilabt.jfed.fedmon.webapi.service.json;

import be.zalbera.ilabt.util.jsonld.JsonLdObjectsMetaData;

public class TestInstanceBuilder {
    private Integer id;
    private TestDefinition testDefinition;

    /** A copy whose testDefinition keeps only its id. */
    public static TestInstance minimize(JsonLdObjectsMetaData.Minimization minimization, TestInstance orig) {
        TestDefinition def = orig.getTestDefinition();
        // The instance keeps its URI, while the reduced definition gets no URI, and a null
        // definition stays null. The minimization argument is not read.
        return new TestInstance(orig.getUri(), orig.getId(),
                def == null ? null : new TestDefinitionBuilder().setId(def.getId()).create());
    }

    public TestInstanceBuilder setId(Integer id) {
        this.id = id;
        return this;
    }

    public TestInstanceBuilder setTestDefinition(TestDefinition testDefinition) {
        this.testDefinition = testDefinition;
        return this;
    }

    public TestInstance create() {
        return new TestInstance(null, id, testDefinition);
    }
}
