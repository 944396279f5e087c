package io.github.galretia.dynamic.database.mongodb.support;

import com.mongodb.MongoClientSettings;

import org.springframework.boot.autoconfigure.mongo.MongoProperties;

/**
 * Callback interface that can be used to customize {@link MongoClientSettings.Builder} before
 * the {@link MongoClientSettings} is built.
 */
@FunctionalInterface
public interface DynamicMongoClientSettingsCustomizer {

    /**
     * Customize the {@link MongoClientSettings.Builder} builder.
     *
     * @param settingsBuilder the settings builder to customize
     */
    void customize(String instanceId, MongoClientSettings.Builder settingsBuilder, MongoProperties defaultMongoProperties);
}
