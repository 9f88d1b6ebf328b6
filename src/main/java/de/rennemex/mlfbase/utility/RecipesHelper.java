/*
 * Turns free-text recipe quantities and ingredient lines into integers and RecipeIngredient
 * objects. Both methods fall back to a quantity of 1 when no integer can be read, instead of
 * throwing on non-numeric text.
 */
package de.rennemex.mlfbase.utility;

public class RecipesHelper {
    /**
     * Replaces dots and commas with spaces, then returns the first token that parses as an int;
     * null, empty or wholly non-numeric input gives 1. Example: "1,5 kg" becomes "1 5 kg" and
     * yields 1, while "approx. 200 g" splits into "approx", "", "200", "g" and yields 200.
     */
    public static int getQuantityFromString(String quantityStringLocal){
        int toReturn = 1;
        if(quantityStringLocal!=null){
            Logger.Log("Quantity step (0): " + quantityStringLocal);
            String quantityStringLocalReplace = quantityStringLocal;
            quantityStringLocalReplace = quantityStringLocalReplace.replace(".", " ").replace(",", " ");
            if(quantityStringLocalReplace.contains(" ")){
                String[] quantityParts = quantityStringLocalReplace.split(" ");
                for (String part : quantityParts) {
                    try{
                        Logger.Log("Quantity step (2): " + part);
                        toReturn = Integer.parseInt(part);
                        break;
                    }
                    catch(NumberFormatException ex){
                        toReturn = 1;
                    }
                }
            }
            else{
                try{
                    Logger.Log("Quantity step (1): " + quantityStringLocalReplace);
                    toReturn = Integer.parseInt(quantityStringLocalReplace);
                }
                catch(NumberFormatException ex){
                    toReturn = 1;
                }
            }
        }

        return toReturn;
    }

    /**
     * Splits on single spaces: the first token is the quantity (1 if not an int), the second the
     * unit, and the remaining tokens joined by single spaces form the title. If the first token is
     * not an int or the second is "bis", the unit is the first two tokens together, e.g. "2 bis 3
     * cups flour" gives quantity 2, unit "2 bis" and title "3 cups flour".
     */
    public static RecipeIngredient processRecipeIngredient(String input) {
        RecipeIngredient toReturn = new RecipeIngredient();
        String[] ingredientParts = input.split(" ");
        // Only input made entirely of spaces gives an empty array and thus null; an empty string
        // still yields one empty token.
        if (ingredientParts.length > 0) {
            boolean integerError = false;
            try {
                toReturn.quantity = Integer.parseInt(ingredientParts[0]);
            } catch (NumberFormatException ex) {
                integerError = true;
                toReturn.quantity = 1;
            }

            if (ingredientParts.length >= 2) {
                if (!integerError && !ingredientParts[1].equals("bis"))
                    toReturn.unit = ingredientParts[1];
                else
                    toReturn.unit = ingredientParts[0] + " " + ingredientParts[1].trim();
            }

            // A single token leaves the unit null and the title empty.
            if (ingredientParts.length >= 2) {
                String toReturnTitle = "";
                for (int i = 2; i < ingredientParts.length; i++){
                    toReturnTitle += ingredientParts[i].trim() + " ";
                }
                toReturn.title = toReturnTitle.trim();
            }
            else
                toReturn.title = "";
        } else
            toReturn = null;

        return toReturn;
    }
}
