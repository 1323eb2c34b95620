/*
 * Maps each print template code to the name of its text template file. Codes are grouped by
 * command language, CPCL or TSPL, and by width, 60, 80 or 100. Callers read the shared map through
 * instance().
 */
package com.zentatro.zn.certificate.common;

import java.util.HashMap;
import java.util.Map;

/**
 * description 打印模版（文本格式）对应表<br>
 * CPCL、TSPL两种类型，按宽度各有A B 两种规格
 * <p>
 */

public class PrintTemp {

    public static final String CERT_CPCL_60_A = "CERT_CPCL_60_A";
    public static final String CERT_CPCL_60_B = "CERT_CPCL_60_B";
    public static final String CERT_CPCL_80_A = "CERT_CPCL_80_A";
    public static final String CERT_CPCL_80_B = "CERT_CPCL_80_B";
    public static final String CERT_CPCL_100_A = "CERT_CPCL_100_A";
    public static final String CERT_TSPL_60_A = "CERT_TSPL_60_A";
    public static final String CERT_TSPL_60_B = "CERT_TSPL_60_B";
    public static final String CERT_TSPL_80_A = "CERT_TSPL_80_A";
    public static final String CERT_TSPL_80_B = "CERT_TSPL_80_B";
    public static final String CERT_TSPL_100_A = "CERT_TSPL_100_A";

    private PrintTemp() {}

    public static Map<String, String> instance() {
        return PRINT_TEMPS;
    }

    /**
     * The static block below fills this map, so it must stay after this declaration, because
     * static initializers run in textual order.
     */
    private static final Map<String, String> PRINT_TEMPS = new HashMap<>();

    static {
        PRINT_TEMPS.put(CERT_CPCL_60_A, "CERT_CPCL_60_A.txt");
        // B codes share their A file: 60_B and 80_B load the matching 60_A or 80_A template, and
        // no 100_B code exists.
        PRINT_TEMPS.put(CERT_CPCL_60_B, "CERT_CPCL_60_A.txt");
        PRINT_TEMPS.put(CERT_CPCL_80_A, "CERT_CPCL_80_A.txt");
        PRINT_TEMPS.put(CERT_CPCL_80_B, "CERT_CPCL_80_A.txt");
        PRINT_TEMPS.put(CERT_CPCL_100_A, "CERT_CPCL_100_A.txt");
        PRINT_TEMPS.put(CERT_TSPL_60_A, "CERT_TSPL_60_A.txt");
        PRINT_TEMPS.put(CERT_TSPL_60_B, "CERT_TSPL_60_A.txt");
        PRINT_TEMPS.put(CERT_TSPL_80_A, "CERT_TSPL_80_A.txt");
        PRINT_TEMPS.put(CERT_TSPL_80_B, "CERT_TSPL_80_A.txt");
        PRINT_TEMPS.put(CERT_TSPL_100_A, "CERT_TSPL_100_A.txt");
    }
}
