/*
 * Checks CString.CalcCoord, which turns "x,y" text into a point for the size set with setParam:
 * the edge and centre keywords, a signed offset after a keyword, plain numbers with spaces, and
 * numbers that do not parse.
 */
package ru.dalnoto.shapes;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CStringTest {
    private CPoint calc(String s) {
        CString coords = new CString();
        coords.setParam("Size", new CPoint(1280, 800));
        return coords.CalcCoord(s);
    }

    private void assertPoint(int x, int y, CPoint p) {
        assertEquals("x", x, p.x);
        assertEquals("y", y, p.y);
    }

    @Test
    public void keywordsGiveTheEdgesAndCentreOfTheSize() {
        assertPoint(640, 400, calc("center,center"));
        // top is the full height, 800, and bottom is 0, so y grows upward.
        assertPoint(0, 800, calc("left,top"));
        assertPoint(1280, 0, calc("right,bottom"));
    }

    @Test
    public void offsetsMoveFromTheKeyword() {
        // center+10 gives 640 + 10 = 650 and top-20 gives 800 - 20 = 780; the space after the
        // comma is ignored.
        assertPoint(650, 780, calc("center+10, top-20"));
        assertPoint(1150, 80, calc("right-130,bottom+80"));
    }

    @Test
    public void plainNumbersAreTaken() {
        assertPoint(100, 200, calc(" 100 , 200 "));
        assertPoint(-5, 7, calc("-5,7"));
    }

    @Test
    public void aBadNumberLeavesItsAxisAtZero() {
        // "12x" does not parse, so x stays 0 while y is still read.
        assertPoint(0, 40, calc("12x,40"));
        assertPoint(30, 0, calc("30,4y"));
    }
}
