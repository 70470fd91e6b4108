/*
 * Holds one test instance: an Integer id kept by PrimaryIdObject and a link to its test
 * definition.
 */
package be.zalbera.ilabt.jfed.fedmon.webapi.service.json;

import be.zalbera.ilabt.util.jsonld.iface.JsonLdObject;
import be.zalbera.ilabt.util.jsonld.impl.PrimaryIdObject;

import java.util.Collection;
import java.util.Collections;

public class TestInstance extends PrimaryIdObject<Integer> {
    private TestDefinition testDefinition;

    /** For Jackson. */
    private TestInstance() {
    }

    TestInstance(String uri, Integer id, TestDefinition testDefinition) {
        super(uri, id);
        this.testDefinition = testDefinition;
    }

    public TestDefinition getTestDefinition() {
        return testDefinition;
    }

    @Override
    public String getUriPath() {
        return "testinstance/" + getId();
    }

    @Override
    public Collection<? extends JsonLdObject> getLinkedObjects() {
        // The definition is the only linked object; with none, an empty list is returned rather
        // than a list holding null.
        return testDefinition == null ? Collections.emptyList() : Collections.singletonList(testDefinition);
    }
}
