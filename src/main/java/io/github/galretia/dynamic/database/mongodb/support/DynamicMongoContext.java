/*
 * Holds each thread's instance id and database name; empty strings, the initial value, mean the
 * defaults.
 */
package io.github.galretia.dynamic.database.mongodb.support;

/** 当前调用的实例ID及数据库名，空值表示默认 */
public record DynamicMongoContext(String instanceId, String databaseName) {

    public static final ThreadLocal<DynamicMongoContext> CURRENT = ThreadLocal.withInitial(() -> new DynamicMongoContext("", ""));
}
