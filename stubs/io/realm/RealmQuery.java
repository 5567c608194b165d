// Stand-in for Realm Java's io.realm.RealmQuery. Conditions are joined by AND; or() splits the
// current group into alternatives (so "a and b or c" is "(a and b) or c"); an or() before the first
// condition of a group is a no-op, and a query run with a group left open throws, as Realm's does.
package io.realm;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Deque;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.function.Supplier;

public class RealmQuery<E> {
    private final RealmStore store;
    private final Class<?> clazz;
    private final Supplier<List<E>> source;
    /** Open groups, innermost first; a group is a list of alternatives, each a list of conditions. */
    private final Deque<List<List<Predicate<Object>>>> groups = new ArrayDeque<>();
    private Comparator<Object> order;
    private long limit = -1;

    RealmQuery(RealmStore store, Class<?> clazz, Supplier<List<E>> source) {
        this.store = store;
        this.clazz = clazz;
        this.source = source;
        beginGroup();
    }

    private RealmQuery<E> add(String fieldName, Predicate<Object> test) {
        // Field names go unchecked for a query on a RealmList, and value types are never checked;
        // Realm throws IllegalArgumentException for an unknown field or a value of the wrong type.
        if (clazz != null) {
            RealmStore.checkPath(clazz, fieldName);
        }
        List<List<Predicate<Object>>> group = groups.peek();
        group.get(group.size() - 1).add(object -> test.test(RealmStore.value(object, fieldName)));
        return this;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return add(fieldName, v -> Objects.equals(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return add(fieldName, v -> Objects.equals(v, value));
    }

    public RealmQuery<E> notEqualTo(String fieldName, String value) {
        return add(fieldName, v -> !Objects.equals(v, value));
    }

    public RealmQuery<E> greaterThan(String fieldName, long value) {
        return add(fieldName, v -> v != null && ((Number) v).longValue() > value);
    }

    public RealmQuery<E> between(String fieldName, Date from, Date to) {
        return add(fieldName, v -> v != null && !((Date) v).before(from) && !((Date) v).after(to));
    }

    public RealmQuery<E> alwaysFalse() {
        List<List<Predicate<Object>>> group = groups.peek();
        group.get(group.size() - 1).add(object -> false);
        return this;
    }

    public RealmQuery<E> and() {
        return this;
    }

    public RealmQuery<E> or() {
        List<List<Predicate<Object>>> group = groups.peek();
        if (!group.get(group.size() - 1).isEmpty()) {
            group.add(new ArrayList<>());
        }
        return this;
    }

    public RealmQuery<E> beginGroup() {
        List<List<Predicate<Object>>> group = new ArrayList<>();
        group.add(new ArrayList<>());
        groups.push(group);
        return this;
    }

    public RealmQuery<E> endGroup() {
        if (groups.size() < 2) {
            throw new UnsupportedOperationException("endGroup() without a matching beginGroup()");
        }
        Predicate<Object> group = matchAny(groups.pop());
        List<List<Predicate<Object>>> outer = groups.peek();
        outer.get(outer.size() - 1).add(group);
        return this;
    }

    private static Predicate<Object> matchAny(List<List<Predicate<Object>>> alternatives) {
        return object -> {
            boolean any = false;
            for (List<Predicate<Object>> conditions : alternatives) {
                if (conditions.isEmpty()) {
                    continue;
                }
                any = true;
                if (conditions.stream().allMatch(c -> c.test(object))) {
                    return true;
                }
            }
            return !any;
        };
    }

    public RealmQuery<E> sort(String fieldName) {
        return sort(fieldName, Sort.ASCENDING);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        if (clazz != null) {
            RealmStore.checkPath(clazz, fieldName);
        }
        Comparator<Object> byField = Comparator.comparing(o -> (Comparable) RealmStore.value(o, fieldName),
                Comparator.nullsFirst(Comparator.naturalOrder()));
        if (sortOrder == Sort.DESCENDING) {
            byField = byField.reversed();
        }
        order = order == null ? byField : order.thenComparing(byField);
        return this;
    }

    public RealmQuery<E> limit(long limit) {
        if (limit < 1) {
            throw new IllegalArgumentException("Only positive numbers above 0 are allowed. Yours was: " + limit);
        }
        this.limit = limit;
        return this;
    }

    /** The query as it stands now; later calls on this RealmQuery do not change it. */
    private Supplier<List<E>> compile() {
        if (groups.size() > 1) {
            throw new UnsupportedOperationException("Missing an endGroup()");
        }
        Predicate<Object> test = matchAny(new ArrayList<>(groups.peek()));
        Comparator<Object> order = this.order;
        long limit = this.limit;
        return () -> run(test, order, limit);
    }

    private List<E> run(Predicate<Object> match, Comparator<Object> order, long limit) {
        List<E> rows = new ArrayList<>();
        List<E> candidates;
        if (store == null) {
            candidates = new ArrayList<>(source.get());
        } else {
            synchronized (store) {
                candidates = new ArrayList<>(source.get());
            }
        }
        for (E candidate : candidates) {
            if (match.test(candidate)) {
                rows.add(candidate);
            }
        }
        if (order != null) {
            rows.sort(order);
        }
        if (limit >= 0 && rows.size() > limit) {
            rows = new ArrayList<>(rows.subList(0, (int) limit));
        }
        return rows;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(store, compile());
    }

    public E findFirst() {
        List<E> rows = compile().get();
        return rows.isEmpty() ? null : rows.get(0);
    }
}
