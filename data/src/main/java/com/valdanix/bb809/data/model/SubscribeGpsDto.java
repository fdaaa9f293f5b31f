/*
 * Mongo document for one position subscription: which vehicle, by number and color, under which
 * gnss centre, and the time window. It holds data only and has no logic of its own.
 */
package com.valdanix.bb809.data.model;

import java.io.Serializable;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * A platform's subscription (0x1207) to a vehicle's positions, stored in Mongo. Times are in
 * seconds.
 */
@Document
public class SubscribeGpsDto implements Serializable{

    /**
     * deviceCode is the document id, so one device holds one subscription.
     */
    @Id
    private String deviceCode;

    private String vehicleNo;

    /**
     * A primitive, so an unset color reads as 0, not null.
     */
    private int color;

    private String gnssCode;

    /**
     * Nullable Long, so a subscription can be stored with no start or end time.
     */
    private Long startTime;

    private Long endTime;

    public String getDeviceCode() {
        return deviceCode;
    }

    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }

    public String getVehicleNo() {
        return vehicleNo;
    }

    public void setVehicleNo(String vehicleNo) {
        this.vehicleNo = vehicleNo;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public String getGnssCode() {
        return gnssCode;
    }

    public void setGnssCode(String gnssCode) {
        this.gnssCode = gnssCode;
    }

    public Long getStartTime() {
        return startTime;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public Long getEndTime() {
        return endTime;
    }

    public void setEndTime(Long endTime) {
        this.endTime = endTime;
    }

    @Override
    public String toString() {
        // Color is not included in this text.
        return "SubscribeGpsDto{" +
                "deviceCode='" + deviceCode + '\'' +
                ", vehicleNo='" + vehicleNo + '\'' +
                ", gnssCode='" + gnssCode + '\'' +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                '}';
    }
}
