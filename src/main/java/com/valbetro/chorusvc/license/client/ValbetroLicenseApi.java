package com.valbetro.chorusvc.license.client;

import com.valbetro.common.http.util.HttpConnect;
import com.valbetro.common.http.util.HttpParam;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

public class ValbetroLicenseApi {

    private String serverUrl; //서버 URL (http:ip:port/contextpath)

    public ValbetroLicenseApi(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    /**
     * 라이선스 목록 조회
     * @param searchMap 검색 조건
     * @return ListPage 라이선스 리스트
     * @throws Exception
     */
    public ListPage<License> getLicenseList(Map<String, Object> searchMap) throws Exception {
        HttpParam param = new HttpParam();
        param.set(searchMap, true);
        HttpConnect hc = new HttpConnect(HttpConnect.HttpMethod.GET, serverUrl+"/license.json", param);
        hc.connect();
        ObjectMapper mapper = new ObjectMapper();
        JsonNode jsonTree = mapper.readTree(hc.getResponseInputStream());
        ListPage<License> listPage = mapper.readValue(jsonTree.get("result").get("listPage"), ListPage.class);
        List<License> licenseList = new ArrayList<>();
        Iterator<JsonNode> it = jsonTree.get("result").get("licenseList").getElements();
        while (it.hasNext()) {
            licenseList.add(mapper.readValue(it.next(), License.class));
        }
        listPage.setList(licenseList);
        return listPage;
    }

    /**
     * 라이선스 정보 조회
     * @param licenseId 라이선스아이디
     * @return License 라이선스 정보
     * @throws Exception
     */
    public License getLicense(String licenseId) throws Exception {
        HttpConnect hc = new HttpConnect(HttpConnect.HttpMethod.GET, serverUrl+"/license/"+licenseId+".json");
        hc.connect();
        ObjectMapper mapper = new ObjectMapper();
        JsonNode jsonTree = mapper.readTree(hc.getResponseInputStream());
        return mapper.readValue(jsonTree.get("result").get("license"), License.class);
    }

    /**
     * 라이선스 생성
     * @param licenseSource 라이선스 생성을 위한 제품 정보
     * @return License 라이선스 정보
     * @throws Exception
     */
    public License createLicense(LicenseSource licenseSource) throws Exception {
        ObjectMapper mapper = new ObjectMapper();
        HashMap<String, Object> map = mapper.readValue(mapper.writeValueAsBytes(licenseSource), HashMap.class);
        HttpParam param = new HttpParam();
        param.set(map, false);
        HttpConnect hc = new HttpConnect(HttpConnect.HttpMethod.POST, serverUrl+"/license.json", param);
        hc.connect();
        JsonNode jsonTree = mapper.readTree(hc.getResponseInputStream());
        return mapper.readValue(jsonTree.get("result").get("license"), License.class);
    }

    /**
     * 라이선스 수정
     * @param licenseId 라이선스아이디
     * @param companyName 회사명
     * @param person 담당자
     * @param phone 담당자 연락처
     * @param memo 메모
     * @param modifyUserId 수정사용자 아이디
     * @param modifyUserName 수정사용자 이름
     * @return License 수정 후 라이선스 정보
     * @throws Exception
     */
    public License modifyLicense(String licenseId, String modifyUserId, String modifyUserName, String companyName, String person, String phone, String memo) throws Exception {
        HttpParam param = new HttpParam();
        param.set("modifyUserId", modifyUserId);
        param.set("modifyUserName", modifyUserName);
        param.set("companyName", companyName);
        param.set("person", person);
        param.set("phone", phone);
        param.set("memo", memo);
        HttpConnect hc = new HttpConnect(HttpConnect.HttpMethod.PUT, serverUrl+"/license/"+licenseId+".json", param);
        hc.connect();
        ObjectMapper mapper = new ObjectMapper();
        JsonNode jsonTree = mapper.readTree(hc.getResponseInputStream());
        return mapper.readValue(jsonTree.get("result").get("license"), License.class);
    }

    /**
     * 라이선스 삭제
     * @param licenseId 라이선스아이디
     * @param deleteUserId 삭제사용자 아이디
     * @param deleteUserName 삭제사용자 이름
     * @throws Exception
     */
    public void deleteLicense(String licenseId, String deleteUserId, String deleteUserName) throws Exception {
        HttpParam param = new HttpParam();
        param.set("deleteUserId", deleteUserId, true);
        param.set("deleteUserName", deleteUserName, true);
        HttpConnect hc = new HttpConnect(HttpConnect.HttpMethod.DELETE, serverUrl+"/license/"+licenseId+".json", param);
        hc.connect();
    }

    /**
     * 라이선스 히스토리 목록 조회
     * @param licenseId 라이선스아이디
     * @return List<LicenseHistory> 라이선스 히스토리 리스트
     * @throws Exception
     */
    public List<LicenseHistory> getLicenseHistoryList(String licenseId) throws Exception {
        HttpConnect hc = new HttpConnect(HttpConnect.HttpMethod.GET, serverUrl+"/license/history/"+licenseId+".json");
        hc.connect();
        ObjectMapper mapper = new ObjectMapper();
        JsonNode jsonTree = mapper.readTree(hc.getResponseInputStream());
        List<LicenseHistory> licenseHistoryList = new ArrayList<>();
        Iterator<JsonNode> it = jsonTree.get("result").get("licenseHistoryList").getElements();
        while (it.hasNext()) {
            licenseHistoryList.add(mapper.readValue(it.next(), LicenseHistory.class));
        }
        return licenseHistoryList;
    }

    /**
     * 라이선스 히스토리 정보 조회
     * @param licenseId 라이선스아이디
     * @param historyId 라이선스히스토리아이디
     * @return LicenseHistory 라이선스 히스토리 정보
     * @throws Exception
     */
    public LicenseHistory getLicenseHistory(String licenseId, String historyId) throws Exception {
        HttpConnect hc = new HttpConnect(HttpConnect.HttpMethod.GET, serverUrl+"/license/history/"+licenseId+"/"+historyId+".json");
        hc.connect();
        ObjectMapper mapper = new ObjectMapper();
        JsonNode jsonTree = mapper.readTree(hc.getResponseInputStream());
        return mapper.readValue(jsonTree.get("result").get("licenseHistory"), LicenseHistory.class);
    }

}
