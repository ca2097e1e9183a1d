/*
 * Bundles a Random source, an int size and a String prefix, all set once through the constructor.
 */
package com.mivanor.wisepad.sdk.random;

import java.util.Random;

public class RandomSeedHolder {

    private String prefix = "";
    private Random random;

    private int size;

    public RandomSeedHolder(Random random, int size, String prefix) {
        this.random = random;
        this.size = size;
        this.prefix = prefix;
    }

}
