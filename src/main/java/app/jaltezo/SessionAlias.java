/*
 * Declares an empty final subclass of SessionBase that adds no members.
 */
package app.jaltezo;

public final class SessionAlias extends SessionBase {
}
