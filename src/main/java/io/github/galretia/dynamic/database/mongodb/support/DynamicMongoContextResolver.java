/*
 * Maps an invoked method and its arguments to a DynamicMongoContext.
 */
package io.github.galretia.dynamic.database.mongodb.support;

import java.lang.reflect.Method;

/**
 * 动态数据源上下文解析
 */
public interface DynamicMongoContextResolver {

    DynamicMongoContext resolve(Method method, Object args);

}
