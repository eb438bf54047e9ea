/*
 * Empty final class with no fields or methods; it holds nothing.
 */
package com.edu.sm.diag.medfit.data_models;

public final class PlaceholderModel {
}
