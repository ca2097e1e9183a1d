package com.evretec.smartposapi.systemupdate.util;

import java.util.Comparator;

/** Orders update tasks by their type. */
public class ComparatorStrategy implements Comparator<Strategy> {
    @Override
    public int compare(Strategy s1, Strategy s2) {
        return String.valueOf(s1.getType()).compareTo(String.valueOf(s2.getType()));
    }
}
