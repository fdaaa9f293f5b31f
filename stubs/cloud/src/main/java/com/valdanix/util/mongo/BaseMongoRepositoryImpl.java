/*
 * Adds findOne(Query) to Mongo repositories: the first match in the entity's collection, or null.
 */
package com.valdanix.util.mongo;

import org.springframework.data.mongodb.core.MongoOperations;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.repository.query.MongoEntityInformation;
import org.springframework.data.mongodb.repository.support.SimpleMongoRepository;

/**
 * Stand-in for the maker's Mongo repository base class (stubs/cloud): implements
 * {@link BaseMongoRepository#findOne(Query)} on the repository's own collection.
 */
public class BaseMongoRepositoryImpl<T, ID> extends SimpleMongoRepository<T, ID> implements BaseMongoRepository<T, ID> {
	private final MongoEntityInformation<T, ID> entityInformation;
	private final MongoOperations mongoOperations;

	public BaseMongoRepositoryImpl(MongoEntityInformation<T, ID> metadata, MongoOperations mongoOperations) {
		super(metadata, mongoOperations);
		this.entityInformation = metadata;
		this.mongoOperations = mongoOperations;
	}

	@Override
	public T findOne(Query query) {
		return mongoOperations.findOne(query, entityInformation.getJavaType(), entityInformation.getCollectionName());
	}
}
