/*
 * Functional callback that adjusts the properties for one dynamic instance, with the default Mongo
 * properties passed alongside.
 */
package io.github.galretia.dynamic.database.mongodb.support;

import org.springframework.boot.autoconfigure.mongo.MongoProperties;

/**
 * DynamicMongoClient属性的自定义程序。
 */
@FunctionalInterface
public interface DynamicMongoClientPropertiesCustomizer {

    void customize(MongoProperties dynamicMongoClientProperties, String instanceId, MongoProperties defaultMongoProperties);
}
