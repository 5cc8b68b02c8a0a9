/*
 * An empty final class with no fields or methods.
 */
package tk.altelio.ui;

public final class Placeholder {
}
