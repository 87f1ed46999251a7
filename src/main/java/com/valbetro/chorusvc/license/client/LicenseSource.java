/*
 * Mutable bean for every value sent when a licence is created. It holds the content the tests read
 * back from the licence key (product, company, server IP and MAC, function and client lists, user
 * counts, expiry, unlimited flag) plus the requester and registering-user details kept with the
 * licence record. There are only getters and setters, with no checks and no defaults beyond
 * Java's: unset strings and arrays are null, the counts are 0 and unlimited is false.
 */
package com.valbetro.chorusvc.license.client;

/**
 * 라이선스 생성을 위한 제품 정보 (ValbetroLicenseApi.createLicense 에서 전송)
 */
public class LicenseSource {

    private String product; //제품
    private String companyName; //발급 받을 회사명
    private String serverIpAddr; //서버IP주소 (접근 아이피 제한 시 사용)
    /**
     * Stays null unless set, and the tests expect a null MAC to read back as null from the licence
     * key.
     */
    private String serverMacAddr; //서버MAC주소 (접근 맥 주소 제한 시 사용)
    private LicenseView.Function[] functionList; //기능리스트
    private LicenseView.Client[] clientList; //클라이언트리스트
    /**
     * Set separately from maxUser. Nothing here checks that the limit is at least maxUser or that
     * either count is positive.
     */
    private int maxUserLimit; //최대사용자제한
    private int maxUser; //최대사용자
    /**
     * Free text: the caller chooses the format.
     */
    private String expireDate; //만료일자
    /**
     * A primitive boolean, so a source that never calls setUnlimited reads as false.
     */
    private boolean unlimited; //무제한 여부
    private String person; //라이선스 발급을 요청한 담당자 이름
    private String phone; //라이선스 발급을 요청한 담당자 연락 전화번호
    private String memo; //라이선스 메모
    private String regUserId; //라이선스 등록사용자 아이디
    private String regUserName; //라이선스 등록사용자 이름

    public String getProduct() {
        return product;
    }
    public void setProduct(String product) {
        this.product = product;
    }
    public String getCompanyName() {
        return companyName;
    }
    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }
    public String getServerIpAddr() {
        return serverIpAddr;
    }
    public void setServerIpAddr(String serverIpAddr) {
        this.serverIpAddr = serverIpAddr;
    }
    public String getServerMacAddr() {
        return serverMacAddr;
    }
    public void setServerMacAddr(String serverMacAddr) {
        this.serverMacAddr = serverMacAddr;
    }
    public LicenseView.Function[] getFunctionList() {
        return functionList;
    }
    /**
     * The array reference itself is stored, so changing the caller's array later also changes what
     * this object holds. The same holds for setClientList.
     */
    public void setFunctionList(LicenseView.Function[] functionList) {
        this.functionList = functionList;
    }
    public LicenseView.Client[] getClientList() {
        return clientList;
    }
    public void setClientList(LicenseView.Client[] clientList) {
        this.clientList = clientList;
    }
    public int getMaxUserLimit() {
        return maxUserLimit;
    }
    public void setMaxUserLimit(int maxUserLimit) {
        this.maxUserLimit = maxUserLimit;
    }
    public int getMaxUser() {
        return maxUser;
    }
    public void setMaxUser(int maxUser) {
        this.maxUser = maxUser;
    }
    public String getExpireDate() {
        return expireDate;
    }
    public void setExpireDate(String expireDate) {
        this.expireDate = expireDate;
    }
    public boolean isUnlimited() {
        return unlimited;
    }
    public void setUnlimited(boolean unlimited) {
        this.unlimited = unlimited;
    }
    public String getPerson() {
        return person;
    }
    public void setPerson(String person) {
        this.person = person;
    }
    public String getPhone() {
        return phone;
    }
    public void setPhone(String phone) {
        this.phone = phone;
    }
    public String getMemo() {
        return memo;
    }
    public void setMemo(String memo) {
        this.memo = memo;
    }
    public String getRegUserId() {
        return regUserId;
    }
    public void setRegUserId(String regUserId) {
        this.regUserId = regUserId;
    }
    public String getRegUserName() {
        return regUserName;
    }
    public void setRegUserName(String regUserName) {
        this.regUserName = regUserName;
    }

}
