/*
 * Maps the sfa_user table to User objects through JDBI SQL-object annotations: the two queries
 * read one row by id or every row, turned into User by the registered UserMapper, and the two
 * updates take their values from a User's bean properties. The bean property names used here
 * (username, authorityUrn, privateKeyAndCertPem) differ from the column names, so renaming a User
 * getter breaks the matching statement.
 */
package be.zalbera.ilabt.jfed.fedmon.webapi.service.dao;

import be.zalbera.ilabt.jfed.fedmon.webapi.service.json.User;

import java.util.List;

import javax.annotation.Nonnull;
import javax.validation.constraints.NotNull;

import org.skife.jdbi.v2.sqlobject.Bind;
import org.skife.jdbi.v2.sqlobject.BindBean;
import org.skife.jdbi.v2.sqlobject.SqlQuery;
import org.skife.jdbi.v2.sqlobject.SqlUpdate;
import org.skife.jdbi.v2.sqlobject.customizers.RegisterMapper;

/** JDBI DAO for User database.
 */
@SuppressWarnings("UnusedReturnValue")
@RegisterMapper(UserMapper.class)
public interface UserDao {
    @SqlQuery("SELECT id,username,pem,user_authority_urn " +
            " FROM sfa_user " +
            "WHERE id=:id")
    User findById(@NotNull @Bind("id") String id);

    @SqlQuery("SELECT id,username,pem,user_authority_urn FROM sfa_user")
    List<User> findAll();

    @SqlUpdate("INSERT INTO sfa_user " +
            "     (id,username,user_authority_urn,pem) \n" +
            " VALUES (:id,:username,:authorityUrn,:privateKeyAndCertPem) "
    )
    void insert(@BindBean User user);

    /**
     * Every non-key column is overwritten from the bean, so a User with a null username or pem
     * writes null into that column.
     */
    @SqlUpdate("UPDATE sfa_user " +
            " SET username=:username," +
            "     user_authority_urn=:authorityUrn," +
            "     pem=:privateKeyAndCertPem " +
            "WHERE id=:id"
    )
    void update(@Nonnull @BindBean User user);
}
