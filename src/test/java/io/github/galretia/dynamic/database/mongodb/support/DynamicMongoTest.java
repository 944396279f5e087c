/*
 * Starts the application against in-memory server A, then makes nested annotated calls and checks
 * which server and database each collection lands in. The test class is itself the parser, mapping
 * "#" to the call's first argument. Its properties customizer points every dynamic client at
 * server B, and its settings customizer reapplies the default URI for id "a" only.
 */
package io.github.galretia.dynamic.database.mongodb.support;

import static org.junit.jupiter.api.Assertions.*;

import java.util.*;

import com.mongodb.ConnectionString;
import com.mongodb.client.*;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import org.aopalliance.intercept.MethodInvocation;
import org.junit.jupiter.api.Test;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.*;
import org.springframework.data.mongodb.core.MongoTemplate;

@SpringBootApplication
@Import(DynamicMongoTest.Calls.class)
class DynamicMongoTest implements DynamicContextValueParser {
    /**
     * Two separate in-memory servers let the assertions tell the default connection apart from the
     * dynamic one.
     */
    static final String A = new MongoServer(new MemoryBackend()).bindAndGetConnectionString(),
            B = new MongoServer(new MemoryBackend()).bindAndGetConnectionString();

    @Test
    void dynamicMongo() {
        var context = SpringApplication.run(DynamicMongoTest.class, "--spring.data.mongodb.uri=" + A + "/test");
        var calls = context.getBean(Calls.class);
        Runnable create = () -> context.getBean(MongoTemplate.class).createCollection("c");
        // Inside on("b"), writes go to server B, database "x". The nested shop call creates "c"
        // before throwing, and the context of on is back in place for the next create.
        calls.on("b", () -> {
            assertThrows(RuntimeException.class, () -> calls.shop(() -> { create.run(); throw new RuntimeException(); }));
            create.run();
        });
        create.run();
        var factory = context.getBean(DynamicMongoClientFactory.class);
        var a = factory.getDynamicMongoClient("a");
        // Client "a" reaches server A through the settings customizer, where "shop" (from the
        // nested call) and "test" (from the default context) now exist.
        assertEquals(List.of("shop", "test"), a.listDatabaseNames().into(new ArrayList<>()));
        // The builder is registered after "a" and "b" are cached, so new id "z" gets the builder's
        // client while "b" keeps its server-B client, whose only database is "x".
        context.getBeanFactory().registerSingleton("builder", (DynamicMongoClientBuilder) (id, properties) -> a);
        assertSame(a, factory.getDynamicMongoClient("z"));
        assertEquals("x", factory.getDynamicMongoClient("b").listDatabaseNames().first());
    }

    public boolean match(String expression) { return expression.equals("#"); }

    public String parse(MethodInvocation invocation, String expression) { return (String) invocation.getArguments()[0]; }

    @Bean DynamicMongoClientPropertiesCustomizer properties() { return (properties, id, defaults) -> properties.setUri(B); }

    @Bean DynamicMongoClientSettingsCustomizer settings() {
        return (id, settings, defaults) -> { if (id.equals("a")) settings.applyConnectionString(new ConnectionString(defaults.getUri())); };
    }

    @DynamicMongo(databaseName = "shop")
    static class Calls {
        void shop(Runnable run) { run.run(); }
        @DynamicMongo(value = "#", databaseName = "x") void on(String id, Runnable run) { run.run(); }
    }
}
