package tk.altelio.ui;

/**
 * Holds two public, mutable doubles with no checks.
 */
public class ScreenSize {

    public double posX;
    public double posY;
    
    public ScreenSize(double x, double y) {
        posX = x;
        posY = y;
    }
}
