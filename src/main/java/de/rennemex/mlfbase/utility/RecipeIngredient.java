/*
 * Serializable holder of one parsed ingredient, filled field by field.
 */
package de.rennemex.mlfbase.utility;

import java.io.Serializable;

public class RecipeIngredient implements Serializable {
    public int quantity;
    public String unit;
    public String title;
    public String articleGuid;
}
