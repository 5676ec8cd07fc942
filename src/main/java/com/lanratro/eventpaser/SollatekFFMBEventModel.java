/*
 * Declares an empty class with no fields, constructors or methods.
 */
package com.lanratro.eventpaser;

public class SollatekFFMBEventModel {
}
