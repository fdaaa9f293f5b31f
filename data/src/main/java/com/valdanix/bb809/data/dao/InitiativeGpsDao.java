/*
 * Mongo repository for InitiativeGps documents keyed by a String id.
 */
package com.valdanix.bb809.data.dao;

import com.valdanix.bb809.data.model.InitiativeGps;
import com.valdanix.util.mongo.BaseMongoRepository;

public interface InitiativeGpsDao extends BaseMongoRepository<InitiativeGps, String> {
}
