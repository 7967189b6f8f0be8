/*
 * Declares an empty public class with no fields or methods.
 */
package com.garvilix.delta.workbench;

public class DataBindingInfo {
}
