/*
 * Single-method lookup that supplies the MongoClient for a given instance id, so it can be written
 * as a lambda.
 */
package io.github.galretia.dynamic.database.mongodb.support;

import com.mongodb.client.MongoClient;

/**
 * 动态 MongoClient 工厂
 */
@FunctionalInterface
public interface DynamicMongoClientFactory {
    MongoClient getDynamicMongoClient(String instanceId);
}
