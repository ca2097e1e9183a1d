package com.evretec.smartposapi.systemupdate.util;

import java.util.Map;

/** MTMS configuration table (name, value). */
public interface MtmsConfigDao {
    boolean save(Map<String, String> map);

    boolean save(String name, String value);

    boolean update(String name, String value);

    boolean delete();

    Map<String, String> get();

    String get(String name);
}
