package com.evretec.smartposapi.systemupdate.util;

import java.util.List;
import java.util.Map;

/** MTMS parameter table. */
public interface MtmsParamDao {
    boolean save(MtmsParam mtmsParam);

    boolean save(List<MtmsParam> mtmsParamList);

    boolean save(Map<String, String> map);

    boolean save(String tagname, String tagval);

    boolean update(MtmsParam mtmsParam);

    boolean update(Map<String, String> map);

    boolean update(String tagname, String tagval);

    boolean delete(MtmsParam mtmsParam);

    boolean delete(String[] tagnameArray);

    boolean delete();

    Map<String, String> get();

    List<MtmsParam> getEntities();

    String get(String tagname);
}
