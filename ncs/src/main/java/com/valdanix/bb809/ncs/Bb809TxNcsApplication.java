package com.valdanix.bb809.ncs;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.ComponentScan;

/**
 * Scanning all of com.valdanix, not just this package, also picks up beans from the shared
 * com.valdanix libraries.
 */
@SpringBootApplication
@ComponentScan("com.valdanix")
public class Bb809TxNcsApplication {
    public static void main(String[] args) {
        SpringApplication.run(Bb809TxNcsApplication.class, args);
    }

}
