/*
 * Hook for replacing how a MongoClient is created for one instance id from that instance's Mongo
 * properties.
 */
package io.github.galretia.dynamic.database.mongodb.support;

import com.mongodb.client.MongoClient;

import org.springframework.boot.autoconfigure.mongo.MongoProperties;

/**
 * 用于自定义 MongoClient 构建
 */
public interface DynamicMongoClientBuilder {
    MongoClient build(String instanceId, MongoProperties mongoProperties);
}
