/*
 * Boots the web service: it builds a PostgreSQL-backed DBI from the configured data source and
 * runs schema.sql once. It then creates on-demand DAOs and one SharedResourceCache, and registers
 * the server-glimpse and test-definition resources with Jersey. The schema script runs before any
 * DAO is made or resource registered, so the first request finds its tables. Both resources get
 * the same cache and configuration, so cached objects are common to them.
 */
package be.zalbera.ilabt.jfed.fedmon.webapi.service;

import be.zalbera.ilabt.jfed.fedmon.webapi.service.dao.ServerGlimpseDao;
import be.zalbera.ilabt.jfed.fedmon.webapi.service.dao.TestDefinitionDao;
import be.zalbera.ilabt.jfed.fedmon.webapi.service.dao.TestInstanceDao;
import be.zalbera.ilabt.jfed.fedmon.webapi.service.resource.ServerGlimpseResource;
import be.zalbera.ilabt.jfed.fedmon.webapi.service.resource.SharedResourceCache;
import be.zalbera.ilabt.jfed.fedmon.webapi.service.resource.TestDefinitionResource;

import io.dropwizard.Application;
import io.dropwizard.jdbi.DBIFactory;
import io.dropwizard.setup.Environment;

import org.skife.jdbi.v2.DBI;
import org.skife.jdbi.v2.Handle;

public class FedmonWebApiServiceApplication extends Application<FedmonWebApiServiceConfiguration> {
    public static void main(String[] args) throws Exception {
        new FedmonWebApiServiceApplication().run(args);
    }

    @Override
    public void run(FedmonWebApiServiceConfiguration configuration, Environment environment) {
        DBI dbi = new DBIFactory().build(environment, configuration.getDatabase(), "postgresql");
        // The tables are made when absent, so a new empty database works.
        try (Handle handle = dbi.open()) {
            handle.createScript("schema.sql").execute();
        }

        // On-demand DAOs open and close a handle per call, so one instance serves every request.
        ServerGlimpseDao serverGlimpseDao = dbi.onDemand(ServerGlimpseDao.class);
        TestDefinitionDao testDefinitionDao = dbi.onDemand(TestDefinitionDao.class);
        SharedResourceCache sharedResourceCache = new SharedResourceCache(configuration,
                dbi.onDemand(TestInstanceDao.class), testDefinitionDao, serverGlimpseDao);

        environment.jersey().register(new ServerGlimpseResource(serverGlimpseDao, configuration, sharedResourceCache));
        environment.jersey().register(new TestDefinitionResource(testDefinitionDao, configuration, sharedResourceCache));
    }
}
