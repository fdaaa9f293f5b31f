package com.valdanix.bb809sub.data.service;

/**
 * Stand-in for the maker's platform base interface of the link clients (stubs/core); the project
 * calls none of its members.
 */
public interface INettyClient {
}
