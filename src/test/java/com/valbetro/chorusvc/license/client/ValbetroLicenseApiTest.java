/*
 * Exercises ValbetroLicenseApi end to end over HTTP. Each test starts a fresh LicenseServer on a
 * free port, points a new client at it and stops the server afterwards, so no licence, id or
 * history is shared between tests. The create helper sends one fixed LicenseSource, and the tests
 * check what create, list, get, modify, delete and the history calls return, including that the
 * licence key decodes back to the content sent. Server-side failures are expected to reach the
 * caller as IOException.
 */
package com.valbetro.chorusvc.license.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.valbetro.chorusvc.license.stub.LicenseServer;

/** ValbetroLicenseApi as a user calls it, against the stand-in licence server in stubs/. */
public class ValbetroLicenseApiTest {

    private LicenseServer server;
    private ValbetroLicenseApi api;

    @Before
    public void start() throws IOException {
        // Port 0 asks for any free port, and getUrl gives the base URL for the port actually
        // bound.
        server = new LicenseServer(0);
        api = new ValbetroLicenseApi(server.getUrl());
    }

    @After
    public void stop() {
        // Runs after every test, including a failing one, so each test's server is released.
        server.stop();
    }

    /**
     * Sets only the fields the tests check, so serverMacAddr, phone, memo and regUserName stay
     * null.
     */
    private License create(String companyName) throws Exception {
        LicenseSource source = new LicenseSource();
        source.setProduct("chorus");
        source.setCompanyName(companyName);
        source.setServerIpAddr("10.0.0.5");
        source.setFunctionList(new LicenseView.Function[] {LicenseView.Function.video, LicenseView.Function.seminar});
        source.setClientList(new LicenseView.Client[] {LicenseView.Client.codec});
        source.setMaxUser(30);
        source.setMaxUserLimit(40);
        source.setExpireDate("2027-06-30");
        source.setPerson("Lee");
        source.setRegUserId("admin");
        return api.createLicense(source);
    }

    @Test
    public void createIssuesKeyThatReadsBackTheContent() throws Exception {
        // A non-ASCII company name checks that the text survives the trip into the key and back.
        License license = create("ACME 한글");
        assertEquals("ACME 한글", license.getCompanyName());
        assertEquals("Lee", license.getPerson());
        assertNull(license.getMemo());
        LicenseView view = LicenseView.getLicenseView(license.getLicenseView().getLicenseKey());
        assertEquals("chorus", view.getProduct());
        assertEquals("ACME 한글", view.getCompanyName());
        assertEquals("10.0.0.5", view.getServerIpAddr());
        assertNull(view.getServerMacAddr());
        assertArrayEquals(new LicenseView.Function[] {LicenseView.Function.video, LicenseView.Function.seminar}, view.getFunctionList());
        assertArrayEquals(new LicenseView.Client[] {LicenseView.Client.codec}, view.getClientList());
        assertEquals(30, view.getMaxUser());
        assertEquals(40, view.getMaxUserLimit());
        assertEquals("2027-06-30", view.getExpireDate());
        // The registration time decoded from the key must equal the one on the licence record.
        assertEquals(license.getLicenseView().getRegDateTime(), view.getRegDateTime());
    }

    @Test
    public void listPagesAndSearches() throws Exception {
        create("ACME");
        create("Beta");
        License last = create("ACME Two");
        Map<String, Object> search = new HashMap<>();
        // Three licences at 2 rows per page round up to 2 pages. Page 2 then holds only the
        // licence created last, so the list is expected in creation order.
        search.put("page", 2);
        search.put("rowLen", 2);
        ListPage<License> page = api.getLicenseList(search);
        assertEquals(3, page.getRowTotalCount());
        assertEquals(2, page.getPageTotalCount());
        assertEquals(1, page.getList().size());
        assertEquals(last.getLicenseId(), page.getList().get(0).getLicenseId());

        search.put("page", 1);
        // Page is reset to 1 so both matches fit on it. The filter is expected to match both names
        // containing the search text and skip the third, giving a count of 2.
        search.put("companyName", "ACME");
        page = api.getLicenseList(search);
        assertEquals(2, page.getRowTotalCount());
        assertEquals(Arrays.asList("ACME", "ACME Two"), Arrays.asList(
                page.getList().get(0).getCompanyName(), page.getList().get(1).getCompanyName()));
    }

    @Test
    public void getReadsTheLicence() throws Exception {
        License created = create("ACME");
        License read = api.getLicense(created.getLicenseId());
        // Equal private key and licence key show that get returns the stored licence, not a newly
        // issued one.
        assertEquals(created.getPrivateKey(), read.getPrivateKey());
        assertEquals(created.getLicenseView().getLicenseKey(), read.getLicenseView().getLicenseKey());
        assertEquals("ACME", read.getCompanyName());
    }

    @Test
    public void modifyChangesOnlyTheFieldsSent() throws Exception {
        License created = create("ACME");
        // Sends a new person and phone with null company name and memo. The company name is
        // expected unchanged, and the final get checks that the change was stored, not only echoed
        // back.
        License modified = api.modifyLicense(created.getLicenseId(), "op", "운영자", null, "Kim", "02-1234", null);
        assertEquals("ACME", modified.getCompanyName());
        assertEquals("Kim", modified.getPerson());
        assertEquals("02-1234", modified.getPhone());
        assertNull(modified.getMemo());
        assertEquals("Kim", api.getLicense(created.getLicenseId()).getPerson());
    }

    @Test
    public void deleteRemovesTheLicence() throws Exception {
        License created = create("ACME");
        api.deleteLicense(created.getLicenseId(), "op", "운영자");
        // After deletion a get is expected to fail, while the history stays readable and ends with
        // a delete entry.
        assertThrowsIOException(() -> api.getLicense(created.getLicenseId()));
        List<LicenseHistory> history = api.getLicenseHistoryList(created.getLicenseId());
        assertEquals(LicenseHistory.Job.delete, history.get(history.size() - 1).getJob());
    }

    @Test
    public void historyListIsOldestFirst() throws Exception {
        License created = create("ACME");
        api.modifyLicense(created.getLicenseId(), "op", "운영자", null, "Kim", null, null);
        List<LicenseHistory> history = api.getLicenseHistoryList(created.getLicenseId());
        // One create and one modify give exactly two entries, oldest first. Each entry records who
        // acted: admin from the create source, op from the modify call.
        assertEquals(2, history.size());
        assertEquals(LicenseHistory.Job.create, history.get(0).getJob());
        assertEquals("admin", history.get(0).getRegUserId());
        assertEquals(LicenseHistory.Job.modify, history.get(1).getJob());
        assertEquals("op", history.get(1).getRegUserId());
    }

    @Test
    public void historyEntryKeepsTheLicenceAsItStood() throws Exception {
        License created = create("ACME");
        api.modifyLicense(created.getLicenseId(), "op", "운영자", null, "Kim", null, null);
        String firstId = api.getLicenseHistoryList(created.getLicenseId()).get(0).getHistoryId();
        LicenseHistory entry = api.getLicenseHistory(created.getLicenseId(), firstId);
        assertEquals(firstId, entry.getHistoryId());
        assertEquals(LicenseHistory.Job.create, entry.getJob());
        // The create entry still shows the original person after the modify, so each entry is
        // expected to keep the licence as it was at that moment.
        assertEquals("Lee", entry.getLicense().getPerson());
        assertTrue(entry.getRegDateTime() != null);
    }

    @Test
    public void errorPaths() throws Exception {
        License created = create("ACME");
        // Unknown licence and history ids must both give IOException rather than a null result.
        assertThrowsIOException(() -> api.getLicense("no-such-id"));
        assertThrowsIOException(() -> api.getLicenseHistory(created.getLicenseId(), "no-such-id"));
        try {
            // A null key is expected to throw NullPointerException. Unknown names passed to
            // fromString are expected to give null rather than throw.
            LicenseView.getLicenseView(null);
            fail("null key should throw");
        } catch (NullPointerException e) {
            // expected
        }
        assertNull(LicenseView.Function.fromString("fax"));
        assertNull(LicenseView.Client.fromString("fax"));
    }

    /**
     * Fails unless the call throws IOException. Any other exception escapes and fails the test
     * with that exception.
     */
    private static void assertThrowsIOException(Callable<?> call) throws Exception {
        try {
            call.call();
            fail("expected IOException");
        } catch (IOException e) {
            // expected
        }
    }
}
