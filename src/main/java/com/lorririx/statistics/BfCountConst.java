package com.lorririx.statistics;

/**
 * Settings of the BfCount pipeline. UPLOAD_URL is set by BfCountAgent.init and must end with its
 * query separator ("?" or "&"), as BfCount appends "enc=..." directly. The app key and the
 * encryption flag come from the application's meta-data under the names below.
 */
public final class BfCountConst {

    public static String UPLOAD_URL = "";

    public static final String META_APPKEY = "BFCOUNT_APPKEY";

    /** 1: ltype and log are sent through BfCountEncoder; 0: URL-encoded. 1 when not set. */
    public static final String META_ENCRYPT = "BFCOUNT_ENCRYPT";

    /** Uploads answer errno 10000 when taken. */
    public static final int ERRNO_OK = 10000;

    private BfCountConst() {
    }
}
