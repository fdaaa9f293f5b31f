/*
 * Repository for AccessAccount records keyed by String ids; it declares no methods, so all its
 * operations are inherited from BaseMongoRepository.
 */
package com.valdanix.bb809.data.dao;

import com.valdanix.bb809.data.model.AccessAccount;
import com.valdanix.util.mongo.BaseMongoRepository;

public interface AccessAccountDao extends BaseMongoRepository<AccessAccount, String>{}
