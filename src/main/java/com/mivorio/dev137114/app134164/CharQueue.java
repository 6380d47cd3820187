/*
 * Circular buffer of chars: head indexes the oldest char, and slot (head+i) mod length holds the
 * i-th. When full, add doubles the array and copies the chars in queue order, so head restarts at
 * 0. endsWith and toString read through the same index mapping.
 */
package com.mivorio.dev137114.app134164;

/**
 * A first-in first-out queue of chars that grows as needed. size is the number of chars queued.
 */
final class CharQueue {
    private char[] chars;
    private int head;
    int size;

    CharQueue(int initialCapacity) {
        // At least one slot, so the doubling in add never stays at zero.
        chars = new char[Math.max(1, initialCapacity)];
    }

    void add(char c) {
        if (size == chars.length) {
            char[] bigger = new char[chars.length * 2];
            for (int i = 0; i < size; i++) {
                bigger[i] = get(i);
            }
            chars = bigger;
            head = 0;
        }
        chars[(head + size) % chars.length] = c;
        size++;
    }

    char peek() {
        return chars[head];
    }

    char poll() {
        char c = chars[head];
        head = (head + 1) % chars.length;
        size--;
        return c;
    }

    /**
     * The array is left as it is; later adds overwrite the old chars.
     */
    void clear() {
        head = 0;
        size = 0;
    }

    boolean endsWith(String suffix) {
        if (suffix.length() > size) {
            return false;
        }
        for (int i = 0; i < suffix.length(); i++) {
            // Compares the last suffix.length() chars: for example, with abcde queued (size 5) and
            // suffix de, it checks indexes 3 and 4.
            if (get(size - suffix.length() + i) != suffix.charAt(i)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(size);
        for (int i = 0; i < size; i++) {
            text.append(get(i));
        }
        return text.toString();
    }

    private char get(int index) {
        return chars[(head + index) % chars.length];
    }
}
