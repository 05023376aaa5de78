/*
 * A marker interface with no methods; implementing it adds no behaviour.
 */
package app.model2;

public interface ResponseParser {
}
