package com.valdanix.bb809.data.service;

import com.valdanix.bb809.data.dao.AccessAccountDao;
import com.valdanix.bb809.data.model.AccessAccount;

import java.util.Map;

import org.apache.commons.beanutils.BeanUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.stereotype.Service;

/**
 * 描述：接入账号的简单操作
 *
 */
@Service
public class ValidAccountService {
	public static Logger logger = LoggerFactory.getLogger(ValidAccountService.class);
	
	@Autowired
	AccessAccountDao accountDao;
	@Autowired 
    private MongoTemplate mongoTemplate;

	/**
	 * 增加一条记录
	 * @param account 不允许为 null
	 */
	public void addAccount( AccessAccount account ){
		AccessAccount result = accountDao.save(account);
		if(result==null){
			logger.error("addAccount failed:{}",account);
		}
	}
	
	/**
	 * 更新开关状态
	 * @param gnsscenterId 不允许为 null
	 * @param status 状态值
	 */
	public void updateSwitchStatus( Long gnsscenterId, int status ){
		Query query = Query.query(Criteria.where("_id").is(gnsscenterId));
		Update update = Update.update("switchStatus", status);
		mongoTemplate.updateFirst(query, update, AccessAccount.class);
	}
	
	/**
	 * 更新消息路由的这个状态
	 * @param gnsscenterId 不允许为null
	 * @param status 可以为0
	 */
	public void updateRxSwitchStatus( Long gnsscenterId, int status ){
		Query query = Query.query(Criteria.where("_id").is(gnsscenterId));
		Update update = Update.update("rxSwitchStatus", status);
		mongoTemplate.updateFirst(query, update, AccessAccount.class);
	}
	
	
	/**
	 * 删除一条记录
	 * @param msgGnsscenterid
	 */
	public void removeByMsgGnsscenterid( Long msgGnsscenterid ){
		//not really delete, update a flag
		AccessAccount result = getByMsgGnsscenterid(msgGnsscenterid);
		if(result==null)
			return;
		result.setRemoved(true);
		accountDao.save(result);
	}
	
	/**
	 * 根据msgGnsscenterid查询一个记录
	 * @param msgGnsscenterid
	 * @return null表示记录不存在
	 */
	public AccessAccount getByMsgGnsscenterid( Long msgGnsscenterid ){
		
		Query query = Query.query(Criteria.where("_id").is(msgGnsscenterid));
		AccessAccount result = accountDao.findOne(query);
		if( result==null ){
			logger.warn("ValidAccountService.getByMsgGnsscenterid: can't find id {}", msgGnsscenterid);
			return null;
		}else{
			return result;
		}
	}
	
	/**
	 * 检查账号配置是否正确
	 * @param paramMap 账号参数：userId 账号ID，msgGnsscenterid gnss中心消息ID，
	 * downLinkIp 下级平台IP地址，pwd 账号密码
	 * @return 0 表示成功，校验通过<br>
	 * 1 下级IP地址不匹配<br>
	 * 2 消息地址码不匹配<br>
	 * 3 用户ID不匹配<br>
	 * 4 密码不匹配
	 */
	public int checkAccount( Map<String, Object> paramMap ){
		AccessAccount account=new AccessAccount();
		try {
			BeanUtils.populate(account,paramMap);
		} catch (Exception e) {
			logger.error(e.toString(), e);
			return 2;//消息地址码不匹配
		} 
		
		AccessAccount result = getByMsgGnsscenterid( account.getMsgGnsscenterid() );
		if( result==null || !account.getMsgGnsscenterid().equals(result.getMsgGnsscenterid())){
			return 2;//消息地址码不匹配
		}else if( !account.getUserId().equals(result.getUserId()) ){
			return 3;//用户ID不匹配
		}
		else if( !account.getDownLinkIp().equals(result.getDownLinkIp()) )
			return 1;//下级IP地址不匹配
		else if( !account.getPwd().equals(result.getPwd()) )
			return 4;//密码不匹配
		return 0;
	}
	
	/**
	 * 
	 * @param result checkAccount函数的返回值
	 * @return true per success, false otherwise
	 */
	public boolean checkValidResult( int result ){
		switch( result ){
		case 0:
			return true;
		case 1:
		case 2:
		case 3:
		case 4:
		default:
			return false;
		}
	}
	
	/**
	 * 获取该gnss对应的车的消息路由状态(MongoDb)
	 * @param gnsscenterId
	 * @return null if failed, otherwise the status
	 */
	public Integer checkRxSwitchStatus(Long gnsscenterId) {
		AccessAccount result = getByMsgGnsscenterid( gnsscenterId );
		if( result ==null ){
			return null;
		}else{
			return result.getRxSwitchStatus();
		}
	}
}
