/*
 * Reads and deletes subscription records stored in MongoDB as SubscribeGpsDto: reads use the
 * injected SubscribeGpsDao keyed on device code, while deletes by vehicle number and GNSS code use
 * MongoTemplate directly.
 */
package com.valdanix.bb809.data.service.impl;

import com.valdanix.bb809.data.dao.SubscribeGpsDao;
import com.valdanix.bb809.data.model.SubscribeGpsDto;
import com.valdanix.bb809.data.service.ValidAccountService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Service;

@Service
public class SubscribeGpsDaoService {
	public static Logger LOG = LoggerFactory.getLogger(ValidAccountService.class);
	
	@Autowired 
    private MongoTemplate mongoTemplate;
	
	@Autowired 
	private SubscribeGpsDao gpsDao;
	
	
	/**
	 * 根据设备编码获取订阅信息
	 * @param deviceCode
	 * @return null表示记录不存在
	 */
	public SubscribeGpsDto getSubsByDeviceCode( String deviceCode ){
		// The device code is the document _id, so the lookup yields at most one record.
		Query query = Query.query(Criteria.where("_id").is( deviceCode ));
		SubscribeGpsDto result = gpsDao.findOne(query);
		if( result==null ){
			// The miss is only logged; nothing is thrown.
			LOG.warn("SubscribeGpsDaoService.getSubsByDeviceCode: can't find id {}", deviceCode );
			return null;
		}else{
			return result;
		}
	}
	
	public SubscribeGpsDto deleteSubsByVehicleNoAndGnssCode( String vehicleNo, String gnssCode ){
		// Both conditions are joined with AND, so a record must match the vehicle number and the
		// GNSS code exactly.
		Query query = Query.query(Criteria.where("vehicleNo").is(vehicleNo).and("gnssCode").is(gnssCode) );
		// Only the first matching document is removed and returned; null means nothing matched.
		return mongoTemplate.findAndRemove(query, SubscribeGpsDto.class);
	}
}
