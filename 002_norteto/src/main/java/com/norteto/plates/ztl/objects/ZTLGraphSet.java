/*
 * Counts events per registered type three ways: in total, per day of week across all weeks, and
 * per calendar month keyed by (year, month). Types must be registered with addType before
 * addEvent, which logs and drops any unknown type. Getters return 0 for combinations never
 * counted, and months walks every month from the earliest to the latest counted one, including
 * empty ones.
 */
package com.norteto.plates.ztl.objects;

import java.time.DayOfWeek;
import java.time.Month;
import java.time.ZonedDateTime;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.SortedMap;
import java.util.TreeMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.javatuples.Pair;
import org.javatuples.Tuple;

public class ZTLGraphSet<T> implements ZTLObject {
    private static final Log log = LogFactory.getLog(ZTLGraphSet.class);
    private final String id;
    private final String title;
    /**
     * LinkedHashMap keeps types in registration order for getTypes; re-adding a type replaces its
     * label without moving it.
     */
    private final LinkedHashMap<T, String> labels;
    private final Map<T, Integer> totals;
    private final Map<DayOfWeek, Map<T, Integer>> perDay;
    private final SortedMap<Pair<Integer, Month>, Map<T, Integer>> perMonth;

    public ZTLGraphSet(String id, String title) {
        this.id = Objects.requireNonNull(id);
        this.title = Objects.requireNonNull(title);
        this.labels = new LinkedHashMap<>();
        this.totals = new HashMap<>();
        this.perDay = new HashMap<>(7);
        this.perMonth = new TreeMap<>();
    }

    @Override
    public Object accept(ZTLObjectVisitor visitor) {
        return visitor.visit(this);
    }

    public void addType(T type, String label) {
        labels.put(type, Objects.requireNonNull(label));
    }

    /**
     * The key parameter exists only so this fits computeIfAbsent's Function shape; the inner map
     * is sized by the number of registered types.
     */
    private <K> Map<T, Integer> newMap(K key) {
        return new HashMap<>(labels.size());
    }

    /**
     * Shaped as a BiFunction for Map.compute: the first event gives 1 and each later one adds 1.
     */
    private <K> int increment(K key, Integer value) {
        return value == null ? 1 : value + 1;
    }

    private <K> void incrementMap(Map<K, Map<T, Integer>> map, K key, T type) {
        map.computeIfAbsent(key, this::newMap).compute(type, this::increment);
    }

    public void addEvent(T type, ZonedDateTime ts) {
        if (!labels.containsKey(type)) {
            log.warn("invalid type: " + type);
            return;
        }

        totals.compute(type, this::increment);
        // Day and month buckets use the fields of ts in its own zone, so one instant can land in
        // different buckets for differently zoned inputs.
        incrementMap(perDay, ts.getDayOfWeek(), type);
        incrementMap(perMonth, Pair.with(ts.getYear(), ts.getMonth()), type);
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public Iterable<T> getTypes() {
        return labels.keySet();
    }

    public String getLabel(T type) {
        return labels.get(type);
    }

    public int getCount(T type) {
        return totals.getOrDefault(type, 0);
    }

    public int getCount(DayOfWeek day, T type) {
        return perDay.getOrDefault(day, Collections.emptyMap()).getOrDefault(type, 0);
    }

    public int getCount(Pair<Integer, Month> month, T type) {
        return perMonth.getOrDefault(month, Collections.emptyMap()).getOrDefault(type, 0);
    }

    public Iterable<Pair<Integer, Month>> months() {
        return () -> new Iterator<Pair<Integer, Month>>() {
            private Pair next = perMonth.isEmpty() ? null : perMonth.firstKey();

            @Override
            public boolean hasNext() {
                return next != null;
            }

            @Override
            public Pair<Integer, Month> next() {
                Pair ret = next;
                int year = (Integer) next.getValue0();
                Month month = (Month) next.getValue1();

                // Pairs compare year then month, so iteration ends after returning the last key;
                // otherwise it steps a month, rolling December of year Y to January of Y+1. From
                // November Y to February Y+1 it yields four months, even if December and January
                // have no events.
                if (next.compareTo((Tuple) perMonth.lastKey()) >= 0) {
                    next = null;
                }
                else if (month.compareTo(Month.DECEMBER) < 0) {
                    next = Pair.with(year, month.plus(1));
                }
                else {
                    next = Pair.with(year + 1, Month.JANUARY);
                }

                return ret;
            }
        };
    }
}
