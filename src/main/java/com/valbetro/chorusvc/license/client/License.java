/*
 * Holds one license record as returned by the license server: the issuing keys, the decoded
 * LicenseView, the requester's contact details and the registering user. ValbetroLicenseApi fills
 * it from JSON, and callers read it only through getters.
 */
package com.valbetro.chorusvc.license.client;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Unknown JSON properties are skipped, so extra fields sent by the server do not make
 * deserialization fail.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class License {

    private String licenseId; //라이선스아이디
    private String publicKey; //라이선스 발급을 위한 공개키
    private String privateKey; //라이선스 확인을 위한 개인키
    /**
     * Nested object read from the same JSON response, following the field rules in LicenseView.
     */
    private LicenseView licenseView; //라이선스 정보
    private String companyName; //라이선스 발급을 요청한 회사명
    private String person; //라이선스 발급을 요청한 담당자 이름
    private String phone; //라이선스 발급을 요청한 담당자 연락 전화번호
    private String memo; //라이선스 메모
    private String regUserId; //라이선스 등록사용자 아이디
    private String regUserName; //라이선스 등록사용자 이름
    /**
     * Starts at 1, so a response that omits issueCount still reports one issue.
     */
    private int issueCount = 1; //발급횟수

    public String getLicenseId() {
        return licenseId;
    }
    public String getPublicKey() {
        return publicKey;
    }
    public String getPrivateKey() {
        return privateKey;
    }
    public LicenseView getLicenseView() {
        return licenseView;
    }
    public String getCompanyName() {
        return companyName;
    }
    public String getPerson() {
        return person;
    }
    public String getPhone() {
        return phone;
    }
    public String getMemo() {
        return memo;
    }
    public String getRegUserId() {
        return regUserId;
    }
    public String getRegUserName() {
        return regUserName;
    }
    public int getIssueCount() {
        return issueCount;
    }

    @Override
    public String toString() {
        // Lists every field, both key strings included, and renders licenseView through
        // LicenseView.toString.
        return new StringBuilder("License [licenseId=").append(licenseId)
                .append(", publicKey=").append(publicKey)
                .append(", privateKey=").append(privateKey)
                .append(", licenseView=").append(licenseView)
                .append(", companyName=").append(companyName)
                .append(", person=").append(person)
                .append(", phone=").append(phone)
                .append(", memo=").append(memo)
                .append(", regUserId=").append(regUserId)
                .append(", regUserName=").append(regUserName)
                .append(", issueCount=").append(issueCount)
                .append("]").toString();
    }

}
