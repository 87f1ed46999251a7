/*
 * Records one change made to a license: which Job was done, by whom, when, and a full License
 * snapshot taken at that moment. ValbetroLicenseApi fills it from the JSON of the history
 * endpoints.
 */
package com.valbetro.chorusvc.license.client;

import java.util.Date;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LicenseHistory {

    /**
     * A JSON job value must match one of these lower-case constant names exactly to map onto a
     * Job.
     */
    public static enum Job {create, modify, delete, reissue}; //상태 (생성, 수정, 삭제, 재발급)

    private String historyId; //라이선스히스토리아이디
    private Job job; //상태
    private String regUserId; //등록사용자 아이디
    private String regUserName; //등록사용자 이름
    /**
     * Snapshot of the license at the time of this event, so it can differ from the license's
     * current state.
     */
    private License license; //히스토리 시점 기준의 라이선스 정보
    private Date regDateTime; //등록일시

    public String getHistoryId() {
        return historyId;
    }
    public Job getJob() {
        return job;
    }
    public String getRegUserId() {
        return regUserId;
    }
    public String getRegUserName() {
        return regUserName;
    }
    public License getLicense() {
        return license;
    }
    public Date getRegDateTime() {
        return regDateTime;
    }

    @Override
    public String toString() {
        // Prints the nested license in full through License.toString.
        return new StringBuilder("LicenseHistory [historyId=").append(historyId)
                .append(", job=").append(job)
                .append(", regUserId=").append(regUserId)
                .append(", regUserName=").append(regUserName)
                .append(", license=").append(license)
                .append(", regDateTime=").append(regDateTime)
                .append("]").toString();
    }

}
