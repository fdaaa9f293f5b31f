/*
 * Defines one string constant used as a prefix for cache keys.
 */
package com.valdanix.bb809.common.protocol;

public interface Bb809CenterCacheParam {

    /**
     * redis中809平台拥有的所有下级平台的验证码key前缀:
     * "Bb809sub.verifyCode.12001" 其中12001 为子平台的userId
     */
    String SUB_VERIFY_CODE = "Bb809sub.verifyCode.";
}
