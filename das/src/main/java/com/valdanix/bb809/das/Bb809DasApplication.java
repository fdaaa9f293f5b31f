/*
 * Starts the Spring Boot context with component scanning over all of com.valdanix, then fetches
 * the Server bean and starts it.
 */
package com.valdanix.bb809.das;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.ComponentScan;

@SpringBootApplication
@ComponentScan(value = "com.valdanix")
public class Bb809DasApplication {

    public static void main(String[] args) {
        ApplicationContext ctx = SpringApplication.run(Bb809DasApplication.class, args);
        Server server = ctx.getBean(Server.class);
        // The server starts only after SpringApplication.run returns, so every bean in the context
        // is already initialised.
        server.start();
    }
}
