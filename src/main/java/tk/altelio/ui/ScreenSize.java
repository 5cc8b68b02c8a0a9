/*
 * A mutable pair of doubles holding a width and height.
 */
package tk.altelio.ui;

public class ScreenSize {

    public double width;
    public double height;
    
    public ScreenSize(double x, double y) {
        width = x;
        height = y;
    }
}
