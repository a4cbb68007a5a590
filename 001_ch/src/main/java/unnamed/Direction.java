/*
 * Three direction values; UP_AND_DOWN names both directions together.
 */
package unnamed;

public enum Direction {

	DOWN, UP, UP_AND_DOWN
	
}
