/*
 * Declares an empty class with no fields or methods.
 */
package vip.czfuture.plugins.printer;

public class PrinterCommand {
}
