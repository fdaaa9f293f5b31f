/*
 * Mongo document for one lower platform's access account, keyed by its gnss centre id. Its
 * property names carry meaning elsewhere: ValidAccountService fills it from a login parameter map
 * with BeanUtils.populate and updates switchStatus and rxSwitchStatus by field name. Renaming a
 * property breaks those paths. Deletion only sets removed.
 */
package com.valdanix.bb809.data.model;

import java.io.Serializable;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * A lower platform's access account, stored in Mongo under its gnss centre id.
 */
@Document
public class AccessAccount implements Serializable{

    /**
     * Mapped to Mongo's _id, which ValidAccountService queries directly by "_id".
     */
    @Id
    private Long msgGnsscenterid;

    private Long userId;

    private String pwd;

    private String downLinkIp;

    private Integer downLinkPort;

    /**
     * Main link switch, 0 open / 1 closed (Bb809DasService.SWITCH_OPEN / SWITCH_CLOSE).
     */
    private Integer switchStatus = 0;

    /**
     * Slave link (rx) switch, 0 open / 1 closed.
     */
    private Integer rxSwitchStatus = 0;

    /**
     * Soft-delete flag; removeByMsgGnsscenterid sets it and saves the record again instead of
     * deleting it.
     */
    private boolean removed;

    public Long getMsgGnsscenterid() {
        return msgGnsscenterid;
    }

    public void setMsgGnsscenterid(Long msgGnsscenterid) {
        this.msgGnsscenterid = msgGnsscenterid;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getDownLinkIp() {
        return downLinkIp;
    }

    public void setDownLinkIp(String downLinkIp) {
        this.downLinkIp = downLinkIp;
    }

    public Integer getDownLinkPort() {
        return downLinkPort;
    }

    public void setDownLinkPort(Integer downLinkPort) {
        this.downLinkPort = downLinkPort;
    }

    public Integer getSwitchStatus() {
        return switchStatus;
    }

    public void setSwitchStatus(Integer switchStatus) {
        this.switchStatus = switchStatus;
    }

    public Integer getRxSwitchStatus() {
        return rxSwitchStatus;
    }

    public void setRxSwitchStatus(Integer rxSwitchStatus) {
        this.rxSwitchStatus = rxSwitchStatus;
    }

    public boolean isRemoved() {
        return removed;
    }

    public void setRemoved(boolean removed) {
        this.removed = removed;
    }

    @Override
    public String toString() {
        // pwd is left out of the text, so logging an account does not print the password.
        return "AccessAccount{" +
                "msgGnsscenterid=" + msgGnsscenterid +
                ", userId=" + userId +
                ", downLinkIp='" + downLinkIp + '\'' +
                ", downLinkPort=" + downLinkPort +
                ", switchStatus=" + switchStatus +
                ", rxSwitchStatus=" + rxSwitchStatus +
                ", removed=" + removed +
                '}';
    }
}
