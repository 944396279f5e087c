/*
 * Runtime-retained marker for methods and types that names a Mongo instance and a database; value
 * and instanceId are Spring aliases, so setting either one sets both.
 */
package io.github.galretia.dynamic.database.mongodb.support;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.core.annotation.AliasFor;

/**
 * 指定方法或类使用的动态 Mongo 实例及数据库
 */
@Target({ElementType.METHOD, ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface DynamicMongo {

    /**
     * instanceId 的别名
     */
    @AliasFor("instanceId")
    String value() default "";

    // Spring alias pairs must declare the same default, and giving both attributes different
    // explicit values is rejected when Spring merges the annotation.
    @AliasFor("value")
    String instanceId() default "";

    String databaseName() default "";
}
