package com.valdanix.das.pojo;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONType;
import com.alibaba.fastjson.parser.DefaultJSONParser;
import com.alibaba.fastjson.parser.JSONToken;
import com.alibaba.fastjson.parser.deserializer.ObjectDeserializer;
import com.valdanix.das.msg.IMsg;

import java.lang.reflect.Type;

/**
 * Stand-in for the maker's platform wrapper of a message thrown up to Kafka (stubs/core). Its JSON
 * names the message's class in {@code msgClass}, so a DeviceConnectionMsg is read back as one.
 */
@JSONType(deserializer = CacheMsgWrap.Reader.class)
public class CacheMsgWrap {
	private IMsg msg;

	public CacheMsgWrap() {
	}

	public CacheMsgWrap(IMsg msg) {
		this.msg = msg;
	}

	public IMsg getMsg() {
		return msg;
	}

	public void setMsg(IMsg msg) {
		this.msg = msg;
	}

	public String getMsgClass() {
		return msg == null ? null : msg.getClass().getName();
	}

	/** Reads the message as the class its JSON names; only message classes are accepted. */
	public static class Reader implements ObjectDeserializer {
		@Override
		@SuppressWarnings("unchecked")
		public <T> T deserialze(DefaultJSONParser parser, Type type, Object fieldName) {
			JSONObject json = parser.parseObject();
			String className = json.getString("msgClass");
			if (className == null) {
				return (T) new CacheMsgWrap();
			}
			try {
				Class<?> msgClass = Class.forName(className);
				if (!IMsg.class.isAssignableFrom(msgClass)) {
					throw new IllegalArgumentException("not a message class: " + className);
				}
				return (T) new CacheMsgWrap((IMsg) json.getObject("msg", msgClass));
			} catch (ClassNotFoundException e) {
				throw new IllegalArgumentException("unknown message class: " + className, e);
			}
		}

		@Override
		public int getFastMatchToken() {
			return JSONToken.LBRACE;
		}
	}
}
