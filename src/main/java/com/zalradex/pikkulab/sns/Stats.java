package com.zalradex.pikkulab.sns;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Estadisticas de los valores anadidos desde el ultimo empty(): media y mediana.
 * Statistics of the values added since the last empty(): mean and median.
 */
public class Stats {
    private List<Float> values = new ArrayList<>();
    private double sum = 0;

    public void addVal(float val) {
        values.add(val);
        sum += val;
    }

    /**
     * Media; 0 si no hay valores / mean; 0 when there are no values
     */
    public double mean() {
        if (values.isEmpty()) return 0;
        return sum / values.size();
    }

    /**
     * Mediana; 0 si no hay valores / median; 0 when there are no values
     */
    public double value() {
        int n = values.size();
        if (n == 0) return 0;
        List<Float> sorted = new ArrayList<>(values);
        Collections.sort(sorted);
        if (n % 2 == 1) return sorted.get(n / 2);
        return (sorted.get(n / 2 - 1) + (double) sorted.get(n / 2)) / 2.0;
    }

    public void empty() {
        values.clear();
        sum = 0;
    }
}
