/*
 * Routes Spring Data Mongo access to a client and database chosen per call from a DynamicMongo
 * annotation on the method or its class. An advisor intercepts each matching method and asks the
 * resolver for a context. It runs both values through the first parser that accepts them and
 * stores the result in a thread-local for the duration of the call, restoring the earlier value
 * afterwards. The database factory reads that thread-local on every use. It falls back to Boot's
 * own client and database when a value is empty. A non-empty instance id gets a client built once
 * and cached.
 */
package io.github.galretia.dynamic.database.mongodb;

import java.lang.reflect.Method;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.UnaryOperator;

import com.mongodb.MongoClientSettings;
import com.mongodb.client.*;
import io.github.galretia.dynamic.database.mongodb.support.*;
import org.aopalliance.intercept.MethodInterceptor;
import org.springframework.aop.support.*;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.data.mongo.MongoDataAutoConfiguration;
import org.springframework.boot.autoconfigure.mongo.*;
import org.springframework.context.annotation.*;
import org.springframework.core.annotation.AnnotatedElementUtils;
import org.springframework.data.mongodb.MongoDatabaseFactory;
import org.springframework.data.mongodb.core.SimpleMongoClientDatabaseFactory;

/** 动态 Mongo 自动配置 */
@AutoConfiguration(after = MongoAutoConfiguration.class, before = MongoDataAutoConfiguration.class)
public class DynamicMongoAutoConfiguration {

    @Bean
    @ConditionalOnMissingBean
    DynamicMongoContextResolver dynamicMongoContextResolver() {
        // Relies on the advisor's pointcut, which only matches methods where findDynamicMongo
        // returns an annotation, so the lookup here is expected to be non-null.
        return (method, args) -> {
            var dynamicMongo = findDynamicMongo(method);
            return new DynamicMongoContext(dynamicMongo.instanceId(), dynamicMongo.databaseName());
        };
    }

    /**
     * Declared static with ObjectProvider parameters so the advisor can be created without
     * instantiating this configuration, and the resolver and parsers are only looked up when an
     * advised method actually runs.
     */
    @Bean
    @Role(BeanDefinition.ROLE_INFRASTRUCTURE)
    static StaticMethodMatcherPointcutAdvisor dynamicMongoAdvisor(ObjectProvider<DynamicMongoContextResolver> resolver, ObjectProvider<DynamicContextValueParser> parsers) {
        MethodInterceptor interceptor = invocation -> {
            var context = resolver.getObject().resolve(invocation.getMethod(), invocation.getArguments());
            // A value no parser matches is used literally; in the test, "#" is rewritten to the
            // call's first argument, e.g. "b".
            UnaryOperator<String> parse = value -> parsers.orderedStream().filter(parser -> parser.match(value)).findFirst()
                    .map(parser -> parser.parse(invocation, value)).orElse(value);
            // Saving the previous context lets advised calls nest: when an inner call returns or
            // throws, the outer call's instance and database are active again.
            var previous = DynamicMongoContext.CURRENT.get();
            DynamicMongoContext.CURRENT.set(new DynamicMongoContext(parse.apply(context.instanceId()), parse.apply(context.databaseName())));
            try {
                return invocation.proceed();
            } finally {
                DynamicMongoContext.CURRENT.set(previous);
            }
        };
        return new StaticMethodMatcherPointcutAdvisor(interceptor) {
            public boolean matches(Method method, Class<?> targetClass) {
                return findDynamicMongo(method) != null;
            }
        };
    }

    @Bean
    @ConditionalOnMissingBean
    DynamicMongoClientFactory dynamicMongoClientFactory(MongoProperties defaultProperties,
            ObjectProvider<DynamicMongoClientPropertiesCustomizer> propertiesCustomizers,
            ObjectProvider<DynamicMongoClientSettingsCustomizer> settingsCustomizers, ObjectProvider<DynamicMongoClientBuilder> builder) {
        // One client per instance id, created on first request and reused for the life of the
        // bean; computeIfAbsent builds it only once per id.
        var clients = new ConcurrentHashMap<String, MongoClient>();
        return instanceId -> clients.computeIfAbsent(instanceId, id -> {
            // Starts from empty properties, which the customizers fill in order using the id and
            // the default properties.
            var properties = new MongoProperties();
            propertiesCustomizers.orderedStream().forEach(customizer -> customizer.customize(properties, id, defaultProperties));
            // A builder bean, when present, replaces both the standard settings mapping and the
            // settings customizers. It is checked only when an id is first seen, so ids already
            // cached keep their old client.
            if (builder.getIfAvailable() != null) {
                return builder.getObject().build(id, properties);
            }
            var settings = MongoClientSettings.builder();
            // Boot's standard property-to-settings mapping runs first, so the settings customizers
            // that follow can override it.
            new StandardMongoClientSettingsBuilderCustomizer(new PropertiesMongoConnectionDetails(properties, null),
                    properties.getUuidRepresentation()).customize(settings);
            settingsCustomizers.orderedStream().forEach(customizer -> customizer.customize(id, settings, defaultProperties));
            return MongoClients.create(settings.build());
        });
    }

    @Bean
    MongoDatabaseFactory mongoDatabaseFactory(MongoClient mongoClient, MongoProperties properties, DynamicMongoClientFactory clientFactory) {
        return new SimpleMongoClientDatabaseFactory(mongoClient, properties.getMongoClientDatabase()) {
            protected MongoClient getMongoClient() {
                // Outside any advised call the thread-local holds empty strings, so the primary
                // client injected here is used.
                String instanceId = DynamicMongoContext.CURRENT.get().instanceId();
                return instanceId.isEmpty() ? super.getMongoClient() : clientFactory.getDynamicMongoClient(instanceId);
            }

            protected String getDefaultDatabaseName() {
                String databaseName = DynamicMongoContext.CURRENT.get().databaseName();
                return databaseName.isEmpty() ? super.getDefaultDatabaseName() : databaseName;
            }
        };
    }

    /**
     * A method-level annotation takes precedence over one on the declaring class, which otherwise
     * applies to every method of that class.
     */
    private static DynamicMongo findDynamicMongo(Method method) {
        var dynamicMongo = AnnotatedElementUtils.findMergedAnnotation(method, DynamicMongo.class);
        return dynamicMongo != null ? dynamicMongo : AnnotatedElementUtils.findMergedAnnotation(method.getDeclaringClass(), DynamicMongo.class);
    }
}
