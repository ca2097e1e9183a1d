package com.evretec.smartposapi.systemupdate.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Reads and writes small text files. */
public class FileUtilComm {

    /** Writes {@code content} to {@code dir/name}, making the folder when it is missing. */
    public static boolean writeFile(String dir, String name, String content) {
        File folder = new File(dir);
        if (!folder.exists() && !folder.mkdirs()) {
            return false;
        }
        try (FileWriter writer = new FileWriter(new File(folder, name))) {
            writer.write(content);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** The lines of {@code dir/name}; empty when the file can't be read. */
    public static List<String> read(String dir, String name) {
        List<String> lines = new ArrayList<String>();
        try (BufferedReader reader = new BufferedReader(new FileReader(new File(dir, name)))) {
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return lines;
    }
}
