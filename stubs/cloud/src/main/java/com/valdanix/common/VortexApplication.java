package com.valdanix.common;

import com.valdanix.util.mongo.BaseMongoRepositoryImpl;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.data.mongodb.repository.config.EnableMongoRepositories;
import org.springframework.scheduling.annotation.EnableScheduling;

/**
 * Stand-in for the maker's service boot annotation (stubs/cloud): a Spring Boot application that
 * scans all of {@code com.valdanix}, whose Mongo repositories get {@code findOne(Query)} from
 * {@link BaseMongoRepositoryImpl}, with scheduling on.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Inherited
@SpringBootApplication(scanBasePackages = "com.valdanix")
@EnableMongoRepositories(basePackages = "com.valdanix", repositoryBaseClass = BaseMongoRepositoryImpl.class)
@EnableScheduling
public @interface VortexApplication {
}
