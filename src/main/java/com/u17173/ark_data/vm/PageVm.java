package com.u17173.ark_data.vm;

import java.util.List;

/**
 * 一页列表数据。
 *
 * Cursor pages carry before/after: a null before marks the first page and a null after the last.
 * Search pages also carry pageNumber/totalPages, which then decide the last page. Written as a
 * bean because callers use both the property form (pageVm.after) and the setters
 * (pageVm.setAfter(...)).
 */
public class PageVm<T> {

    private String before;

    private String after;

    private List<T> datas;

    private Integer pageNumber;

    private Integer totalPages;

    public PageVm(String before, String after, List<T> datas) {
        this.before = before;
        this.after = after;
        this.datas = datas;
    }

    public String getBefore() {
        return before;
    }

    public void setBefore(String before) {
        this.before = before;
    }

    public String getAfter() {
        return after;
    }

    public void setAfter(String after) {
        this.after = after;
    }

    public List<T> getDatas() {
        return datas;
    }

    public void setDatas(List<T> datas) {
        this.datas = datas;
    }

    public Integer getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(Integer pageNumber) {
        this.pageNumber = pageNumber;
    }

    public Integer getTotalPages() {
        return totalPages;
    }

    public void setTotalPages(Integer totalPages) {
        this.totalPages = totalPages;
    }

    public boolean isFirstPage() {
        if (pageNumber != null) {
            return pageNumber <= 1;
        }
        return before == null;
    }

    public boolean isLastPage() {
        if (pageNumber != null && totalPages != null) {
            return pageNumber >= totalPages;
        }
        return after == null;
    }

    @Override
    public String toString() {
        return "PageVm(before=" + before + ", after=" + after + ", datas=" + datas
                + ", pageNumber=" + pageNumber + ", totalPages=" + totalPages + ")";
    }
}
