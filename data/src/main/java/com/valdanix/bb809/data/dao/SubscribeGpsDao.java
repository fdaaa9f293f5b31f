/*
 * Mongo repository for SubscribeGpsDto documents, using a String as the document id.
 */
package com.valdanix.bb809.data.dao;

import com.valdanix.bb809.data.model.SubscribeGpsDto;
import com.valdanix.util.mongo.BaseMongoRepository;

public interface SubscribeGpsDao extends BaseMongoRepository<SubscribeGpsDto, String> {
}
