/*
 * Pluggable contract that tests whether an expression is supported and resolves it to a string
 * from an intercepted method call.
 */
package io.github.galretia.dynamic.database.mongodb.support;

import org.aopalliance.intercept.MethodInvocation;

/**
 * 实现此接口可动态获取值
 *
 */
public interface DynamicContextValueParser {

    boolean match(String expression);

    String parse(MethodInvocation invocation, String expression);

}
