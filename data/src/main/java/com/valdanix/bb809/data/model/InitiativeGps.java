/*
 * Mongo document that ties a device code to a gnss code and a vehicle number. The device code is
 * the document id, so saving a second record with the same device code through the repository
 * overwrites the first instead of adding another.
 */
package com.valdanix.bb809.data.model;

import java.io.Serializable;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

@Document
public class InitiativeGps implements Serializable{

    private String gnssCode;

    @Id
    private String deviceCode;

    private String vehicleNo;

    public String getGnssCode() {
        return gnssCode;
    }

    public void setGnssCode(String gnssCode) {
        this.gnssCode = gnssCode;
    }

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

    @Override
    public String toString() {
        // Prints all three fields for logging; a null field appears as the text null.
        return "InitiativeGps{" +
                "gnssCode='" + gnssCode + '\'' +
                ", deviceCode='" + deviceCode + '\'' +
                ", vehicleNo='" + vehicleNo + '\'' +
                '}';
    }
}
