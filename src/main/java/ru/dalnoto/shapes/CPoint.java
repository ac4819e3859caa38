/*
 * Mutable integer pair used for screen sizes and computed positions.
 */
package ru.dalnoto.shapes;

public class CPoint {
    public int x;
    public int y;

    public CPoint() {
    }

    public CPoint(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
