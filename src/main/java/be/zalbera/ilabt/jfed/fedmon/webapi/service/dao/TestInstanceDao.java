package be.zalbera.ilabt.jfed.fedmon.webapi.service.dao;

import be.zalbera.ilabt.jfed.fedmon.webapi.service.json.TestInstance;

import java.util.List;

import org.skife.jdbi.v2.sqlobject.Bind;
import org.skife.jdbi.v2.sqlobject.SqlQuery;
import org.skife.jdbi.v2.sqlobject.customizers.RegisterMapper;

/** JDBI DAO for TestInstance database.
 */
@RegisterMapper(TestInstanceMapper.class)
public interface TestInstanceDao {
    /** Returns null when no row has this id. */
    @SqlQuery("SELECT id,test_definition_id FROM test_instance WHERE id=:id")
    TestInstance findById(@Bind("id") Integer id);

    @SqlQuery("SELECT id,test_definition_id FROM test_instance")
    List<TestInstance> findAll();
}
