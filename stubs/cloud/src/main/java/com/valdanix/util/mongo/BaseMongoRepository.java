package com.valdanix.util.mongo;

import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.repository.MongoRepository;
import org.springframework.data.repository.NoRepositoryBean;

/**
 * Stand-in for the maker's Mongo repository base (stubs/cloud): the Spring Data repository plus a
 * lookup by a free query.
 */
@NoRepositoryBean
public interface BaseMongoRepository<T, ID> extends MongoRepository<T, ID> {

	/** The first document matching the query, or null. */
	T findOne(Query query);
}
