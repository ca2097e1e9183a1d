/*
 * Serializable record for one second-generation ID card read: text fields, photo and fingerprint
 * bytes, and a read flag. All fields start as null, and the flag starts as 0. Setters fill them
 * with no format or range checks, so the yyyyMMdd date formats noted on the fields are not
 * enforced. The getters return the stored references, including the byte arrays.
 */
package com.evretec.smartposapi.icc;

import java.io.Serializable;
import java.util.Arrays;

/** 二代身份证信息对象类
 *
 */

public class IDCardInfo implements Serializable {
    
    /**
     * A fixed UID keeps serialized objects readable after recompiling, as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = -4060196510656321544L;
    
    // 是否需要请求拍照数据和文字识别 0 是，1 否
    private int READ_FLAG=0;
    // 住址
    private String      address=null;
    // 出生日期,格式：yyyyMMdd
    private String      birthday=null;
    // 证件号码
    private String      cardNum=null;
    // 性别
    private String      gender=null;
    // 姓名
    private String      name=null;
    // 民族
    private String      nation=null;
    // 照片
    private byte[]      photo=null;
    // 签发机关
    private String      registInstitution=null;
    // 有效期止,格式：yyyyMMdd
    private String      validEndDate=null;
    // 有效期起,格式：yyyyMMdd
    private String      validStartDate=null;
    // 新住址
    private String      newAddress=null;
    //指纹
    private byte[] fingerInfo=null;
    
    public String getAddress() {
        return address;
    }
    
    public String getBirthday() {
        return birthday;
    }
    
    public String getCardNum() {
        return cardNum;
    }
    
    public byte[] getFingerInfo() {
        return fingerInfo;
    }
    
    public String getGender() {
        return gender;
    }
    
    public String getName() {
        return name;
    }
    
    public String getNation() {
        return nation;
    }
    
    public String getNewAddress() {
        return newAddress;
    }
    
    /**
     * Returns the stored array itself, so changes made by the caller alter this object.
     */
    public byte[] getPhoto() {
        return photo;
    }

    /**
     * Pairs with setReadFlag even though the spelling differs, so search for both names when
     * renaming either one.
     */
    public int getReadFalg() {
        return READ_FLAG;
    }

    public String getRegistInstitution() {
        return registInstitution;
    }

    public String getValidEndDate() {
        return validEndDate;
    }

    public String getValidStartDate() {
        return validStartDate;
    }

    /**
     * @param address 设置住址
     */
    public void setAddress(String address) {
        this.address = address;
    }
    /**
     * @param birthday 设置生日
     */
    public void setBirthday(String birthday) {
        // Stored as given. A value that is not yyyyMMdd is not rejected.
        this.birthday = birthday;
    }
    
    /**
     * @param cardNum 设置证件编号
     */
    public void setCardNum(String cardNum) {
        this.cardNum = cardNum;
    }
    
    /**
     * @param fingerInfo 设置指纹
     */
    public void setFingerInfo(byte[] fingerInfo) {
        // Keeps a reference to the caller's array.
        this.fingerInfo = fingerInfo;
    }
    
    /**
     * @param gender 设置性别
     */
    public void setGender(String gender) {
        this.gender = gender;
    }

    /**
     * @param name 设置姓名
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @param nation 设置民族
     */
    public void setNation(String nation) {
        this.nation = nation;
    }

    /**
     * @param newAddress 设置新地址
     */
    public void setNewAddress(String newAddress) {
        this.newAddress = newAddress;
    }

    /**
     * @param photo 设置照片流
     */
    public void setPhoto(byte[] photo) {
        // Keeps a reference to the caller's array, so later changes to it show up here and in
        // toString.
        this.photo = photo;
    }
    
    /**
     * No range check is made, so values other than 0 and 1 are stored unchanged.
     */
    public void setReadFlag(int READ_FLAG) {
        this.READ_FLAG = READ_FLAG;
    }
    
    /**
     * @param registInstitution 设置证件发放机构
     */
    public void setRegistInstitution(String registInstitution) {
        this.registInstitution = registInstitution;
    }

    /**
     * @param validEndDate 设置证件失效时间
     */
    public void setValidEndDate(String validEndDate) {
        // Stored as given, with no check against validStartDate or the date format.
        this.validEndDate = validEndDate;
    }

    /**
     * @param validStartDate 设置证件有效时间
     */
    public void setValidStartDate(String validStartDate) {
        this.validStartDate = validStartDate;
    }
    
    /**
     * READ_FLAG is not printed. The photo and fingerprint print every byte, so the output can be
     * very long.
     */
    @Override
    public String toString() {
        return "IDCardInfo [address=" + address + ", birthday=" + birthday + ", cardNum=" + cardNum + ", gender="
                + gender + ", name=" + name + ", nation=" + nation + ", photo=" + Arrays.toString(photo)
                + ", registInstitution=" + registInstitution + ", validEndDate=" + validEndDate + ", validStartDate="
                + validStartDate + ", newAddress=" + newAddress + ", fingerInfo=" + Arrays.toString(fingerInfo) + "]";
    }



    
    
}
