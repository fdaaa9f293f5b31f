/*
 * Looks up and removes InitiativeGps records in MongoDB: lookup by device code goes through the
 * injected DAO, while removal by vehicle number and GNSS code goes straight through MongoTemplate.
 */
package com.valdanix.bb809.data.service.impl;

import com.valdanix.bb809.data.dao.InitiativeGpsDao;
import com.valdanix.bb809.data.model.InitiativeGps;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Service;

@Service
public class InitiativeGpsService{
	public static Logger LOG = LoggerFactory.getLogger(InitiativeGpsService.class);
	
	@Autowired 
    private MongoTemplate mongoTemplate;
	
	@Autowired 
	private InitiativeGpsDao initiativeGpsDao;
	
	
	public InitiativeGps getInitsByDeviceCode( String deviceCode ){
		// The device code is matched against the document _id, so at most one record matches.
		Query query = Query.query(Criteria.where("_id").is( deviceCode ));
		InitiativeGps result = initiativeGpsDao.findOne(query);
		// A miss is logged at warn level and returned as null, so callers must check for null.
		if( result==null ){
			LOG.warn("InitiativeGpsService.getInitsByDeviceCode: can't find id = {}", deviceCode );
			return null;
		}else{
			return result;
		}
	}
	
	public InitiativeGps deleteInitsByVehicleNoAndGnssCode( String vehicleNo, String gnssCode ){
		Query query = Query.query(Criteria.where("vehicleNo").is(vehicleNo).and("gnssCode").is(gnssCode) );
		// findAndRemove deletes only the first document matching both fields and returns it, or
		// null if none matches.
		return mongoTemplate.findAndRemove(query, InitiativeGps.class);
	}

}
