/*
 * Carries one page of a server-side list: the page size, the current page number, the total row
 * and page counts, and the rows themselves.
 */
package com.valbetro.chorusvc.license.client;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ListPage<T> {

    private int rowLen; //페이지당 표시 건수
    private int page; //현재 페이지
    private int rowTotalCount; //총 자료 수
    private int pageTotalCount; //총 페이지 수(마지막 페이지 번호)
    /**
     * ValbetroLicenseApi reads the page fields from "listPage" and then fills this list through
     * setList with rows parsed from a separate JSON array.
     */
    private List<T> list; //자료

    public int getRowLen() {
        return rowLen;
    }
    public int getPage() {
        return page;
    }
    public int getRowTotalCount() {
        return rowTotalCount;
    }
    public int getPageTotalCount() {
        return pageTotalCount;
    }
    public List<T> getList() {
        return list;
    }
    /**
     * The only setter, so after deserialization only the list can change.
     */
    public void setList(List<T> list) {
        this.list = list;
    }

    @Override
    public String toString() {
        return new StringBuilder("ListPage [rowLen=").append(rowLen)
                .append(", page=").append(page)
                .append(", rowTotalCount=").append(rowTotalCount)
                .append(", pageTotalCount=").append(pageTotalCount)
                .append(", list=").append(list)
                .append("]").toString();
    }

}
