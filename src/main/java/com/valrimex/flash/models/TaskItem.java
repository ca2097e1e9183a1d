package com.valrimex.flash.models;

import co.uk.rushorm.core.Rush;
import co.uk.rushorm.core.RushCallback;
import co.uk.rushorm.core.RushCore;
import co.uk.rushorm.core.annotations.RushList;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

// status, priority and priorityType are public: the screens name their columns as TaskItem::status.name
public class TaskItem implements Rush, Serializable {
    private Integer taskId;
    private String shipmentId;
    private String referenceId;
    private String packageId;
    private String lbn;
    private String type;
    public String status;
    public Integer priority;
    public String priorityType;
    private Double shipmentValue;
    private String paymentType;
    private String actualPaymentType;
    private Boolean allowCheckPayment;
    private List<String> allowPaymentMode;
    private Boolean partialDelivered;
    private Boolean partialPossible;
    private String slotStart;
    private String slotEnd;
    private Boolean acknowledgementRequired;
    private List<String> acknowledgementRequiredPaymentModes;
    private List<String> podRequiredPaymentModes;
    private String name;
    private String contact;
    private String addressType;
    private String addressId;
    private String flatNumber;
    private String streetName;
    private String landmark;
    private String city;
    private String state;
    private String pincode;
    private MaskedInfo maskedInfo;
    @RushList(classType = Item.class)
    private List<Item> items;
    private boolean scanned;

    public TaskItem() {
    }

    @Override
    public void save() {
        RushCore.getInstance().save(this);
    }

    @Override
    public void save(RushCallback callback) {
        RushCore.getInstance().save(this, callback);
    }

    @Override
    public void delete() {
        RushCore.getInstance().delete(this);
    }

    @Override
    public void delete(RushCallback callback) {
        RushCore.getInstance().delete(this, callback);
    }

    @Override
    public String getId() {
        return RushCore.getInstance().getId(this);
    }

    public Integer getTaskId() {
        return taskId;
    }

    public void setTaskId(Integer taskId) {
        this.taskId = taskId;
    }

    public String getShipmentId() {
        return shipmentId;
    }

    public void setShipmentId(String shipmentId) {
        this.shipmentId = shipmentId;
    }

    public String getReferenceId() {
        return referenceId;
    }

    public void setReferenceId(String referenceId) {
        this.referenceId = referenceId;
    }

    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public String getLbn() {
        return lbn;
    }

    public void setLbn(String lbn) {
        this.lbn = lbn;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Integer getPriority() {
        return priority;
    }

    public void setPriority(Integer priority) {
        this.priority = priority;
    }

    public String getPriorityType() {
        return priorityType;
    }

    public void setPriorityType(String priorityType) {
        this.priorityType = priorityType;
    }

    public Double getShipmentValue() {
        return shipmentValue;
    }

    public void setShipmentValue(Double shipmentValue) {
        this.shipmentValue = shipmentValue;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public String getActualPaymentType() {
        return actualPaymentType;
    }

    public void setActualPaymentType(String actualPaymentType) {
        this.actualPaymentType = actualPaymentType;
    }

    public Boolean getAllowCheckPayment() {
        return allowCheckPayment;
    }

    public void setAllowCheckPayment(Boolean allowCheckPayment) {
        this.allowCheckPayment = allowCheckPayment;
    }

    public List<String> getAllowPaymentMode() {
        return allowPaymentMode;
    }

    public void setAllowPaymentMode(List<String> allowPaymentMode) {
        this.allowPaymentMode = allowPaymentMode;
    }

    public Boolean getPartialDelivered() {
        return partialDelivered;
    }

    public void setPartialDelivered(Boolean partialDelivered) {
        this.partialDelivered = partialDelivered;
    }

    public Boolean getPartialPossible() {
        return partialPossible;
    }

    public void setPartialPossible(Boolean partialPossible) {
        this.partialPossible = partialPossible;
    }

    public String getSlotStart() {
        return slotStart;
    }

    public void setSlotStart(String slotStart) {
        this.slotStart = slotStart;
    }

    public String getSlotEnd() {
        return slotEnd;
    }

    public void setSlotEnd(String slotEnd) {
        this.slotEnd = slotEnd;
    }

    public Boolean getAcknowledgementRequired() {
        return acknowledgementRequired;
    }

    public void setAcknowledgementRequired(Boolean acknowledgementRequired) {
        this.acknowledgementRequired = acknowledgementRequired;
    }

    public List<String> getAcknowledgementRequiredPaymentModes() {
        return acknowledgementRequiredPaymentModes;
    }

    public void setAcknowledgementRequiredPaymentModes(List<String> acknowledgementRequiredPaymentModes) {
        this.acknowledgementRequiredPaymentModes = acknowledgementRequiredPaymentModes;
    }

    public List<String> getPodRequiredPaymentModes() {
        return podRequiredPaymentModes;
    }

    public void setPodRequiredPaymentModes(List<String> podRequiredPaymentModes) {
        this.podRequiredPaymentModes = podRequiredPaymentModes;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getAddressType() {
        return addressType;
    }

    public void setAddressType(String addressType) {
        this.addressType = addressType;
    }

    public String getAddressId() {
        return addressId;
    }

    public void setAddressId(String addressId) {
        this.addressId = addressId;
    }

    public String getFlatNumber() {
        return flatNumber;
    }

    public void setFlatNumber(String flatNumber) {
        this.flatNumber = flatNumber;
    }

    public String getStreetName() {
        return streetName;
    }

    public void setStreetName(String streetName) {
        this.streetName = streetName;
    }

    public String getLandmark() {
        return landmark;
    }

    public void setLandmark(String landmark) {
        this.landmark = landmark;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getPincode() {
        return pincode;
    }

    public void setPincode(String pincode) {
        this.pincode = pincode;
    }

    public MaskedInfo getMaskedInfo() {
        return maskedInfo;
    }

    public void setMaskedInfo(MaskedInfo maskedInfo) {
        this.maskedInfo = maskedInfo;
    }

    public List<Item> getItems() {
        return items;
    }

    public void setItems(List<Item> items) {
        this.items = items;
    }

    public boolean isScanned() {
        return scanned;
    }

    public void setScanned(boolean scanned) {
        this.scanned = scanned;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TaskItem && Objects.equals(taskId, ((TaskItem) o).taskId);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(taskId);
    }
}
