package io.github.galretia.dynamic.database.mongodb.support.aop;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.core.annotation.AliasFor;

/**
 * 数据库动态数据源切换注解
 *
 */
@Target({ElementType.METHOD, ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface DynamicMongo {
    /**
     * 实例ID
     */
    @AliasFor("instanceId")
    String value() default "";

    /**
     * 实例ID
     */
    @AliasFor("value")
    String instanceId() default "";
    /**
     * 数据库名
     */
    String databaseName() default "";
}
