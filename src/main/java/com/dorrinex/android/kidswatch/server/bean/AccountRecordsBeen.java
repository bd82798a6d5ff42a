/*
 * Paging request that adds two long time bounds, startData and endDate, to PageBeen's page number
 * and size.
 */
package com.dorrinex.android.kidswatch.server.bean;

public class AccountRecordsBeen extends PageBeen {
    private static final long serialVersionUID = 7006351525119776562L;

    public long startData;
    public long endDate;
}
