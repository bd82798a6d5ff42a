/*
 * Paging state that starts at page 1 with 20 items per page.
 */
package com.dorrinex.android.kidswatch.server.bean;

import java.io.Serializable;

public class PageBeen implements Serializable {
    private static final long serialVersionUID = -3993935201955974586L;
    public int pageNo = 1;
    public int pageSize = 20;

    /**
     * synchronized so that concurrent calls on one instance each advance pageNo exactly once.
     */
    public synchronized void addPage() {
        this.pageNo++;
    }
}
