package com.fentetra.util;

import java.util.HashMap;
import java.util.Map;

public class AppFolders {
    /**
     * Package name -> absolute path of the folder that app keeps on shared storage.
     */
    public static Map<String, String> packageFolders = new HashMap<>();

    public static final int REQUEST_DEFAULT_SMS = 1001;

    public static boolean isForceStopping = false;
}
