/*
 * An empty public class: it holds no state and defines no behavior.
 */
package de.rennemex.mlfbase.persistance.repositories.push;

public class PushRepository {
}
