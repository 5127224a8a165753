/*
 * Optional features passed to init; APP_PAGE_CATON turns on page jank reports.
 */
package com.lantevan.pgyersdk.pgyerenum;

public enum Features {
    APP_PAGE_CATON
}
