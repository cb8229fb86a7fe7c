/*
 * Declares an empty final class with no fields or methods.
 */
package com.galriren.actions;

public final class AnadirLinea$$ExternalSyntheticBackport0 {
}
