/*
 * Walks licences through a full round trip against a running licence server whose base URL is the
 * first program argument. It creates two licences from LicenseSource values built by source(),
 * then lists them, reads one back, decodes its licence key, modifies it, reads its history and
 * deletes the other. Every step uses the same ValbetroLicenseApi instance, and later steps reuse
 * the licence ids returned by the create calls, so the calls must run in this order.
 */
package com.valbetro.chorusvc.license.example;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.valbetro.chorusvc.license.client.License;
import com.valbetro.chorusvc.license.client.LicenseHistory;
import com.valbetro.chorusvc.license.client.LicenseSource;
import com.valbetro.chorusvc.license.client.LicenseView;
import com.valbetro.chorusvc.license.client.ListPage;
import com.valbetro.chorusvc.license.client.ValbetroLicenseApi;

/**
 * ValbetroLicenseApi 사용 예제. 인자: 라이선스 서버 URL (예: http://127.0.0.1:8090)
 */
public class LicenseExample {

    public static void main(String[] args) throws Exception {
        // With no argument, args[0] throws ArrayIndexOutOfBoundsException before any request is
        // sent.
        ValbetroLicenseApi api = new ValbetroLicenseApi(args[0]);

        License acme = api.createLicense(source("ACME", 50, LicenseView.Function.video, LicenseView.Function.document));
        License beta = api.createLicense(source("Beta Corp", 10, LicenseView.Function.seminar));
        System.out.println("created: " + describe(acme));
        System.out.println("created: " + describe(beta));

        // Search criteria travel as a plain map: page and rowLen ask for the first ten rows. The
        // same map is reused after the delete to count again.
        Map<String, Object> search = new HashMap<>();
        search.put("page", 1);
        search.put("rowLen", 10);
        ListPage<License> page = api.getLicenseList(search);
        System.out.println("list: " + page.getRowTotalCount() + " licences, page " + page.getPage() + "/" + page.getPageTotalCount());
        for (License license : page.getList()) {
            System.out.println("  " + describe(license));
        }

        System.out.println("get: " + describe(api.getLicense(acme.getLicenseId())));
        // The static LicenseView.getLicenseView is given only the key string, so the printed
        // fields show what the key itself carries.
        LicenseView view = LicenseView.getLicenseView(acme.getLicenseView().getLicenseKey());
        System.out.println("decoded key: product=" + view.getProduct() + ", companyName=" + view.getCompanyName()
                + ", functionList=" + Arrays.toString(view.getFunctionList()) + ", clientList=" + Arrays.toString(view.getClientList())
                + ", maxUser=" + view.getMaxUser() + ", maxUserLimit=" + view.getMaxUserLimit() + ", expireDate=" + view.getExpireDate());

        // Going by the test's expectations, the four values after the acting user's id and name
        // are company name, person, phone and memo. A null company name leaves the stored one as
        // it was.
        System.out.println("modified: " + describe(api.modifyLicense(acme.getLicenseId(), "admin", "관리자", null, "Kim", "02-555-0100", "renewed")));

        List<LicenseHistory> history = api.getLicenseHistoryList(acme.getLicenseId());
        for (LicenseHistory h : history) {
            System.out.println("history: " + h.getHistoryId() + " " + h.getJob() + " by " + h.getRegUserId());
        }
        // history.get(0) needs at least one entry. After the create and modify above there are
        // two, and the tests expect them oldest first, so this reads the create entry.
        LicenseHistory first = api.getLicenseHistory(acme.getLicenseId(), history.get(0).getHistoryId());
        System.out.println("history entry " + first.getHistoryId() + ": " + first.getJob() + ", license then: " + describe(first.getLicense()));

        // Deletes the second licence, so the recount printed next is one lower than the list count
        // printed earlier.
        api.deleteLicense(beta.getLicenseId(), "admin", "관리자");
        System.out.println("deleted " + beta.getLicenseId() + "; licences left: " + api.getLicenseList(search).getRowTotalCount());
    }

    /**
     * One-line summary of the fields this example sets or modifies. issueCount is whatever the
     * server returned.
     */
    private static String describe(License license) {
        return "licenseId=" + license.getLicenseId() + ", companyName=" + license.getCompanyName() + ", person=" + license.getPerson()
                + ", phone=" + license.getPhone() + ", memo=" + license.getMemo() + ", issueCount=" + license.getIssueCount();
    }

    /**
     * Builds the create request from the given functions, both pc and mobile clients, and a user
     * limit twice maxUser, so maxUser 50 gives maxUserLimit 100. The remaining fields are fixed
     * sample values, and serverMacAddr, memo and unlimited stay unset.
     */
    private static LicenseSource source(String companyName, int maxUser, LicenseView.Function... functions) {
        LicenseSource source = new LicenseSource();
        source.setProduct("chorus");
        source.setCompanyName(companyName);
        source.setServerIpAddr("127.0.0.1");
        source.setFunctionList(functions);
        source.setClientList(new LicenseView.Client[] {LicenseView.Client.pc, LicenseView.Client.mobile});
        source.setMaxUser(maxUser);
        source.setMaxUserLimit(maxUser * 2);
        source.setExpireDate("2027-12-31");
        source.setPerson("Lee");
        source.setPhone("02-555-0000");
        source.setRegUserId("admin");
        source.setRegUserName("관리자");
        return source;
    }
}
