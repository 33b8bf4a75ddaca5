/*
 * Declares a public class that defines no fields or methods of its own.
 */
package com.yy.abtest;

public class ExperimentHelper {
}
