/*
 * Supplies a MongoClient per instance ID; being functional, a lambda can implement it.
 */
package io.github.galretia.dynamic.database.mongodb.support.factory;

import com.mongodb.client.MongoClient;

/**
 * MongoClient工厂
 *
 */
@FunctionalInterface
public interface DynamicMongoClientFactory {
    /**
     * Returns the client that serves the given instance ID.
     */
    MongoClient getDynamicMongoClient(String instanceId);
}
