package com.ralmerex;

import java.util.ArrayList;
import java.util.HashMap;

/*
 * The device's images grouped by folder: folder path -> the paths of its images.
 * Filled before ListActivity opens; ListActivity and FolderActivity prune it as images are deleted.
 */
public class ImageRegistry {
    public static HashMap<String, ArrayList<String>> imagesByFolder = new HashMap<>();
}
