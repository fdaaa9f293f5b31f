/*
 * Starts the BB809 data service as a Spring Boot application with the project's application
 * annotation and Eureka client registration.
 */
package com.valdanix.bb809.data;

import com.valdanix.common.VortexApplication;

import org.springframework.boot.SpringApplication;
import org.springframework.cloud.netflix.eureka.EnableEurekaClient;

@VortexApplication
@EnableEurekaClient
public class Bb809DataApplication {

	public static void main(String[] args) {
		SpringApplication.run(Bb809DataApplication.class, args);
	}

}
